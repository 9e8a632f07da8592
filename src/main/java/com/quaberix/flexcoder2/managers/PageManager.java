/*
 * Keeps the app's page views by id, tracks which one is on screen, and keeps a back stack of page
 * ids whose bottom entry is the -1 sentinel. loadPages builds or updates pages from XML nodes and
 * then shows the home page. showPage hides the current page, finds or creates the target,
 * initializes it, applies orientation through DynamicActivity and updates the stack. goBack pops
 * the stack and shows the page below or finishes the activity. The constructor publishes itself in
 * the static instance field, and several methods reach DynamicActivity.activityInstance, so that
 * activity must exist first.
 */
package com.quaberix.flexcoder2.managers;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.GroupPageView;
import com.quaberix.flexcoder2.items.PageView;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.items.XmlPanel;
import com.quaberix.flexcoder2.tools.Logger;

import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PageManager {

    public static PageManager instance;

    public Context context;
    public int currentPageId = -1;
    public int homePageId = 100001;
    /**
     * Equals homePageId until showHome runs and -1 after it, so only the first showHome call shows
     * the home page.
     */
    public int homeState = homePageId;

    private boolean pageLocked = false;
    /** Last result stored by a condition action. */
    private boolean conditionResult = false;

    /**
     * Raw Vector of PageView searched linearly; addPage keeps the ids unique.
     */
    private Vector pages;
    private Stack<Integer> pageHistory;

    public PageManager(Context context) {
        this.context = context;
        PageManager.instance = this;

        this.pages = new Vector();
        this.pageHistory = new Stack<Integer>();
        // The sentinel keeps peek valid on an otherwise empty stack and lets showPage(-1) rewind
        // the whole history.
        this.pageHistory.push(-1);
    }

    /**
     * Each successful lookup of an XmlPanel calls parseLayout(true), so getCurrentPage and
     * showPage trigger it too; an unknown id returns null.
     */
    public final PageView getPage(int pageId) {
        PageView page = null;

        for (int i = 0; i < this.pages.size(); i++) {
            page = (PageView) this.pages.elementAt(i);
            if (page.getId() != pageId) continue;

            if (page instanceof XmlPanel) {
                ((XmlPanel) page).parseLayout(true);
            }
            Logger.debug(getClass().getName(), "getPage", "pageId = " + pageId, 0);

            return page;
        }
        return null;
    }

    public final void showHome() {
        if (this.homeState != -1) {
            showPage(null, homePageId, true);
            this.homeState = -1;
        }
    }

    /**
     * context may be null to use the manager's own, and refreshPage decides whether orientation is
     * applied. An id missing from pages gets a new PageView that this method does not register.
     * Exceptions are printed and swallowed, leaving fields set before them in place.
     */
    public final void showPage(Context context, int pageId, boolean refreshPage) {
        try {
            PageView page = null;
            if (this.currentPageId != -1) {
                page = getPage(this.currentPageId);
                if (page != null)
                    page.onHide();
            }
            if (context == null) {
                context = this.context;
            }
            if (pageId != -1) {
                page = getPage(pageId);
                if (page == null) {
                    page = new PageView(context, pageId);
                }
            }
            if (page != null) {
                page.initialize();
            }
            // Set first: applyOrientation sizes the page from the current page's orientation.
            this.currentPageId = pageId;
            if (refreshPage) {
                DynamicActivity.activityInstance.applyOrientation(page);
                if (page.orientation.compareTo("Sensor") == 0) {
                    page.recomputeChildLayouts();
                }
            }

            // Example: with [-1, A, B], showing A pops B to give [-1, A]; showing C from there
            // gives [-1, A, C]; showing the top page again changes nothing.
            if (!this.pageHistory.isEmpty() && this.pageHistory.peek().intValue() != this.currentPageId) {
                if (this.pageHistory.contains(this.currentPageId)) {
                    while (this.pageHistory.peek().intValue() != this.currentPageId) {
                        this.pageHistory.pop();
                    }
                } else {
                    this.pageHistory.push(pageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first page with the same id before appending, so a replacement goes to the end
     * of the list and ids stay unique.
     */
    public final void addPage(PageView pageView) {
        if (hasPage(pageView.getId())) {
            for (int i = 0; i < this.pages.size(); i++) {
                PageView existingPage = (PageView) this.pages.elementAt(i);
                if (existingPage.getId() == pageView.getId()) {
                    this.pages.removeElement(existingPage);
                    break;
                }
            }
        }
        this.pages.addElement(pageView);
    }

    public final void loadPages(Node pagesNode) {

        NodeList childNodes = pagesNode.getChildNodes();
        // The children are copied first: a live list shifts when a page node is removed below.
        Node[] pageNodes = new Node[childNodes.getLength()];
        for (int index = 0; index < pageNodes.length; index++) {
            pageNodes[index] = childNodes.item(index);
        }

        for (int index = 0; index < pageNodes.length; index++) {

            Node pageNode = pageNodes[index];

            // Every page node needs Id and Type attributes; a non-numeric Id throws out of the
            // method.
            int pageId = Integer.parseInt(pageNode.getAttributes().getNamedItem("Id").getNodeValue());
            String pageType = pageNode.getAttributes().getNamedItem("Type").getNodeValue();

            XmlPanel xmlPanel = null;
            try {
                // A registered page of another class fails the cast, which is caught, so a new
                // panel is built in its place.
                xmlPanel = (XmlPanel) getPage(pageId);
            } catch (Exception e) {
            }
            if (xmlPanel == null) {
                if (pageType.compareTo(WidgetBase.TYPE_PAGE) == 0) {
                    xmlPanel = new XmlPanel(this.context, pageId);
                } else if (pageType.compareTo(WidgetBase.TYPE_PAGE_CONTAINER) == 0) {
                    xmlPanel = new GroupPageView(this.context, pageId);
                }
            }
            xmlPanel.setLayoutNode(pageNode, true);

            pagesNode.removeChild(pageNode);

        }

        // Called on the activity's manager, normally this one; after the first home display
        // showHome does nothing.
        DynamicActivity.activityInstance.pageManager.showHome();
    }

    public final void goBack(boolean currentIsFirstPage) {
        Logger.debug(getClass().getName(), "goBack", "", 0);

        if (this.currentPageId != -1) {
            // Pops the current page. Reaching the -1 sentinel closes the activity.
            this.pageHistory.pop();
            // Example: [-1, A, B] with B current pops to [-1, A] and shows A, and showPage finds A
            // on top so it pushes nothing; from [-1, A] the pop exposes -1.
            int previousPageId = this.pageHistory.peek().intValue();
            if (previousPageId != -1) {
                // currentIsFirstPage becomes showPage's refreshPage flag, deciding whether
                // orientation is applied again.
                showPage(this.context, previousPageId, currentIsFirstPage);
            } else {
                DynamicActivity.activityInstance.finish();
            }
        } else {
            DynamicActivity.activityInstance.finish();
        }
    }

    /**
     * Closes the page shown on top and returns to the previous one.
     */
    public final void closePopup() {
        goBack(true);
    }

    /**
     * Puts the current page on screen again, e.g. after items were added to it.
     */
    public final void refresh() {
        DynamicActivity.activityInstance.refreshUi();
    }

    public final void setConditionResult(boolean conditionResult) {
        this.conditionResult = conditionResult;
    }

    public final boolean getConditionResult() {
        return this.conditionResult;
    }

    /**
     * Reloads the data of the page on screen; nothing happens when no page is current or its id is
     * unregistered, and exceptions are dropped.
     */
    public final void resumeCurrentPage() {
        try {
            if (this.currentPageId != -1) {
                PageView page = getPage(this.currentPageId);

                if (page != null)
                    page.refreshData();
            }
        } catch (Exception e) {
        }
    }

    public final PageView getCurrentPage() {
        return getPage(this.currentPageId);
    }

    public final void removePage(PageView pageView) {
        try {
            this.pages.removeElement(pageView);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike getPage, this lookup does not call parseLayout.
     */
    public final boolean hasPage(int pageId) {
        for (int i = 0; i < this.pages.size(); i++) {
            if (((PageView) this.pages.elementAt(i)).getId() == pageId) {
                Logger.debug(getClass().getName(), "isExistPage", "pageId = " + pageId, 0);
                return true;
            }
        }
        return false;
    }
}
