package com.quaberix.flexcoder2.items;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Writes the picked date into DateItem.currentInstance, which can differ from owner because the
 * dialog is shared. onChange is fired on that item too.
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final DateItem owner;
	DateSetListener(DateItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void onDateSet(DatePicker picker, int y, int m, int d)
	{
		if (DateItem.currentInstance != null)
		{
			boolean isDirty = true;
			// m is 0-based. onChange fires only when the picked date differs from the stored one.
			if (d == DateItem.currentInstance.day && m == (DateItem.currentInstance.month - 1) && y == DateItem.currentInstance.year)
			{
				isDirty = false;
			}
			// 15 March 2024 becomes "15/3/2024", and setText reads 15 as the day because it is
			// smaller than 2024.
			DateItem.currentInstance.setText("" + d + DateItem.currentInstance.separator + (m + 1) + DateItem.currentInstance.separator + y);

			if (isDirty)
			{
				DateItem.currentInstance.fireEvent(EventList.onChange);
			}
		}
	}
	
}
