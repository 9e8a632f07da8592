/*
 * Text input widget built on BaseEditItem. Properties arrive from XML (readPropertyNode) or JSON
 * (readJsonProperties) and are kept in fields: the raw text template, input type, maximum length,
 * hint and a hint style. applyStyle pushes these fields onto the EditText but does nothing until
 * it exists, which is why onEditTextCreated and the readers call it again. setDataRow fills the
 * bindings in rawText from a data row. The static activeInstance and hideKeyboard let other code
 * close the keyboard of the last shown text box.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.managers.FontManager;
import com.quaberix.flexcoder2.managers.PropertyManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TextItem extends BaseEditItem
{
	/**
	 * Text as read from XML, possibly holding bindings; setDataRow resolves it, and neither
	 * setText nor setProperty changes it.
	 */
	public String rawText;

	/**
	 * 0 means applyStyle sets no length limit.
	 */
	private int maxLength;
	/**
	 * Holds either a numeric code or a name such as "Password"; applyStyle maps both forms.
	 */
	private String inputType = "";

	public TextItem(Context context, PageView form, int itemId)
	{
		super(context, form, itemId);
		this.type = TYPE_EDIT_BOX;
	}

	/**
	 * Set in onShow to the most recently shown TextItem.
	 */
	public static TextItem activeInstance = null;

	/**
	 * Hides the keyboard for the active widget when it is a TextItem, and for the last shown
	 * TextItem.
	 */
	public static void hideKeyboard()
	{
		if (PageView.activeWidget != null && PageView.activeWidget instanceof TextItem)
			((TextItem) PageView.activeWidget).hideSoftInput();
		if (activeInstance != null)
			activeInstance.hideSoftInput();
	}

	@Override
	public final String getProperty(String name)
	{
		String value = super.getProperty(name);
		if (value == null)
		{
			if (name.compareTo(KEY_TEXT) == 0)
			{
				value = this.getText();
			}
		}
		return value;
	}

	@Override
	public final Element appendPropertiesXml(Document doc, Element ele)
	{
		ele = super.appendPropertiesXml(doc, ele);

		Element tmp = doc.createElement("PROPERTY");
		tmp.setAttribute("Name", "Text");
		// Saves the current EditText text, not rawText.
		tmp.setAttribute("Value", this.getText());
		ele.appendChild(tmp);

		tmp = doc.createElement("PROPERTY");
		tmp.setAttribute("Name", "Type");
		tmp.setAttribute("Value", "" + this.inputType);
		ele.appendChild(tmp);

		tmp = doc.createElement("PROPERTY");
		tmp.setAttribute("Name", KEY_MAX_CHAR_SIZE);
		tmp.setAttribute("Value", "" + this.maxLength);
		ele.appendChild(tmp);

		return ele;
	}

	@Override
	public final void initialize()
	{
		// if this a search text box, then set search on the keyboard
		try
		{
			// The first event that has actions picks the IME action, with search before done and
			// done before send. If editText is still null, the exception is swallowed and no IME
			// action is set.
			if (this.getOrCreateEvent(EventList.onSearchClick).actions.size() > 0)
			{
				int flag = editText.getImeOptions();
				editText.setImeOptions(flag | EditorInfo.IME_ACTION_SEARCH);
			}
			else if (this.getOrCreateEvent(EventList.onDoneClick).actions.size() > 0)
			{
				int flag = editText.getImeOptions();
				editText.setImeOptions(flag | EditorInfo.IME_ACTION_DONE);
			}
			else if (this.getOrCreateEvent(EventList.onSendClick).actions.size() > 0)
			{
				int flag = editText.getImeOptions();
				editText.setImeOptions(flag | EditorInfo.IME_ACTION_SEND);
			}
		}
		catch (Exception ex)
		{
		}
		super.initialize();
		applyStyle();
	}

	@Override
	public final void readJsonProperties(JsonObject jo)
	{
		// Keys absent from the JSON leave their fields as they are. Text read here goes to setText
		// only, and rawText stays as it is.
		super.readJsonProperties(jo);
		if (jo.get(KEY_TEXT) != null)
			setText(jo.get(KEY_TEXT).getAsString());
		if (jo.get("Input Type") != null)
		{
			String t = jo.get("Input Type").getAsString();
			try
			{
				inputType = t;
			}
			catch (Exception ex)
			{
			}
		}
		if (jo.get(KEY_MAX_CHAR_SIZE) != null)
			maxLength = jo.get(KEY_MAX_CHAR_SIZE).getAsInt();
		if (jo.get(KEY_HOLDER_TEXT) != null)
			hint = jo.get(KEY_HOLDER_TEXT).getAsString();
		applyStyle();
	}

	@Override
	public final void setDataRow(Row dr)
	{
		// Style is reapplied on the UI thread before the row is handled. rawText must be non-null
		// when dr is null.
		DynamicActivity.activityInstance.runOnUiThread(new UpdateInputRunnable(this));
		if (dr == null)
		{
			// With no row, text that still shows an unresolved binding (both rawText and the
			// current text contain "[") is cleared. For example, rawText "[name]" with text
			// "[name]" becomes "". Otherwise the text is left as it is.
			if (rawText.indexOf("[") >= 0 && this.getText().indexOf("[") >= 0)
			{
				this.setText("");
				return;
			}
			else
			{
				return;
			}
		}
		super.setDataRow(dr);
		// Bindings are always resolved from rawText, so text resolved for an earlier row never
		// feeds a later one.
		String t = resolveBindings(dr, rawText);
		setText(t);
	}

	@Override
	public final void readPropertyNode(Node n)
	{
		NodeList lst = n.getChildNodes();

		for (int i = 0; i < lst.getLength(); i++)
		{
			Node tmp = lst.item(i);
			if (tmp.getNodeName().compareTo("PROPERTY") == 0)
			{
				String name = tmp.getAttributes().getNamedItem("Name").getNodeValue();
				String val = tmp.getAttributes().getNamedItem("Value").getNodeValue();

				if (name.compareTo("Text") == 0)
				{
					this.setText(val);
					// Text read from XML also becomes the template used by setDataRow.
					rawText = val;
				}
				else if (name.compareTo("Type") == 0)
				{
					inputType = val;
				}
				else if (name.compareTo(KEY_MAX_CHAR_SIZE) == 0)
				{
					// A non-numeric value throws out of this method.
					maxLength = Integer.parseInt(val);
				}
				else if (name.compareTo(KEY_HOLDER_TEXT) == 0)
				{
					this.hint = val;
				}
				else if (name.compareTo(KEY_HOLDER_CSS_ID) == 0)
				{
					colorId = Integer.parseInt(val);

					// Looks the style up by id and falls back to the style registered for this
					// widget type; fontName and textColor2 are taken from it only when it has a
					// font setting.
					textStyle = PropertyManager.getInstance().findById(colorId);
					if (textStyle == null)
						textStyle = PropertyManager.getInstance().findByOwnerType(this.type);
					if (textStyle != null && textStyle.getSetting(PropertyManager.textFontKey) != null)
					{
						String sfont = textStyle.getSetting(PropertyManager.textFontKey);
						if (sfont != null)
						{
							try
							{
								fontName = sfont;
							}
							catch (Exception ex)
							{
							}
						}
						String scolor = textStyle.getSetting(PropertyManager.textColorKey);
						if (scolor != null)
						{
							try
							{
								// The colour setting is parsed as hex and written back with "#" and
								// six digits: "0000ff" becomes "#0000ff". A parse failure keeps the
								// previous textColor2.
								textColor2 = String.format("#%06x", Integer.valueOf(scolor, 16));
							}
							catch (Exception ex)
							{
							}
						}
					}
				}
				else
				{
					super.readPropertyNode(tmp);
				}
			}
		}
		applyStyle();
	}

	@Override
	public final boolean setProperty(String key, String val)
	{
		// keys handled by the base class report false here
		if (super.setProperty(key, val))
			return false;

		if (key.compareTo(KEY_TEXT) == 0)
		{
			// Only the displayed text changes; rawText stays, so the next setDataRow uses the old
			// template.
			this.setText(val);
			return true;
		}
		return false;
	}

	@Override
	public final JsonObject toJson()
	{
		JsonObject obj = super.toJson();
		obj.addProperty(KEY_TEXT, this.getText());
		obj.addProperty("Input Type", this.inputType);
		obj.addProperty(KEY_MAX_CHAR_SIZE, this.maxLength);
		obj.addProperty(KEY_HOLDER_TEXT, this.hint);
		obj.add("Position", this.getPositionJson());
		return obj;
	}

	@Override
	public final void onEditTextCreated()
	{
		if (editText != null)
		{
			// Now that editText exists, the style and the CSS font and colour are applied again,
			// because earlier calls found no view.
			this.applyStyle();
			this.setCssId(this.getCssId());
			editText.addTextChangedListener(new TextChangeWatcher(this));
			editText.setOnFocusChangeListener(new InputFocusListener(this));

			editText.setOnEditorActionListener(new EditorActionListener(this));
		}
	}

	@Override
	public final void onShow()
	{
		TextItem.activeInstance = this;
		super.onShow();
	}

	public final void applyStyle()
	{
		if (this.editText == null)
			return;

		this.applyPadding();

		// The new one-element filter array replaces any filters the EditText already had.
		if (this.maxLength != 0)
		{
			InputFilter[] fa = new InputFilter[1];
			fa[0] = new InputFilter.LengthFilter(this.maxLength);
			this.editText.setFilters(fa);
		}
		if (this.hint != null && this.hint.length() > 0)
		{
			// With a hint style, the font comes from fontName and the hint colour from the style's
			// colour setting, or black when it has none; otherwise textFont and resolveColor are
			// used.
			if (this.textStyle != null)
			{
				Typeface face = FontManager.instance.loadTypeface(fontName);
				this.editText.setTypeface(face);
				// Reset to null so that the hint colour is always taken from textStyle's colour
				// setting on every call, or black when it has none.
				textColor2 = null;
				if (textColor2 == null || textColor2.compareTo("") == 0 || textColor2.compareTo("#") == 0)
				{
					if (this.textStyle.getSetting(PropertyManager.textColorKey) != null)
						textColor2 = String.format("#%06x", Integer.valueOf(this.textStyle.getSetting(PropertyManager.textColorKey), 16));
					else
						textColor2 = "#000000";
				}

				this.editText.setHintTextColor(Color.parseColor(textColor2));
			}
			else
			{
				Typeface face = FontManager.instance.loadTypeface(textFont);
				this.editText.setTypeface(face);
				this.editText.setHintTextColor(this.resolveColor());
			}

			this.editText.setHint(hint);
		}

		if (inputType != null && inputType.compareTo("") != 0)
		{
			try
			{
				// The numeric codes 0 to 5 and 65536 each select a type, and any other number
				// changes nothing; for example, "2" gives a number keyboard.
				switch (Integer.parseInt(inputType))
				{
				case 0:
					this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case 1:
					this.editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case 2:
					this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 3:
					this.editText.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case 4:
					this.editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
					break;
				case 5:
					this.editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
					break;
				case 65536:
					this.editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					break;
				}
			}
			catch (Exception ex)
			{
				// Reached when inputType is not a number. "Numeric", "Decimal" and "Password" are
				// recognised, and any other name is ignored.
				if (inputType.compareTo("Numeric") == 0)
					this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				else if (inputType.compareTo("Decimal") == 0)
					this.editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
				else if (inputType.compareTo("Password") == 0)
				{
					this.editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		}
	}

}
