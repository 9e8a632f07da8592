package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.datasource.FilterGroup;
import com.quaberix.flexcoder2.items.Action;

/**
 * Passes both groups, always created in the constructor, to refreshFrom with primary first and
 * secondary second. Failures are swallowed.
 */
public final class UpdateRowsAction extends Action {
    private static String sourceKey = "Source";
    private static String assignKey = "Assign";

    public UpdateRowsAction(Context context) {
        super(context, 0, Action.TYPE_UPDATE_ROWS);
        primaryGroup = new FilterGroup(1);
        secondaryGroup = new FilterGroup(2);
    }

    @Override
    public String execute() {
        try {
            listStore.refreshFrom(primaryGroup, secondaryGroup);
        } catch (Exception e) {}
        return null;
    }
}
