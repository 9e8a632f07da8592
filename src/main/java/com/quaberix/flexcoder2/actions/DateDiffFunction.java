/*
 * Counts the whole days from the First Param date to the Second Param date and expresses them in
 * days, weeks, months or years, as chosen by Result Type. Both dates are parsed with
 * Utilities.getDate. Any failure yields null, and an unknown result type yields "0".
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class DateDiffFunction extends Action {
    public static String[] units = new String[]{"day", "week", "month", "year"};

    private static String firstParamKey = "First Param";
    private static String secondParamKey = "Second Param";
    private static String resultTypeKey = "Result Type";


    public DateDiffFunction(Context context) {
        super(context, 0, DATE_DIFF_TYPE);
    }

    @Override
    public final String execute() {
        String str = null;
        try {
            String firstParam = "";
            String resultType = "";
            String secondParam = "";
            InputBinding firstParamBind = getInput(firstParamKey);
            InputBinding resultTypeBind = getInput(resultTypeKey);
            InputBinding secondParamBind = getInput(secondParamKey);
            if (firstParamBind != null)
                firstParam = firstParam + firstParamBind.getDisplayValue();

            if (resultTypeBind != null)
                resultType = resultType + resultTypeBind.getDisplayValue();

            if (secondParamBind != null)
                secondParam = secondParam + secondParamBind.getDisplayValue();

            Calendar c1 = Utilities.getDate(firstParam);
            Calendar c2 = Utilities.getDate(secondParam);
            // The zone offsets are added so that a daylight saving change in between does not
            // make a day an hour short.
            long diffInMillisec = c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET)
                    - c1.getTimeInMillis() - c1.get(Calendar.ZONE_OFFSET) - c1.get(Calendar.DST_OFFSET);

            // TimeUnit truncates toward zero, so 47 hours gives 1 day, and a second date earlier
            // than the first gives a negative count.
            long diffInDay = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);

            // Stays 0 when Result Type matches none of the units.
            int result = 0;

            if (resultType.compareTo("day") == 0) {
                result = (int) diffInDay;
            } else if (resultType.compareTo("week") == 0) {
                // The cast is applied before the division, and months and years are approximated
                // as 30 and 365 days. For example, 59 days gives 8 weeks, 1 month and 0 years.
                result = (int) diffInDay / 7;
            } else if (resultType.compareTo("month") == 0) {
                result = (int) diffInDay / 30;
            } else if (resultType.compareTo("year") == 0) {
                result = (int) diffInDay / 365;
            }

            str = result + "";
        } catch (Exception localException) {
        }
        return str;
    }
}
