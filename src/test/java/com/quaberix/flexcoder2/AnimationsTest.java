package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.view.animation.Transformation;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {

	@Test
	public void fadeScaleRotateAndTranslateFireTheirStartAndEndEvents() throws Exception {
		AppHost.installDefinition("src/test/resources/animations.xml");
		ActivityStarter activity = AppHost.start();
		AppHost.tap(activity, 2);
		AppHost.settle(1000);
		// Each label shows "s" once its animation started and gets an "e" when it ended.
		assertEquals("se", AppHost.text(activity, 10));
		assertEquals("se", AppHost.text(activity, 11));
		assertEquals("se", AppHost.text(activity, 12));
		assertEquals("se", AppHost.text(activity, 13));
		// Scaled about its left edge (PivotX 0) and its middle row (PivotY 50).
		Transformation scaled = new Transformation();
		AppHost.widget(activity, 11).getAnimation().getTransformation(Long.MAX_VALUE, scaled);
		float[] corner = {0, 0};
		scaled.getMatrix().mapPoints(corner);
		assertEquals(0, corner[0], 0.5);
		assertEquals(-15, corner[1], 0.5);
	}
}
