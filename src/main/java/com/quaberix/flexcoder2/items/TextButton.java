/*
 * A button widget showing centred text in a text view that fills it and forwards clicks through
 * ItemClickForwarder. The raw Text property is kept in text so setDataRow can resolve bindings per
 * row. textValue holds the shown value, which ItemTextUpdater applies on the UI thread. A style
 * change resets font, colour, size and centring, then refreshes the background.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.FontManager;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TextButton extends WidgetBase {
    public String text;
    TextView textView;
    String textValue;

    public TextButton(Context context, PageView parent, int newId) {
        super(context, parent, newId);
        type = TYPE_LABEL_BUTTON;
        // Starts at 80 by 80 before any properties are read.
        setSize(80, 80);

        textView = new TextView(context);
        textView.setTextSize(20);

        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        textView.setLayoutParams(textLayout);
        textView.setPadding(10, 0, 10, 0);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new ItemClickForwarder(this));
        addView(textView);
    }

    /**
     * Records the shown value and posts the view update to the UI thread; there is no change
     * check, so every call posts.
     */
    private void setText(String newText) {
        textValue = newText;
        DynamicActivity.activityInstance.runOnUiThread(new ItemTextUpdater(this));
    }

    @Override
    public final String getProperty(String key) {
        String value = super.getProperty(key);
        if (value == null) if (key.compareTo(KEY_TEXT) == 0) value = textValue;

        return value;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public final void setCssId(int styleId) {
        super.setCssId(styleId);

        Typeface font = FontManager.instance.loadTypeface(textFont);
        textView.setTypeface(font);
        textView.setTextColor(this.resolveColor());
        textView.setTextSize(AppUtils.textSizeForWidth(this.parseFontSize(textFont), font));
        textView.setGravity(Gravity.CENTER);
        updateBackground();
    }

    @Override
    public final void setDataRow(Row row) {
        super.setDataRow(row);

        // Binding always resolves from the raw text, so a value set through setProperty is
        // replaced on the next row.
        setText(resolveBindings(row, text));
    }

    @Override
    public final void readPropertyNode(Node item) {
        NodeList list = item.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            Node l = list.item(i);

            if (l.getNodeName().compareTo("PROPERTY") == 0) {
                String key = l.getAttributes().getNamedItem("Name").getNodeValue();
                String value = l.getAttributes().getNamedItem("Value").getNodeValue();

                // Text updates both the shown value and the raw text used for binding; other keys
                // go to the base class.
                if (key.compareTo("Text") == 0) {
                    setText(value);
                    text = value;
                } else {
                    super.readPropertyNode(l);
                }
            }
        }
    }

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
     * Layout width follows the widget's width field.
     */
    @Override
    public final int getLayoutWidth() {
        return width;
    }

    /**
     * Layout height is fixed at 70 whatever size has been set.
     */
    @Override
    public final int getLayoutHeight() {
        return 70;
    }
}
