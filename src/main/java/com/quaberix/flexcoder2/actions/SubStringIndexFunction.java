/*
 * Returns, as text, the position of the first occurrence of Sub String within String, or "-1" when
 * it is absent.
 */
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
            // An unbound String input searches empty text, which gives "0" for an empty Sub String
            // and "-1" otherwise. Any exception returns null.
            String text = "";
            InputBinding textBind = getInput(stringKey);
            String subString = getInput(subStringKey).getDisplayValue();
            if (textBind != null) {
                text = textBind.getDisplayValue();
            }
            str = "" + text.indexOf(subString);
        } catch (Exception localException) {
        }
        return str;
    }
}
