/*
 * Opens the owning DateItem's date picker whenever its EditText is tapped.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class DateClickListener implements View.OnClickListener
{
	final DateItem owner;
	DateClickListener(DateItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void onClick(View v)
	{
		this.owner.showDatePicker();
	}
}
