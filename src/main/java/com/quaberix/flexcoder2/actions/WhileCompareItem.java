/*
 * Repeatedly fires onLoop while the bound FirstParam and SecondParam values satisfy the bound
 * Operator, as judged by AppUtils.compareValues. The loop runs synchronously inside execute, which
 * returns only after the comparison turns false or an exception ends it in the empty catch.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.managers.AppUtils;

public final class WhileCompareItem extends Action
{
	/**
	 * Public list of six operator strings; this class takes the operator only from the Operator
	 * binding.
	 */
	public static String[] operators = {"==", "<", "<=", ">", ">=", "!="};
	private static String firstParamKey = "FirstParam"; 
	private static String secondParamKey = "SecondParam"; 
	private static String operatorKey = "Operator";
	public WhileCompareItem(Context iContext)
	{
		super(iContext, 0, TYPE_WHILE);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			AppUtils.getCurrentTimeMillis();
			InputBinding firstSelection = getInput(firstParamKey),
						 operatorSelection = getInput(operatorKey),
						 secondSelection = getInput(secondParamKey);
			// Unbound inputs compare as empty strings; the operator is read once and stays fixed
			// for the whole loop.
			String firstVal = "", secondVal = "", operatorVal = "";
			if (firstSelection != null)
			{
				firstVal += firstSelection.getDisplayValue();
			}
			
			if (operatorSelection != null)
			{
				operatorVal += operatorSelection.getDisplayValue();
			}
			
			if (secondSelection != null)
			{
				secondVal += secondSelection.getDisplayValue();
			}
			
			// Keep firing the loop event while the comparison holds, re-reading both operands each pass
			while (AppUtils.compareValues(firstVal, operatorVal, secondVal, true))
			{
				this.fireEvent(EventList.onLoop);
				if (firstSelection != null)
				{
					// Only the operands are re-read after each pass, so the loop ends only when
					// the onLoop actions change what a bound operand returns.
					firstVal = firstSelection.getDisplayValue();
				}
				
				if (secondSelection != null)
				{
					secondVal = secondSelection.getDisplayValue();
				}
			}
			
			AppUtils.getCurrentTimeMillis();
		}
		catch (Exception ex)
		{
		}
		
		return null;
	}
	
	@Override
	public final void registerListeners()
	{
		EventList eventList = new EventList(itemContext, EventList.onLoop);
		events.add(eventList);
	}
}
