/*
 * Copies the display value of the Source binding into the property named by the Assign binding.
 * When the set succeeds, it fires On Property Change on the assigned widget. Both bindings are
 * looked up again on every call, all exceptions are swallowed, and execute always returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.util.Log;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;

public final class AssignAction extends Action
{


    private static String sourceKey = "Source";
    private static String assignKey = "Assign";


    public AssignAction(Context context)
    {
        super(context, 0, TYPE_ASSIGN);
    }

    @Override
    public String execute()
    {

        try
        {
            //empty attributes
            String sourceValue = "";

            //get drivers
            InputBinding sourceInput = getInput(sourceKey);
            InputBinding assignInput = getInput(assignKey);

            if (sourceInput != null)
            {
                sourceValue = sourceInput.getDisplayValue();
                // A source that renders as the literal text "null" is assigned as an empty string
                // instead; a null display value passes through unchanged.
                if (sourceValue != null && sourceValue.compareTo("null") == 0)
                    sourceValue = "";
            }

            // The event fires only when setProperty reports success, so a rejected value causes no
            // change notification.
            if (assignInput != null && assignInput.getObject().setProperty(assignInput.property, sourceValue))
            {
                Log.e("Action", "Change Value : " +  sourceValue);
                assignInput.getObject().fireEvent(EventList.onPropertyChange);
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    @Override
    public String toString()
    {
        String returnString = displayName;
        // With no display name the inherited text is used; otherwise the source binding is
        // appended, e.g. display name "Copy" and source text "X" give "Copy (X)".
        if (returnString.compareTo("") == 0)
        {
            returnString = super.toString();
        }
        else
        {
            InputBinding sourceInput = getInput(sourceKey);
            InputBinding assignInput = getInput(assignKey);
            if (sourceInput != null)
            {
                returnString = returnString + " (" + sourceInput.toString() + ")";
            }
        }
        return returnString;
    }
}
