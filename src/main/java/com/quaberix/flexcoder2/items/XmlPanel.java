/*
 * Page whose widgets, data, events and properties are built from an XML layout node. setLayoutNode
 * either parses at once or stores the node for initialize to parse. parseLayout walks the node's
 * sections in order. LAYOUTS creates or reuses widgets by id through createItem, sets their parent
 * ids and positions, and then drops current children the layout no longer names. DATA feeds each
 * widget its data node, EVENTS and PROPERTIES go to the base-class readers, and the loaded flag
 * stops any later parse. createItemFromJson builds the same widget kinds from a JSON object
 * instead.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPanel extends PageView {

    /**
     * Node waiting to be parsed; it is cleared only after a parse that raised no exception.
     */
    private Node layoutNode;
    /**
     * Once true, later nodes given to setLayoutNode are stored but never parsed.
     */
    public boolean loaded = false;

    public XmlPanel(Context context, int id) {
        super(context, id);
        loaded = false;
    }

    /**
     * Every child node is treated as an item entry with an Id attribute. A child with no
     * attributes throws here, and that exception ends the whole parseLayout call.
     */
    private void loadData(Node node) {
        NodeList dataNodes = node.getChildNodes();
        for (int i = 0; i < dataNodes.getLength(); i++) {
            Node dataNode = dataNodes.item(i);
            NamedNodeMap attr = dataNode.getAttributes();
            int id = Integer.parseInt(attr.getNamedItem("Id").getNodeValue());

            // The stored id is translated through the ITEMS sequence before the lookup, and
            // entries with no matching widget are skipped.
            id = com.quaberix.flexcoder2.managers.SequenceManager.getInstance().lookup(com.quaberix.flexcoder2.managers.SequenceManager.ITEMS, id);
            WidgetBase item = findWidgetById(id);
            if (item != null) {
                item.readDataNode(dataNode);
            }
        }
    }

    /**
     * An existing widget with this id is returned as is, so a repeated parse repositions widgets
     * rather than duplicating them. A new widget is added as a child, with two exceptions. A
     * relative layout whose RelativeLayoutId is -1 reuses cachedParentLayout. An unknown type
     * returns the activity's default item.
     */
    public final WidgetBase createItem(int id, String type, Node node) {
        WidgetBase item = findWidgetById(id);
        if (item == null) {
            if (type.compareTo(TYPE_LABEL) == 0) {
                item = new TextBlock(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_EDIT_BOX) == 0) {
                item = new TextItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_COMBO_BOX) == 0) {
                item = new ChoiceItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_BUTTON) == 0) {
                item = new ImageButtonItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_LABEL_BUTTON) == 0) {
                item = new TextButton(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_TREE) == 0) {
                item = new com.quaberix.flexcoder2.grid.GridContainer(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_DATE_TIME) == 0) {
                item = new DateItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_RELATIVE_LAYOUT) == 0) {
                NamedNodeMap attr = node.getAttributes();
                // The raw attribute value is compared here, without the ITEMS lookup that
                // parseLayout applies.
                int layoutParent = Integer.parseInt(attr.getNamedItem("RelativeLayoutId").getNodeValue());
                if (layoutParent != -1) {
                    item = new ItemGroup(appContext, this, id);
                    addChild(item);
                }
                else {
                    // the root layout is reused under this id
                    cachedParentLayout.id = id;
                    item = cachedParentLayout;
                }
            }
            else if (type.compareTo(TYPE_PICTURE) == 0) {
                item = new ImageItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_SNAPSHOT) == 0) {
                item = new ImageElement(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_VIDEO_RECORD) == 0) {
                item = new VideoCaptureItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_TIMER) == 0) {
                item = new TimerItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_CHECKBOX) == 0) {
                item = new CheckBoxGroupItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_MAP) == 0) {
                // The map widget is given this panel's parent, while every other type is given the
                // panel itself.
                item = new com.quaberix.flexcoder2.map.MapItem(appContext, this.parent, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_AUDIO) == 0) {
                item = new AudioWidget(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_VIDEO) == 0) {
                item = new VideoContainer(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_WEBVIEW) == 0) {
                item = new WebContentItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_FRAME_LAYOUT) == 0) {
                item = new IndexStackItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_BARCODE) == 0) {
                item = new BarcodeItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_ADMOB) == 0) {
                item = new AdBannerItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_BLACKBOARD) == 0) {
                item = new BlackboardItem(appContext, this, id);
                addChild(item);
            }
            else if (type.compareTo(TYPE_CHAT) == 0) {
                item = new ChatView(appContext, this, id);
                addChild(item);
            }
            else {
                // The default item is returned but not added as a child.
                item = DynamicActivity.activityInstance.getDefaultItem();
            }
        }

        return item;
    }

    /**
     * This uses the same type table as createItem, with three differences. Every relative layout
     * becomes a new ItemGroup, and an unknown type returns null. Properties and parent id are
     * applied only to a newly created widget; an existing widget with the id is returned
     * unchanged.
     */
    public final WidgetBase createItemFromJson(com.google.gson.JsonObject source, ItemGroup parent) {
        int id = source.get("Id").getAsInt();
        String type = source.get("Type").getAsString();

        WidgetBase item = findWidgetById(id);
        if (item == null) {
            if (type.compareTo(TYPE_LABEL) == 0) {
                item = new TextBlock(appContext, this, id);
            }
            else if (type.compareTo(TYPE_EDIT_BOX) == 0) {
                item = new TextItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_COMBO_BOX) == 0) {
                item = new ChoiceItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_BUTTON) == 0) {
                item = new ImageButtonItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_LABEL_BUTTON) == 0) {
                item = new TextButton(appContext, this, id);
            }
            else if (type.compareTo(TYPE_TREE) == 0) {
                item = new com.quaberix.flexcoder2.grid.GridContainer(appContext, this, id);
            }
            else if (type.compareTo(TYPE_DATE_TIME) == 0) {
                item = new DateItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_RELATIVE_LAYOUT) == 0) {
                item = new ItemGroup(appContext, this, id);
            }
            else if (type.compareTo(TYPE_PICTURE) == 0) {
                item = new ImageItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_SNAPSHOT) == 0) {
                item = new ImageElement(appContext, this, id);
            }
            else if (type.compareTo(TYPE_VIDEO_RECORD) == 0) {
                item = new VideoCaptureItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_TIMER) == 0) {
                item = new TimerItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_CHECKBOX) == 0) {
                item = new CheckBoxGroupItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_MAP) == 0) {
                item = new com.quaberix.flexcoder2.map.MapItem(appContext, this.parent, id);
            }
            else if (type.compareTo(TYPE_AUDIO) == 0) {
                item = new AudioWidget(appContext, this, id);
            }
            else if (type.compareTo(TYPE_VIDEO) == 0) {
                item = new VideoContainer(appContext, this, id);
            }
            else if (type.compareTo(TYPE_WEBVIEW) == 0) {
                item = new WebContentItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_FRAME_LAYOUT) == 0) {
                item = new IndexStackItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_BARCODE) == 0) {
                item = new BarcodeItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_ADMOB) == 0) {
                item = new AdBannerItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_BLACKBOARD) == 0) {
                item = new BlackboardItem(appContext, this, id);
            }
            else if (type.compareTo(TYPE_CHAT) == 0) {
                item = new ChatView(appContext, this, id);
            }

            if (item != null) {
                addChild(item);

                item.readJsonProperties(source);
                // parent is dereferenced here, and its id becomes the widget's parent id.
                item.setParentId(parent.getId());
            }
        }

        return item;
    }

    @Override
    public final void initialize() {
        // A parse deferred by setLayoutNode(node, true) runs here with force, before the base
        // initialize.
        if (!this.loaded) {
            parseLayout(true);
        }
        super.initialize();
    }

    /**
     * With compute false, the node is parsed at once without force; with compute true, it is only
     * stored, and initialize parses it later with force.
     */
    public final void setLayoutNode(Node node, boolean compute) {
        if (!compute) {
            layoutNode = node;
            parseLayout(compute);
        }
        else {
            layoutNode = node;
        }
    }

    public final void parseLayout(boolean force) {
        try {
            if (!this.loaded && layoutNode != null) {
                NodeList sectionNodes = layoutNode.getChildNodes();
                for (int i = 0; i < sectionNodes.getLength(); i++) {
                    Node section = sectionNodes.item(i);
                    if (section.getNodeName().compareTo("LAYOUTS") == 0) {
                        // items starts as the ids of all current children, and each id found in
                        // the layout is removed. What remains is dropped below. For example,
                        // children 1, 2 and 3 with layout ids 1 and 3 leave 2 to be removed.
                        Vector items = new Vector();

                        //get active children
                        if (this.children != null) {
                            for (int j = 0; j < this.children.size(); j++) {
                                WidgetBase child = (WidgetBase) children.elementAt(j);
                                items.add("" + child.getId());
                            }
                        }

                        NodeList objectNodes = section.getChildNodes();
                        for (int k = 0; k < objectNodes.getLength(); k++) {
                            Node objectNode = objectNodes.item(k);
                            NamedNodeMap attr = objectNode.getAttributes();
                            // Id, Name, RelativeLayoutId and Type are required. A missing one
                            // throws and aborts the whole parse, leaving loaded false.
                            int id = Integer.parseInt(attr.getNamedItem("Id").getNodeValue());
                            String name = attr.getNamedItem("Name").getNodeValue();
                            int parentId = Integer.parseInt(attr.getNamedItem("RelativeLayoutId").getNodeValue());
                            // Only the parent id is mapped through the ITEMS sequence; the item's
                            // own id is used as read.
                            parentId = com.quaberix.flexcoder2.managers.SequenceManager.getInstance().lookup(com.quaberix.flexcoder2.managers.SequenceManager.ITEMS, parentId);
                            String type = attr.getNamedItem("Type").getNodeValue();
                            if (objectNode.getAttributes().getNamedItem("SubObjectMode") != null) {
                                objectNode.getAttributes().getNamedItem("SubObjectMode").getNodeValue();
                            }

                            items.remove("" + id);

                            WidgetBase item = createItem(id, type, objectNode);
                            if (item != null) {
                                item.setParentId(parentId);
                                // With force, a root relative layout is sized to the activity's
                                // full width and height instead of a stored position. A root
                                // layout here is one with no cached parent layout, or with parent
                                // id -1. Every other widget reads its position from the node.
                                if (force && item.type.compareTo(TYPE_RELATIVE_LAYOUT) == 0 && (item.cachedParentLayout == null || item.parentId == -1)) {
                                    item.setSize(DynamicActivity.activityInstance.updateWidth(), DynamicActivity.activityInstance.updateHeight());
                                }
                                else {
                                    item.readPositionNode(objectNode);
                                }
                            }
                        }

                        // drop children that are no longer in the layout
                        for (int j = 0; j < items.size(); j++) {
                            int id = Integer.parseInt((String) items.elementAt(j));
                            try {
                                WidgetBase child = findWidgetById(id);
                                if (child != null) {
                                    // Removal only takes the widget out of the children list; this
                                    // method does not hide or release it.
                                    children.remove(child);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    else if (section.getNodeName().compareTo("DATA") == 0) {
                        loadData(section);
                    }
                    else if (section.getNodeName().compareTo("EVENTS") == 0) {
                        // EVENTS and PROPERTIES go to the base-class readers, in the order the
                        // sections appear.
                        readEvents(section);
                    }
                    else if (section.getNodeName().compareTo("PROPERTIES") == 0) {
                        readPropertyNode(section);
                    }
                }

                // These are reached only when no section threw. A failed parse therefore keeps the
                // node and leaves loaded false, so a later initialize parses it again and reuses
                // widgets that already exist.
                layoutNode = null;
                this.loaded = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
