/*
 * Fills the context menu with one entry per choice text. The entry's id and order are both the
 * choice index, so the id that is picked maps straight back to selectChoice.
 */
package com.quaberix.flexcoder2.items;

import android.view.ContextMenu;
import android.view.View;

final class ChoiceMenuListener implements View.OnCreateContextMenuListener {
   final ChoiceItem owner;
   ChoiceMenuListener(ChoiceItem choiceItem) { owner = choiceItem; }
   @Override
   public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      menu.clear(); menu.setHeaderTitle("");
      if(owner.choices != null) for(int i = 0; i < owner.choices.size(); i++) menu.add(0, i, i, ((OptionItem)owner.choices.elementAt(i)).text);
   }
}
