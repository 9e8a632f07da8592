/*
 * Forwards an Android animation's start and end callbacks to the owning RotateAction as its
 * onAnimationStart and onAnimationEnd events, while repeat callbacks fire nothing.
 */
package com.quaberix.flexcoder2.actions;

import android.view.animation.Animation;

import com.quaberix.flexcoder2.items.EventList;

final class AnimationStateListener implements Animation.AnimationListener
{
	final RotateAction owner;
	
	AnimationStateListener(RotateAction owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		this.owner.fireEvent(EventList.onAnimationEnd);
	}

	@Override
	public final void onAnimationRepeat(Animation animation){}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		this.owner.fireEvent(EventList.onAnimationStart);
	}
}
