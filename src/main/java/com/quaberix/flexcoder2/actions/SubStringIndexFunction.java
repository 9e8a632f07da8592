package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class SubStringIndexFunction extends Action {
    private static String stringKey = "String";
    private static String subStringKey = "Sub String";

    public SubStringIndexFunction(Context context) {
        super(context, 0, SUBSTRING_INDEX_TYPE);
    }

    @Override
    public final String execute() {
        String str = null;
        try {
            String param1 = "";
            InputBinding param1Bind = getInput(stringKey);
            // A missing Sub String binding throws, giving null. A missing String binding searches
            // an empty string.
            String param2 = getInput(subStringKey).getDisplayValue();
            if (param1Bind != null) {
                param1 = param1Bind.getDisplayValue();
            }
            // Gives "-1" when the substring is absent and "0" when it is empty.
            str = "" + param1.indexOf(param2);
        } catch (Exception localException) {
        }
        return str;
    }
}
