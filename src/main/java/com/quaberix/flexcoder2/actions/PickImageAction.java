package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.graphics.Bitmap;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.ImageElement;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Hands itself to a bound snapshot element through requestBitmap. execute always returns null,
 * and any exception during the lookup or the call is swallowed.
 */
public final class PickImageAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";
	private byte[] data = null;
	private Bitmap bitmap = null;

	// Design Time
	
	public PickImageAction(Context context)
	{
		super(context, 0, TYPE_PICK_IMAGE);
	}
	
	// Run Time

	@Override
	public final String execute()
	{
		InputBinding sourceBinding;
		
		try
		{
			sourceBinding = getInput(sourceKey);
			
			if(sourceBinding != null)
			{
				// Only an element whose type equals TYPE_SNAPSHOT is cast to ImageElement. Any
				// other element type is ignored.
				WidgetBase theElement = sourceBinding.getObject();
				
				// Check element type
				if(theElement != null && theElement.type.compareTo(WidgetBase.TYPE_SNAPSHOT) == 0)
				{
					((ImageElement)theElement).requestBitmap(this);
				}
			}
		}
		catch(Exception e) {}
		
		return null;
	}
	
	// Event Methods
	
	@Override
	public final void registerListeners()
	{
		EventList successHandler = new EventList(itemContext, EventList.onSuccess);
		this.events.add(successHandler);
		EventList faultHandler = new EventList(itemContext, EventList.onError);
		this.events.add(faultHandler);
	}
}
