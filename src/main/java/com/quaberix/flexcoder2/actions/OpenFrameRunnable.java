/*
 * Runs on the UI thread to switch a frame-layout widget to the page named by the owning action's
 * Page input, then fires that frame's onOpenFrame event. The page binding supplies both the target
 * index (the page id) and the frame to switch. The DeleteStack input supplies the flag passed to
 * setIndex. Any exception, including an unbound DeleteStack input, is swallowed and no switch or
 * event happens.
 */
package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.IndexStackItem;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.TextItem;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.AppUtils;

final class OpenFrameRunnable implements Runnable
{

    final OpenFrameAction owner;

    OpenFrameRunnable(OpenFrameAction owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            // The keyboard is hidden first, even when no frame ends up being switched.
            TextItem.hideKeyboard();

            InputBinding pageBind = owner.getInput(OpenFrameAction.pageKey);
            InputBinding deleteStackBind = owner.getInput(OpenFrameAction.deleteStackKey);

            // index keeps 0 only when there is no page binding, and then frameBind stays null, so
            // 0 never reaches setIndex.
            int index = 0;
            InputBinding frameBind = null;
            if(pageBind != null)
            {
                // The target frame comes from the page's own owner-frame binding (ownerFrame).
                index = pageBind.getPage().getId();
                frameBind = pageBind.getPage().ownerFrame;
            }
            if(frameBind != null)
            {
                WidgetBase frame = frameBind.getObject();
                // isTrueString turns the displayed text into the flag; this line throws when
                // DeleteStack is unbound.
                boolean deleteStack = AppUtils.isTrueString(deleteStackBind.getDisplayValue());
                if(frame != null)
                {
                    // Only frame-layout widgets are switched, and the casts below treat such a
                    // widget as an IndexStackItem; a failed cast is caught like any other
                    // exception.
                    if(frame.type.compareTo(WidgetBase.TYPE_FRAME_LAYOUT) == 0)
                    {
                        if(owner.hostPage != null)
                        {
                            if(owner.hostPage.parent != null && owner.hostPage.parent.ownerFrame != null)
                            {
                                WidgetBase tempFrame = owner.hostPage.parent.ownerFrame.getObject();
                                if(tempFrame != null && tempFrame.equals(frame))
                                {
                                    // result is not used
                                }
                            }
                        }

                        ((IndexStackItem) frame).setIndex(index,  true, deleteStack);

                        ((IndexStackItem) frame).fireEvent(EventList.onOpenFrame);
                    }
                }
            }
        }
        catch(Exception pe)
        {

        }
    }

}
