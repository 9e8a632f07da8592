/*
 * Passes the attachment-type text to a chat widget named by the Source input and does nothing for
 * any other widget.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class SetAttachmentTypeAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";
    private static String attachmentTypeKey = "Attachment Type";

    public SetAttachmentTypeAction(Context context) 
    {
        super(context, 0, TYPE_SET_ATTACHMENT_TYPE);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            // typeBind is only read for chat widgets, so a missing Attachment Type input throws
            // only then, and the catch ends the call.
            InputBinding typeBind = getInput(attachmentTypeKey);

            if(srcBind != null)
            {
                WidgetBase obj = srcBind.getObject();
                if(obj != null)
                {
                    // Widgets of any other type are skipped without error.
                    if(obj.type.compareTo(WidgetBase.TYPE_CHAT) == 0)
                    {
                        String type = typeBind.getDisplayValue();
                        ((com.quaberix.flexcoder2.items.ChatView) obj).onAttachmentType(type);
                    }
                }
            }
        }
        catch(Exception e)
        {

        }

        // The result is null on every path.
        return null;
    }

    @Override
    public final String toString() 
    {
        String name = displayName;
        // A named action shows its source, as "Attach (Chat1)"; an empty name uses the base
        // toString.
        if(name.compareTo("") != 0)
        {
            InputBinding srcBind = getInput(sourceKey);
            if(srcBind != null)
                name+=" ("+srcBind.toString()+")";
        }
        else
            name = super.toString();
        return name;
    }

    /**
     * Overridden with an empty body, so this action adds no event lists of its own.
     */
    @Override
    public final void registerListeners() 
    {
        
    }
}
