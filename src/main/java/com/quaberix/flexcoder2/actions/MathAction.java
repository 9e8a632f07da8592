/*
 * Computes first, operator, second from three bindings and returns the result as text: a whole
 * number without decimals, otherwise two decimals. Comma and dot decimal text is normalised before
 * parsing. A non-null inputValue replaces the first operand. A bound operand that fails to parse
 * stays 0, while a failed calculation makes execute return null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

import java.math.BigDecimal;

public final class MathAction extends Action
{
	
	/**
	 * These are the operators that calculate recognises; any other text yields 0.
	 */
	public static String[] operators = {"+", "-", "/", "*", "%"};
	private static String firstParamKey = "FirstParam";
	private static String secondParamKey = "SecondParam";
	private static String operatorKey = "Operator";
	
	
	// returns Integer.MIN_VALUE when the calculation fails
	private static double calculate(double first, String operator, double second)
	{
		// The sentinel stays when an exception is thrown, e.g. for division by zero:
		// Double.toString gives "Infinity" or "NaN", and BigDecimal rejects both.
		double result = Integer.MIN_VALUE;
		
		try
		{
			double calcValue = 0;
			
			if(operator != null)
			{
				if(operator.compareTo("+") == 0)
				{
					calcValue = first + second;
				}
				else if(operator.compareTo("-") == 0)
				{
					calcValue = first - second;
				}
				else if(operator.compareTo("*") == 0)
				{
					calcValue = first * second;
				}
				else if(operator.compareTo("/") == 0)
				{
					calcValue = first / second;
				}
				else if(operator.compareTo("%") == 0)
				{
					calcValue = first % second;
				}
			}
			
			// Rounding is applied to the decimal text of the value with half-even rounding, so 10
			// / 3 becomes 3.33.
			BigDecimal bd = new BigDecimal(Double.toString(calcValue));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
				
			result = bd.doubleValue();
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
	
	
	
	public MathAction(Context context)
	{
		super(context, 0, TYPE_MATH);
	}
	
	@Override
	public String execute()
	{
		
		try
		{
			double first = 0;
			double second = 0;
			String operator = "";
			
			InputBinding firstBind = getInput(firstParamKey);
			InputBinding operatorBind = getInput(operatorKey);
			InputBinding secondBind = getInput(secondParamKey);
			
			
			if (firstBind != null)
			{
				try
				{
					String firstParam = firstBind.getDisplayValue();
					// Text holding both separators is read as dot-grouped with a comma decimal,
					// e.g. "1.234,5" becomes "1234,5" and then 1234.5; a lone comma, as in "3,5",
					// gives 3.5.
					if (firstParam.contains(".") && firstParam.contains(","))
					{
						firstParam = firstParam.replace(".", "");
					}
					firstParam  = firstParam.replaceAll(",",".");
					
					first = Double.parseDouble(firstParam);
				}
				catch(Exception e)
				{
					
				}
			}
			
			if (operatorBind != null)
			{
				// Appending an empty string turns a null display value into the text "null", which
				// matches no operator.
				operator = operatorBind.getDisplayValue() + "";
			}
			
			if (secondBind != null)
			{
				try
				{
					String secondParam = secondBind.getDisplayValue();
					
					if(secondParam.contains(".") && secondParam.contains(","))
					{
						secondParam = secondParam.replace(".", "");
					}
					secondParam  = secondParam.replaceAll(",",".");
					
					second = Double.parseDouble(secondParam);
				}
				catch(Exception e)
				{
					
				}
			}
			
			if (inputValue != null)
			{
				String userData = inputValue;
				if (userData.contains(".") && userData.contains(","))
				{
					userData = userData.replace(".", "");
				}
				userData  = userData.replaceAll(",",".");				
				// Unlike the bound operands, this parse has no inner catch, so malformed text ends
				// execute with null.
				first = Double.parseDouble(userData);
			}
			
			
			double result = calculate(first, operator, second);
			
			
			if(result != Integer.MIN_VALUE)
			{
				
				// A result equal to its int cast, e.g. 6.0, is returned as "6"; otherwise, e.g.
				// 3.33, String.format writes it with the default locale's decimal separator.
				if (result == (int) result)
				{
					return (int) result + "";
				}
				else
				{
					return String.format("%.2f", result);	
				}
				
				
			}
			
	
 
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	
	@Override
	public String toString()
	{
		String returnString = displayName;
		if(returnString.compareTo("") == 0)
		{
			returnString = super.toString();
		}
		return returnString;	
	}
}
