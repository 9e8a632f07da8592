/*
 * Shows one image inside a page item, loaded from a URL, a cached bitmap or a colour resource
 * chosen by resourceId's input type. setDataRow, initialize, setProperty, readPropertyNode and
 * recomputeLayout all end in loadImage. URL loads report back through the ImageLoadListener
 * callbacks. Every view change is posted to the UI thread through small Runnable tasks that read
 * this item's package-private fields: LayoutImageTask sizes and places imageView, the spinner
 * tasks add or remove loadingView, and ClearImageTask empties the view. The optional CropOverlay
 * follows the image's bitmap and layout params, and getCroppedBitmap reads from it.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.interfaces.CellListener;
import com.quaberix.flexcoder2.interfaces.ImageLoadListener;
import com.quaberix.flexcoder2.grid.SpinnerView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// SubClass of WidgetBase representing the Image Item.
// holds a TouchImageView View that displays the image.
public final class ImageItem extends WidgetBase implements ImageLoadListener
{
    /**
     * Gravity constants that LayoutImageTask turns into RelativeLayout rules; only
     * CENTER_VERTICAL, TOP and BOTTOM (and CENTER_HORIZONTAL, LEFT and RIGHT for the horizontal
     * field) add a rule, and any other value leaves that axis without one.
     */
    public int verticalAlignment = Gravity.CENTER_VERTICAL;
    int horizontalAlignment = Gravity.CENTER_HORIZONTAL;

    private boolean overlayShown = false;

    /**
     * Package-private so the Runnable tasks in this package can change them on the UI thread.
     */
    TouchImageView imageView;
    CropOverlay overlay;
    SpinnerView loadingView;
    /**
     * The last bitmap received, from a cached load or onImageLoaded; LayoutImageTask, the overlay
     * and getLayoutWidth/Height read it.
     */
    public Bitmap bitmap;

    //---------------------
    //    Item Properties
    //---------------------
    public ImageSource resourceId;
    /**
     * Both sources start with cache key -1, which appendPropertiesXml and readPropertyNode treat
     * as having no cached entry.
     */
    public ImageSource errorResourceId;
    public String scaleType = "Default";
    /**
     * Property names used both as XML PROPERTY Name values and as keys checked in
     * readPropertyNode.
     */
    public static String KEY_FIT_TO_BOUNDS = "Fit To Bounds";
    public static String KEY_SHOW_LOADING = "Show Loading";
    public static String KEY_FILL_PARENT = "Fill Parent";

    public Boolean fitToBounds = false;
    public Boolean showLoading = false;
    public Boolean fillParent = false;
    // Image size as percent of its original size.
    public int sizePercent = 100;

    /**
     * Reference to this item, passed to ImageManager as the load listener.
     */
    private ImageItem self;

    public ImageItem(Context context, PageView parent, int id)
    {
        super(context, parent, id);
        type = WidgetBase.TYPE_PICTURE;
        RelativeLayout.LayoutParams params;
        self = this;

        resourceId = new ImageSource(-1);
        errorResourceId = new ImageSource(-1);

        // create the image view
        imageView = new TouchImageView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Starts filling the item; LayoutImageTask later replaces these params with the computed
        // image size, margins and alignment rules.
        addView(imageView, params);
    }

    @Override
    public final void recomputeLayout()
    {
        getWidth();
        // The base layout is recomputed first so that computeWidth and computeHeight give the new
        // size before loadImage requests an image of that size.
        super.recomputeLayout();

        loadImage();
    }

    @Override
    public final void setDataRow(Row r)
    {
        super.setDataRow(r);

        // A non-empty source URL may contain bindings that are resolved against the row; otherwise
        // the source's own serialized form is used unchanged.
        String raw = resourceId.getSourceUrl();
        String dataSource = resourceId.serialize();

        if (raw != null && raw.compareTo("") != 0)
        {
            dataSource = resolveBindings(r, resourceId.getSourceUrl());
        }

        if (dataSource != null)
        {
            if (dataSource.compareTo("") == 0 || dataSource.startsWith("http") || dataSource.startsWith("www"))
            {
                resourceId.setUrl(dataSource);
                resourceId.setInputType(ImageSource.TYPE_URL);
            }
            else
            {
                resourceId.parse(dataSource);
            }
        }

        // The view's touch state is reset before the new image loads, so a zoom or pan from the
        // previous row does not carry over.
        imageView.reset();
        loadImage();
        try
        {
            // A click listener is attached only when the onTouch event has actions; any exception
            // from the event lookup is ignored, so the item simply stays without one.
            if (getOrCreateEvent(EventList.onTouch).actions.size() > 0)
            {
                attachClickListener();
            }
        }
        catch (Exception ex)
        {
            // Do nothing
        }
    }

    @Override
    public final void initialize()
    {
        try
        {
            // Attach a click listener if there are any touch actions.
            if (getOrCreateEvent(EventList.onTouch).actions.size() > 0)
            {
                attachClickListener();
            }
        }
        catch (Exception ex)
        {
            // Do nothing.
        }

        // The click listener is attached before the base initialization runs; the image is loaded
        // only after it.
        super.initialize();
        imageView.reset();
        loadImage();
    }

    // Loads the image according to the input type of the resource.
    public final void loadImage()
    {
        // Dispatches on input type. URL sources load asynchronously through ImageManager, which
        // calls back onImageLoaded, onLoadStarted and onLoadCancelled/onLoadFailed on this item. CACHED sources load
        // synchronously, and their view changes are posted to the UI thread. RESOURCE sources keep
        // a colour string in url.
        if (resourceId.getInputType() == ImageSource.TYPE_URL)
        {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            // The error bitmap is loaded before the request and handed over as the fallback image,
            // and the requested size is the item's computed box.
            com.quaberix.flexcoder2.managers.ImageManager.getInstance().loadImageInto(imageView, resourceId.url, errorResourceId.loadBitmap(), computeWidth(), computeHeight(), showLoading, self);
        }
        else if (resourceId.getInputType() == ImageSource.TYPE_CACHED)
        {
            // Until LayoutImageTask computes a real percent, a sizePercent of 0 makes
            // getLayoutWidth and getLayoutHeight report twice the bitmap size.
            sizePercent = 0;
            bitmap = resourceId.loadBitmap();
            if (bitmap != null)
            {
                layoutImage();
            }
            else
            {
                // A cached source without a bitmap clears whatever image the view showed before.
                DynamicActivity.activityInstance.runOnUiThread(new ClearImageTask(this));
            }
        }
        else if (resourceId.getInputType() == ImageSource.TYPE_RESOURCE)
        {
            // For RESOURCE sources the url is parsed as a colour, so a string that
            // Color.parseColor does not recognise throws IllegalArgumentException.
            imageView.setBackgroundColor(Color.parseColor(resourceId.url));
        }
    }

    private void layoutImage()
    {
        // Layout reads bitmap and view sizes and changes view params, so it is posted to the UI
        // thread no matter which thread calls it.
        DynamicActivity.activityInstance.runOnUiThread(new LayoutImageTask(this));
    }

    private void hideSpinner()
    {
        DynamicActivity.activityInstance.runOnUiThread(new HideSpinnerTask(this));
    }

    private void attachClickListener()
    {
        // Clicks on the item itself, not on imageView, reach ImageClickListener.
        setOnClickListener(new ImageClickListener(this));
    }

    @Override
    public final void onImageLoaded(Bitmap image)
    {
        // The bitmap is stored before the layout task is posted, because the task reads
        // owner.bitmap when it runs.
        bitmap = image;

        layoutImage();
    }

    @Override
    public final void onLoadCancelled()
    {
        hideSpinner();
    }

    @Override
    public final void onLoadFailed()
    {
        hideSpinner();
    }

    @Override
    public final void onLoadStarted()
    {
        // The spinner is shown only if showLoading is true, and that check happens inside the
        // task.
        DynamicActivity.activityInstance.runOnUiThread(new ShowSpinnerTask(this));
    }

    public final void setTouchListener(CellListener lr)
    {
        // Touches on the image go to the cell listener through imageView rather than through this
        // item's click listener.
        imageView.setCellListener(lr);
    }

    @Override
    public final boolean setProperty(String propertyName, String propertyValue)
    {
        // The resource key is handled here only when the base class did not take the property; the
        // method returns true only when it handled the resource key itself.
        if (!super.setProperty(propertyName, propertyValue))
        {
            if (propertyName.compareTo(WidgetBase.KEY_RESOURCE) == 0)
            {
                resourceId.parse(propertyValue);
                loadImage();
                // The image is loaded once here, and recomputeLayout then loads it again at the
                // updated size.
                recomputeLayout();
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    // Returns extra properties to be written to xml
    @Override
    public final Element appendPropertiesXml(Document doc, Element columnNode)
    {
        columnNode = super.appendPropertiesXml(doc, columnNode);

        Element palete = doc.createElement("PROPERTY");
        palete.setAttribute("Name", "ResourceId");
        // Value holds the cache key, and ImageSource.toXml adds the rest of the source to the same
        // element, which readPropertyNode reads back through readXml.
        palete.setAttribute("Value", "" + resourceId.cacheKey);
        resourceId.toXml(palete);
        columnNode.appendChild(palete);

        // vertical Alignment
        palete = doc.createElement("PROPERTY");
        palete.setAttribute("Name", "VerticalAlignment");
        palete.setAttribute("Value", DynamicActivity.activityInstance.gravityToAlignment(verticalAlignment, true));
        columnNode.appendChild(palete);

        //horizontal Aligment
        palete = doc.createElement("PROPERTY");
        palete.setAttribute("Name", "HorizontalAlignment");
        palete.setAttribute("Value", DynamicActivity.activityInstance.gravityToAlignment(horizontalAlignment, false));
        columnNode.appendChild(palete);

        // Scale Type
        palete = doc.createElement("PROPERTY");
        palete.setAttribute("Name", KEY_SCALE_TYPE);
        palete.setAttribute("Value", scaleType);
        columnNode.appendChild(palete);

        // The error source is written only when it has a cache key, so a source whose key is -1 is
        // not saved even if it has other data.
        if (errorResourceId != null && errorResourceId.cacheKey != -1)
        {
            palete = doc.createElement("PROPERTY");
            palete.setAttribute("Name", "ErrorResourceId");
            palete.setAttribute("Value", "" + (errorResourceId != null ? errorResourceId.cacheKey : -1));
            if (errorResourceId != null)
            {
                errorResourceId.toXml(palete);
            }
            columnNode.appendChild(palete);
        }

        // The boolean flags are written only when true; on reading, a missing flag keeps its
        // default of false.
        if (fitToBounds)
        {
            palete = doc.createElement("PROPERTY");
            palete.setAttribute("Name", KEY_FIT_TO_BOUNDS);
            palete.setAttribute("Value", "" + fitToBounds);
            columnNode.appendChild(palete);
        }

        if (fillParent)
        {
            palete = doc.createElement("PROPERTY");
            palete.setAttribute("Name", KEY_FILL_PARENT);
            palete.setAttribute("Value", "" + fillParent);
            columnNode.appendChild(palete);
        }

        if (showLoading)
        {
            palete = doc.createElement("PROPERTY");
            palete.setAttribute("Name", KEY_SHOW_LOADING);
            palete.setAttribute("Value", "" + showLoading);
            columnNode.appendChild(palete);
        }

        return columnNode;
    }

    @Override
    public final void readPropertyNode(Node propertyNode)
    {
        int colId;
        boolean value;
        String propertyName;
        String propertyValue;
        Node childPropertyNode;
        Node namedItem;
        NodeList properties = propertyNode.getChildNodes();

        int count = properties.getLength();
        // Every PROPERTY child must carry Name and Value attributes, otherwise getNodeValue is
        // called on null; other child nodes, such as whitespace text, are skipped.
        for (int j = 0; j < count; j++)
        {
            childPropertyNode = properties.item(j);
            if (childPropertyNode.getNodeName().compareTo("PROPERTY") == 0)
            {
                namedItem = childPropertyNode.getAttributes().getNamedItem("Name");
                propertyName = namedItem.getNodeValue();

                namedItem = childPropertyNode.getAttributes().getNamedItem("Value");
                propertyValue = namedItem.getNodeValue();

                if (propertyName.compareTo("ResourceId") == 0)
                {
                    // Integer.parseInt throws NumberFormatException on a non-numeric Value, which
                    // stops reading the remaining properties.
                    colId = Integer.parseInt(propertyValue);

                    if (colId != -1)
                    {
                        resourceId.setCacheKey(colId);
                        loadImage();
                    }
                    // readXml runs even for key -1, and recomputeLayout then loads the image again
                    // with the fully read source.
                    resourceId.readXml(childPropertyNode);
                    recomputeLayout();
                }
                else if (propertyName.compareTo("ErrorResourceId") == 0)
                {
                    colId = Integer.parseInt(propertyValue);

                    if (colId != -1)
                    {
                        errorResourceId.setCacheKey(colId);
                    }
                    errorResourceId.readXml(childPropertyNode);
                }
                else if (propertyName.compareTo("VerticalAlignment") == 0)
                {
                    verticalAlignment = DynamicActivity.activityInstance.alignmentToGravity(propertyValue, true);
                }
                else if (propertyName.compareTo("HorizontalAlignment") == 0)
                {
                    horizontalAlignment = DynamicActivity.activityInstance.alignmentToGravity(propertyValue, false);
                }
                else if (propertyName.compareTo(KEY_SCALE_TYPE) == 0)
                {
                    scaleType = propertyValue;
                    // Only "Center Crop" and "Fit XY" change the view's scale type; any other
                    // value is only stored, and LayoutImageTask still checks the stored string.
                    if (propertyValue.compareTo("Center Crop") == 0)
                    {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    else if (propertyValue.compareTo("Fit XY") == 0)
                    {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
                else if (propertyName.compareTo(KEY_FIT_TO_BOUNDS) == 0)
                {
                    value = Boolean.parseBoolean(propertyValue);
                    if (fitToBounds != value)
                    {
                        fitToBounds = value;
                        // Only a change to true touches the view, by switching it to FIT_XY.
                        if (fitToBounds)
                        {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }
                }
                else if ((propertyName.compareTo(KEY_SHOW_LOADING)) == 0)
                {
                    value = Boolean.parseBoolean(propertyValue);
                    if (showLoading != value)
                    {
                        showLoading = value;
                    }
                }
                else if ((propertyName.compareTo(KEY_FILL_PARENT)) == 0)
                {
                    value = Boolean.parseBoolean(propertyValue);
                    if (fillParent != value)
                    {
                        fillParent = value;
                        if (fillParent && imageView != null)
                        {
                            imageView.fillParent = true;
                        }
                    }
                }
                else
                {
                    super.readPropertyNode(childPropertyNode);
                }
            }
        }
    }

    public final void showOverlay(boolean fixed, String aspectRatio)
    {
        overlayShown = true;
        // Commas are turned into dots before parsing, so "1,5" gives 1.5; text that still fails to
        // parse throws NumberFormatException.
        double aspect = Double.parseDouble(aspectRatio.replaceAll(",", "."));

        if (overlay == null)
        {
            overlay = new CropOverlay(WidgetBase.appContext);
        }

        // The overlay is removed before it is added, so calling this again does not add a view
        // that already has a parent, which Android rejects with IllegalStateException.
        removeView(overlay);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The overlay takes imageView's layout params so it covers exactly the image area;
        // LayoutImageTask keeps the two in step after later layouts.
        addView(overlay, imageView.getLayoutParams());
        overlay.setImage(bitmap);
        overlay.setAspectRatio(fixed, aspect);
    }

    public final Bitmap getCroppedBitmap()
    {
        // overlay is created only in showOverlay, so showOverlay has to be called before this.
        return overlay.cropBitmap(WidgetBase.appContext);
    }

    public final void release()
    {
        // Posts HideSpinnerTask, so the spinner is removed before the view releases its resources.
        onLoadCancelled();
        if (imageView != null)
        {
            imageView.release();
        }
    }

    @Override
    public final com.google.gson.JsonObject toJson()
    {
        com.google.gson.JsonObject jResult = super.toJson();

        if (resourceId != null)
        {
            // The JSON data value is the source's cached path, not its serialized form, which
            // getProperty returns instead.
            jResult.addProperty(WidgetBase.KEY_DATA, resourceId.getCachedPath());
        }
        return jResult;
    }

    @Override
    public final String getPropertyText(String propertyName)
    {
        if (propertyName.compareTo(WidgetBase.KEY_RESOURCE) == 0 && resourceId != null)
        {
            return resourceId.getCachedPath();
        }
        return super.getPropertyText(propertyName);
    }


    @Override
    public final String getProperty(String propertyName)
    {
        // Base properties take precedence; the serialized resource is returned only when the base
        // class has no value for the key.
        String val = super.getProperty(propertyName);
        if (val == null)
        {
            if (propertyName.compareTo(WidgetBase.KEY_RESOURCE) == 0 && resourceId != null)
            {
                return resourceId.serialize();
            }
            return null;
        }
        return val;
    }

    @Override
    public final int getLayoutWidth()
    {

        // With a bitmap 200 wide, a sizePercent of 50 gives 100 and a sizePercent of 0 gives 400;
        // without a bitmap the width is 20.
        return bitmap != null ? (sizePercent == 0) ? (2 * bitmap.getWidth()) : (bitmap.getWidth() * sizePercent / 100) : 20;
    }

    @Override
    public final int getLayoutHeight()
    {

        return bitmap != null ? (sizePercent == 0) ? (2 * bitmap.getHeight()) : (bitmap.getHeight() * sizePercent / 100) : 20;
    }
}
