/*
 * Acts as a page container whose children are expected to be IndexStackItem widgets, each showing
 * one page from the activity's page manager. Table changes and group deselection go to the page
 * each child currently shows, while load and refresh go to the visible children themselves. Items
 * registered with addLinkedItem are kept in recency order so fireEvent can route back presses to
 * the newest one that still has history. Exceptions are swallowed per child, so a child that is
 * not an IndexStackItem, or that fails, does not stop the others.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;

import java.util.Enumeration;
import java.util.Vector;

public final class GroupPageView
extends XmlPanel {
    /**
     * Ordered oldest to newest. addLinkedItem moves a re-added item to the end, so the last
     * element is always the most recently linked one.
     */
    private Vector linkedItems = new Vector();

    public GroupPageView(Context context, int id) {
        super(context, id);
        this.type = TYPE_PAGE_CONTAINER;
    }

    @Override
    public final void onTableChanged(DataTable dataTable) {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                // A child that is not an IndexStackItem fails this cast and is skipped silently by
                // the outer catch. Only failures in the page lookup or its handler are printed, by
                // the inner catch.
                IndexStackItem indexStackItem = (IndexStackItem)widgetBase;
                try {
                    // Pages are looked up by the child's currentIndex, so only the page each stack
                    // currently shows sees the table change.
                    PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(indexStackItem.currentIndex);
                    if (pageView != null) {
                        pageView.onTableChanged(dataTable);
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            catch (Exception exception) {}
        }
    }

    public final void addLinkedItem(IndexStackItem indexStackItem) {
        // Removing before adding moves a repeated item to the end instead of storing it twice:
        // with [A, B], linking A again gives [B, A].
        if (this.linkedItems.contains(indexStackItem)) {
            this.linkedItems.remove(indexStackItem);
        }
        this.linkedItems.add(indexStackItem);
    }

    /**
     * Forwards the group name to the page each child currently shows. Errors are swallowed per
     * child.
     */
    @Override
    public final void deselectGroup(String groupName) {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                IndexStackItem indexStackItem = (IndexStackItem)widgetBase;
                PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(indexStackItem.currentIndex);
                if (pageView != null) {
                    pageView.deselectGroup(groupName);
                }
            }
            catch (Exception exception) {}
        }
    }

    @Override
    public final boolean fireEvent(String eventType) {
        if (eventType == null) return false;
        // the back button goes to the most recent linked item that can still go back
        if (eventType.compareTo(EventList.onBackButtonPressed) == 0 && this.linkedItems != null) {
            // Items are searched newest first. The first one whose getStackSize() exceeds 1
            // handles the event, and its result is returned. If none qualifies, the base class
            // handles the event.
            int i = this.linkedItems.size() - 1;
            while (i >= 0) {
                try {
                    IndexStackItem indexStackItem = (IndexStackItem)this.linkedItems.elementAt(i);
                    // Example with linked [A, B], where A's stack size is 3 and B's is 1: B at
                    // index 1 is skipped, and A at index 0 handles the event. An item whose check
                    // throws is skipped just like one of size 1.
                    if (indexStackItem.getStackSize() > 1) {
                        return indexStackItem.fireEvent(eventType);
                    }
                }
                catch (Exception exception) {}
                --i;
            }
        }
        return super.fireEvent(eventType);
    }

    @Override
    public final void onLoad() {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                // Hidden children are not loaded. A visible child that is not an IndexStackItem
                // fails the cast and is skipped.
                if (widgetBase.visible) {
                    ((IndexStackItem)widgetBase).onLoad();
                }
            }
            catch (Exception exception) {}
        }
    }

    @Override
    public final void onRefresh() {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                if (widgetBase.visible) {
                    ((IndexStackItem)widgetBase).onRefresh();
                }
            }
            catch (Exception exception) {}
        }
    }

    @Override
    public final void recomputeChildLayouts() {
        // The container and its root group take the activity's current width and height before the
        // children recompute, so each child lays out against the new size. The container is shown
        // only after every child has been laid out.
        this.setSize(DynamicActivity.activityInstance.updateWidth(), DynamicActivity.activityInstance.updateHeight());
        this.getParentLayout().setSize(DynamicActivity.activityInstance.updateWidth(), DynamicActivity.activityInstance.updateHeight());
        if (this.children != null) {
            int i = 0;
            while (i < this.children.size()) {
                WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                try {
                    widgetBase.recomputeLayout();
                }
                catch (Exception exception) {}
                ++i;
            }
        }
        DynamicActivity.activityInstance.showPage(this);
    }
}
