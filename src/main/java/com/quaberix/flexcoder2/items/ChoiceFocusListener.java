/*
 * Hides the soft keyboard on every focus change of the choice field, whether focus is gained or
 * lost.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class ChoiceFocusListener implements View.OnFocusChangeListener {
  final ChoiceItem owner;
  ChoiceFocusListener(ChoiceItem choiceItem) { this.owner = choiceItem; }
  @Override
  public final void onFocusChange(View v, boolean hasFocus) { owner.hideSoftInput(); }
}
