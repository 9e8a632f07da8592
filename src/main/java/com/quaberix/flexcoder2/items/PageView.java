/*
 * Represents one page of widgets held in a flat children vector. A root ItemGroup, normally
 * created in the constructor or on the first addChild, serves as the parent group of the widgets
 * added after it. Construction registers the page with the activity's page manager and keeps page
 * ids unique through the SequenceManager PAGES counter. Lifecycle, layout, data and visibility
 * calls walk the children in insertion order, mostly skipping a child that throws. renderInto
 * attaches the children to a host RelativeLayout, and appendPageXml writes their layouts and data
 * out as XML. A static activeWidget tracks one active widget shared by every page.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.ImageManager;
import com.quaberix.flexcoder2.managers.SequenceManager;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageView extends WidgetBase {
    public static String ORIENTATION_PORTRAIT = "Portrait";
    public static String ORIENTATION_SENSOR = "Sensor";
    public static String ORIENTATION_LANDSCAPE = "Landscape";
    /**
     * Static, so one active widget is shared across all pages. It should be changed through
     * setActiveWidget so the previous widget gets onDeactivate.
     */
    public static WidgetBase activeWidget = null;
    /**
     * Replaced verbatim by the OrientationType property in readPropertyNode, without being checked
     * against the three constants above.
     */
    public String orientation = ORIENTATION_PORTRAIT;
    /**
     * Filled from the KEY_OWNER_FRAME property node in readPropertyNode.
     */
    public InputBinding ownerFrame = new InputBinding();
    /**
     * Rendering, layout passes and XML output all walk this vector in insertion order, so the root
     * group added first is handled before the widgets it contains.
     */
    public Vector children;

    /**
     * When id is 0, the id from the base constructor is kept. A nonzero id is taken only if no
     * other page uses it, and the PAGES counter is then set to it. The page is registered in every
     * case.
     */
    public PageView(Context context, int id) {
        super(context, null, id);
        this.type = TYPE_PAGE;
        if (id != 0) {
            // an id already taken by another page is replaced by a fresh one
            if (DynamicActivity.activityInstance.pageManager.hasPage(id)) {
                // Example: if page 5 is already registered and 5 is requested, this page takes the
                // next PAGES counter value instead, and the requested id is dropped.
                this.id = SequenceManager.getInstance().nextCounter(SequenceManager.PAGES);
            } else {
                this.id = id;
                SequenceManager.getInstance().storeValue(SequenceManager.PAGES, id);
            }
        }
        DynamicActivity.activityInstance.pageManager.addPage(this);
        this.children = new Vector();
        // If the base constructor already supplied a root layout, no second root group is created.
        if (this.cachedParentLayout != null) return;
        // the root layout's id is derived from the page id
        ItemGroup itemGroup = new ItemGroup(context, this, this.id + 10000);
        this.children.remove(this.cachedParentLayout);
        this.cachedParentLayout = itemGroup;
        // Example: page 7 gets a root group with id 10007, and that id becomes the page's
        // parentId.
        this.parentId = itemGroup.id;
        this.children.addElement(itemGroup);
    }

    /**
     * Setting the same widget again does nothing. Otherwise the old widget is deactivated before
     * the new one is shown. Null clears the active widget and shows nothing.
     */
    public static void setActiveWidget(WidgetBase widgetBase) {
        if (activeWidget == null || !activeWidget.equals(widgetBase)) {
            if (activeWidget != null) {
                activeWidget.onDeactivate();
            }
            activeWidget = widgetBase;
            if (widgetBase == null) return;
            activeWidget.onShow();
            return;
        }
    }

    public static int getScreenHeight() {
        return DynamicActivity.activityInstance.updateHeight();
    }

    /**
     * A failing child is skipped so the others still refresh. The ITEMS entries are reset only
     * after all children have run.
     */
    @Override
    public final void refreshRules() {
        if (this.children != null) {
            int i = 0;
            while (i < this.children.size()) {
                WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                try {
                    widgetBase.refreshRules();
                }
                catch (Exception exception) {}
                ++i;
            }
        }
        SequenceManager.getInstance().resetEntries(SequenceManager.ITEMS);
    }

    /**
     * Clears the host layout, applies the page background, optionally empties the ItemGroup
     * children, then adds every child either to the host or to its own parent group. It returns
     * the same layout it was given.
     */
    public final RelativeLayout renderInto(RelativeLayout relativeLayout, boolean clearGroups) {
        block6 : {
            // Starting empty keeps a re-render into the same layout from stacking views from an
            // earlier pass.
            relativeLayout.removeAllViews();
            if (this.backgroundResource != null) {
                this.backgroundDrawable = ImageManager.getInstance().getDrawable(this.backgroundResource.cacheKey);
                try {
                    // For TYPE_RESOURCE the url is parsed as a color string such as "#336699", and
                    // a parse failure leaves the background unchanged. For TYPE_CACHED, the
                    // drawable is applied only if the image cache returned one.
                    if (this.backgroundResource.getInputType() == ImageSource.TYPE_RESOURCE) {
                        relativeLayout.setBackgroundColor(Color.parseColor(this.backgroundResource.url));
                    } else if (this.backgroundResource.getInputType() == ImageSource.TYPE_CACHED && this.backgroundDrawable != null) {
                        relativeLayout.setBackgroundDrawable(this.backgroundDrawable);
                    }
                }
                catch (Exception exception) {}
            }
            if (this.children != null) {
                int i = 0;
                while (i < this.children.size()) {
                    WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                    // Clearing the groups detaches children added in an earlier render. Android's
                    // addView rejects a view that already has a parent.
                    if (widgetBase instanceof ItemGroup && clearGroups) {
                        ((ItemGroup)widgetBase).clearViews();
                    }
                    ++i;
                }
            }
            if (this.children == null) break block6;
            int i = 0;
            while (i < this.children.size()) {
                WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                ItemGroup itemGroup = widgetBase.getParentLayout();
                // Children with no group, and the root group itself (its own parent layout), go
                // straight into the host. All others go into their group.
                if (itemGroup == null || itemGroup == widgetBase) {
                    relativeLayout.addView(widgetBase, widgetBase.buildLayoutParams());
                } else {
                    itemGroup.addView(widgetBase, widgetBase.buildLayoutParams());
                }
                ++i;
            }
        }
        return relativeLayout;
    }

    @Override
    public void initialize() {
        // onLoadBegin fires before any child initializes, and onLoad fires after all of them. A
        // child's exception is not caught here, so it stops the loop and onLoad is not fired.
        this.fireEvent(EventList.onLoadBegin);
        if (this.children != null) {
            int i = 0;
            while (i < this.children.size()) {
                WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                widgetBase.initialize();
                ++i;
            }
        }
        this.fireEvent(EventList.onLoad);
    }

    public void onTableChanged(DataTable dataTable) {
        if (dataTable != null) {
            // The table's cacheTime is stamped even when no child ends up refreshing.
            dataTable.cacheTime = AppUtils.getCurrentTimeMillis();
        }
        if (this.children != null) {
            Enumeration enumeration = this.children.elements();
            block2 : while (enumeration.hasMoreElements()) {
                WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
                try {
                    // A child refreshes only when its data source query targets the same table
                    // name. For example, a change to "orders" refreshes a child whose
                    // buildQuery().tableName is "orders" and skips one reading "customers".
                    // Children without a data source are skipped, and so is any child whose check
                    // throws; a null table refreshes nothing.
                    if (!Utilities.isNotNull(dataTable.tableName) || !Utilities.isNotNull(widgetBase.getDataSource()) || widgetBase.getDataSource().buildQuery().tableName.compareTo(dataTable.tableName) != 0) continue;
                    widgetBase.refreshData();
                    continue;
                }
                catch (Exception exception) {
                    continue block2;
                }
            }
        }
    }

    @Override
    public final void readPropertyNode(Node node) {
        NodeList nodeList = node.getChildNodes();
        int i = 0;
        while (i < nodeList.getLength()) {
            String name;
            Node propertyNode = nodeList.item(i);
            // Only PROPERTY elements are read, so text and whitespace nodes between them are
            // ignored. Unrecognized names fall through to the base class.
            if (propertyNode.getNodeName().compareTo("PROPERTY") == 0) {
                name = propertyNode.getAttributes().getNamedItem("Name").getNodeValue();
                String value = propertyNode.getAttributes().getNamedItem("Value").getNodeValue();
                if (name.compareTo("OrientationType") == 0) {
                    this.orientation = value;
                } else if (name.compareTo(KEY_OWNER_FRAME) == 0) {
                    this.ownerFrame.readXml(propertyNode);
                } else {
                    super.readPropertyNode(propertyNode);
                }
            }
            ++i;
        }
    }

    @Override
    public final boolean setVisible(boolean value) {
        // The result reports only whether the page itself changed. The children's return values
        // are ignored.
        boolean changed = super.setVisible(value);
        if (this.children == null) return changed;
        int i = 0;
        while (i < this.children.size()) {
            WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
            widgetBase.setVisible(value);
            ++i;
        }
        return changed;
    }

    /**
     * Returns the first direct child with the given id. Returns null when there is none or the
     * list is null.
     */
    public final WidgetBase findWidgetById(int id) {
        WidgetBase found = null;
        if (this.children != null) {
            SequenceManager.getInstance().lookup(SequenceManager.ITEMS, id);
            Enumeration enumeration = this.children.elements();
            WidgetBase widgetBase;
            do {
                if (!enumeration.hasMoreElements()) {
                    return found;
                }
                widgetBase = null;
                try {
                    widgetBase = (WidgetBase)enumeration.nextElement();
                }
                catch (Exception exception) {}
            } while (widgetBase.getId() != id);
            found = widgetBase;
        }
        return found;
    }

    /**
     * Lays the page out again even when its size is unchanged: its children may have been laid out
     * for another page's size since. The page and its root group are resized before each child
     * recomputes its layout.
     */
    public final void setSizeAndLayout(int width, int height) {
        this.setSize(width, height);
        this.getParentLayout().setSize(width, height);
        if (this.children == null) return;
        int i = 0;
        while (i < this.children.size()) {
            WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
            try {
                // A child that throws is skipped, so the remaining children still lay out.
                widgetBase.recomputeLayout();
            }
            catch (Exception exception) {}
            ++i;
        }
    }

    /**
     * A null widget is ignored. The children vector and the root group are created lazily. Here
     * the root group takes the page id itself, so page 7 gets group 7, unlike the id + 10000 used
     * by the constructor. Every added widget gets this page as its parent and the root group as
     * its parent id.
     */
    public final void addChild(WidgetBase widgetBase) {
        if (widgetBase == null) return;
        if (this.children == null) {
            this.children = new Vector();
        }
        if (this.cachedParentLayout == null) {
            this.cachedParentLayout = new ItemGroup(this.appContext, this, this.id);
            this.children.addElement(this.cachedParentLayout);
        }
        this.children.addElement(widgetBase);
        widgetBase.parent = this;
        widgetBase.setParentId(this.cachedParentLayout.getId());
    }

    /**
     * Produces a PAGE element with Id and Type attributes, holding LAYOUTS (each child's object
     * XML), then DATA (each child's values, in the same child order), then the page's own
     * properties. The new element is appended to the given parent and also returned.
     */
    public Element appendPageXml(Document document, Element element) {
        Element pageElement = document.createElement("PAGE");
        pageElement.setAttribute("Id", "" + this.getId());
        pageElement.setAttribute("Type", "" + this.type);
        element.appendChild(pageElement);
        Element layoutsElement = document.createElement("LAYOUTS");
        pageElement.appendChild(layoutsElement);
        int i = 0;
        while (i < this.children.size()) {
            ((WidgetBase)this.children.elementAt(i)).appendObjectXml(document, layoutsElement);
            ++i;
        }
        Element dataElement = document.createElement("DATA");
        pageElement.appendChild(dataElement);
        int j = 0;
        while (j < this.children.size()) {
            ((WidgetBase)this.children.elementAt(j)).appendValueXml(document, dataElement);
            ++j;
        }
        this.appendPropertiesXml(document, pageElement);
        return pageElement;
    }

    @Override
    public final void setBackgroundResourceId(int id) {
        super.setBackgroundResourceId(id);
        // The background is rebuilt right after the base class stores the new id, so the change
        // shows at once.
        this.updateBackground();
    }

    /**
     * Only ImageButtonItem children receive the group name. A failure in one is swallowed.
     */
    public void deselectGroup(String groupName) {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                if (widgetBase instanceof ImageButtonItem) {
                    ((ImageButtonItem)widgetBase).onDeselect(groupName);
                }
            }
            catch (Exception exception) {}
        }
    }

    @Override
    public void onLoad() {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                widgetBase.onLoad();
            }
            catch (Exception exception) {}
        }
    }

    @Override
    public void onRefresh() {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                widgetBase.onRefresh();
            }
            catch (Exception exception) {}
        }
    }

    public void recomputeChildLayouts() {
        if (this.children == null) return;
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

    @Override
    public final void refreshData() {
        // The page's own data refreshes before its children. There is no per-child catch here, so
        // an exception from one child stops the children after it.
        super.refreshData();
        if (this.children != null) {
            int i = 0;
            while (i < this.children.size()) {
                WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                widgetBase.refreshData();
                ++i;
            }
        }
    }

    @Override
    public final void onHide() {
        // Children are hidden before the page's own onHide runs.
        if (this.children != null) {
            int i = 0;
            while (i < this.children.size()) {
                WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
                widgetBase.onHide();
                ++i;
            }
        }
        super.onHide();
    }

    /**
     * Like recomputeChildLayouts, but it also reapplies freshly built layout params to each child.
     */
    public final void refreshLayout() {
        if (this.children == null) return;
        int i = 0;
        while (i < this.children.size()) {
            WidgetBase widgetBase = (WidgetBase)this.children.elementAt(i);
            try {
                widgetBase.recomputeLayout();
                widgetBase.setLayoutParams(widgetBase.buildLayoutParams());
            }
            catch (Exception exception) {}
            ++i;
        }
    }

    public final int getWidgetCount() {
        // The root group counts as a child, so a page with one widget added through addChild
        // reports 2.
        if (this.children == null) return 0;
        return this.children.size();
    }

    @Override
    public final void onReset() {
        if (this.children == null) return;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            WidgetBase widgetBase = (WidgetBase)enumeration.nextElement();
            try {
                widgetBase.onReset();
            }
            catch (Exception exception) {}
        }
    }
}
