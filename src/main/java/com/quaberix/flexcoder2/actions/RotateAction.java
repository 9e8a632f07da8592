/*
 * Rotates the widget named by the Source input with a RotateAnimation built from six more inputs:
 * start and end degrees, pivot point, duration and start delay. Each value is read as text and
 * converted through parseDimension before use. The animation gets a listener built around this
 * action, and registerListeners declares the onAnimationStart and onAnimationEnd event lists.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.view.animation.RotateAnimation;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class RotateAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";
    private static String durationKey = "Duration";
    private static String startOffsetKey = "StartOffset";
    private static String fromDegreeKey = "FromDegree";
    private static String pivotXKey = "PivotX";
    private static String toDegreeKey = "ToDegree";
    private static String pivotYKey = "PivotY";

    public RotateAction(Context context) {
        super(context, 0, TYPE_ROTATE);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            // Without a Source binding or a resolved widget, nothing animates and null is
            // returned.
            if(srcBind != null)
            {
                WidgetBase obj = srcBind.getObject();
                if(obj != null)
                {
                    InputBinding fromDegreeBind = getInput(fromDegreeKey);
                    InputBinding pivotXBind = getInput(pivotXKey);
                    InputBinding toDegreeBind = getInput(toDegreeKey);
                    InputBinding pivotYBind = getInput(pivotYKey);
                    InputBinding durationBind = getInput(durationKey);
                    InputBinding startOffsetBind = getInput(startOffsetKey);

                    // All six bindings must exist; a missing one throws here and the catch skips
                    // the animation.
                    String frmDegree = fromDegreeBind.getDisplayValue();
                    String pivotX = pivotXBind.getDisplayValue();
                    String toDegree = toDegreeBind.getDisplayValue();
                    String pivotY = pivotYBind.getDisplayValue();
                    String duration = durationBind.getDisplayValue();
                    String startOffset = startOffsetBind.getDisplayValue();

                    // This four-argument constructor takes the pivot as absolute coordinates from
                    // the view's left and top edges, so 0 to 90 with pivot 0,0 turns the view a
                    // quarter turn about its top-left corner.
                    RotateAnimation anim = new RotateAnimation(DynamicActivity.activityInstance.parseDimension(frmDegree), DynamicActivity.activityInstance.parseDimension(toDegree), DynamicActivity.activityInstance.parseDimension(pivotX), DynamicActivity.activityInstance.parseDimension(pivotY));
                    // Fill-after keeps the view at the end angle once the animation finishes
                    // instead of snapping back.
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new AnimationStateListener(this));
                    // Both the converted duration and the start offset are read by the animation
                    // as milliseconds.
                    anim.setDuration(DynamicActivity.activityInstance.parseDimension(duration));
                    anim.setStartOffset(DynamicActivity.activityInstance.parseDimension(startOffset));
                    obj.startAnimation(anim);
                }
            }
        }
        catch(Exception e)
        {

        }

        return null;
    }

    @Override
    public final void registerListeners() 
    {
        // One event list is added for each animation callback this action exposes, start first and
        // then end.
        EventList el = new EventList(itemContext, EventList.onAnimationStart);
        events.add(el);
        el = new EventList(itemContext, EventList.onAnimationEnd);
        events.add(el);
    }
}
