/*
 * Defines an alert action that exposes a single event, onPositiveClick; execute posts an
 * AlertRunnable to the UI thread and returns at once.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.EventList;

public final class ShowAlertAction extends com.quaberix.flexcoder2.items.Action
{

    /**
     * These keys are package-visible so AlertRunnable looks up the same inputs.
     */
    static String titleKey = "Title";
    static String messageKey = "Message";
    static String buttonNameKey = "ButtonName";

    /**
     * Set to this in the constructor and passed by AlertRunnable to showAlertDialog.
     */
    public ShowAlertAction self;

    public ShowAlertAction(Context context) {
        super(context, 0, TYPE_SHOW_ALERT);
        self = this;
    }

    @Override
    public final String execute() 
    {
        DynamicActivity.activityInstance.runOnUiThread(new AlertRunnable(this));
        return null;
    }

    @Override
    public final void registerListeners() 
    {
        EventList el = new EventList(itemContext, EventList.onPositiveClick);
        events.add(el);
    }

    /**
     * Fires the onPositiveClick event list added in registerListeners.
     */
    public final void triggerDefault()
    {
        fireEvent(EventList.onPositiveClick);
    }
}
