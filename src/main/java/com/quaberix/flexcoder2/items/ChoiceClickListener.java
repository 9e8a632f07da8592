/*
 * Handles a tap on the choice field: selects it, hides the keyboard, registers it as the
 * activity's menu handler, then opens its context menu.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ChoiceClickListener implements View.OnClickListener {
   final ChoiceItem owner;
   ChoiceClickListener(ChoiceItem choiceItem) { owner = choiceItem; }
   @Override
   public final void onClick(View v) { owner.onSelect(); owner.hideSoftInput(); DynamicActivity.activityInstance.setMenuListener((ChoiceItem)owner.self); DynamicActivity.activityInstance.openContextMenu(v); }
}
