/*
 * Frame widget that shows one page at a time by page index and keeps a history stack of visited
 * indices for back navigation. setIndex and goBack move currentIndex, update the history and call
 * onHide on the page being left. The visible change is posted to the UI thread through
 * FrameRefreshTask, and clearStack posts FrameClearTask. Lifecycle calls, visibility and the
 * back-button event are forwarded to the page at currentIndex, which is looked up in the
 * activity's page manager. Failures in those lookups are swallowed. The active page index is saved
 * and restored as a property.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IndexStackItem extends WidgetBase {

    /**
     * Index of the selected page. It is -1 after clearStack, and briefly -1 during a back reset in
     * setIndex.
     */
    public int currentIndex = 0;
    /**
     * Page now attached by FrameRefreshTask; -1 for none.
     */
    int attachedIndex = -1;
    public IndexStackItem self;
    /**
     * Visited page indices, newest on top. setIndex pushes or unwinds it, goBack pops it, and
     * clearStack empties it.
     */
    private Stack<Integer> history;

    public IndexStackItem(Context context, PageView parent, int id) {
        super(context, parent, id);
        type = TYPE_FRAME_LAYOUT;
        this.self = this;
        history = new Stack();
        // Starts 80 wide and as tall as the activity's current height.
        super.setSize(80, DynamicActivity.activityInstance.updateHeight());
    }

    private void refreshFrame() {
        // Posted to the UI thread, so the frame changes later, not before this method returns.
        DynamicActivity.activityInstance.runOnUiThread(new FrameRefreshTask(this));
    }

    @Override
    public final String getProperty(String key) {
        String s = super.getProperty(key);
        // The own keys are answered only when the base class returns null; any other unknown key
        // gives null.
        if (s == null) {
            if (key.compareTo(KEY_ACTIVE_PAGE_ID) == 0) {
                s = "" + currentIndex;
            }
            else if (key.compareTo(KEY_STACK_SIZE) == 0) {
                s = "" + getStackSize();
            }
        }

        return s;
    }

    @Override
    public final Element appendPropertiesXml(Document doc, Element parent) {
        parent = super.appendPropertiesXml(doc, parent);
        Element e = doc.createElement("PROPERTY");
        e.setAttribute("Name", KEY_ACTIVE_PAGE_ID);
        // Only the active page index is saved, not the history stack.
        e.setAttribute("Value", "" + currentIndex);
        parent.appendChild(e);

        return parent;
    }

    @Override
    public final void initialize() {
        refreshFrame();
    }

    public final void setIndex(int value, boolean compute, boolean back) {
        int old = currentIndex;
        if (back && history != null) {
            while (!history.isEmpty()) {
                history.pop();
            }
            // Setting -1 makes the change test below pass even when value equals the old index.
            currentIndex = -1;
        }

        // History update with traced examples. An empty stack, or a top equal to value, gets a
        // push: [3] with value 3 gives [3,3]. A value already present unwinds the stack down to
        // it: [1,2,5] with value 2 gives [1,2]. Any other value is pushed: [1,2] with value 7
        // gives [1,2,7].
        if (currentIndex != value) {
            if (history.isEmpty() || history.peek() == value) {
                history.push(value);
            }
            else {
                if (history.contains(value)) {
                    while (history.peek() != value) {
                        history.pop();
                    }
                }
                else {
                    history.push(value);
                }
            }

            //let the parent page link this item
            try {
                // Silently skipped when the parent is not a GroupPageView.
                GroupPageView page = (GroupPageView) parent;
                page.addLinkedItem(this);
            }
            catch (Exception ex) {
            }

            // old holds the index from before any back reset, so with back set and the same value,
            // the current page is not hidden.
            if (value != old) {
                try {
                    PageView pv = DynamicActivity.activityInstance.pageManager.getPage(old);
                    if (pv != null) {
                        pv.onHide();
                    }
                }
                catch (Exception ex) {
                }
            }

            currentIndex = value;
            // readPropertyNode passes false, so loading only records the index; setProperty passes
            // true, so the page is shown.
            if (compute) {
                refreshFrame();
            }
        }
    }

    @Override
    public final void readPropertyNode(Node node) {
        // Each PROPERTY child is handed to the base class one at a time. A missing Name or Value
        // attribute throws.
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeName().compareTo("PROPERTY") == 0) {
                String key = n.getAttributes().getNamedItem("Name").getNodeValue();
                String value = n.getAttributes().getNamedItem("Value").getNodeValue();
                super.readPropertyNode(n);
                if (key.compareTo(KEY_ACTIVE_PAGE_ID) == 0) {
                    // A value that is not a number throws here, which ends reading of the
                    // remaining properties.
                    setIndex(Integer.parseInt(value), false, false);
                }


            }
        }

    }

    @Override
    public final boolean setProperty(String key, String value) {
        boolean processed = true;
        // The active page id is applied, with a refresh, only when the base class did not take the
        // key.
        if (!super.setProperty(key, value) && key.compareTo(KEY_ACTIVE_PAGE_ID) == 0) {
            setIndex(Integer.parseInt(value), true, false);
        }
        else {
            processed = false;
        }

        return processed;
    }

    @Override
    public final boolean setVisible(boolean visible) {
        boolean done = super.setVisible(visible);

        // The page shown now gets the same visibility as this frame.
        try {
            PageView pv = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);

            if (pv != null) {
                pv.setVisible(visible);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return done;
    }

    @Override
    public final boolean fireEvent(String event) {
        boolean done = false;

        if (event != null) {
            // The back button goes only to the current page, never to this item's own handlers;
            // every other event goes to the base class.
            if (event.compareTo(EventList.onBackButtonPressed) == 0) {
                //forward to the current page
                try {
                    PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);
                    if (pageView != null) {
                        done = pageView.fireEvent(event);
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                done = super.fireEvent(event);
            }
        }

        return done;
    }

    @Override
    public final void onLoad() {
        try {
            // Lifecycle calls reach only the page at currentIndex, and lookup failures are
            // ignored.
            PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);
            if (pageView != null) {
                pageView.onLoad();
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public final void onRefresh() {
        try {
            PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);
            if (pageView != null) {
                pageView.onRefresh();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Returns 0 when the stack cannot be read.
     */
    public final int getStackSize() {
        try {
            return history.size();
        }
        catch (Exception ex) {
        }

        return 0;
    }

    @Override
    public final void onHide() {
        try {
            PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);
            if (pageView != null) {
                pageView.onHide();
            }
        }
        catch (Exception ex) {
        }
    }

    public final void goBack() {
        try {
            //first pop current
            if (currentIndex != -1 && history.size() > 1) {
                TextItem.hideKeyboard();
                history.pop();
                Integer i = history.peek();
                int nextIndex = i.intValue();
                // When the entry below is -1, the top has already been popped but currentIndex
                // stays the same.
                if (nextIndex != -1) {
                    try {
                        //call on hide for current item
                        PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);
                        if (pageView != null) {
                            pageView.onHide();
                        }
                    }
                    catch (Exception ex) {
                    }

                    //assign to current
                    currentIndex = nextIndex;
                    refreshFrame();
                }
            }
        }
        catch (Exception ex) {
        }
    }

    public final void clearStack() {
        if (history != null) {
            Integer index;
            // Every stacked page except -1 entries gets onHide, newest first, so a page pushed
            // twice is hidden twice.
            while (!history.isEmpty()) {
                index = history.peek();
                if (index != -1) {
                    try {
                        //call on hide for item
                        PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(index);
                        if (pageView != null) {
                            pageView.onHide();
                        }
                    }
                    catch (Exception ex) {
                    }
                }

                history.pop();
            }

            currentIndex = -1;
            // The frame is cleared on the UI thread only after the stack is empty and currentIndex
            // is -1.
            DynamicActivity.activityInstance.runOnUiThread(new FrameClearTask(this));
        }
    }

    @Override
    public final void recomputeLayout() {
        super.recomputeLayout();
        try {
            // A layout recompute also reposts the frame refresh.
            refreshFrame();
        }
        catch (Exception ex2) {
        }
    }

    @Override
    public final void onReset() {
        try {
            PageView pageView = DynamicActivity.activityInstance.pageManager.getPage(currentIndex);
            if (pageView != null) {
                pageView.onReset();
            }
        }
        catch (Exception ex) {
        }
    }
}
