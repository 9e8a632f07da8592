/*
 * Common base for single-line input widgets that wrap an EditText. The constructor sizes the
 * widget to the activity's width and posts CreateEditTextRunnable to the UI thread, which builds
 * editText and icon and then calls the onEditTextCreated hook. Until that runnable has run,
 * editText is null. Most view work (text, padding, layout, focus, background image) is posted to
 * the UI thread as small tasks holding this item. Methods that touch editText directly either
 * check it for null or need it to exist.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.ReportSettings;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.FontManager;
import com.quaberix.flexcoder2.managers.ImageManager;
import com.quaberix.flexcoder2.tools.Utilities;

public abstract class BaseEditItem extends WidgetBase
{
	public String text;
	public String hint = "";
	
	public BaseEditItem(Context context, PageView form, int itemId)
	{
		super(context, form, itemId);
		// Width comes from the activity's updateWidth and height wraps the content.
		this.setSize(DynamicActivity.activityInstance.updateWidth(), LayoutParams.WRAP_CONTENT);
		self = this;
		// runOnUiThread runs the runnable at once when already on the UI thread and otherwise
		// later, so editText may or may not exist after this line.
		DynamicActivity.activityInstance.runOnUiThread(new CreateEditTextRunnable(this));
		// When editText does not exist yet, only the base style is set; TextItem's
		// onEditTextCreated applies the style again.
		this.setCssId(1);
	}

	protected EditText editText;
	public ImageView icon;

	@Override
	public void initialize()
	{
		super.initialize();
		this.refreshLayout();
	}
	
	public ReportSettings textStyle;
	public String fontName;
	public int colorId = -1;
	public String textColor2 = "#ffffff";
	/**
	 * Font, colour and size come from textFont. Without an editText, only the base-class style is
	 * updated.
	 */
	@Override
	public final void setCssId(int id)
	{
		super.setCssId(id);
		if (editText != null)
		{
			Typeface face = FontManager.instance.loadTypeface(textFont);
			editText.setTypeface(face);
			editText.setTextColor(this.resolveColor());
			float sz = AppUtils.textSizeForWidth(parseFontSize(textFont), face);
			editText.setTextSize(sz);
		}
	}

	public final void setPadding(String left, String top, String right, String bottom)
	{
		// Each side is converted by the activity's parseDimension; editText must already exist or
		// this throws.
		int l = DynamicActivity.activityInstance.parseDimension(left);
		int r = DynamicActivity.activityInstance.parseDimension(right);
		int t = DynamicActivity.activityInstance.parseDimension(top);
		int b = DynamicActivity.activityInstance.parseDimension(bottom);

		editText.setPadding(l, t, r, b);
	}

	@Override
	public final void setEnabledState(boolean enabled)
	{
		super.setEnabledState(enabled);
		if (editText != null)
		{
			try
			{
				editText.setEnabled(enabled);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public void setText(String data)
	{
		// text is stored at once, but the EditText is updated later on the UI thread.
		this.text = data;
		DynamicActivity.activityInstance.runOnUiThread(new TextSetTask(this));
	}

	@Override
	public final int getLayoutWidth()
	{
		return this.width;
	}

	@Override
	public final int getLayoutHeight()
	{
		// Fixed at 90 whatever the content; the width is the value given to setSize.
		return 90;
	}

	public void onEditTextCreated()
	{
	}

	@Override
	public void onShow()
	{
		super.onShow();
	}

	@Override
	public final void onDeactivate()
	{
		super.onDeactivate();
	}

	public final void applyPadding()
	{
		DynamicActivity.activityInstance.runOnUiThread(new PaddingTask(this));
	}

	protected BaseEditItem self;

	public final void refreshLayout()
	{
		DynamicActivity.activityInstance.runOnUiThread(new MaxLinesTask(this));
	}
	
	public final void hideSoftInput()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) DynamicActivity.activityInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
			// When editText is still null this fails, and the failure is only logged.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public final void focusView()
	{
		DynamicActivity.activityInstance.runOnUiThread(new FocusRequestTask(this));
	}

	public final String getText()
	{
		// Reads the live EditText rather than the text field, so the result reflects what the user
		// typed; editText must exist.
		return editText.getText().toString();
	}

	@Override
	public final void updateBackground()
	{
		super.updateBackground();
		ImageSource fmt = null;
		try
		{

			if (this.style != null)
			{
				ReportSettings fmt2 = this.style;
				if (Utilities.isNotNull(fmt2.secondaryFormat))
				{
					// reload runs before cacheKey is read below, so the drawable lookup uses the
					// reloaded format.
					fmt2.secondaryFormat.reload();
				}
				fmt = fmt2.secondaryFormat;
			}

			if (fmt != null)
			{
				ImageManager.getInstance();
				Drawable drw = ImageManager.getDrawable(fmt.cacheKey);
				// The drawable is applied on the UI thread; any failure in this method is dropped
				// silently.
				DynamicActivity.activityInstance.runOnUiThread(new ImageLayoutTask(this, drw));
			}
		}
		catch (Exception ex)
		{
		}
	}

}
