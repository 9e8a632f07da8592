/*
 * Hides the soft keyboard of the owning DateItem on every focus change, gained or lost.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class DateFocusListener implements View.OnFocusChangeListener
{
	final DateItem owner;
	DateFocusListener(DateItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void onFocusChange(View v, boolean focus)
	{
		this.owner.hideSoftInput();
	}
}
