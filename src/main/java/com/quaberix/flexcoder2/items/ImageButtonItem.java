/*
 * Implements a button widget that layers a full-size TextView caption over a full-size ImageView,
 * which shows either a normal or a selected image, each a bitmap or a plain color. Settings arrive
 * through setProperty, XML property nodes, JSON or a data row, and getProperty and toJson read
 * them back. Bitmaps come from ImageManager by cache key, a fit-to-size scale percent is computed
 * from them, and view changes are posted to the UI thread through the small Runnable classes.
 * Items with a non-empty group name behave like a radio group, and touches start a one-second
 * long-press timer on a handler that is created on the UI thread.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.FontManager;
import com.quaberix.flexcoder2.managers.ImageManager;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ImageButtonItem extends WidgetBase {
    /**
     * Text gravity parts, OR-ed together onto the TextView; only XML property nodes change them.
     */
    private int textVertical = Gravity.CENTER_VERTICAL;
    /**
     * Caption as read from XML with its bindings still unresolved, so setDataRow can resolve it
     * again for each row.
     */
    public String rawText;
    /**
     * Gravity constant that places the image inside the item; LayoutImageRunnable and the mask hit
     * test both read it.
     */
    int verticalAlignment = Gravity.CENTER_VERTICAL;
    int horizontalAlignment = Gravity.CENTER_HORIZONTAL;
    private int textHorizontal = Gravity.CENTER_HORIZONTAL;
    public Bitmap selectedBitmap;
    public Bitmap normalBitmap;
    public ImageSource normalImage;
    public ImageSource selectedImage;
    ImageView imageView;
    /**
     * Drawn image size as a percent of the bitmap size; loadNormalBitmap resets it to 0 and
     * recomputes it only when a bitmap is found.
     */
    public int scalePercent = 100;
    public boolean maskEnabled = false;
    /**
     * Whether the selected image should show; it takes effect only while the item has a group name
     * (hasTarget).
     */
    public boolean showSelected = false;
    /**
     * Group name; an empty string means the item belongs to no group.
     */
    public String targetName = "";
    public String text;
    TextView textView;
    /**
     * Null until InitHandlerRunnable runs on the UI thread; onTouchEvent uses it for the
     * long-press timer.
     */
    public Handler handler;
    /**
     * Set by LongPressRunnable once the one-second timer fires and cleared on every ACTION_DOWN;
     * while set, onSelect skips the base click handling.
     */
    boolean longPressed = false;
    Runnable longPressRunnable = new LongPressRunnable(this);

    public ImageButtonItem(Context context, PageView pageView, int id) {
        super(context, pageView, id);
        this.type = WidgetBase.TYPE_BUTTON;
        this.imageView = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The image view is added before the text view, so the caption is drawn on top of the
        // image.
        addView(this.imageView, params);
        this.setGravity(Gravity.CENTER);
        this.textView = new TextView(context);
        this.textView.setTextSize(20);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.textView.setTextColor(Color.BLACK);
        this.textView.setGravity(Gravity.CENTER); // Center the text
        this.addView(this.textView, textParams);
        normalImage = new ImageSource(-1);
        selectedImage = new ImageSource(-1);
        // Handler() binds to the looper of the thread that creates it, so creation is posted to
        // the UI thread.
        DynamicActivity.activityInstance.runOnUiThread(new InitHandlerRunnable(this));

    }

    @Override
    public final boolean setProperty(String key, String value) {

        // The base class handles the key first; only keys it rejects reach these branches. A
        // resource key re-parses the image source and then reloads its bitmap.
        if (!super.setProperty(key, value)) {
            if (key.compareTo(KEY_NORMAL_RESOURCE) == 0) {
                normalImage.parse(value);
                loadNormalBitmap();
                return true;
            } else if (key.compareTo(KEY_SELECTED_RESOURCE) == 0) {
                selectedImage.parse(value);
                loadSelectedBitmap();
                return true;
            } else if (key.compareTo(KEY_IS_SELECTED) == 0) {
                this.showSelected = Boolean.parseBoolean(value);
                return true;
            } else if (key.compareTo(KEY_GROUP_NAME) == 0) {
                this.targetName = value;
                return true;
            } else if (key.compareTo(KEY_TEXT) == 0) {
                this.setText(value);
                return true;
            }
        }
        return false;
    }

    /**
     * TextView changes must run on the UI thread. SetTextRunnable reads the text when it runs, so
     * of two quick calls only the last value shows.
     */
    private void setText(String text) {
        this.text = text;
        DynamicActivity.activityInstance.runOnUiThread(new SetTextRunnable(this));
    }

    @Override
    public final String getProperty(String key) {
        // Only a null from the base class falls through. Flags and alignments come back as decimal
        // strings, and an unknown key returns null.
        String value = super.getProperty(key);

        if (value == null) {
            if (key.compareTo(KEY_NORMAL_RESOURCE) == 0) {
                value = normalImage.serialize();
            } else if (key.compareTo(KEY_SELECTED_RESOURCE) == 0) {
                value = selectedImage.serialize();
            } else if (key.compareTo(KEY_MASK_ENABLE) == 0) {
                value = maskEnabled + "";
            } else if (key.compareTo(KEY_HORIZONTAL_ALIGNMENT) == 0) {
                value = horizontalAlignment + "";
            } else if (key.compareTo(KEY_VERTICAL_ALIGNMENT) == 0) {
                value = verticalAlignment + "";
            } else if (key.compareTo(KEY_IS_SELECTED) == 0) {
                value = showSelected + "";
            } else if (key.compareTo(KEY_GROUP_NAME) == 0) {
                value = targetName;
            } else if (key.compareTo(KEY_TEXT) == 0) {
                value = text;
            }
        }
        return value;
    }

    @Override
    public final void readPropertyNode(Node propertyNode) {
        // Child nodes not named PROPERTY, such as whitespace text nodes, are skipped. Each
        // PROPERTY node needs both Name and Value attributes, because getNamedItem returns null
        // when an attribute is absent.
        NodeList props = propertyNode.getChildNodes();

        for (int n = 0; n < props.getLength(); n++) {
            Node property = props.item(n);

            if (property.getNodeName().compareTo("PROPERTY") == 0) {
                String id = property.getAttributes().getNamedItem("Name").getNodeValue();
                String value = property.getAttributes().getNamedItem("Value").getNodeValue();

                if (id.compareTo("NormalResourceId") == 0) {
                    // The value must be an integer cache key; anything else throws
                    // NumberFormatException.
                    int resourceKey = Integer.parseInt(value);
                    this.normalImage.setCacheKey(resourceKey);
                    this.normalImage.readXml(property);

                    loadNormalBitmap();
                } else if (id.compareTo("SelectedResourceId") == 0) {
                    int resourceKey = Integer.parseInt(value);
                    this.selectedImage.setCacheKey(resourceKey);
                    loadSelectedBitmap();
                    this.selectedImage.readXml(property);
                } else if (id.compareTo("VerticalAlignment") == 0) {
                    verticalAlignment = DynamicActivity.alignmentToGravity(value, true);
                } else if (id.compareTo("HorizontalAlignment") == 0) {
                    horizontalAlignment = DynamicActivity.alignmentToGravity(value, false);
                } else if (id.compareTo(KEY_TEXT_VERTICAL_ALIGNMENT) == 0) {
                    textVertical = DynamicActivity.alignmentToGravity(value, true);
                } else if (id.compareTo(KEY_TEXT_HORIZONTAL_ALIGNMENT) == 0) {
                    textHorizontal = DynamicActivity.alignmentToGravity(value, false);
                } else if (id.compareTo("MaskEnable") == 0) {
                    boolean maskEnabled = Boolean.parseBoolean(value);
                    if (this.maskEnabled != maskEnabled) {
                        this.maskEnabled = maskEnabled;
                    }
                } else if (id.compareTo(KEY_IS_SELECTED) == 0) {
                    this.showSelected = Boolean.parseBoolean(value);
                } else if (id.compareTo(KEY_GROUP_NAME) == 0) {
                    this.targetName = value;
                } else if (id.compareTo(KEY_TEXT) == 0) {
                    // The resolved text goes to the view, and the raw form is kept for later
                    // data-row binding.
                    this.setText(value);
                    this.rawText = value;
                } else {
                    // base properties
                    super.readPropertyNode(property);
                }
            }
        }

        // apply the text alignment and margins read above
        if (textView != null) {

            textView.setGravity(textVertical | textHorizontal);
            layoutTextView();

        }

        // now follow the group
        if (hasTarget() && showSelected) {
            showSelectedImage();
        } else {
            showNormalImage();
        }
    }

    @Override
    public final int getLayoutWidth() {
        if (this.normalBitmap != null) {
            if (scalePercent == 0) {
                return normalBitmap.getWidth() * 2;
            }

            return normalBitmap.getWidth() * scalePercent / 100;
        } else {
            return 20;
        }
    }

    @Override
    public final int getLayoutHeight() {
        if (this.normalBitmap != null) {
            if (scalePercent == 0) {
                return normalBitmap.getHeight() * 2;
            }

            return normalBitmap.getHeight() * scalePercent / 100;
        } else {
            return 20;
        }
    }

    public final void loadNormalBitmap() {
        // scalePercent is the smaller of the width and height ratios, so the whole image fits.
        // Example: item 300x100 and bitmap 200x200 give 150 and 50, so 50 is used and the image is
        // drawn at 100x100. Integer division truncates the ratios.
        normalBitmap = ImageManager.getInstance().getBitmap(normalImage.cacheKey);
        scalePercent = 0;

        if (normalBitmap != null) {
            int width = normalBitmap.getWidth();
            int height = normalBitmap.getHeight();
            int currentScale = this.computeWidth() * 100 / width;

            int currentScale2 = this.computeHeight() * 100 / height;

            if (currentScale < currentScale2) {
                scalePercent = currentScale;
            } else {
                scalePercent = currentScale2;
            }

            // The resize is posted because it changes the view's layout params.
            DynamicActivity.activityInstance.runOnUiThread(new LayoutImageRunnable(this));
        }
    }

    public final void loadSelectedBitmap() {
        selectedBitmap = ImageManager.getInstance().getBitmap(selectedImage.cacheKey);
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (this.hasTarget() && this.showSelected) {
            this.showSelectedImage();
        } else {
            this.showNormalImage();
        }
    }

    @Override
    public final void onDeactivate() {
        super.onDeactivate();

        // Non-selected items return to the normal image, which clears the pressed look shown on
        // ACTION_DOWN.
        if (!this.showSelected) {
            this.showNormalImage();
        }
    }

    @Override
    public final boolean onSelect() {
        boolean eventResult = false;

        // cancel click events if this was a longpress
        if (!longPressed) {
            eventResult = super.onSelect();
        }

        // showSelected is set after deselectGroup, so whatever that call does to the flag, this
        // item ends up selected. An item without a group always falls back to its normal image.
        if (this.hasTarget()) {

            // let the group know this item was selected
            this.parent.deselectGroup(this.targetName);

            // show selection Bitmap state
            this.showSelected = true;

        }
        if (this.hasTarget() && this.showSelected) {
            showSelectedImage();
        } else {
            showNormalImage();
        }
        return eventResult;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {

            if (this.enabled) {
                // ACTION_DOWN starts a 1000 ms timer and ACTION_UP cancels it. A hold of at least
                // one second therefore fires onLongClick, and the following onSelect skips the
                // click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                    handler.postDelayed(longPressRunnable, 1000);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(longPressRunnable);
                }

                int alpha = 255;

                // with a mask only opaque pixels of the shown image react to touches
                if (maskEnabled) {
                    // Converts the touch point into bitmap pixels by removing the alignment offset
                    // and then undoing the scale. Example: item width 300 with a 200-wide bitmap
                    // at 50 percent, so it is drawn 100 wide and centered with offset 100; a touch
                    // at x=150 becomes 50 and then bitmap pixel 100.
                    int xPos = (int) event.getX();
                    int yPos = (int) event.getY();

                    Drawable drawable = imageView.getDrawable();

                    if (drawable != null) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                        if (this.verticalAlignment == Gravity.CENTER_VERTICAL) {
                            yPos -= (this.computeHeight() - bitmap.getHeight() * this.scalePercent / 100) / 2;
                        } else if (this.verticalAlignment == Gravity.BOTTOM) {
                            yPos -= this.computeHeight() - bitmap.getHeight() * this.scalePercent / 100;
                        }
                        if (this.horizontalAlignment == Gravity.CENTER_HORIZONTAL) {
                            xPos -= (this.computeWidth() - bitmap.getWidth() * this.scalePercent / 100) / 2;
                        } else if (this.horizontalAlignment == Gravity.RIGHT) {
                            xPos -= this.computeWidth() - bitmap.getWidth() * this.scalePercent / 100;
                        }
                        // Only a fully opaque pixel (alpha 255) counts as a hit. A point outside
                        // the bitmap makes getPixel throw, and the catch then returns false.
                        alpha = Color.alpha(bitmap.getPixel(xPos * 100 / this.scalePercent, yPos * 100 / this.scalePercent));
                    }
                } else {
                    // Without a mask, every touch on an enabled item is consumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showSelectedImage();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onSelect();
                    }
                    return true;
                }

                if (alpha == 255) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showSelectedImage();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onSelect();
                    }
                    return true;
                } else {
                    // A touch on a transparent pixel reverts to the normal image and is not
                    // consumed, so it can pass to views underneath.
                    this.showNormalImage();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public final void setEnabledState(boolean enabled) {

        super.setEnabledState(enabled);

        if (this.imageView != null) {
            try {
                this.imageView.setEnabled(enabled);
            } catch (Exception ignored) {
            }
        }
    }

    public final void onDeselect(String groupName) {
        try {
            // Clears the selection only when the item is grouped and its group name matches
            // exactly. The catch also absorbs a null groupName.
            if (this.hasTarget() && this.targetName.compareTo(groupName) == 0) {
                this.showSelected = false;
                this.showNormalImage();
            }
        } catch (Exception ex) {
        }
    }

    private void showSelectedImage() {
        try {
            if (selectedImage != null) {
                // For TYPE_RESOURCE, url holds a color string that is painted as the background
                // with no bitmap. Otherwise the bitmap is shown over a transparent background, and
                // the view is left unchanged if there is no bitmap. A bad color string is
                // swallowed by the catch.
                if (selectedImage.getInputType() == ImageSource.TYPE_RESOURCE) {
                    imageView.setImageBitmap(null);
                    this.imageView.setBackgroundColor(Color.parseColor(selectedImage.url));
                } else {
                    if (selectedBitmap != null) {
                        imageView.setBackgroundColor(Color.TRANSPARENT);
                        imageView.setImageBitmap(selectedBitmap);
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    public final void showNormalImage() {
        try {
            if (this.normalImage != null) {
                if (this.normalImage.getInputType() == ImageSource.TYPE_RESOURCE) {
                    this.imageView.setImageBitmap(null);
                    this.imageView.setBackgroundColor(Color.parseColor(this.normalImage.url));
                } else {
                    if (normalBitmap != null) {
                        this.imageView.setBackgroundColor(Color.TRANSPARENT);
                        this.imageView.setImageBitmap(this.normalBitmap);
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True only for a non-null, non-empty group name.
     */
    private boolean hasTarget() {
        return this.targetName != null && this.targetName.compareTo("") != 0;
    }

    private void layoutTextView() {
        DynamicActivity.activityInstance.runOnUiThread(new LayoutTextRunnable(this));
    }

    @Override
    public final void readJsonProperties(JsonObject json) {
        super.readJsonProperties(json);

        this.setText(json.get(KEY_TEXT).getAsString());
        verticalAlignment = DynamicActivity.alignmentToGravity(json.get(KEY_VERTICAL_ALIGNMENT).getAsString(), true);
        horizontalAlignment = DynamicActivity.alignmentToGravity(json.get(KEY_HORIZONTAL_ALIGNMENT).getAsString(), false);
        maskEnabled = json.get(KEY_MASK_ENABLE).getAsBoolean();
        this.targetName = json.get(KEY_GROUP_NAME).getAsString();

        if (textView != null) {

            textView.setGravity(textVertical | textHorizontal);
            layoutTextView();
            setCssId(getCssId());
        }
    }

    @Override
    public final JsonObject toJson() {
        JsonObject currentProperties = super.toJson();

        currentProperties.addProperty(KEY_TEXT, text);
        currentProperties.addProperty(KEY_VERTICAL_ALIGNMENT, DynamicActivity.gravityToAlignment(verticalAlignment, true));
        currentProperties.addProperty(KEY_HORIZONTAL_ALIGNMENT, DynamicActivity.gravityToAlignment(horizontalAlignment, false));
        currentProperties.addProperty(KEY_MASK_ENABLE, maskEnabled);
        currentProperties.addProperty(KEY_GROUP_NAME, targetName);
        currentProperties.add("Position", getPositionJson());

        return currentProperties;
    }

    @Override
    public final void setCssId(int id) {
        super.setCssId(id);

        // Font, color and size come from the style just applied by the base class, and the text
        // gravity is set again.
        Typeface typeface = FontManager.instance.loadTypeface(this.textFont);
        this.textView.setTypeface(typeface);
        this.textView.setTextColor(resolveColor());
        this.textView.setTextSize(AppUtils.textSizeForWidth(parseFontSize(this.textFont), typeface));
        this.textView.setGravity(textVertical | textHorizontal);
    }

    @Override
    public final void setDataRow(Row dataObject) {
        super.setDataRow(dataObject);

        String iUrl = this.resolveBindings(dataObject, this.normalImage.getSourceUrl());

        if (iUrl.compareTo("") == 0 || iUrl.startsWith("http") || iUrl.startsWith("www")) {
            this.normalImage.setUrl(iUrl);

            if (iUrl.startsWith("http") || iUrl.startsWith("www")) {
                this.normalImage.setInputType(ImageSource.TYPE_URL);
            }
        } else {
            this.normalImage.parse(iUrl);
        }

        // Text is rebuilt from rawText, not from text, so bindings resolve again for each row.
        this.setText(this.resolveBindings(dataObject, rawText));
    }
}
