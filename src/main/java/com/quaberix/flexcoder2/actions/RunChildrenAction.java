/*
 * Calls initialize on every widget bound as a parameter, in order, and returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class RunChildrenAction extends Action {
    public RunChildrenAction(Context context) {
        super(context, 0, Action.RUN_CHILDREN);
    }

    @Override
    public String execute() {
        try {
            if(parameters != null) {
                for (int i = 0; i < parameters.size(); i++) {
                    InputBinding binding = parameters.elementAt(i);
                    WidgetBase widget = binding.getObject();
                    // The catch sits outside the loop, so the first null binding, null widget or
                    // failing initialize stops the remaining widgets from being initialised.
                    widget.initialize();
                }
            }
        } catch (Exception e) {}
        return null;
    }

}
