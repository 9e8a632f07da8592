/*
 * Takes a snapshot with an image widget once the app may write to external storage. On API 23 and
 * later, a missing grant leads to a runtime request with code 209, and a granted result runs
 * execute again, so the now-granted path calls invoke. Before API 23 the permission is granted at
 * install, so invoke runs directly. registerListeners declares the onSuccess and onError event
 * lists.
 */
package com.quaberix.flexcoder2.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.ImageElement;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class TakeSnapshotAction extends com.quaberix.flexcoder2.items.Action implements PermissionListener {
    private static String sourceKey = "Source";

    public TakeSnapshotAction(Context context) {
        super(context, 0, TYPE_TAKE_SNAPSHOT);
    }

    /**
     * The cast is unchecked; execute calls this only for TYPE_SNAPSHOT widgets, which it treats as
     * ImageElement.
     */
    private void invoke(WidgetBase obj)
    {
        ((ImageElement) obj).takeSnapshot(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final String execute()
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            if(srcBind != null)
            {
                WidgetBase obj = srcBind.getObject();
                if(obj != null)
                {
                    // Other widget types are ignored and no permission is requested.
                    if(obj.type.compareTo(WidgetBase.TYPE_SNAPSHOT) == 0)
                    {
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if ((DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                            {
                                // The callback is registered before the request so that the result
                                // reaches onPermissionResult.
                                DynamicActivity.setPermissionCallback(this);
                                // 209 must match the request code checked in
                                // onPermissionResult.
                                DynamicActivity.activityInstance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        209);
                            }
                            else
                                invoke(obj);
                        }
                        else
                            invoke(obj);
                    }
                }
            }
        }
        catch(Exception e)
        {

        }

        return null;
    }

    @Override
    public final void onPermissionResult(int requestCode, int[] grantResults)
    {
        // A denial, or an empty grantResults such as Android delivers for a cancelled request,
        // leaves the snapshot untaken.
        if ((requestCode == 209) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
            // Re-running execute reads Source again, so the snapshot uses whatever widget is bound
            // at that moment.
            TakeSnapshotAction.this.execute();
        }
    }

    @Override
    public final void registerListeners()
    {
        EventList el = new EventList(itemContext, EventList.onSuccess);
        events.add(el);
        el = new EventList(itemContext, EventList.onError);
        events.add(el);
    }
}
