/*
 * A text label widget wrapping an auto-resizing, scrollable text view. Text, alignment, margins
 * and auto-fit come from XML properties, JSON or a data row. Every change to the view is posted to
 * the UI thread through small runnables, which read this widget's fields at the time they run.
 * textValue keeps the raw text with bindings so setDataRow can resolve it per row, while text
 * holds the value shown. A click listener is attached only when the onTouch event has actions.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.FontManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TextBlock extends WidgetBase {
	/**
	 * Gravity constants that TextBlockLayoutUpdater combines with bitwise OR.
	 */
	int verticalAlignment = Gravity.TOP;
	int horizontalAlignment = Gravity.LEFT;
	/**
	 * Copied to the view by TextBlockAutoFitUpdater when readPropertyNode changes it.
	 */
	public boolean autoFit = false;

	/**
	 * Raw text from XML, possibly containing bindings; setDataRow resolves it against each row.
	 */
	public String textValue;
	/**
	 * Text currently shown, with each two-character backslash-n sequence already turned into a
	 * line break.
	 */
	String text;
	AutoResizeTextView textView;

	public TextBlock(Context context, PageView parent, int newId) {
		super(context, parent, newId);
		type = TYPE_LABEL;

		// create textview child
		textView = new AutoResizeTextView(context);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		textView.setScroller(new Scroller(context));
		textView.setVerticalScrollBarEnabled(true);
		textView.setMovementMethod(new ScrollingMovementMethod());
		// Adds 12 extra pixels between lines; the multiplier 1.0 keeps normal spacing otherwise.
		textView.setLineSpacing(12, 1.0f);

		addView(textView, textLayout);
	}

	/**
	 * Null is ignored, and a value equal to the stored text posts nothing. Otherwise each
	 * backslash-n sequence becomes a real line break, so "a\nb" shows on two lines, and the view
	 * is updated on the UI thread.
	 */
	private void setText(String s) {
		if (s == null) return;
		if (text == null || text.compareTo(s) != 0) {
			text = s.replace("\\n", "\n");
			DynamicActivity.activityInstance.runOnUiThread(new TextBlockTextUpdater(this));
		}
	}

	public static void getEffectiveWidth() {
	}

	private void attachClickListener() {
		textView.setOnClickListener(new TextBlockClickListener(this));
	}

	private void updateLayout() {
		DynamicActivity.activityInstance.runOnUiThread(new TextBlockLayoutUpdater(this));
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null) {
			if (key.compareTo(KEY_TEXT) == 0) {
				value = text;
			}
		}
		return value;
	}

	/**
	 * Adds Text, both alignments and AutoFit after the base properties. Each margin is written
	 * only when it differs from the string "0", so default margins are left out.
	 */
	@Override
	public final Element appendPropertiesXml(Document document,
			Element propertyList) {
		propertyList = super.appendPropertiesXml(document, propertyList);

		Element property = document.createElement("PROPERTY");
		property.setAttribute("Name", "Text");
		property.setAttribute("Value", text);
		propertyList.appendChild(property);

		property = document.createElement("PROPERTY");
		property.setAttribute("Name", "VerticalAlignment");
		property.setAttribute("Value", DynamicActivity.gravityToAlignment(
				verticalAlignment, true));
		propertyList.appendChild(property);

		property = document.createElement("PROPERTY");
		property.setAttribute("Name", "HorizontalAlignment");
		property.setAttribute("Value", DynamicActivity.gravityToAlignment(
				horizontalAlignment, false));
		propertyList.appendChild(property);

		property = document.createElement("PROPERTY");
		property.setAttribute("Name", "AutoFit");
		property.setAttribute("Value", autoFit + "");
		propertyList.appendChild(property);

		if (topMargin.compareTo("0") != 0) {
			property = document.createElement("PROPERTY");
			property.setAttribute("Name", KEY_MARGIN_TOP);
			property.setAttribute("Value", topMargin);
			propertyList.appendChild(property);
		}

		if (bottomMargin.compareTo("0") != 0) {
			property = document.createElement("PROPERTY");
			property.setAttribute("Name", KEY_MARGIN_BOTTOM);
			property.setAttribute("Value", bottomMargin);
			propertyList.appendChild(property);
		}

		if (leftMargin.compareTo("0") != 0) {
			property = document.createElement("PROPERTY");
			property.setAttribute("Name", KEY_MARGIN_LEFT);
			property.setAttribute("Value", leftMargin);
			propertyList.appendChild(property);
		}

		if (rightMargin.compareTo("0") != 0) {
			property = document.createElement("PROPERTY");
			property.setAttribute("Name", KEY_MARGIN_RIGHT);
			property.setAttribute("Value", rightMargin);
			propertyList.appendChild(property);
		}

		return propertyList;
	}

	/**
	 * Attaches the click listener before the base initialize when onTouch has actions; any
	 * exception during the check just leaves the listener off.
	 */
	@Override
	public final void initialize() {
		try {
			if (getOrCreateEvent(EventList.onTouch).actions.size() > 0) {
				attachClickListener();
			}
		} catch (Exception e) {

		}
		super.initialize();
	}

	@Override
	public final void setCssId(int styleId) {
		super.setCssId(styleId);

		// Font, colour and text size all derive from textFont.
		Typeface font = FontManager.instance.loadTypeface(textFont);
		textView.setTypeface(font);
		textView.setTextColor(this.resolveColor());
		textView.setTextSize(AppUtils.textSizeForWidth(this.parseFontSize(textFont), font));
	}

	/**
	 * KEY_TEXT and both alignment keys must be present, because Gson's get returns null for a
	 * missing key and the following call then throws.
	 */
	@Override
	public final void readJsonProperties(com.google.gson.JsonObject properties) {
		super.readJsonProperties(properties);

		setText(properties.get(KEY_TEXT).getAsString());
		verticalAlignment = DynamicActivity.alignmentToGravity(properties.get(KEY_VERTICAL_ALIGNMENT).getAsString(), true);
		horizontalAlignment = DynamicActivity.alignmentToGravity(properties.get(KEY_HORIZONTAL_ALIGNMENT).getAsString(), false);

		// The layout update is posted first, then reapplying the style id refreshes font, colour
		// and size on the view.
		if (textView != null) {
			updateLayout();
			setCssId(getCssId());
		}

	}

	/**
	 * Resolves textValue against the row, trims it and shows it, then posts a colour refresh; if
	 * resolution or trimming throws, the text stays unchanged. A newly attached click listener
	 * replaces any earlier one on the view.
	 */
	@Override
	public final void setDataRow(Row row) {
		super.setDataRow(row);

		try {
			setText(resolveBindings(row, textValue).trim());
			DynamicActivity.activityInstance.runOnUiThread(new TextBlockColorUpdater(this));
		} catch (Exception e) {

		}

		try {
			if (getOrCreateEvent(EventList.onTouch).actions.size() > 0) {
				attachClickListener();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Handles Text, the two alignments and AutoFit here and passes other keys to the base class;
	 * Text also updates textValue for binding. The layout is posted once after all children are
	 * read, so alignment changes reach the view.
	 */
	@Override
	public final void readPropertyNode(Node item) {
		NodeList list = item.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node l = list.item(i);

			if (l.getNodeName().compareTo("PROPERTY") == 0) {
				String key = l.getAttributes().getNamedItem("Name").getNodeValue();
				String value = l.getAttributes().getNamedItem("Value").getNodeValue();

				if (key.compareTo("Text") == 0) {
					setText(value);
					textValue = value;
				} else if (key.compareTo("VerticalAlignment") == 0) {
					verticalAlignment = DynamicActivity.alignmentToGravity(value, true);
				} else if (key.compareTo("HorizontalAlignment") == 0) {
					horizontalAlignment = DynamicActivity.alignmentToGravity(value, false);
				} else if (key.compareTo("AutoFit") == 0) {
					boolean oldValue = autoFit;
					autoFit = Boolean.parseBoolean(value);

					// The auto-fit runnable is posted only when the value actually changes.
					if (oldValue != autoFit) {
						DynamicActivity.activityInstance.runOnUiThread(new TextBlockAutoFitUpdater(this));
					}
				} else {
					super.readPropertyNode(l);
				}
			}
		}
		updateLayout();
	}

	/**
	 * Text set here changes only the shown text, not textValue, so a later setDataRow restores the
	 * bound value.
	 */
	@Override
	public final boolean setProperty(String key, String value) {
		if (!super.setProperty(key, value)) {
			if (key.compareTo(KEY_TEXT) == 0) {
				setText(value);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the shown text and both alignment names after the base fields, plus the position
	 * object; autoFit is not added here.
	 */
	@Override
	public final com.google.gson.JsonObject toJson() {
		com.google.gson.JsonObject json = super.toJson();

		// text content
		json.addProperty(KEY_TEXT, text);
		json.addProperty(KEY_VERTICAL_ALIGNMENT, DynamicActivity.gravityToAlignment(verticalAlignment, true));
		json.addProperty(KEY_HORIZONTAL_ALIGNMENT, DynamicActivity.gravityToAlignment(horizontalAlignment, false));
		json.add("Position", getPositionJson());
		return json;
	}

}
