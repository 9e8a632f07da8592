/*
 * Shows a group of check boxes laid out in a grid, with choices coming from a bound data source's
 * rows, from a JSON array held in header, or as a single box labelled with header itself.
 * Properties arrive from JSON (readJsonProperties), from XML property nodes (readPropertyNode) or
 * one key at a time (setProperty), and go back out through toJson, appendPropertiesXml and
 * getProperty. The suppressEvents flag is shared by addChoice, setCheckedValue and
 * onCheckedChanged. Each of them sets it false around its own setChecked calls and true again
 * afterwards. A user toggle reaches onCheckedChanged, which finds the OptionItem by the box's view
 * id, updates it and fires onChange.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.FontManager;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CheckBoxGroupItem extends WidgetBase implements android.widget.CompoundButton.OnCheckedChangeListener {
    /**
     * Unchecked-state icon loaded by loadNormalBitmap; getLayoutWidth and getLayoutHeight report
     * its size, or 20 when it is null.
     */
    public Bitmap normalBitmap;
    /**
     * Raw IsCheck value as read from JSON or XML; appendPropertiesXml writes it back, and
     * fillFromList resolves it against each row to get that row's value.
     */
    public String checkValue;
    /**
     * One OptionItem per child CheckBox, in the same order; each box's view id is its index here.
     * It is created lazily by addChoice and replaced on every rebuild.
     */
    public Vector<OptionItem> items;
    /**
     * When false, a user change unchecks every other item and box, leaving only the touched one
     * checked; defaults to true.
     */
    public boolean multiSelect;
    public String header;
    /**
     * Binding template resolved against each data row in fillFromList to produce the box label;
     * the Data and Header properties set it.
     */
    public String labelKey;
    /**
     * Starts true, and onCheckedChanged only acts while it is true. onCheckedChanged clears it
     * itself while unchecking the other boxes, so those calls return at once instead of
     * re-entering.
     */
    public boolean suppressEvents;
    /**
     * Holds the KEY_CELL_SPACE_WIDTH value in every read and write path; defaults to "0".
     */
    public String normalResourceKey;
    /**
     * KEY_CELL_SPACE_HEIGHT value; addChoice parses it and adds it between grid rows.
     */
    public String spacing;
    /**
     * Choices per grid row; it must be positive, because addChoice divides by it.
     */
    public int columns;
    /**
     * Dimension strings that the activity's parseDimension turns into pixels for the check icon
     * and its padding.
     */
    public String iconWidth;
    public String iconHeight;
    public String iconMargin;
    public Bitmap selectedBitmap;
    /**
     * Percentage that fits the normal bitmap inside the widget box; loadNormalBitmap derives it
     * and CheckBoxGroupLayoutRunnable uses it.
     */
    public int scalePercent;
    public ImageSource normalImage;
    public ImageSource selectedImage;
    /**
     * "1" or "0", as set by setCheckedValue; onSelect toggles on it and toJson writes it as
     * IsCheck. It starts as "1".
     */
    public String checkedState;
    /**
     * Gravity value from alignmentToGravity; appendPropertiesXml writes this integer back as
     * HorizontalAlignment.
     */
    public int alignment;

    @Override
    public final String getProperty(String key) {
        String cssId = super.getProperty(key);
        if (cssId == null) {
            if (key.compareTo(KEY_NORMAL_RESOURCE) == 0) {
                cssId = normalImage != null ? normalImage.serialize() : null;
            } else if (key.compareTo(KEY_SELECTED_RESOURCE) == 0) {
                cssId = selectedImage != null ? selectedImage.serialize() : null;
            } else if (key.compareTo(KEY_IS_CHECK) == 0) {
                OptionItem firstChoice = items.elementAt(0);
                if (firstChoice != null) {
                    cssId = firstChoice.getValueFlag();
                } else {
                    cssId = "0";
                }
            } else if (key.compareTo(KEY_MULTI_SELECT_ENABLE) == 0) {
                // The boolean is written as "true" or "false".
                cssId = "" + multiSelect;
            } else if (key.compareTo(KEY_HEADER) == 0) {
                cssId = header;
            } else if (key.compareTo("IconWidth") == 0) {
                cssId = iconWidth;
            } else if (key.compareTo("IconHeight") == 0) {
                cssId = iconHeight;
            } else if (key.compareTo("IconMargin") == 0) {
                cssId = iconMargin;
            } else if (key.compareTo(KEY_CELL_SPACE_WIDTH) == 0) {
                cssId = normalResourceKey;
            } else if (key.compareTo(KEY_CELL_SPACE_HEIGHT) == 0) {
                cssId = spacing;
            } else if (key.compareTo(KEY_CELL_COUNT) == 0) {
                cssId = "" + columns;
            }
        }
        return cssId;
    }

    /**
     * With a data source, header is only stored, and the rows are re-queried only when b is true;
     * readPropertyNode passes false. Without a data source, header is parsed into choices at once.
     */
    private void setHeaderAndLoad(String value, boolean b) {
        header = value;
        if (getDataSource() != null) {
            if (b) {
                fillFromList(getDataSource().buildQuery());
            }
        } else {
            loadChoicesFromHeader();
        }
    }

    @Override
    public final void setCssId(int id) {
        // After the base class applies the style, each child CheckBox gets the text font's
        // typeface, the resolved colour and a size from AppUtils.textSizeForWidth; other children
        // are skipped.
        super.setCssId(id);
        Typeface tf = FontManager.instance.loadTypeface(textFont);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                cb.setTypeface(tf);
                cb.setTextColor(resolveColor());
                cb.setTextSize(AppUtils.textSizeForWidth(parseFontSize(textFont), tf));
            }
        }
    }

    /**
     * Appends item and builds its CheckBox in grid cell size-1, sized from the icon and cell
     * settings, so those settings must be in place before choices are built.
     */
    private void addChoice(OptionItem item) {
        if (items == null) {
            items = new Vector<>();
        }
        items.addElement(item);
        int marginLeft = DynamicActivity.activityInstance.parseDimension(leftMargin);
        DynamicActivity.activityInstance.parseDimension(rightMargin);
        int marginTop = DynamicActivity.activityInstance.parseDimension(topMargin);
        DynamicActivity.activityInstance.parseDimension(bottomMargin);
        DynamicActivity.activityInstance.parseDimension(iconWidth);
        int iconH = DynamicActivity.activityInstance.parseDimension(iconHeight);
        int iconM = DynamicActivity.activityInstance.parseDimension(iconMargin);
        DynamicActivity.activityInstance.parseDimension(normalResourceKey);
        int cellH = DynamicActivity.activityInstance.parseDimension(spacing);
        CheckBox checkBox = new CheckBox(appContext);
        // The view id equals the item's index, which onCheckedChanged uses to look the OptionItem
        // back up.
        checkBox.setId(items.size() - 1);
        // The width wraps the content and the height is the parsed icon height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Choices are laid out in a grid of "columns" cells per row
        int row = (items.size() - 1) / columns;
        int col = (items.size() - 1) % columns;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Example: columns 2, width 400, marginLeft 10, marginTop 5, iconH 40, cellH 8. For the
        // third item (index 2): row 1, col 0, left 10, top 5+1*(40+8)=53.
        int left = marginLeft + (col * (width / columns));
        int top = marginTop + (row * (iconH + cellH));
        lp.setMargins(left, top, 0, 0);
        addView(checkBox, lp);
        checkBox.setText(item.text);
        checkBox.setEnabled(enabled);
        suppressEvents = false;
        // The box starts checked when the item's value flag is "1". The listener is attached only
        // on the next line, so this initial state never reaches onCheckedChanged.
        checkBox.setChecked(item.getValueFlag().compareTo("1") == 0);
        suppressEvents = true;
        checkBox.setOnCheckedChangeListener(this);
        int iconWpx = DynamicActivity.activityInstance.parseDimension(iconWidth);
        int iconHpx = DynamicActivity.activityInstance.parseDimension(iconHeight);
        // Unchecked shows normalBitmap and checked shows selectedBitmap, both scaled to the icon
        // size; without both bitmaps the box keeps the platform's check mark.
        if (normalBitmap != null && selectedBitmap != null) {
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{-android.R.attr.state_checked},
                    new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(normalBitmap, iconWpx, iconHpx, true)));
            sld.addState(new int[]{android.R.attr.state_checked},
                    new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(selectedBitmap, iconWpx, iconHpx, true)));
            checkBox.setButtonDrawable(sld);
        }
        // Left padding iconM separates the icon from the label text.
        checkBox.setPadding(iconM, 0, 0, 0);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean b) {
        // Changes made programmatically while the flag is false are ignored
        if (suppressEvents) {
            // Cleared before the loop so the setChecked(false) calls on other boxes re-enter this
            // method and return immediately; it is restored at the end.
            suppressEvents = false;
            int index = button.getId();
            OptionItem item = items.elementAt(index);
            if (item != null) {
                if (!multiSelect) {
                    if (items != null) {
                        int i = 0;
                        Iterator<OptionItem> it = items.iterator();
                        while (it.hasNext()) {
                            OptionItem current = it.next();
                            current.setChecked(false);
                            // Child i matches item i because addChoice adds exactly one view per
                            // item, in order, and every rebuild calls removeAllViews first.
                            View v = getChildAt(i);
                            if (v instanceof CheckBox) {
                                ((CheckBox) v).setChecked(false);
                            }
                            i++;
                        }
                    }
                    item.setChecked(true);
                    View v = getChildAt(index);
                    if (v instanceof CheckBox) {
                        ((CheckBox) v).setChecked(true);
                    }
                } else {
                    item.setChecked(b);
                }
                fireEvent(EventList.onChange);
            }
            suppressEvents = true;
        }
    }

    @Override
    public final void readJsonProperties(JsonObject json) {
        // Icon and cell settings are read before Data and Choices so the rebuilt boxes use them;
        // setCssId then restyles the boxes with the CSS Id held.
        super.readJsonProperties(json);
        if (json.get(KEY_NORMAL_RESOURCE) != null) {
            normalImage.parse(json.get(KEY_NORMAL_RESOURCE).getAsString());
            loadNormalBitmap();
        }
        if (json.get(KEY_SELECTED_RESOURCE) != null) {
            selectedImage.parse(json.get(KEY_SELECTED_RESOURCE).getAsString());
            loadSelectedBitmap();
        }
        if (json.get(KEY_ICON_WIDTH) != null) {
            iconWidth = json.get(KEY_ICON_WIDTH).getAsString();
        }
        if (json.get(KEY_ICON_HEIGHT) != null) {
            iconHeight = json.get(KEY_ICON_HEIGHT).getAsString();
        }
        if (json.get(KEY_ICON_MARGIN) != null) {
            iconMargin = json.get(KEY_ICON_MARGIN).getAsString();
        }
        if (json.get(KEY_CELL_COUNT) != null) {
            columns = json.get(KEY_CELL_COUNT).getAsInt();
        }
        if (json.get(KEY_CELL_SPACE_WIDTH) != null) {
            normalResourceKey = json.get(KEY_CELL_SPACE_WIDTH).getAsString();
        }
        if (json.get(KEY_CELL_SPACE_HEIGHT) != null) {
            spacing = json.get(KEY_CELL_SPACE_HEIGHT).getAsString();
        }
        if (json.get(KEY_MULTI_SELECT_ENABLE) != null) {
            multiSelect = json.get(KEY_MULTI_SELECT_ENABLE).getAsBoolean();
        }
        if (json.get(KEY_IS_CHECK) != null) {
            // checkValue keeps the raw string, while setCheckedValue writes it into the first item
            // and derives checkedState from it.
            checkValue = json.get(KEY_IS_CHECK).getAsString();
            setCheckedValue(json.get(KEY_IS_CHECK).getAsString());
        }
        if (json.get(KEY_DATA) != null) {
            // Data sets both labelKey and header, so the same template is used for labels and is
            // written back as Data by toJson.
            labelKey = json.get(KEY_DATA).getAsString();
            setHeaderAndLoad(json.get(KEY_DATA).getAsString(), true);
        }
        if (json.get("Choices") != null) {
            // toString keeps Choices as JSON text, so loadChoicesFromHeader can parse it as an
            // OptionItem array when no data source is set.
            setHeaderAndLoad(json.get("Choices").toString(), true);
        }
        setCssId(getCssId());
    }

    /**
     * scalePercent is the smaller of the widget-to-bitmap width and height ratios, so the scaled
     * bitmap fits both. Example: widget 300x150, bitmap 100x100 gives wPct 300 and hPct 150, so
     * scalePercent is 150. It stays 0 when no bitmap loads.
     */
    private void loadNormalBitmap() {
        scalePercent = 0;
        normalBitmap = normalImage.loadBitmap();
        if (normalBitmap != null) {
            int bw = normalBitmap.getWidth();
            int bh = normalBitmap.getHeight();
            int wPct = (computeWidth() * 100) / bw;
            int hPct = (computeHeight() * 100) / bh;
            scalePercent = wPct < hPct ? wPct : hPct;
            recomputeLayout();
            DynamicActivity.activityInstance.runOnUiThread(new CheckBoxGroupLayoutRunnable(this));
        }
    }

    /**
     * A bitmap is loaded only for TYPE_CACHED sources; otherwise selectedBitmap keeps its previous
     * value.
     */
    private void loadSelectedBitmap() {
        if (selectedImage.getInputType() == ImageSource.TYPE_CACHED) {
            selectedBitmap = selectedImage.loadBitmap();
        }
    }

    @Override
    public final void refreshData() {
        if (getDataSource() != null) {
            fillFromList(getDataSource().buildQuery());
        }
    }

    /**
     * Drops all choices and views, then reads header as a JSON array of OptionItem with
     * upper-camel-case keys (a key Text fills field text). If parsing throws or gives null, header
     * becomes the label of one choice whose value is checkedState.
     */
    private void loadChoicesFromHeader() {
        items = new Vector<>();
        removeAllViews();
        OptionItem[] parsed = null;
        try {
            parsed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                    .fromJson(header, OptionItem[].class);
        } catch (Exception ignored) {
        }
        if (parsed != null) {
            int length = parsed.length;
            for (int i = 0; i < length; i++) {
                addChoice(parsed[i]);
            }
        } else {
            addChoice(new OptionItem(header, checkedState));
        }
    }

    /**
     * Writes value into the first item and mirrors its flag onto box 0 with events held off. Any
     * exception, such as having no items yet, is swallowed and the flag is restored. checkedState
     * becomes "1" for "1" or "true", "0" for any other string, and stays unchanged for null.
     */
    private void setCheckedValue(String value) {
        try {
            OptionItem item = items.elementAt(0);
            if (item != null) {
                item.setValue(value);
                suppressEvents = false;
                View v = getChildAt(0);
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(item.getValueFlag().compareTo("1") == 0);
                }
                suppressEvents = true;
            }
        } catch (Exception e) {
            suppressEvents = true;
        }
        if (value != null) {
            if (value.compareTo("1") == 0 || value.compareTo("true") == 0) {
                checkedState = "1";
            } else {
                checkedState = "0";
            }
        }
    }

    @Override
    public final void readPropertyNode(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().compareTo("PROPERTY") == 0) {
                String name = child.getAttributes().getNamedItem("Name").getNodeValue();
                String value = child.getAttributes().getNamedItem("Value").getNodeValue();
                if (name.compareTo("NormalResourceId") == 0) {
                    int id = Integer.parseInt(value);
                    if (id != -1) {
                        normalImage.setCacheKey(id);
                        loadNormalBitmap();
                    }
                    normalImage.readXml(child);
                } else if (name.compareTo("SelectedResourceId") == 0) {
                    int id = Integer.parseInt(value);
                    if (id != -1) {
                        selectedImage.setCacheKey(id);
                        loadSelectedBitmap();
                    }
                    selectedImage.readXml(child);
                } else if (name.compareTo("IsCheck") == 0) {
                    checkValue = value;
                    try {
                        setCheckedValue(value);
                    } catch (Exception ignored) {
                    }
                } else if (name.compareTo(KEY_MULTI_SELECT_ENABLE) == 0) {
                    multiSelect = Boolean.parseBoolean(value);
                } else if (name.compareTo(KEY_HEADER) == 0) {
                    labelKey = value;
                    setHeaderAndLoad(value, false);
                } else if (name.compareTo("IconWidth") == 0) {
                    iconWidth = value;
                } else if (name.compareTo("IconHeight") == 0) {
                    iconHeight = value;
                } else if (name.compareTo("IconMargin") == 0) {
                    iconMargin = value;
                } else if (name.compareTo("HorizontalAlignment") == 0) {
                    alignment = DynamicActivity.activityInstance.alignmentToGravity(value, false);
                    loadNormalBitmap();
                } else if (name.compareTo(KEY_CELL_SPACE_WIDTH) == 0) {
                    normalResourceKey = value;
                } else if (name.compareTo(KEY_CELL_SPACE_HEIGHT) == 0) {
                    spacing = value;
                } else if (name.compareTo(KEY_CELL_COUNT) == 0) {
                    columns = Integer.parseInt(value);
                } else {
                    super.readPropertyNode(child);
                }
            }
        }
        loadChoicesFromHeader();
    }

    @Override
    public final Element appendPropertiesXml(Document doc, Element parent) {
        Element properties = super.appendPropertiesXml(doc, parent);
        Element normal = doc.createElement("PROPERTY");
        normal.setAttribute("Name", "NormalResourceId");
        normal.setAttribute("Value", "" + normalImage.cacheKey);
        normalImage.toXml(normal);
        properties.appendChild(normal);
        Element selected = doc.createElement("PROPERTY");
        selected.setAttribute("Name", "SelectedResourceId");
        selected.setAttribute("Value", "" + selectedImage.cacheKey);
        selectedImage.toXml(selected);
        properties.appendChild(selected);
        Element isCheck = doc.createElement("PROPERTY");
        isCheck.setAttribute("Name", "IsCheck");
        isCheck.setAttribute("Value", checkValue);
        properties.appendChild(isCheck);
        Element header = doc.createElement("PROPERTY");
        header.setAttribute("Name", "Header");
        header.setAttribute("Value", this.header);
        properties.appendChild(header);
        Element align = doc.createElement("PROPERTY");
        align.setAttribute("Name", "HorizontalAlignment");
        align.setAttribute("Value", "" + alignment);
        properties.appendChild(align);
        return properties;
    }

    @Override
    public final void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);
        try {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setEnabled(enabled);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final boolean onSelect() {
        boolean wasUnchecked = checkedState.compareTo("1") != 0;
        if (wasUnchecked) {
            setCheckedValue("1");
        } else {
            setCheckedValue("0");
        }
        return fireEvent(EventList.onChange);
    }

    /**
     * Rebuilds only when the first item is not linked to the table's first row. The check compares
     * references, so querying the same rows again keeps the current boxes. Each non-null row
     * yields an item whose label and value come from resolving labelKey and checkValue against
     * that row, and which is linked back to it. A null table is ignored.
     */
    private void fillFromList(DataTable source) {
        if (source != null) {
            int count = source.getRowCount();
            Row existing = null;
            try {
                existing = items.elementAt(0).link;
            } catch (Exception ignored) {
            }
            if (existing == null || existing != source.getRow(0)) {
                items = new Vector<>();
                removeAllViews();
                for (int i = 0; i < count; i++) {
                    Row row = source.getRow(i);
                    if (row != null) {
                        String label = resolveBindings(row, labelKey);
                        String value = resolveBindings(row, checkValue);
                        OptionItem item = new OptionItem(label, value);
                        item.setLink(row);
                        addChoice(item);
                    }
                }
            }
        }
    }

    @Override
    public final void initialize() {
        fireEvent(EventList.onLoadBegin);
        if (getDataSource() != null) {
            fillFromList(getDataSource().buildQuery());
        }
        setCssId(getCssId());
        fireEvent(EventList.onLoad);
    }

    @Override
    public final int getLayoutWidth() {
        return normalBitmap != null ? normalBitmap.getWidth() : 20;
    }

    @Override
    public final int getLayoutHeight() {
        return normalBitmap != null ? normalBitmap.getHeight() : 20;
    }

    @Override
    public final boolean setProperty(String key, String value) {
        if (super.setProperty(key, value)) {
            return false;
        }
        if (key.compareTo(KEY_NORMAL_RESOURCE) == 0) {
            normalImage.parse(value);
            recomputeLayout();
            return true;
        } else if (key.compareTo(KEY_SELECTED_RESOURCE) == 0) {
            selectedImage.parse(value);
            recomputeLayout();
            return true;
        } else if (key.compareTo(KEY_IS_CHECK) == 0) {
            try {
                setCheckedValue(value);
            } catch (Exception ignored) {
            }
            return true;
        } else if (key.compareTo(KEY_MULTI_SELECT_ENABLE) == 0) {
            multiSelect = Boolean.parseBoolean(value);
            return true;
        } else if (key.compareTo(KEY_HEADER) == 0) {
            setHeaderAndLoad(value, true);
            return true;
        } else if (key.compareTo("IconWidth") == 0) {
            iconWidth = value;
            return true;
        } else if (key.compareTo("IconHeight") == 0) {
            iconHeight = value;
            return true;
        } else if (key.compareTo("IconMargin") == 0) {
            iconMargin = value;
            return true;
        } else if (key.compareTo(KEY_CELL_SPACE_WIDTH) == 0) {
            normalResourceKey = value;
        } else if (key.compareTo(KEY_CELL_SPACE_HEIGHT) == 0) {
            spacing = value;
        } else if (key.compareTo(KEY_CELL_COUNT) == 0) {
            columns = Integer.parseInt(value);
        }
        return false;
    }

    @Override
    public final JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty(KEY_ICON_WIDTH, iconWidth);
        json.addProperty(KEY_ICON_HEIGHT, iconHeight);
        json.addProperty(KEY_ICON_MARGIN, iconMargin);
        json.addProperty(KEY_CELL_COUNT, columns);
        json.addProperty(KEY_CELL_SPACE_WIDTH, normalResourceKey);
        json.addProperty(KEY_CELL_SPACE_HEIGHT, spacing);
        json.addProperty(KEY_MULTI_SELECT_ENABLE, multiSelect);
        json.addProperty(KEY_IS_CHECK, checkedState);
        json.addProperty(KEY_DATA, header);
        json.addProperty(KEY_NORMAL_RESOURCE, normalImage.serialize());
        json.addProperty(KEY_SELECTED_RESOURCE, selectedImage.serialize());
        json.add("Position", getPositionJson());
        JsonArray choices = new JsonArray();
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                OptionItem item = items.elementAt(i);
                JsonObject itemJson = item.toJson();
                if (itemJson != null) {
                    choices.add(itemJson);
                }
            }
        }
        json.add("Choices", choices);
        return json;
    }

    /**
     * Defaults are one column, multi-select, checked state "1", empty header and label key, and
     * "1" for each icon dimension. Both image sources start from ImageSource(-1). The width comes
     * from the activity's updateWidth and the height is 150.
     */
    public CheckBoxGroupItem(Context context, PageView container, int nodeId) {
        super(context, container, nodeId);
        scalePercent = 100;
        checkedState = "1";
        multiSelect = true;
        header = "";
        labelKey = "";
        suppressEvents = true;
        normalResourceKey = "0";
        spacing = "0";
        columns = 1;
        iconWidth = "1";
        iconHeight = "1";
        iconMargin = "1";
        type = TYPE_CHECKBOX;
        normalImage = new ImageSource(-1);
        selectedImage = new ImageSource(-1);
        setSize(DynamicActivity.activityInstance.updateWidth(), 150);
        setOnClickListener(new CheckBoxGroupClickListener(this));
    }
}
