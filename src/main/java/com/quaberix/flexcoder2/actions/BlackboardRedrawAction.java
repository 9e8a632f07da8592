/*
 * Redraws the widget bound to the Source input when its type string marks it as a blackboard. Any
 * other widget, a missing binding or a null widget makes execute do nothing, and it always returns
 * null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.BlackboardItem;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class BlackboardRedrawAction extends Action {
    private static String sourceKey = "Source";

    public BlackboardRedrawAction(Context context) {
        super(context, 0, Action.TYPE_BLACKBOARD_REDRAW);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            if (binding != null) {
                WidgetBase source = binding.getObject();
                if (source != null) {
                    // The type string is checked before the BlackboardItem cast, so the cast only runs
                    // on blackboard-typed widgets.
                    if (source.type.compareTo(WidgetBase.TYPE_BLACKBOARD) == 0) {
                        ((BlackboardItem) source).redraw();
                    }
                }
            }
        } catch (Exception e) {}
        // Exceptions from the lookup or the redraw are swallowed, so a failed redraw is silent.
        return null;
    }

    @Override
    public String toString() {
        // A non-empty display name gets the Source binding appended, e.g. "Redraw" with a binding
        // shown as "Board" gives "Redraw (Board)"; an empty name falls back to the base class
        // label.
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
