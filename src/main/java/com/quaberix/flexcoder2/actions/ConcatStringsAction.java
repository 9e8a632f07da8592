/*
 * Joins the display values of all parameter bindings in order into one string, e.g. "ab" and "cd"
 * give "abcd"; with no parameters the result is "".
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class ConcatStringsAction extends Action {
    public ConcatStringsAction(Context context) {
        super(context, 0, Action.CONCAT_STRINGS);
    }

    @Override
    public String execute() {
        String result;
        try {
            result = "";
            if(parameters != null) {
                for (int i = 0; i < parameters.size(); i++) {
                    InputBinding binding = parameters.elementAt(i);
                    String text = binding.getDisplayValue();
                    // A null display value is appended as the text "null" by string concatenation.
                    result = result + text;
                }
            }
        } catch (Exception e) {
            // A null binding or any other failure returns null instead of a partial string.
            result = null;
        }
        return result;
    }
}
