/*
 * Holds drawable resource ids from the app's generated R class in static fields, so runtime code
 * reads them from here instead of referring to R directly.
 */
package com.quaberix.flexcoder2.activities;

import com.elrorix.turkiye.havadurumu.R;

/**
 * Drawable resources the runtime shows.
 */
public final class DrawableIds {
	/**
	 * None of these fields is final, so any code can reassign them at runtime; the value read is
	 * whatever was set last, not necessarily the resource id.
	 */
	public static int videoIcon = R.drawable.video_icon;
	public static int audioIcon = R.drawable.audio_icon;
	public static int audioPlayingIcon = R.drawable.audio_playing_icon;
	public static int statusFailedIcon = R.drawable.status_failed_icon;
	public static int statusPendingIcon = R.drawable.status_pending_icon;
	public static int statusSentIcon = R.drawable.status_sent_icon;
	public static int statusDeliveredIcon = R.drawable.status_delivered_icon;
	public static int notificationIcon = R.drawable.notification_icon;

	/**
	 * Each id is resolved from R once, when the class is first loaded.
	 */
	public static int headerBackground = R.drawable.header_background;
	public static int leftButton = R.drawable.left_button;
	public static int rightButton = R.drawable.right_button;
	public static int closeButton = R.drawable.close_button;

	public static int spinner = R.drawable.spinner;

	public static int currentLocation = R.drawable.current_location;
	public static int followActive = R.drawable.follow_active;
	public static int followInactive = R.drawable.follow_inactive;
	public static int mapTypeRoadmap = R.drawable.map_type_roadmap;
	public static int mapTypeSatellite = R.drawable.map_type_satellite;
}
