package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Returns the current row value of the Source widget's data source as a string.
 */
public final class GetValueAction extends Action {
    private static String sourceKey = "Source";

    public GetValueAction(Context context) {
        super(context, 0, Action.GET_VALUE);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getParameter(sourceKey);
            if (binding != null) {
                // A null value is returned as "null". A null widget, data source or row throws,
                // and null is returned instead.
                return "" + binding.getObject().getDataSource().getCurrentRow().getValue();
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public String toString() {
        // A non-empty label gets the Source binding appended in parentheses.
        String result = this.label;
        if (result.compareTo("") != 0) {
            InputBinding binding = getParameter(sourceKey);
            if(binding != null){
                result = result + " (" + binding.toString() + ")";
            }
        } else {
            result = super.toString();
        }
        return result;
    }
}
