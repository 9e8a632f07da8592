/*
 * Builds the EditText and trailing icon of a BaseEditItem on the UI thread. run does its work only
 * while owner.editText is null, so posting it twice still creates the views once. The EditText is
 * given the owner's width and the full height of the widget. The icon is pinned to the right edge
 * and spans the EditText from top to bottom. onEditTextCreated is called last, after both views
 * are attached, so subclass hooks can configure them.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.LayoutIds;

final class CreateEditTextRunnable implements Runnable
{
	final BaseEditItem owner;
	CreateEditTextRunnable(BaseEditItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void run()
	{
		try
		{
			if (this.owner.editText == null)
			{
				this.owner.editText = (EditText) LayoutInflater.from(WidgetBase.appContext).inflate(LayoutIds.editTextLayout, null);
				this.owner.editText.setSingleLine(true);
				this.owner.editText.setBackgroundColor(Color.TRANSPARENT);
				this.owner.editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				owner.editText.setTextSize(16);
				this.owner.editText.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(this.owner.width, RelativeLayout.LayoutParams.MATCH_PARENT);
				rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				this.owner.addView(this.owner.editText, rp);

				this.owner.icon = new ImageView(WidgetBase.appContext);
				RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp2.addRule(RelativeLayout.ALIGN_TOP, this.owner.editText.getId());
				rp2.addRule(RelativeLayout.ALIGN_BOTTOM, this.owner.editText.getId());
				rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.owner.icon.setScaleType(ImageView.ScaleType.FIT_END);
				this.owner.addView(this.owner.icon, rp2);

				this.owner.onEditTextCreated();
			}
		}
		catch (Exception ex)
		{
			// A failure is logged and leaves whatever views were already added.
			ex.printStackTrace();
		}
	}
	
}
