/*
 * Returns, as a string, a random whole number below the bound given by the Source input.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.InputBinding;

import java.util.Random;

public final class RandomNumberAction extends com.quaberix.flexcoder2.items.Action {
    private static String sourceKey = "Source";

    public RandomNumberAction(Context context) {
        super(context, 0, TYPE_RANDOM_NUMBER);
    }

    @Override
    public final String execute() 
    {
        String retVal ="0";
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            if (srcBind != null)
            {
                int max = Integer.parseInt(srcBind.getDisplayValue());
                Random rand = new Random();

                // nextInt(max) yields 0 to max-1, so "6" gives "0" to "5"; a bound of 0 or less,
                // or text that is not an integer, throws and leaves the result "0".
                retVal = rand.nextInt(max)+"";
            }
        }
        catch(Exception e)
        {

        }

        return retVal;
    }
}
