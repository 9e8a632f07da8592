/*
 * Defines a confirm action with positive and negative outcomes. execute posts a ConfirmRunnable
 * that shows a dialog from the four keyed inputs, and triggerPositive or triggerNegative fire the
 * matching event list added in registerListeners. The inputs come either from the action's own
 * bindings or from the five-argument constructor.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.EventList;

public final class ShowConfirmAction extends com.quaberix.flexcoder2.items.Action
{

    /**
     * These keys are package-visible so ConfirmRunnable reads the same inputs; each must match its
     * input name exactly, spaces included.
     */
    static String titleKey = "Title";
    static String messageKey = "Message";
    static String positiveKey = "Positive ButtonName";
    static String negativeKey = "Negative ButtonName";

    /**
     * Set to this in both constructors and passed by ConfirmRunnable to showConfirmDialog.
     */
    public ShowConfirmAction self;

    public ShowConfirmAction(Context context) {
        super(context, 0, TYPE_SHOW_CONFIRM);
        self = this;
    }
    
    /**
     * For confirms built in code. It relies on the base constructor having created all four
     * inputs, since each getInput result is written without a check.
     */
    public ShowConfirmAction(Context context, String title, String msg, String pos, String neg) {
        super(context, 0, TYPE_SHOW_CONFIRM);
        self = this;
        getInput(titleKey).setText(title);
        getInput(messageKey).setText(msg);
        getInput(positiveKey).setText(pos);
        getInput(negativeKey).setText(neg);
    }

    @Override
    public final String execute() 
    {
        DynamicActivity.activityInstance.runOnUiThread(new ConfirmRunnable(this));
        // Returns null at once, before the dialog is on screen.
        return null;
    }

    @Override
    public final void registerListeners() 
    {
        EventList el = new EventList(itemContext, EventList.onPositiveClick);
        events.add(el);
        el = new EventList(itemContext, EventList.onNegativeClick);
        events.add(el);
    }

    public final void triggerPositive()
    {
        fireEvent(EventList.onPositiveClick);
    }

    public final void triggerNegative()
    {
        fireEvent(EventList.onNegativeClick);
    }
}
