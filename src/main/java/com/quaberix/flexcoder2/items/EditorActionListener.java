/*
 * Turns the keyboard action keys of a TextItem into widget events. Search, done and send each hide
 * the keyboard, fire the matching event and return true to consume the action. Any other action,
 * or an exception (which is logged), returns false and leaves the default handling to the
 * EditText.
 */
package com.quaberix.flexcoder2.items;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class EditorActionListener implements TextView.OnEditorActionListener
{
	final TextItem owner;
	EditorActionListener(TextItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int action, KeyEvent k)
	{
		try
		{
			if (action == EditorInfo.IME_ACTION_SEARCH)
			{
				DynamicActivity.activityInstance.hideKeyboard(this.owner.editText);
				this.owner.fireEvent(EventList.onSearchClick);
				return true;
			}
			if (action == EditorInfo.IME_ACTION_DONE)
			{
				DynamicActivity.activityInstance.hideKeyboard(this.owner.editText);
				this.owner.fireEvent(EventList.onDoneClick);
				return true;
			}
			if (action == EditorInfo.IME_ACTION_SEND)
			{
				DynamicActivity.activityInstance.hideKeyboard(this.owner.editText);
				this.owner.fireEvent(EventList.onSendClick);
				return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	
}
