package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Returns the row count of the Source widget's data source (its filtered table) as a string.
 */
public final class GetValueAction extends Action {
    private static String sourceKey = "Source";

    public GetValueAction(Context context) {
        super(context, 0, Action.GET_VALUE);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            if (binding != null) {
                // A null widget, data source or table throws, and null is returned instead.
                return "" + binding.getObject().getDataSource().buildQuery().getRowCount();
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public String toString() {
        // A non-empty label gets the Source binding appended in parentheses.
        String result = this.displayName;
        if (result.compareTo("") != 0) {
            InputBinding binding = getInput(sourceKey);
            if(binding != null){
                result = result + " (" + binding.toString() + ")";
            }
        } else {
            result = super.toString();
        }
        return result;
    }
}
