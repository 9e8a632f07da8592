/*
 * Crops the image held by the Image widget through the Image Factory element, saves the result to
 * the device image store and hands the saved path back to the factory. On API 23 and later,
 * execute first checks the storage write permission. Without it, the action registers itself with
 * DynamicActivity as the permission callback and requests it, and onPermissionResult reruns
 * execute once it is granted. cropAndSave fires onSuccess or onError depending on whether apply
 * accepts the bitmap.
 */
package com.quaberix.flexcoder2.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.ImageElement;
import com.quaberix.flexcoder2.items.ImageItem;
import com.quaberix.flexcoder2.managers.AppUtils;

public final class CropImageAction extends Action implements PermissionListener {
    // items
    private static String imageKey = "Image";
    private static String imageFactoryKey = "Image Factory";

    // constructors
    public CropImageAction(Context context) {
        super(context, 0, Action.CROP_IMAGE);
    }

    private void cropAndSave() {
        ImageItem imgControl = (ImageItem)getInput(imageKey).getObject();
        ImageElement imgFactory = (ImageElement)getInput(imageFactoryKey).getObject();
        Bitmap cropBitmap = imgFactory.crop(imgControl.getCroppedBitmap());
        // insertImage returns the new image's URI string, or null on failure, and either is passed
        // to apply; the title is the current date plus hour and minute.
        String pathString = MediaStore.Images.Media.insertImage(
                DynamicActivity.activityInstance.getContentResolver(), cropBitmap, AppUtils.getDateString() + " " + AppUtils.getTimeHourMinute(),
                "crop image");
        if(imgFactory.apply(cropBitmap, pathString)) {
            this.fireEvent(EventList.onSuccess);
        } else {
            this.fireEvent(EventList.onError);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public String execute() {
        try {
            // Nothing happens when Image is unbound; an unbound Image Factory throws inside
            // cropAndSave and is swallowed, so no event fires.
            if(getInput(imageKey) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        DynamicActivity.setPermissionCallback(this);
                        // The request code 209 must match the check in onPermissionResult, which
                        // ignores any other code.
                        DynamicActivity.activityInstance.requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 209);
                    } else {
                        cropAndSave();
                    }
                } else {
                    cropAndSave();
                }
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public void onPermissionResult(int requestCode, int[] grantResults) {
        // A denied or empty result does nothing, so neither event fires.
        if (requestCode == 209 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            execute();
        }
    }

    @Override
    public void registerListeners() {
        EventList e = new EventList(itemContext, EventList.onSuccess);
        events.add(e);
        e = new EventList(itemContext, EventList.onError);
        events.add(e);
    }

}
