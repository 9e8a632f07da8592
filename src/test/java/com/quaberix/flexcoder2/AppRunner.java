package com.quaberix.flexcoder2;

import android.view.View;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric (see README): -Dapp.definition=FILE installs FILE as the cached
 * definition first; the widgets of the page on screen are printed and the screen is written to
 * -Dapp.screenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		String definition = System.getProperty("app.definition");
		if (definition != null && !definition.isEmpty()) {
			AppHost.installDefinition(definition);
		}
		ActivityStarter activity = AppHost.start();
		System.out.println("page on screen: " + PageManager.instance.currentPageId);
		for (WidgetBase widget : AppHost.widgets(activity.getWindow().getDecorView())) {
			System.out.println(widget.type + "\tid=" + widget.getId() + "\ttext=" + widget.getProperty(WidgetBase.KEY_TEXT)
					+ "\t" + (widget.isShown() ? "shown" : "hidden"));
		}
		String png = System.getProperty("app.screenshot", "target/screen.png");
		AppHost.screenshot(activity, png);
		System.out.println("screen written to " + png);
	}
}
