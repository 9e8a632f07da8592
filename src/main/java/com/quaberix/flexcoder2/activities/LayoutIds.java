/*
 * Holds layout resource ids from the app's generated R class in static fields, so runtime code
 * refers to layouts through this class.
 */
package com.quaberix.flexcoder2.activities;

import com.elrorix.turkiye.havadurumu.R;

/**
 * Layout resources the runtime inflates.
 */
public final class LayoutIds {
	/**
	 * Like the fields below, this is not final and can be reassigned at runtime; readers get the
	 * current value.
	 */
	public static int phoneLayout = R.layout.phone_layout;
	public static int tabletLayout = R.layout.tablet_layout;

	/**
	 * These item ids come in remote and own pairs for text, image, media and contact.
	 */
	public static int remoteTextItem = R.layout.remote_text_item;
	public static int remoteImageItem = R.layout.remote_image_item;
	public static int remoteMediaItem = R.layout.remote_media_item;
	public static int remoteContactItem = R.layout.remote_contact_item;
	public static int ownTextItem = R.layout.own_text_item;
	public static int ownImageItem = R.layout.own_image_item;
	public static int ownMediaItem = R.layout.own_media_item;
	public static int ownContactItem = R.layout.own_contact_item;

	public static int editTextLayout = R.layout.edit_text;
	public static int mapContainer = R.layout.map_container;
}
