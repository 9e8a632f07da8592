/*
 * Runs on the UI thread after ShowAlertAction.execute posts it, so the title, message and button
 * label are read from the owning action only at that point and then shown in an alert dialog.
 */
package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.tools.Utilities;

final class AlertRunnable implements Runnable
{

    final ShowAlertAction owner;

    AlertRunnable(ShowAlertAction owner)
    {
        super();
        
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            InputBinding titleBind = owner.getInput(ShowAlertAction.titleKey);
            String title = titleBind.getDisplayValue();
            InputBinding messageBind = owner.getInput(ShowAlertAction.messageKey);
            String message = messageBind.getDisplayValue();
            InputBinding btnNameBind = owner.getInput(ShowAlertAction.buttonNameKey);
            // Only the button label goes through Utilities.norm; the title and message are passed
            // exactly as displayed.
            String buttonName = Utilities.norm(btnNameBind.getDisplayValue());
            // owner.self is the owner itself, since the ShowAlertAction constructor sets it to
            // this.
            DynamicActivity.activityInstance.showAlertDialog(owner.self, title, message, buttonName);
        }
        catch(Exception pe)
        {
            // A missing input makes getDisplayValue throw; the trace is printed and no dialog is
            // shown.
            pe.printStackTrace();
        }
    }
}
