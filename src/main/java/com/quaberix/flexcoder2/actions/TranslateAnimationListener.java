/*
 * Relays a translate animation's start and end to the owning TranslateAction's On Animation Start
 * and On Animation End events; repeats are ignored.
 */
package com.quaberix.flexcoder2.actions;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.quaberix.flexcoder2.items.EventList;

final class TranslateAnimationListener implements AnimationListener
{
	
	/**
	 * The action whose event lists receive the fired events.
	 */
	final TranslateAction owner;
	TranslateAnimationListener(TranslateAction caller)
	{
		owner = caller;
	}
	@Override
	public void onAnimationEnd(Animation animation)
	{
		owner.fireEvent(EventList.onAnimationEnd);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		owner.fireEvent(EventList.onAnimationStart);
	}
	
}
