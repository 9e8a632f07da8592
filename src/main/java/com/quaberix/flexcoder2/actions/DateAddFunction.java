/*
 * Shifts the date given by the Source input by Value units of day, week, month or year, then
 * renders it with the Output Format pattern. execute appends each bound input's display value to
 * an empty string and parses the source with Utilities.getDate. It adds the interval to the
 * Calendar and substitutes the day, month and year into the pattern; any failure returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Calendar;

public final class DateAddFunction extends Action {
    public static String[] units = new String[]{"day", "week", "month", "year"};

    /**
     * These are the patterns execute understands: each dd, mm and yyyy token is replaced with the
     * zero-padded day, the zero-padded month and the year.
     */
    public static String[] dateFormats = new String[]{"dd/mm/yyyy", "dd-mm-yyyy", "dd.mm.yyyy", "yyyy/mm/dd", "yyyy-mm-dd", "yyyy.mm.dd"};

    private static String sourceKey = "Source";
    private static String valueKey = "Value";
    private static String unitKey = "Unit";
    private static String outputFormatKey = "Output Format";


    public DateAddFunction(Context context) {
        super(context, 0, DATE_ADD_TYPE);
    }

    @Override
    public final String execute() {
        String str = null;
        try {
            String value = "";
            String unit = "";
            String interval = "";
            String outputFormat = "";
            int day = -1;
            int month = -1;
            int year = -1;

            InputBinding sourceBind = getInput(sourceKey);
            InputBinding unitBind = getInput(unitKey);
            InputBinding valueBind = getInput(valueKey);
            InputBinding outputFormatBind = getInput(outputFormatKey);

            if (sourceBind != null)
                value = value + sourceBind.getDisplayValue();

            if (unitBind != null)
                unit = unit + unitBind.getDisplayValue();

            if (valueBind != null)
                interval = interval + valueBind.getDisplayValue();

            if (outputFormatBind != null)
                outputFormat = outputFormat + outputFormatBind.getDisplayValue();

            Calendar cal = Utilities.getDate(value);

            // A week adds 7 days. An unrecognised unit leaves the date unshifted. Adding months
            // clamps the day, so the 31st plus one month lands on the last day of a shorter month.
            if (unit.compareTo("day") == 0)
                cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(interval));
            else if (unit.compareTo("week") == 0)
                cal.add(Calendar.DAY_OF_MONTH, 7 * Integer.parseInt(interval));
            else if (unit.compareTo("month") == 0)
                cal.add(Calendar.MONTH, Integer.parseInt(interval));
            else if (unit.compareTo("year") == 0) {
                cal.add(Calendar.YEAR, Integer.parseInt(interval));
            }

            if (cal != null) {
                day = cal.get(Calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, so adding one turns January's 0 into 1.
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);
            }

            // outputFormat is never null here, and an unbound input leaves it empty. The fallback
            // therefore applies only when the bound display value was null, because appending null
            // to a string gives the text "null".
            if (outputFormat == null || outputFormat.compareTo("null") == 0) {
                outputFormat = "dd.mm.yyyy";
            }

            // With day 5 and month 3, "dd.mm" becomes "05.03", and yyyy receives the year
            // unpadded. Replacing dd first is harmless because the digits put in cannot form mm or
            // yyyy.
            outputFormat = outputFormat.replaceAll("dd", AppUtils.padTwoDigits(day)).replaceAll("mm", AppUtils.padTwoDigits(month)).replaceAll("yyyy", "" + year);

            str = outputFormat;
        } catch (Exception localException) {
        }
        // Null when the source cannot be read or Value is not an integer.
        return str;
    }
}
