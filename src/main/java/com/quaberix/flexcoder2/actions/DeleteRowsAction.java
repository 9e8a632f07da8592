package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.datasource.FilterGroup;
import com.quaberix.flexcoder2.items.Action;

/**
 * Deletes listStore's rows that match primaryGroup, which the constructor always creates. Failures
 * are swallowed.
 */
public final class DeleteRowsAction extends Action {
    public DeleteRowsAction(Context context) {
        super(context, 0, Action.TYPE_DELETE_ROWS);
        primaryGroup = new FilterGroup(1);
    }

    @Override
    public String execute() {
        try {
            listStore.deleteRows(primaryGroup);
        } catch (Exception e) {}
        return null;
    }
}
