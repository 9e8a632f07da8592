/*
 * Relays the animation's start and end callbacks to the owning FadeAction as onAnimationStart and
 * onAnimationEnd events, so that actions bound to those events run. Repeats are ignored.
 */
package com.quaberix.flexcoder2.actions;

import android.view.animation.Animation;

import com.quaberix.flexcoder2.items.EventList;

final class AnimationEventForwarder implements Animation.AnimationListener {
    final FadeAction owner;

    AnimationEventForwarder(FadeAction owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        this.owner.fireEvent(EventList.onAnimationEnd);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationStart(Animation anim) {
        this.owner.fireEvent(EventList.onAnimationStart);
    }
}
