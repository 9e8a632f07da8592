/*
 * Forwards a click on the check-box group's own view to CheckBoxGroupItem.onSelect, which toggles
 * the stored checked state and fires onChange.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class CheckBoxGroupClickListener implements android.view.View.OnClickListener {
    final CheckBoxGroupItem owner;

    CheckBoxGroupClickListener(CheckBoxGroupItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.onSelect();
    }
}
