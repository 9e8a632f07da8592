/*
 * Reparses a date string with the Input Format pattern and rebuilds it from separate date and time
 * output patterns. The source is the bound Source value unless the inherited inputValue is set.
 * The date part is produced first, then the time part is appended after a space. Returns null when
 * no Source is bound, and returns the text built so far when parsing or formatting fails.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateFormatFunction extends Action {
    private static String sourceKey = "Source";
    private static String localeKey = "Locale";
    private static String inputFormatKey = "Input Format";

    public static String outputDateFormatKey = "Output Date Format";
    public static String outputTimeFormatKey = "Output Time Format";

    public DateFormatFunction(Context context) {
        super(context, 0, DATE_FORMAT_TYPE);
    }

    @Override
    public final String execute() {
        String str = null;
        try {
            // Turkish is the default locale when no Locale value is bound, but the locale is used
            // only by the two spelled-out month layouts.
            String locale = "tr";
            String dateOutputFormat = "";
            String timeOutputFormat = "";
            String dateInputFormat = "";

            InputBinding sourceBind = getInput(sourceKey);
            InputBinding localeBind = getInput(localeKey);
            InputBinding outputDateBind = getInput(outputDateFormatKey);
            InputBinding outputTimeBind = getInput(outputTimeFormatKey);
            InputBinding inputFormatBind = getInput(inputFormatKey);

            if (sourceBind == null) {
                return str;
            }
            if ((localeBind != null) && (localeBind.getDisplayValue() != null)) {
                locale = localeBind.getDisplayValue();
            }

            if ((outputDateBind != null) && (outputDateBind.getDisplayValue() != null)) {
                dateOutputFormat = outputDateBind.getDisplayValue();
            }

            if ((outputTimeBind != null) && (outputTimeBind.getDisplayValue() != null)) {
                timeOutputFormat = outputTimeBind.getDisplayValue();
            }

            if ((inputFormatBind != null) && (inputFormatBind.getDisplayValue() != null)) {
                dateInputFormat = inputFormatBind.getDisplayValue();
            }

            String value = sourceBind.getDisplayValue();
            // A set inputValue takes precedence over the bound Source value.
            if (inputValue != null) {
                value = inputValue;
            }

            try {
                if (value != null) {
                    SimpleDateFormat inputSdf = new SimpleDateFormat(dateInputFormat);

                    Calendar cal = Calendar.getInstance();

                    cal.setTime(inputSdf.parse(value));

                    SimpleDateFormat sdfDate;
                    // "None" drops the date part. Other output patterns use SimpleDateFormat
                    // notation and the default locale, except for the two layouts matched below.
                    if (dateOutputFormat.compareTo("None") != 0) {
                        if (dateOutputFormat.compareTo("dd MM yyyy") == 0) {
                            // These two layouts are rendered with Formatter conversions in the
                            // chosen locale: %te is the day without padding, %tb the abbreviated
                            // month name, %tB the full month name and %tY the four-digit year.
                            value = String.format( new Locale(locale),"%1$te %1$tb %1$tY", cal);
                        } else if (dateOutputFormat.compareTo("dd MMMM yyyy") == 0) {
                            value = String.format( new Locale(locale),"%1$te %1$tB %1$tY", cal);
                        } else {
                            sdfDate = new SimpleDateFormat(dateOutputFormat);
                            value = sdfDate.format(cal.getTime());
                        }
                    } else {
                        value = "";
                    }

                    SimpleDateFormat sdfTime;
                    String time;
                    // An unbound time format stays empty and is not "None". It formats to an empty
                    // string, so a date followed by a trailing space is returned.
                    if (timeOutputFormat.compareTo("None") != 0) {
                        sdfTime = new SimpleDateFormat(timeOutputFormat);
                        time = sdfTime.format(cal.getTime());

                        // Without a date part the time stands alone, with no leading space.
                        if (value.compareTo("") == 0) {
                            value = time;
                        } else {
                            value = value + " " + time;
                        }
                    }

                    str = value;
                }
            } catch (Exception e) {
                // whatever was formatted so far is returned
                str = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
