/*
 * Reads the display values of the FirstParam, Operator and SecondParam inputs and hands them to
 * AppUtils.compareValues, then fires onTrue or onFalse on this action depending on the outcome.
 * Unbound inputs become empty strings, and nothing is returned.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.managers.AppUtils;

public final class CompareAction extends Action {
    /**
     * Operator symbols offered for the Operator input; execute passes the operator's display value
     * through as text and does not check it against this list.
     */
    public static String[] operators = new String [] {"==", "<", "<=", ">", ">=", "!="};

    private static String firstParamKey = "FirstParam";
    private static String secondParamKey = "SecondParam";
    private static String operatorKey = "Operator";

    public CompareAction(Context context) {
        super(context, 0, Action.COMPARE);
    }

    @Override
    public String execute() {
        try {
            InputBinding firstParamBinding = getInput(firstParamKey);
            InputBinding operatorBinding = getInput(operatorKey);
            InputBinding secondParamBinding = getInput(secondParamKey);
            // Prefixing with "" turns a null display value into the text "null", while a missing
            // binding gives ""; e.g. first "5", operator "<" and second "10" are passed as those
            // three strings.
            String firstParamString = firstParamBinding != null ? "" + firstParamBinding.getDisplayValue() : "";
            String operator = operatorBinding != null ? "" + operatorBinding.getDisplayValue() : "";
            String secondParamString = secondParamBinding != null ? "" + secondParamBinding.getDisplayValue() : "";
            boolean result = AppUtils.compareValues(firstParamString, operator, secondParamString, true);
            // An exception anywhere in execute is swallowed and fires neither event.
            fireEvent(result ? EventList.onTrue : EventList.onFalse);
        } catch (Exception e) {}
        return null;
    }

    @Override
    public void registerListeners() {
        // Registers the three events this action exposes; execute fires only onTrue and onFalse.
        EventList e = new EventList(itemContext, EventList.onTrue);
        events.add(e);
        e = new EventList(itemContext, EventList.onFalse);
        events.add(e);
        e = new EventList(itemContext, EventList.onError);
        events.add(e);
    }

    @Override
    public String toString() {
        String result = this.displayName;
        // A non-empty label gets the three bindings appended in parentheses: first, operator,
        // second, separated by spaces. An unbound operator or second shows as "null".
        if (result.compareTo("") != 0) {
            InputBinding firstParamBinding = getInput(firstParamKey);
            InputBinding operatorBinding = getInput(operatorKey);
            InputBinding secondParamBinding = getInput(secondParamKey);
            if(firstParamBinding != null){
                result = result + " (" + firstParamBinding.toString() + " " + operatorBinding + " " + secondParamBinding + ")";
            }
        } else {
            result = super.toString();
        }
        return result;
    }
}
