/*
 * Calls goBack on the frame-layout widget bound to Source, then fires On Back Frame on that widget
 * rather than on this action. Other widget types and missing bindings are ignored, and exceptions
 * are printed.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.IndexStackItem;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class BackFrameAction extends Action
{
	
	
	private static String sourceKey = "Source";
	public BackFrameAction(Context context)
	{
		super(context, 0, TYPE_BACK_FRAME);
	}
	
	@Override
	public String execute()
	{
		
		try
		{
			//get source
			InputBinding sourceBind = getInput(sourceKey);

			if (sourceBind != null)
			{
				WidgetBase obj = sourceBind.getObject();
				if (obj != null)
				{
					// A frame layout is handled as an IndexStackItem, so this type check guards
					// the cast. The event follows goBack, so listeners run after the move.
					if (obj.type.compareTo(WidgetBase.TYPE_FRAME_LAYOUT) == 0)
					{
						IndexStackItem view = (IndexStackItem) obj;
						view.goBack();
						view.fireEvent(EventList.onBackFrame);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
