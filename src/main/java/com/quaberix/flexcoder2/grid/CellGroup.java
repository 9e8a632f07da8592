package com.quaberix.flexcoder2.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.interfaces.CellListener;
import com.quaberix.flexcoder2.items.ImageItem;
import com.quaberix.flexcoder2.items.ItemGroup;
import com.quaberix.flexcoder2.items.PageView;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.items.XmlPanel;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One cell of a GridContainer. The grid's active group owns the two templates (normalWidget for
 * every row, selectedWidget for the selected one) and shows selectedWidget; a pool cell shows its
 * own copy of normalWidget. Cells are drawn by CellContainer, not added to it as child views;
 * index is the row shown, -100 while the cell is free.
 */
public final class CellGroup extends RelativeLayout {
	public XmlPanel normalWidget;
	public XmlPanel selectedWidget;
	public Row dataRow;
	public int index = -100;
	public Bitmap normalCache;
	public Bitmap selectedCache;

	// the grid's active group
	public CellGroup(Context context) {
		super(context);
		normalWidget = new XmlPanel(context, 0);
		selectedWidget = new XmlPanel(context, 0);
	}

	// a pool cell; its normalWidget is set by the grid
	public CellGroup(Context context, PageView parent) {
		super(context);
	}

	// the template this cell shows
	private XmlPanel getWidget() {
		return selectedWidget != null ? selectedWidget : normalWidget;
	}

	// deep copy of a template, through its layout and data XML
	public XmlPanel copyWidget(XmlPanel template) {
		XmlPanel copy = new XmlPanel(getContext(), 0);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("PAGE");
			doc.appendChild(root);
			Element layouts = doc.createElement("LAYOUTS");
			root.appendChild(layouts);
			Element data = doc.createElement("DATA");
			root.appendChild(data);
			Element holder = doc.createElement("OBJECTS");
			Element pageNode = template.appendObjectXml(doc, holder);
			if (template.children != null) {
				for (int i = 0; i < template.children.size(); i++) {
					WidgetBase child = (WidgetBase) template.children.elementAt(i);
					Element layout = child.appendObjectXml(doc, layouts);
					// the copy's own root group keeps no position rules; it is sized from the page below
					if (child == template.cachedParentLayout)
						layout.removeChild(layout.getElementsByTagName("POSITION").item(0));
					child.appendValueXml(doc, data);
				}
			}
			copy.setLayoutNode(root, false);
			copy.readPositionNode(pageNode);
			refreshWidget(copy);
			copy.readDataNode(template.appendValueXml(doc, holder));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return copy;
	}

	// renders the template into this view and initializes it
	public void initialize() {
		XmlPanel widget = getWidget();
		if (widget != null) {
			widget.renderInto(this, true);
			widget.initialize();
		}
	}

	public void onShow() {
		if (normalWidget != null)
			normalWidget.onShow();
		if (selectedWidget != null)
			selectedWidget.onShow();
	}

	public void onHide() {
		if (normalWidget != null)
			normalWidget.onHide();
		if (selectedWidget != null)
			selectedWidget.onHide();
	}

	public void onDeactivate() {
		if (normalWidget != null)
			normalWidget.onDeactivate();
		if (selectedWidget != null)
			selectedWidget.onDeactivate();
	}

	// hands the listener to every image of the templates
	public void setListener(CellListener listener) {
		setListener(normalWidget, listener);
		setListener(selectedWidget, listener);
	}

	private static void setListener(XmlPanel widget, CellListener listener) {
		if (widget != null && widget.children != null) {
			for (int i = 0; i < widget.children.size(); i++) {
				Object child = widget.children.elementAt(i);
				if (child instanceof ImageItem)
					((ImageItem) child).setTouchListener(listener);
			}
		}
	}

	/**
	 * Selects the innermost widget under (x, y), given in this cell's coordinates, inside group.
	 * Returns true when its select event consumed the tap.
	 */
	public boolean handleChildTap(ItemGroup group, int x, int y) {
		return tapChild(group, x - group.getLeft(), y - group.getTop());
	}

	private static boolean tapChild(ViewGroup group, int x, int y) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View v = group.getChildAt(i);
			if (v.getVisibility() == VISIBLE && x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
				if (v instanceof ViewGroup && !(v instanceof WidgetBase && !(v instanceof ItemGroup))) {
					if (tapChild((ViewGroup) v, x - v.getLeft() + v.getScrollX(), y - v.getTop() + v.getScrollY()))
						return true;
				}
				if (v instanceof WidgetBase)
					return ((WidgetBase) v).onSelect();
			}
		}
		return false;
	}

	// binds the template's widgets to a row; they resolve their [field] values from it
	public static void bindWidget(XmlPanel widget, Row row) {
		if (widget != null && widget.children != null) {
			for (int i = 0; i < widget.children.size(); i++) {
				((WidgetBase) widget.children.elementAt(i)).setDataRow(row);
			}
		}
	}

	// layout XML of a template: the page with mode + "Page", its children with mode
	public static void appendWidgetXml(Document doc, Element parent, String mode, XmlPanel widget) {
		widget.appendObjectXml(doc, parent).setAttribute("SubObjectMode", mode + "Page");
		if (widget.children != null) {
			for (int i = 0; i < widget.children.size(); i++) {
				((WidgetBase) widget.children.elementAt(i)).appendObjectXml(doc, parent).setAttribute("SubObjectMode", mode);
			}
		}
	}

	// data XML of a template and its children
	public static void appendWidgetXml(Document doc, Element parent, XmlPanel widget) {
		widget.appendValueXml(doc, parent);
		if (widget.children != null) {
			for (int i = 0; i < widget.children.size(); i++) {
				((WidgetBase) widget.children.elementAt(i)).appendValueXml(doc, parent);
			}
		}
	}

	// sizes the template from its rules and lays its children out again
	public static void refreshWidget(XmlPanel widget) {
		widget.recomputeLayout();
		ItemGroup root = widget.getParentLayout();
		if (root != null)
			root.setSize(widget.width, widget.height);
		widget.refreshLayout();
	}
}
