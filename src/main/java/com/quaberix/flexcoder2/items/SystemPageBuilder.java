package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Made once by DynamicActivity.initManagers, after the page manager: builds the system page
 * (id -2: designer pages have positive ids, the map's annotation page takes 0, and -1 means no
 * page) and on it the system items with their fixed ids (GPS 1, push notification 5, call 7,
 * contact 8, beacon 9), so bindings (page id + object id) and the actions reach them and their
 * static instances are set.
 */
public final class SystemPageBuilder {
	public static final int SYSTEM_PAGE_ID = -2;
	public final PageView systemPage;

	public SystemPageBuilder(DynamicActivity activity) {
		systemPage = new PageView(activity, SYSTEM_PAGE_ID);
		systemPage.addChild(new LocationItem(activity, systemPage));
		systemPage.addChild(new PushNotificationItem(activity, systemPage));
		systemPage.addChild(new CallItem(activity, systemPage));
		systemPage.addChild(new ContactItem(activity, systemPage));
		systemPage.addChild(new BeaconItem(activity, systemPage));
	}
}
