/*
 * Moves the widget bound to Source with a TranslateAnimation, using the FromXScale, ToXScale,
 * FromYScale and ToYScale bindings as offsets. TranslateAnimationListener forwards the animation's
 * start and end to this action's events. Each value passes through the activity's parseDimension.
 * Any missing binding throws inside the swallowed try, so nothing moves. The target field is
 * replaced on every call.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.view.animation.TranslateAnimation;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class TranslateAction extends Action
{
	
	
	private static String sourceKey = "Source";
	private static String durationKey = "Duration";
	private static String startOffsetKey = "StartOffset";
	
	private static String fromXScaleKey = "FromXScale";
	private static String fromYScaleKey = "FromYScale";
	private static String toXScaleKey = "ToXScale";
	private static String toYScaleKey = "ToYScale";
	
	private WidgetBase target;
	
	
	private int toXValue;
	private int toYValue;

	public TranslateAction(Context context)
	{
		super(context, 0, TYPE_TRANSLATE);
	}
	
	@Override
	public void registerListeners()
	{
		EventList startEvent = new EventList(itemContext, EventList.onAnimationStart);
		events.add(startEvent);	
	
		EventList endEvent = new EventList(itemContext, EventList.onAnimationEnd);
		events.add(endEvent);	
	}
	
	@Override
	public String execute()
	{
		
		try
		{
			InputBinding sourceBind = getInput(sourceKey);
			if(sourceBind != null)
			{
				target = sourceBind.getObject();
				if (target != null)
				{					
					InputBinding fromXScaleBind = getInput(fromXScaleKey);
					InputBinding fromYScaleBind = getInput(fromYScaleKey);
					InputBinding toXScaleBind = getInput(toXScaleKey);
					InputBinding toYScaleBind = getInput(toYScaleKey);
					InputBinding durationBind= getInput(durationKey);
					InputBinding startOffSetBind= getInput(startOffsetKey);
					
					String fromXValue = fromXScaleBind.getDisplayValue();
					String fromYValue = fromYScaleBind.getDisplayValue();
					String toX = toXScaleBind.getDisplayValue();
					String toY = toYScaleBind.getDisplayValue();
					String duration = durationBind.getDisplayValue();
					String offset = startOffSetBind.getDisplayValue();
	
					// This four-value constructor treats the values as absolute pixel offsets from
					// the view's own position, e.g. from 0 to 100 on X slides the view 100 pixels
					// right; the parsed end points are also stored in toXValue and toYValue.
					TranslateAnimation anim = new TranslateAnimation(DynamicActivity.activityInstance.parseDimension(fromXValue),toXValue = DynamicActivity.activityInstance.parseDimension(toX),DynamicActivity.activityInstance.parseDimension(fromYValue),toYValue = DynamicActivity.activityInstance.parseDimension(toY));
					// Fill-after with fill enabled leaves the view drawn at its end offset once
					// the animation finishes.
					anim.setFillAfter(true);
					anim.setFillEnabled(true);
					TranslateAnimationListener listener = new TranslateAnimationListener(this);
					anim.setAnimationListener(listener);
					
					
					// Duration and start offset are milliseconds, as returned by parseDimension.
					anim.setDuration(DynamicActivity.activityInstance.parseDimension(duration));
					anim.setStartOffset(DynamicActivity.activityInstance.parseDimension(offset));	

					target.startAnimation(anim);
				}
			}
 
		}
		catch(Exception e)
		{
		}
		return null;
	}    
}
