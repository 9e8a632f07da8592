package com.quaberix.flexcoder2.items;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fires the owning TextItem's onTextChange event from onTextChanged on every edit, including text
 * set by code; the before and after callbacks do nothing.
 */
final class TextChangeWatcher implements TextWatcher
{
	final TextItem owner;
	TextChangeWatcher(TextItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void afterTextChanged(Editable s)
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		this.owner.fireEvent(EventList.onTextChange);
	}

}
