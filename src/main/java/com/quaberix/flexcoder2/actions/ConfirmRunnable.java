/*
 * Runs on the UI thread after ShowConfirmAction.execute posts it, reading the title, message and
 * both button labels from the owning action and opening a two-button confirm dialog for it.
 */
package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.tools.Utilities;

final class ConfirmRunnable implements Runnable
{

    final ShowConfirmAction owner;

    ConfirmRunnable(ShowConfirmAction owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            InputBinding titleBind = owner.getInput(ShowConfirmAction.titleKey);
            String title = titleBind.getDisplayValue();
            InputBinding messageBind = owner.getInput(ShowConfirmAction.messageKey);
            String message = messageBind.getDisplayValue();
            InputBinding posBind = owner.getInput(ShowConfirmAction.positiveKey);
            // Only the two button labels go through Utilities.norm; the title and message pass as
            // displayed.
            String pos = Utilities.norm(posBind.getDisplayValue());
            InputBinding negBind = owner.getInput(ShowConfirmAction.negativeKey);
            String neg = Utilities.norm(negBind.getDisplayValue());
            // owner.self is the owner itself, set in both ShowConfirmAction constructors; any
            // exception before this line means no dialog appears.
            DynamicActivity.activityInstance.showConfirmDialog(owner.self, title, message, pos, neg);
        }
        catch(Exception pe)
        {

        }
    }
}
