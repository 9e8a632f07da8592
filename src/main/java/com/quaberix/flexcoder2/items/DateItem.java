/*
 * Date input widget whose EditText is not focusable; a tap opens a DatePickerDialog shared by all
 * DateItems. The date is held as day, month (1-based) and year. setText fills these fields from
 * text, and formatDate writes them back through format. The static currentInstance names the item
 * that last opened the picker, and DateSetListener writes the picked date into that item. Day,
 * month, year and the formatted date can also be read and written as properties, and the formatted
 * date goes out in toJson.
 */
package com.quaberix.flexcoder2.items;

import android.app.DatePickerDialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.managers.AppUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DateItem extends BaseEditItem
{
	/**
	 * The placeholders dd, mm and yyyy are replaced; mm stands for the month.
	 */
	public String format = "dd/mm/yyyy";
	/**
	 * Joins the picked parts in DateSetListener; it is set from the Format property.
	 */
	char separator;
	int day;
	int month;
	int year;
	private DatePickerDialog.OnDateSetListener dateListener;
	static DateItem currentInstance ;
	private DateItem self2 ;
	public DateItem(Context context, PageView form, int itemId)
	{
		super(context, form, itemId);
		this.type = TYPE_DATE_TIME;
		this.self2 = this;
		this.separator = '/';
		dateListener = new DateSetListener(this);
	}

	private String formatDate()
	{
		// Replacements run in order dd, mm, yyyy, and any other text in format is kept as written.
		String fmt = AppUtils.replaceAllOccurrences(format, "dd", AppUtils.padTwoDigits(day));
		fmt = AppUtils.replaceAllOccurrences(fmt, "mm", AppUtils.padTwoDigits(month));
		fmt = AppUtils.replaceAllOccurrences(fmt, "yyyy", "" + year);
		return fmt;
	}

	@Override
	public final String getProperty(String name)
	{
		String value = super.getProperty(name);
		if (value == null)
		{
			if (name.compareTo(KEY_DATE) == 0)
			{
				value = formatDate();
			}
			else if (name.compareTo(KEY_DAY) == 0)
			{
				value = AppUtils.padTwoDigits(day);
			}
			else if (name.compareTo(KEY_MONTH) == 0)
			{
				value = AppUtils.padTwoDigits(month);
			}
			else if (name.compareTo(KEY_YEAR) == 0)
			{
				value = "" + year;
			}
		}
		return value;
	}

	@Override
	public final void readPropertyNode(Node n)
	{
		NodeList lst = n.getChildNodes();
		for (int i = 0; i < lst.getLength(); i++)
		{
			Node tmp = lst.item(i);
			if (tmp.getNodeName().compareTo("PROPERTY") == 0)
			{
				String name = tmp.getAttributes().getNamedItem("Name").getNodeValue();
				String val = tmp.getAttributes().getNamedItem("Value").getNodeValue();

				if (name.compareTo("Date") == 0)
				{
					setText(val);
				}
				else if (name.compareTo("Format") == 0)
				{
					try
					{
						// An empty value leaves format unchanged. separator becomes the first of
						// "/", "-" or "." found, checked in that order, and otherwise keeps its
						// old value.
						if (val != null && val.compareTo("") != 0)
						{
							this.format = val;
							if(val.indexOf("/") != -1)
								separator = '/';
							else if(val.indexOf("-") != -1)
								separator = '-';
							else if(val.indexOf(".") != -1)
								separator = '.';
						}
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					super.readPropertyNode(tmp);
				}
			}
		}
		applyPadding();
	}

	@Override
	public final boolean setProperty(String key, String val)
	{
		// keys handled by the base class report false here
		if (super.setProperty(key, val))
			return false;
		if (key.compareTo(KEY_DATE) == 0)
		{
			setText(val);
			return true;
		}
		if (key.compareTo(KEY_DAY) == 0)
		{
			try
			{
				// A value that fails to parse leaves the field unchanged but still reports the key
				// as handled; the EditText is not refreshed here.
				this.day = Integer.parseInt(val);
				return true;
			}
			catch (Exception ex)
			{
				return true;
			}
		}
		if (key.compareTo(KEY_MONTH) == 0)
		{
			try
			{
				this.month = Integer.parseInt(val);
				return true;
			}
			catch (Exception ex)
			{
				return true;
			}
		}
		if (key.compareTo(KEY_YEAR) == 0)
		{
			try
			{
				this.year = Integer.parseInt(val);
				return true;
			}
			catch (Exception ex)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public final void setText(String dt)
	{
		try
		{
			// Tries '/', then '-', then '.', and keeps the first split that gives exactly three
			// parts.
			String[] lst = AppUtils.splitOnChar(dt, '/');
			if (lst.length != 3)
				lst = AppUtils.splitOnChar(dt, '-');
			if (lst.length != 3)
				lst = AppUtils.splitOnChar(dt, '.');
			if (lst.length == 3)
			{
				int n1 = Integer.parseInt(lst[0].trim());
				int n2 = Integer.parseInt(lst[1].trim());
				int n3 = Integer.parseInt(lst[2].trim());

				// The fields change only after all three parts parse, so a bad number keeps the
				// old date. The middle part is the month and the larger outer part is the year:
				// "2024-03-15" gives year 2024 and day 15, and "15.03.2024" gives the same.
				day = Integer.parseInt(lst[0].trim());
				month = n2;
				if(n1 > n3)
				{
					year = n1;
					day = n3;
					
				}
				else
				{
					year = n3;
					day = n1;
				}
			}

			// Also runs when the text did not split into three parts, and then shows the previous
			// date; this override does not update the base text field.
			if (this.editText != null)
				this.editText.setText(formatDate());
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public final JsonObject toJson()
	{
		JsonObject sup = super.toJson();
		sup.addProperty(KEY_DATA, formatDate());
		return sup;
	}

	@Override
	public final void onEditTextCreated()
	{
		if (editText != null)
		{
			// Not focusable, so a tap raises a click that opens the picker instead of bringing up
			// the keyboard.
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);

			editText.setOnClickListener(new DateClickListener(this));
			editText.setOnFocusChangeListener(new DateFocusListener(this));
		}
	}

	public final void showDatePicker()
	{
		this.onSelect();
		this.hideSoftInput();

		// Must be set before showing, because the shared dialog's listener may belong to another
		// item and writes to currentInstance.
		currentInstance = this.self2;
		
		// Built once per activity (showDialog makes that activity its owner), with the listener of
		// whichever item shows it first. updateDate then resets it to this item's date on every show.
		if (datePickerDialog == null || datePickerDialog.getOwnerActivity() != DynamicActivity.activityInstance)
			datePickerDialog = new DatePickerDialog(DynamicActivity.activityInstance, this.dateListener, year, month-1, day);

		// The dialog takes a 0-based month, hence month-1.
		datePickerDialog.updateDate(year, month-1, day);
		System.out.println("date : " + this.id + "." + year + "." + this.month);

		DynamicActivity.activityInstance.showDialogWindow(datePickerDialog);
	}

	private static DatePickerDialog datePickerDialog;
}
