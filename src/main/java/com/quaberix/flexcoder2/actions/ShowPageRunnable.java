package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Opens the Source page through the page manager.
 */
final class ShowPageRunnable implements Runnable
{

    final ShowPageAction owner;

    ShowPageRunnable(ShowPageAction owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            InputBinding srcBind = owner.getInput(ShowPageAction.sourceKey);
            if(srcBind != null)
            {
                boolean refreshPage = true;
                // showPage's third parameter refreshes (puts on screen) the page. A handler that
                // returns true (another navigation follows) skips that; with no handler the page
                // is always shown.
                if(owner.actionHandler != null)
                    refreshPage = owner.actionHandler.hasFollowingAction(owner.self) == false;
                // The page is picked by its id, not by the display value.
                DynamicActivity.activityInstance.pageManager.showPage(owner.itemContext, srcBind.getPage().getId(), refreshPage);
            }
        }
        catch(Exception pe)
        {

        }
    }

}
