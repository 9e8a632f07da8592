package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Header close button; runs the item's On Close event.
 */
final class CloseButtonClick implements View.OnClickListener {
	final WebContentItem owner;

	CloseButtonClick(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.fireEvent(EventList.onClose);
	}
}
