/*
 * Replaces every literal occurrence of the Search text with the Replace text in a source string
 * and returns the new string.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.InputBinding;

public final class ReplaceTextAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";
    private static String searchKey = "Search";
    private static String replaceKey = "Replace";

    public ReplaceTextAction(Context context) {
        super(context, 0, TYPE_REPLACE_TEXT);
    }

    @Override
    public final String execute() 
    {
        String retVal = null;

        try
        {
            InputBinding srcBind = getInput(sourceKey);
            InputBinding searchBind = getInput(searchKey);
            InputBinding replaceBind = getInput(replaceKey);

            String search = searchBind.getDisplayValue();
            String replace = replaceBind.getDisplayValue();

            String str = "";
            if(srcBind != null)
                str = srcBind.getDisplayValue();
            // A non-null inputValue wins over the Source binding's text.
            if(inputValue != null)
                str = inputValue;

            // String.replace is literal, not a regex: "a-b-c" with "-" and "+" gives "a+b+c"; a
            // missing Search or Replace binding throws earlier and the result is null.
            retVal = str.replace(search, replace);
        }
        catch(Exception e)
        {

        }

        return retVal;
    }
}
