package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.datasource.FilterGroup;
import com.quaberix.flexcoder2.items.Action;

/**
 * Inserts a row built from primaryGroup, which the constructor always creates, into listStore.
 * Failures are swallowed and nothing is returned.
 */
public final class InsertRowAction extends Action {
    private static String sourceKey = "Source";
    private static String assignKey = "Assign";

    public InsertRowAction(Context context) {
        super(context, 0, Action.TYPE_INSERT_ROW);
        primaryGroup = new FilterGroup(1);
    }

    @Override
    public String execute() {
        try {
            listStore.insertRow(primaryGroup);
        } catch (Exception e) {}
        return null;
    }
}
