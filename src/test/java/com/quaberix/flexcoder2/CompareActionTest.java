/*
 * Loads compare.xml, clicks the view inside widget 3, and expects the definition's COMPARE actions
 * to write "greater" into label 2 and "later" into label 4. Both results follow from comparing by
 * value and not as text. It then builds a COMPARE action straight from an XML fragment and checks
 * how it prints when it is only partly bound.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class CompareActionTest {

	@Test
	public void compareOrdersNumbersAndDatesByValueNotAsText() throws Exception {
		AppHost.installDefinition("src/test/resources/compare.xml");
		ActivityStarter activity = AppHost.start();
		// Indexes the widgets by id so that the lookups below do not depend on their order in the
		// view tree.
		Map<Integer, WidgetBase> byId = new HashMap<>();
		for (WidgetBase widget : AppHost.widgets(activity.getWindow().getDecorView())) {
			byId.put(widget.getId(), widget);
		}
		// The click goes to the widget's first child view, which is what receives the tap.
		byId.get(3).getChildAt(0).performClick();
		// Runs every task posted to the main looper, so the click's actions have finished before
		// the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("greater", byId.get(2).getProperty(WidgetBase.KEY_TEXT));
		assertEquals("later", byId.get(4).getProperty(WidgetBase.KEY_TEXT));

		// A named compare whose operator and second value are not bound yet still describes itself.
		Action compare = Action.create(activity, Action.COMPARE);
		compare.readXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<ACTION Name=\"Sicak\"><PARAM Name=\"FirstParam\" InputType=\"1\" Text=\"30\"/></ACTION>"))).getDocumentElement());
		// toString prints the name, then the first value "30", then null for the operator and the
		// second value that the fragment never set.
		assertEquals("Sicak (30 null null)", compare.toString());
	}
}
