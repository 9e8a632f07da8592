/*
 * Handles the choice from the camera/gallery list: index 0, the camera label, starts video
 * capture, and any other index starts picking a stored video.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;

final class SourceChoiceCallback implements ChoiceListener {
	final VideoCaptureItem item;

	SourceChoiceCallback(VideoCaptureItem videoCaptureItem) {
		this.item = videoCaptureItem;
	}

	@Override
	public final void onChoice(int index, String value) {
		if (index == 0){
			DynamicActivity.activityInstance.requestVideoCapture(item.self);
		}
		else{
			DynamicActivity.activityInstance.requestVideoPick(item.self);
		}
	}
}
