/*
 * Calls the owning TextItem's onSelect on every focus change, both when focus is gained and when
 * it is lost.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class InputFocusListener implements View.OnFocusChangeListener
{
	final TextItem owner;
	InputFocusListener(TextItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void onFocusChange(View v, boolean focus)
	{
		this.owner.onSelect();
	}

}
