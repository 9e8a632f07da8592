/*
 * Scales the widget bound to Source with a ScaleAnimation whose scales and pivot are given in
 * percent. ScaleAnimationListener forwards the animation's start and end to this action's own
 * event lists. Each numeric binding goes through the activity's parseDimension and is divided by
 * 100, so 50 means half size or a centred pivot. Any missing binding throws inside the swallowed
 * try, so no animation starts.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class ScaleAction extends Action
{
	
	
	private static String sourceKey = "Source";
	private static String durationKey = "Duration";
	private static String startOffsetKey = "StartOffset";
	
	private static String fromXScaleKey = "FromXScale";
	private static String fromYScaleKey = "FromYScale";
	private static String toXScaleKey = "ToXScale";
	private static String toYScaleKey = "ToYScale";
	
	private static String pivotXKey = "PivotX";
	private static String pivotYKey = "PivotY";
	/**
	 * Holds the same key as pivotYKey, so the Y pivot is always read from the PivotY binding.
	 */
	private static String pivotYAltKey = "PivotY";
	
	
	/**
	 * Replaced on every execute with the widget being animated.
	 */
	private WidgetBase target;
	
	
	public ScaleAction(Context context)
	{
		super(context, 0, TYPE_SCALE);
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
					// Without PivotX, PivotY is the pivot on both axes.
					InputBinding pivotBind= getInput(pivotXKey) != null ? getInput(pivotXKey) : getInput(pivotYKey);
	
					InputBinding pivotBindAlt= getInput(pivotYAltKey);
					
					String fromXScale = fromXScaleBind.getDisplayValue();
					String fromYScale = fromYScaleBind.getDisplayValue();
					String toXScale = toXScaleBind.getDisplayValue();
					String toYScale = toYScaleBind.getDisplayValue();
					String duration = durationBind.getDisplayValue();
					String offset = startOffSetBind.getDisplayValue();
					String pivot = pivotBind.getDisplayValue();
					
					String pivotAlt = pivotBindAlt.getDisplayValue();
					
					// Pivots are RELATIVE_TO_SELF fractions of the view's own size, e.g. a pivot
					// of 50 gives 0.5, the centre on that axis; scales work the same way, so 100
					// keeps full size.
					ScaleAnimation anim = new ScaleAnimation(DynamicActivity.activityInstance.parseDimension(fromXScale)/100.0f,DynamicActivity.activityInstance.parseDimension(toXScale)/100.0f,DynamicActivity.activityInstance.parseDimension(fromYScale)/100.0f,DynamicActivity.activityInstance.parseDimension(toYScale)/100.0f, Animation.RELATIVE_TO_SELF,DynamicActivity.activityInstance.parseDimension(pivot)/100.0f,Animation.RELATIVE_TO_SELF,DynamicActivity.activityInstance.parseDimension(pivotAlt)/100.0f);
				    // Fill-after keeps the view at its final scale once the animation ends,
				    // instead of snapping back.
				    anim.setFillAfter(true);
					
				    
					// The listener must be attached before startAnimation so that the start and
					// end events set up in registerListeners are delivered.
					ScaleAnimationListener listener = new ScaleAnimationListener(this);
				    anim.setAnimationListener(listener);
					
					// Duration and start offset are milliseconds from the same parseDimension
					// conversion, without the percent division.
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
