/*
 * Orders Row objects by their value at one column index, for Collections.sort in DataTable.sortBy.
 * Both values are normalised first: 'I' and the replacement character become 'i', commas become
 * dots, and the text is lowercased. Two values that both parse as doubles compare as numbers;
 * otherwise two that both parse as dates through Utilities.getDate compare as Calendars; anything
 * else uses a Turkish-locale Collator. Descending order swaps the operands.
 */
package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.tools.Utilities;

import java.text.Collator;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

public final class RowComparator implements Comparator {
    public int column;
    public boolean ascending;

    public RowComparator(int column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    final Collator collator = Collator.getInstance(new Locale("tr"));

    public final int compare(Object rowObj1, Object rowObj2) {
        Row row1 = (Row)rowObj1;
        Row row2 = (Row)rowObj2;

        String item1Str = row1.getValueAt(column);
        String item2Str = row2.getValueAt(column);

        item1Str = item1Str.toString();
        item2Str = item2Str.toString();
        item1Str = item1Str.replace('I','i');
        item1Str = item1Str.replace('\ufffd','i');
        // Turning commas into dots lets "3,5" parse as 3.5.
        item1Str = item1Str.replace(',','.');
        item2Str = item2Str.replace('I','i');
        item2Str = item2Str.replace('\ufffd','i');
        item2Str = item2Str.replace(',','.');

        item1Str = item1Str.toLowerCase();
        item2Str = item2Str.toLowerCase();

        // Compare two items using a case-insensitive comparison.

        Collator myCollator = Collator.getInstance(new Locale("tr"));

        boolean bothNumbers = false;
        boolean bothDates = false;

        Calendar date1 = null;
        Calendar date2 = null;
        Double number1 = Double.MIN_VALUE;
        Double number2 = Double.MIN_VALUE;
        // If only the first value parses, the numeric comparison is dropped and dates are tried
        // for both values.
        try {
            number1 = Double.parseDouble(item1Str);
            number2 = Double.parseDouble(item2Str);
            bothNumbers = true;
        } catch(Exception ex1) {
            date1 = Utilities.getDate(item1Str);
            if (date1 != null) {
                date2 = Utilities.getDate(item2Str);
                if (date2 != null) {
                    bothDates = true;
                }
            }
        }

        // Ascending, "9" sorts before "10" numerically, whereas collation would put "10" first.
        return ascending ? (bothDates ? date1.compareTo(date2) : (bothNumbers ? number1.compareTo(number2) : myCollator.compare(item1Str, item2Str)))
                :
                (bothDates ? date2.compareTo(date1) : (bothNumbers ? number2.compareTo(number1) : myCollator.compare(item2Str, item1Str)));
    }
}
