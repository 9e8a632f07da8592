/*
 * Turns the name in the Date Type input, one of operationNames, into a date string from AppUtils:
 * today, today with the time, or today shifted by an offset. The offset is a number of days times
 * 86400, the seconds in a day, and is passed to dateOffsetString.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.managers.AppUtils;

public final class DateAction extends Action {
    // constants
    public static String[] operationNames = new String[] {"getDate", "getDateTime", "firstDayOfMonth", "lastDayOfMonth",
            "30DaysAgo", "30DaysLater", "7DaysAgo", "7DaysLater"};

    // items
    private static String dateTypeKey = "Date Type";

    public DateAction(Context context) {
        super(context, 0, Action.DATE);
    }

    @Override
    public String execute() {
        String result;
        // decode and execute
        try {
            InputBinding binding = getInput(dateTypeKey);
            // An unbound input leaves "", and a name matching no branch is returned unchanged,
            // e.g. "tomorrow" returns "tomorrow".
            result = "";
            if (binding != null) {
                result = "" + binding.getDisplayValue();
            }
            if(result.compareTo("getDate") == 0) {
                result = AppUtils.getDateString();
            } else if(result.compareTo("getDateTime") == 0) {
                result = AppUtils.getDateString() + " " + AppUtils.getTimeString();
            } else if(result.compareTo("firstDayOfMonth") == 0){
                int day = AppUtils.getDayOfMonth();
                // Going back day - 1 days lands on the 1st: on the 15th the offset is (1 - 15) *
                // 86400 = -1209600.
                int dateOffset = (1 - day) * 24 * 60 * 60;
                result = AppUtils.dateOffsetString(dateOffset);
            } else if(result.compareTo("lastDayOfMonth") == 0){
                int month = AppUtils.getMonth();
                int maxDay = AppUtils.daysInMonth(month, AppUtils.getYear());
                int day = AppUtils.getDayOfMonth();
                // On the 12th of a 30-day month the offset is (30 - 12) * 86400 = 1555200,
                // reaching the 30th.
                int dateOffset = (maxDay - day) * 24 * 60 * 60;
                result = AppUtils.dateOffsetString(dateOffset);
            } else if(result.compareTo("30DaysAgo") == 0){
                int dateOffset = - 30 * 24 * 60 * 60;
                result = AppUtils.dateOffsetString(dateOffset);
            } else if(result.compareTo("30DaysLater") == 0){
                int dateOffset = 30 * 24 * 60 * 60;
                result = AppUtils.dateOffsetString(dateOffset);
            } else if(result.compareTo("7DaysAgo") == 0){
                int dateOffset = - 7 * 24 * 60 * 60;
                result = AppUtils.dateOffsetString(dateOffset);
            } else if(result.compareTo("7DaysLater") == 0){
                int dateOffset = 7 * 24 * 60 * 60;
                result = AppUtils.dateOffsetString(dateOffset);
            }
        } catch (Exception e) {
            // Any failure in the lookups or AppUtils returns null.
            result = null;
        }
        return result;
    }
}
