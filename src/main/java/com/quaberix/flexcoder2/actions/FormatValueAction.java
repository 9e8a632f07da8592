/*
 * Formats the bound Source value with a String.format pattern from the Format binding and a
 * language tag from the Locale binding. A pattern with a date conversion makes the source parse as
 * a date first, and any other pattern treats it as a number. A missing Source binding or a failed
 * lookup returns null, while a parse or format failure returns the source as it stood at that
 * moment.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class FormatValueAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";
	private static String localeKey = "Locale";
	private static String formatKey = "Format";

	// Design Time
	
	public FormatValueAction(Context context)
	{
		super(context, 0, Action.TYPE_FORMAT_VALUE);
	}
	
	// Run Time

	// execute
	@Override
	public final String execute()
	{
		InputBinding sourceBinding;
		InputBinding localeBinding;
		InputBinding formatBinding;
		
		String source;
		String locale;
		String format;
		
		// Perform the process
		try
		{
			sourceBinding = getInput(sourceKey);
			localeBinding = getInput(localeKey);
			formatBinding = getInput(formatKey);
			
			if(sourceBinding == null)
			{
				return null;
			}
			
			// Prepare locale
			if(localeBinding != null && localeBinding.getDisplayValue() != null)
			{
				locale = localeBinding.getDisplayValue();
			}
			else
			{
				// Without a Locale binding or value, the "tr" language tag is used.
				locale = "tr";
			}
			
			// Prepare format
			if(formatBinding != null && formatBinding.getDisplayValue() != null)
			{
				format = formatBinding.getDisplayValue();
			}
			else
			{
				format = "";
			}
			
			// Prepare source value
			source = sourceBinding.getDisplayValue();
			// A non-null inherited inputValue takes precedence over the bound display value.
			if(inputValue != null)
			{
				source = inputValue;
			}
		}
		catch(Exception e)
		{
			return null;
		}
		
		if(source != null)
		{
			// On a formatting failure the unformatted value is returned
			try
			{
				// A %t or %1$t conversion selects the date path, where the pattern receives a
				// Calendar built from the source read as yyyy.MM.dd.
				if(format.contains("%t")||format.contains("%1$t"))
				{
					DateFormat readFormat = new SimpleDateFormat("yyyy.MM.dd");
                	Date date;
                    date = readFormat.parse(source);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
					
					source = String.format(new Locale(locale), format, cal);
				}
				else
				{
					// Commas become dots, so "3,5" parses as 3.5, and with format "%.2f" and
					// locale "tr" the result is "3,50".
					source = source.replace(",", ".");
					float theValue = Float.parseFloat(source);
					source = String.format(new Locale(locale), format, theValue);
				}
			}
			catch(Exception e)
			{
				return source;
			}
		}
		return source;
	}
}
