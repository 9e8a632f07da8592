/*
 * Groups page widgets into a panel that can optionally scroll. Its member widgets stay in the
 * page's flat children list and are found there by checking whose parent layout is this group,
 * both when visibility changes and when writing JSON. readPropertyNode reads the scroll flags and
 * then posts CreateScrollViewTask, which adds a ScrollView and contentLayout. From then on,
 * addView sends new children into contentLayout. readJsonProperties creates the member widgets
 * through the parent XmlPanel and lays them out.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// The ItemGroup/Panel (SubClass of WidgetBase) holds a list of widgets.
// used to seperate and easily show/hide a set of widgets.
public final class ItemGroup extends WidgetBase
{
    /**
     * Stays null until CreateScrollViewTask runs; while it is null, addView and clearViews work on
     * the group itself.
     */
    RelativeLayout contentLayout;
    ScrollView scrollView;

    public boolean scrollEnabled = true;
    boolean verticalScrollBar = true;
    boolean horizontalScrollBar = true;

    public ItemGroup(Context context, PageView parent, int id)
    {
        super(context, parent, id);
        type = WidgetBase.TYPE_RELATIVE_LAYOUT;
    }

    @Override
    public final void onPrepared()
    {
        // Do nothing
    }

    @Override
    public final boolean setVisible(boolean value)
    {
        // Members are not child views of this object in the page model, so each widget in the page
        // list whose parent layout has this group's id is given its own stored visible flag again
        // after the group's state changes.
        boolean ret = super.setVisible(value);

        if (parent != null)
        {
            Vector children = parent.children;
            if (children != null)
            {
                for (int i = 0; i < children.size(); i++)
                {
                    WidgetBase currentWidget = (WidgetBase) children.elementAt(i);
                    if (currentWidget != null && currentWidget.getParentLayout() != null && currentWidget.getParentLayout().getId() == getId())
                    {
                        currentWidget.setVisible(currentWidget.visible);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public final void addView(View view, ViewGroup.LayoutParams params)
    {
        // The redirect needs both conditions: with scrolling off, or before the scroll task has
        // created contentLayout, views go directly into the group.
        if (scrollEnabled && contentLayout != null)
        {
            contentLayout.addView(view, params);
        }
        else
        {
            super.addView(view, params);
        }
    }

    @Override
    public final void readJsonProperties(com.google.gson.JsonObject jobj)
    {
        super.readJsonProperties(jobj);

        com.google.gson.JsonElement jitems = jobj.get("Items");
        if (jitems != null && jitems instanceof com.google.gson.JsonArray)
        {
            com.google.gson.JsonArray jsonArray = (com.google.gson.JsonArray) jitems;
            Iterator<com.google.gson.JsonElement> itemIterator = jsonArray.iterator();
            WidgetBase widget;
            Vector items = new Vector();
            while (itemIterator.hasNext())
            {
                com.google.gson.JsonElement currentItem = itemIterator.next();
                if (currentItem instanceof com.google.gson.JsonObject)
                {
                    // Assumes the page parent is an XmlPanel; each JSON object is created with
                    // this group as its layout, entries that are not objects are skipped, and null
                    // results are dropped.
                    widget = ((XmlPanel) parent).createItemFromJson((com.google.gson.JsonObject) currentItem, this);
                    if (widget != null)
                    {
                        items.addElement(widget);
                    }
                }
            }

            // Layouts are recomputed in a second pass, after every item in the array has been
            // created.
            Iterator<WidgetBase> widgetIterator = items.iterator();
            while (widgetIterator.hasNext())
            {
                WidgetBase item = widgetIterator.next();
                item.recomputeLayout();
            }
        }
    }

    @Override
    public final com.google.gson.JsonObject toJson()
    {
        com.google.gson.JsonObject jResult = super.toJson();

        com.google.gson.JsonArray jarray = new com.google.gson.JsonArray();
        WidgetBase currentWidget;
        // Walks the whole page list and keeps widgets whose parent layout equals this group, so
        // the Items array is always written, even when it is empty.
        int count = parent.children.size();
        for (int i = 0; i < count; i++)
        {
            currentWidget = (WidgetBase) parent.children.elementAt(i);
            if (currentWidget.getParentLayout() != null && currentWidget.getParentLayout().equals(this))
            {
                com.google.gson.JsonObject jsonitem = currentWidget.toJson();
                if (jsonitem != null)
                {
                    jarray.add(jsonitem);
                }
            }
        }
        jResult.add("Items", jarray);

        return jResult;
    }

    @Override
    public final void readPropertyNode(Node propertyNode)
    {
        boolean value;
        String propertyName;
        String propertyValue;
        Node childPropertyNode;
        Node namedItem;
        NodeList properties = propertyNode.getChildNodes();

        int count = properties.getLength();
        for (int j = 0; j < count; j++)
        {
            childPropertyNode = properties.item(j);
            if (childPropertyNode.getNodeName().compareTo("PROPERTY") == 0)
            {
                namedItem = childPropertyNode.getAttributes().getNamedItem("Name");
                propertyName = namedItem.getNodeValue();

                namedItem = childPropertyNode.getAttributes().getNamedItem("Value");
                propertyValue = namedItem.getNodeValue();


                if (propertyName.compareTo(WidgetBase.KEY_SCROLL_ENABLE) == 0)
                {
                    value = Boolean.parseBoolean(propertyValue);
                    if (scrollEnabled != value)
                    {
                        scrollEnabled = value;
                    }
                }
                else if (propertyName.compareTo(WidgetBase.KEY_VERTICAL_SCROLLBAR_ENABLE) == 0)
                {
                    value = Boolean.parseBoolean(propertyValue);
                    if (verticalScrollBar != value)
                    {
                        verticalScrollBar = value;
                    }
                }
                else if (propertyName.compareTo(WidgetBase.KEY_HORIZONTAL_SCROLLBAR_ENABLE) == 0)
                {
                    value = Boolean.parseBoolean(propertyValue);
                    if (horizontalScrollBar != value)
                    {
                        horizontalScrollBar = value;
                    }
                }
                else
                {
                    super.readPropertyNode(childPropertyNode);
                }
            }
        }

        // Posting the task means it runs later on the UI thread; children added before it runs are
        // placed directly in the group, and the ScrollView is added after them.
        if (scrollEnabled)
        {
            DynamicActivity.activityInstance.runOnUiThread(new CreateScrollViewTask(this));
        }
    }

    public final void clearViews()
    {
        // Only the scroll content is cleared when it exists, which keeps the ScrollView itself in
        // place.
        if (contentLayout != null)
        {
            contentLayout.removeAllViews();
        }
        else
        {
            removeAllViews();
        }
    }

}
