/*
 * Runs on the UI thread and copies the text of the selected choice into the owner's edit field,
 * reading selectedIndex at run time.
 */
package com.quaberix.flexcoder2.items;

final class ChoiceTextUpdater implements Runnable {
   final ChoiceItem owner;
   ChoiceTextUpdater(ChoiceItem choiceItem) { owner = choiceItem; }
   @Override
   public final void run() { OptionItem itm = (OptionItem)owner.choices.elementAt(owner.selectedIndex); if((itm != null) && (owner.editText != null)) owner.editText.setText(itm.text); }
}
