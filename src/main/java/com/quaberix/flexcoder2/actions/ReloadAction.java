/*
 * Invalidates the data source of the widget bound to Source. For a GridContainer it then goes back
 * to page 0 and scrolls to the selected entry; null is always returned.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.grid.GridContainer;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class ReloadAction extends Action {
    private static String sourceKey = "Source";

    public ReloadAction(Context context) {
        super(context, 0, Action.TYPE_RELOAD_DATA);
    }

    @Override
    public String execute() {
                try {
                    InputBinding binding = getInput(sourceKey);
                    if (binding != null) {
                        WidgetBase source = binding.getObject();
                        // A null widget or a null data source throws here and is swallowed, so the
                        // grid steps are skipped too.
                        source.getDataSource().invalidate();
                        if (source instanceof GridContainer) {
                            ((GridContainer) source).setPage(0, false);
                            ((GridContainer) source).scrollToSelected();
                        }
                    }
                } catch (Exception e) {
                }
        return null;
    }

    @Override
    public String toString() {
        String result = this.displayName;
        // A non-empty display name gets the Source binding appended in parentheses; an empty one
        // falls back to the base class label.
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
