package com.quaberix.flexcoder2.items;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A touch on the input box makes room for the keyboard at once when its height is known from an
 * earlier show; KeyboardLayoutListener gives the height back when the keyboard hides.
 */
final class InputTouchListener implements View.OnTouchListener {
	final ChatView chatView;

	InputTouchListener(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (ChatView.keyboardHeight > 0) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					chatView.computeWidth(),
					chatView.computeHeight() - ChatView.keyboardHeight
			);
			lp.setMargins(
					chatView.absoluteLeft + chatView.getParentOffsetX(),
					chatView.absoluteTop + chatView.getParentOffsetY(),
					chatView.rightMarginPx,
					chatView.bottomMarginPx
			);
			chatView.setLayoutParams(lp);
			chatView.pendingSave = true;
		}
		return false;
	}
}
