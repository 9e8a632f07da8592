/*
 * Draws the Data input as a QR code into the image widget bound as Source, then fires onSuccess or
 * onError. execute acts only when the Source widget has the snapshot type. On API 23 and above it
 * first checks storage write permission; if that is missing, it registers itself with
 * DynamicActivity and leaves the drawing to onPermissionResult. Both paths end in renderQr.
 */
package com.quaberix.flexcoder2.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.ImageElement;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class QrCodeBarcode extends Action implements PermissionListener {
    private static String sourceKey = "Source";
    private static String dataKey = "Data";
    private static String barcodeTypeKey = "Barcode Type";
    private byte[] pendingBytes = null;
    private Bitmap barcodeBitmap = null;

    public QrCodeBarcode(Context context) {
        super(context, 0, QR_CODE_TYPE);
    }

    /**
     * Assumes the widget is an ImageElement. A failed cast, a null binding or an encoding error is
     * caught and reported as onError.
     */
    private void renderQr(InputBinding dataBind , WidgetBase widget){
        try {
            String deger = dataBind.getDisplayValue();
            Bitmap bitmap;

            int w = ((ImageElement) widget).getImageWidth();
            int h = ((ImageElement) widget).getImageHeight();
            // the code is drawn as a square of the smaller side
            if (w <= h) {
                h = w;
            }

            // The matrix is requested at h by h. For a 300 by 200 widget h stays 200, and for a
            // 200 by 300 widget h also becomes 200.
            BitMatrix matrix = new QRCodeWriter().encode(deger, BarcodeFormat.QR_CODE, h, h);

            // RGB_565 has no alpha channel. The loops copy the matrix pixel by pixel, setting
            // black for each set bit and white otherwise.
            bitmap = Bitmap.createBitmap(h, h, Bitmap.Config.RGB_565);

            for (int x = 0; x < h; x++) //width
            {
                for (int y = 0; y < h; y++) //height
                {
                    bitmap.setPixel(x, y, (matrix.get(x, y) ? Color.BLACK : Color.WHITE));
                }
            }

            ((ImageElement) widget).setBitmap(bitmap, null);

            fireEvent(EventList.onSuccess);
        } catch (Exception e) {
            fireEvent(EventList.onError);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final String execute() {
        try {
            InputBinding sourceBind = getInput(sourceKey);
            InputBinding dataBind = getInput(dataKey);

            if (sourceBind != null) {
                WidgetBase object = sourceBind.getObject();

                // Any other widget type, or an unbound Source, leaves execute without drawing or
                // firing an event.
                if (object != null && object.type.compareTo(WidgetBase.TYPE_SNAPSHOT) == 0) {
                    // From API 23, storage write permission is requested at runtime with request
                    // code 208. Rendering then waits for onPermissionResult.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (DynamicActivity.activityInstance.checkSelfPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // DynamicActivity keeps this action as the receiver of the permission
                            // answer.
                            DynamicActivity.setPermissionCallback(this);
                            DynamicActivity.activityInstance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 208);
                        } else {
                            renderQr(dataBind, object);
                        }
                    } else {
                        renderQr(dataBind, object);
                    }
                }
            }
        } catch (Exception e) {
        }

        // Always null, because the outcome is reported through events.
        return null;
    }

    @Override
    public final void onPermissionResult(int requestCode, int[] grantResults) {
        // The code is drawn into the widget, not written to storage, so it is drawn whatever the
        // answer to request 208 (recent platforms always deny the permission).
        if (requestCode == 208) {
            // The inputs are read again here, so they reflect the bindings at the time of the
            // answer.
            renderQr(getInput(dataKey), getInput(sourceKey).getObject());
        }
    }

    @Override
    public final void registerListeners() {
        // Declares the two events that renderQr can fire, so that actions can be attached to them.
        EventList eventActionSuccess = new EventList(itemContext, EventList.onSuccess);
        this.events.add(eventActionSuccess);

        EventList eventActionError = new EventList(itemContext, EventList.onError);
        this.events.add(eventActionError);
    }
}
