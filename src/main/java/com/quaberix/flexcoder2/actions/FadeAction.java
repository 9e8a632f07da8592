/*
 * Reads five inputs, scales the two alpha values down from percentages and starts one
 * AlphaAnimation on the Source widget that keeps its final alpha after it ends. Duration and start
 * offset are parsed by the same parseDimension call as the alphas.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.view.animation.AlphaAnimation;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Fades the Source widget from FromAlpha to ToAlpha. The animation listener is this action, and
 * registerListeners registers the start and end events it can fire.
 */
public final class FadeAction extends Action {
    private static String sourceKey = "Source";
    private static String durationKey = "Duration";
    private static String startOffsetKey = "StartOffset";
    private static String fromAlphaKey = "FromAlpha";
    private static String toAlphaKey = "ToAlpha";

    /**
     * The widget animated by the latest execute call; each call overwrites it.
     */
    private WidgetBase target;

    public FadeAction(Context context) {
        super(context, 0, Action.FADE);
    }

    @Override
    public String execute() {
        try {
            InputBinding binding = getInput(sourceKey);
            if (binding != null) {
                target = binding.getObject();
                if (target != null) {
                    target.getLayoutLeft();
                    target.getLayoutTop();
                    InputBinding fromAlphaBinding = getInput(fromAlphaKey);
                    InputBinding toAlphaBinding = getInput(toAlphaKey);
                    InputBinding durationBinding = getInput(durationKey);
                    InputBinding startOffsetBinding = getInput(startOffsetKey);
                    // These bindings are not null-checked, so an unbound FromAlpha, ToAlpha,
                    // Duration or StartOffset throws and the whole fade is skipped silently.
                    String fromAlphaString = fromAlphaBinding.getDisplayValue();
                    String toAlphaString = toAlphaBinding.getDisplayValue();
                    String durationString = durationBinding.getDisplayValue();
                    String startOffsetString = startOffsetBinding.getDisplayValue();
                    // Alphas are given as percentages, so a parsed 50 becomes 0.5 and 100 becomes
                    // fully opaque.
                    float fromAlpha = DynamicActivity.activityInstance.parseDimension(fromAlphaString) / 100.f;
                    float toAlpha = DynamicActivity.activityInstance.parseDimension(toAlphaString) / 100.f;
                    AlphaAnimation anim = new AlphaAnimation(fromAlpha ,toAlpha);
                    // setFillAfter together with setFillEnabled keeps the ToAlpha level applied
                    // after the animation ends instead of returning to the start level.
                    anim.setFillAfter(true);
                    anim.setFillEnabled(true);
                    AnimationEventForwarder forwarder = new AnimationEventForwarder(this);
                    anim.setAnimationListener(forwarder);
                    anim.setDuration(DynamicActivity.activityInstance.parseDimension(durationString));
                    anim.setStartOffset(DynamicActivity.activityInstance.parseDimension(startOffsetString));
                    target.startAnimation(anim);
                }
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public void registerListeners() {
        // Only the start and end events are registered, and execute itself fires neither of them.
        EventList e = new EventList(itemContext, EventList.onAnimationStart);
        events.add(e);
        e = new EventList(itemContext, EventList.onAnimationEnd);
        events.add(e);
    }
}
