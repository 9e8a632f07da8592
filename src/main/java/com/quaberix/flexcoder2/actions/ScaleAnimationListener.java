/*
 * Relays a scale animation's start and end to the owning ScaleAction's On Animation Start and On
 * Animation End events; repeats are ignored.
 */
package com.quaberix.flexcoder2.actions;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.quaberix.flexcoder2.items.EventList;

final class ScaleAnimationListener implements AnimationListener
{
	
	/**
	 * The action whose event lists receive the fired events.
	 */
	final ScaleAction owner;

	
	ScaleAnimationListener(ScaleAction caller)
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
