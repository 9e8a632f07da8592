/*
 * Fills a template string from the data row of the widget bound to TableRowObject and returns the
 * resolved text.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class TableRowValueAction extends com.quaberix.flexcoder2.items.Action {
    private static String tableRowKey = "TableRowObject";
    private static String stringKey = "string";

    public TableRowValueAction(Context context) {
        super(context, 0, TYPE_TABLE_ROW_VALUE);
    }

    @Override
    public final String execute() 
    {
        String retVal = null;

        try
        {
            InputBinding rowInput = getInput(tableRowKey);
            InputBinding strInput = getInput(stringKey);
            // The result is "" when there is no row binding; any exception after this line, such
            // as a missing string input or an unresolved widget, turns it into null.
            retVal = "";

            String str = strInput.getDisplayValue();

            if(rowInput != null)
            {
                WidgetBase obj = rowInput.getObject();

                // The template is resolved against the widget's own data row.
                retVal = obj.resolveBindings(obj.getDataRow(), str);
            }
        }
        catch(Exception e)
        {
            retVal = null;
        }

        return retVal;
    }
}
