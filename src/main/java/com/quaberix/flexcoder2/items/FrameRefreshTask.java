package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Runs on the UI thread: puts the page at the frame's currentIndex inside the frame, sized to it,
 * the way the page manager shows a page on the screen. With no such page the frame stays empty.
 */
final class FrameRefreshTask implements Runnable {
    final IndexStackItem owner;

    FrameRefreshTask(IndexStackItem owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.removeAllViews();
            PageView page = DynamicActivity.activityInstance.pageManager.getPage(owner.currentIndex);
            if (page != null) {
                // a page is initialized when it comes into the frame, not on every re-layout
                if (owner.attachedIndex != owner.currentIndex) {
                    page.initialize();
                    owner.attachedIndex = owner.currentIndex;
                }
                page.setSizeAndLayout(owner.computeWidth(), owner.computeHeight());
                page.renderInto(owner, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
