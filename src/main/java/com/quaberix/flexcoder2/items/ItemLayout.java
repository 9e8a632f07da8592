package com.quaberix.flexcoder2.items;

import com.google.gson.x;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.managers.SequenceManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Layout rule for one widget in one orientation. Only one rule is active at a time, and each
 * setter clears the others. objectIndex, percentValue, objectProperty, autoSize, fillParent and
 * propertyTarget are shared by both orientations.
 */
public final class ItemLayout {

	public WidgetBase item;
	public boolean portrait = false;
	public String objectProperty = "";
	public int objectIndex;
	public int percentValue = 0;
	
	public boolean autoSize = false;
	public boolean fillParent = false;
	public int propertyTarget = -1;
	
	public boolean landscapeWidth = false;
	public boolean landscapeHeight = false;
	public boolean landscapeCenter = false;
	public String landscapeMargin = "0";

	public int landscapeTop = -1;
	public int landscapeBottom = -1;
	public int portraitTop = -1;
	public int portraitBottom = -1;
	public int landscapeAlign = -1;

	public boolean portraitWidth = false;
	public boolean portraitHeight = false;
	public boolean portraitCenter = false;
	public String portraitMargin = "0";

	public int portraitLeft = -1;
	public int portraitRight = -1;
	public int landscapeLeft = -1;
	public int landscapeRight = -1;
	public int portraitAlign = -1;

	public ItemLayout(WidgetBase widgetBase, boolean portrait) {
		item = widgetBase;
		this.portrait = portrait;
	}

	/**
	 * A null margin leaves every field unchanged. Otherwise all portrait rule fields are reset
	 * before one is set, so an unknown ruleType leaves them all cleared and the type reads back as
	 * RULE_CUSTOM.
	 */
	private void setPortraitFields(String ruleType, int objectId, String margin, int percent, String property) {
		if (margin != null) {
			objectIndex = objectId;
			percentValue = percent;
			objectProperty = property;
			autoSize = false;
			fillParent = false;
			propertyTarget = -1;
			portraitTop = -1;
			portraitBottom = -1;
			portraitLeft = -1;
			portraitRight = -1;
			portraitAlign = -1;
			portraitWidth = false;
			portraitHeight = false;
			portraitCenter = false;
			if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_TOP) == 0)
				portraitWidth = true;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_BOTTOM) == 0)
				portraitHeight = true;
			else if (ruleType.compareTo(WidgetBase.RULE_CENTER_VERTICAL) == 0)
				portraitCenter = true;
			else if (ruleType.compareTo(WidgetBase.RULE_ABOVE) == 0)
				portraitBottom = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_BELOW) == 0)
				portraitTop = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_TOP) == 0)
				portraitLeft = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_BOTTOM) == 0)
				portraitRight = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_VERTICAL_CENTER) == 0)
				portraitAlign = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_CUSTOM) == 0)
				autoSize = true;
			else if (ruleType.compareTo(WidgetBase.RULE_WRAP_CONTENT) == 0)
				fillParent = true;
			else if (ruleType.compareTo(WidgetBase.RULE_PERCENT) == 0)
				propertyTarget = objectId;
			// The margin is kept as text and parsed only when getPortraitMargin is called.
			portraitMargin = margin;
		}
	}

	/**
	 * Mirrors setPortraitFields for landscape: a null margin changes nothing, and an unknown
	 * ruleType reads back as RULE_CUSTOM.
	 */
	private void setLandscapeFields(String ruleType, int objectId, String margin, int percent, String property) {
		if (margin != null) {
			objectIndex = objectId;
			percentValue = percent;
			objectProperty = property;
			autoSize = false;
			fillParent = false;
			propertyTarget = -1;
			landscapeTop = -1;
			landscapeBottom = -1;
			landscapeLeft = -1;
			landscapeRight = -1;
			landscapeAlign = -1;
			landscapeWidth = false;
			landscapeHeight = false;
			landscapeCenter = false;
			if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_LEFT) == 0)
				landscapeWidth = true;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_RIGHT) == 0)
				landscapeHeight = true;
			else if (ruleType.compareTo(WidgetBase.RULE_CENTER_HORIZONTAL) == 0)
				landscapeCenter = true;
			else if (ruleType.compareTo(WidgetBase.RULE_TO_RIGHT_OF) == 0)
				landscapeTop = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_TO_LEFT_OF) == 0)
				landscapeBottom = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_LEFT) == 0)
				landscapeLeft = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_RIGHT) == 0)
				landscapeRight = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_HORIZONTAL_CENTER) == 0)
				landscapeAlign = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_CUSTOM) == 0)
				autoSize = true;
			else if (ruleType.compareTo(WidgetBase.RULE_WRAP_CONTENT) == 0)
				fillParent = true;
			else if (ruleType.compareTo(WidgetBase.RULE_PERCENT) == 0)
				propertyTarget = objectId;
			landscapeMargin = margin;
		}
	}

	/**
	 * Rebuilds the rule name from whichever field is set. The order of checks decides the result
	 * only if several fields were set directly, since the setters leave just one set. autoSize is
	 * never checked; RULE_CUSTOM is the fallback.
	 */
	private String getPortraitType() {
		return fillParent ? WidgetBase.RULE_WRAP_CONTENT :
			   portraitWidth ? WidgetBase.RULE_ALIGN_PARENT_TOP : 
			   portraitHeight ? WidgetBase.RULE_ALIGN_PARENT_BOTTOM : 
			   portraitCenter ? WidgetBase.RULE_CENTER_VERTICAL :
			   portraitBottom != -1 ? WidgetBase.RULE_ABOVE : 
			   portraitTop != -1 ? WidgetBase.RULE_BELOW : 
			   portraitLeft != -1 ? WidgetBase.RULE_ALIGN_TOP : 
			   portraitRight != -1 ? WidgetBase.RULE_ALIGN_BOTTOM : 
			   portraitAlign != -1 ? WidgetBase.RULE_ALIGN_VERTICAL_CENTER : 
			   propertyTarget != -1 ? WidgetBase.RULE_PERCENT : WidgetBase.RULE_CUSTOM;
	}

	/**
	 * Landscape counterpart of getPortraitType, with the same precedence and the same RULE_CUSTOM
	 * fallback.
	 */
	private String getLandscapeType() {
		return fillParent ? WidgetBase.RULE_WRAP_CONTENT : 
			   landscapeWidth ? WidgetBase.RULE_ALIGN_PARENT_LEFT : 
			   landscapeHeight ? WidgetBase.RULE_ALIGN_PARENT_RIGHT : 
			   landscapeCenter ? WidgetBase.RULE_CENTER_HORIZONTAL : 
			   landscapeTop != -1 ? WidgetBase.RULE_TO_RIGHT_OF : 
			   landscapeBottom != -1 ? WidgetBase.RULE_TO_LEFT_OF : 
			   landscapeLeft != -1 ? WidgetBase.RULE_ALIGN_LEFT : 
			   landscapeRight != -1 ? WidgetBase.RULE_ALIGN_RIGHT :
			   landscapeAlign != -1 ? WidgetBase.RULE_ALIGN_HORIZONTAL_CENTER : 
			   propertyTarget != -1 ? WidgetBase.RULE_PERCENT : WidgetBase.RULE_CUSTOM;
	}

	/**
	 * Returns null when the item has no parent or the rule has no target, as with RULE_CUSTOM or
	 * RULE_WRAP_CONTENT. Parent-relative rules resolve to the parent's cached layout; the others
	 * look the target up by id through the parent.
	 */
	private WidgetBase getPortraitObject() {
		WidgetBase widgetBase = null;
		if (item.parent != null) {
			if (portraitWidth)
				widgetBase = (item.parent).cachedParentLayout;
			else if (portraitHeight)
				widgetBase = (item.parent).cachedParentLayout;
			else if (portraitCenter)
				widgetBase = (item.parent).cachedParentLayout;
			else if (portraitBottom != -1)
				widgetBase = (item.parent).setOpacity(portraitBottom);
			else if (portraitTop != -1)
				widgetBase = (item.parent).setOpacity(portraitTop);
			else if (portraitLeft != -1)
				widgetBase = (item.parent).setOpacity(portraitLeft);
			else if (portraitRight != -1)
				widgetBase = (item.parent).setOpacity(portraitRight);
			else if (portraitAlign != -1)
				widgetBase = (item.parent).setOpacity(portraitAlign);
			else if (propertyTarget != -1)
				widgetBase = (item.parent).setOpacity(propertyTarget);
		}
		return widgetBase;
	}

	/**
	 * Landscape counterpart of getPortraitObject; it is null under the same conditions.
	 */
	private WidgetBase getLandscapeObject() {
		WidgetBase widgetBase = null;
		if (item.parent != null) {
			if (landscapeWidth)
				widgetBase = (item.parent).cachedParentLayout;
			else if (landscapeHeight)
				widgetBase = (item.parent).cachedParentLayout;
			else if (landscapeCenter)
				widgetBase = (item.parent).cachedParentLayout;
			else if (landscapeTop != -1)
				widgetBase = (item.parent).setOpacity(landscapeTop);
			else if (landscapeBottom != -1)
				widgetBase = (item.parent).setOpacity(landscapeBottom);
			else if (landscapeLeft != -1)
				widgetBase = (item.parent).setOpacity(landscapeLeft);
			else if (landscapeRight != -1)
				widgetBase = (item.parent).setOpacity(landscapeRight);
			else if (landscapeAlign != -1)
				widgetBase = (item.parent).setOpacity(landscapeAlign);
			else if (propertyTarget != -1)
				widgetBase = (item.parent).setOpacity(propertyTarget);
		}
		return widgetBase;
	}

	public final int getPortraitMargin() {
		return DynamicActivity.activityInstance.parseDimension(portraitMargin);
	}

	/**
	 * Passes objectId -1 and percent 0, so it is meant for rules that need no target widget.
	 */
	public final void setPortraitItem(String ruleType, String margin, String property) {
		setPortraitFields(ruleType, -1, margin, 0, property);
	}

	public final int getLandscapeMargin() {
		return DynamicActivity.activityInstance.parseDimension(landscapeMargin);
	}

	public final void setLandscapeItem(String ruleType, String margin, String property) {
		setLandscapeFields(ruleType, -1, margin, 0, property);
	}

	/**
	 * PercentValue is not read here and is always set to 0. ObjectId defaults to -1 when absent
	 * and is stored without id remapping; remapObjectIds translates ids.
	 */
	public final void readJson(x layoutObject) {
        String typeValue = (layoutObject.a("Type").c());
        String marginValue = (layoutObject.a( "Margin").c());
        int objectIdValue = -1;
        if (layoutObject.a( "ObjectId") != null) 
        	objectIdValue = layoutObject.a( "ObjectId").f();
        String propertyValue = "";
        if (layoutObject.a( "ObjectProperty") != null) 
        	propertyValue = layoutObject.a( "ObjectProperty").c();

        if (portrait) 
        	setPortraitFields(typeValue, objectIdValue, marginValue, 0, propertyValue);
        else 
        	setLandscapeFields(typeValue, objectIdValue, marginValue, 0, propertyValue);
	}

	/**
	 * Remaps the target ids of both orientations and the percent target through SequenceManager,
	 * whatever the portrait flag is. -1 means no target and is kept as is.
	 */
	public final void remapObjectIds() {
	        if (landscapeTop != -1) {
	            landscapeTop = SequenceManager.getInstance().lookup(SequenceManager.code2, landscapeTop);
	        }
	        if (landscapeBottom != -1) {
	            landscapeBottom = SequenceManager.getInstance().lookup(SequenceManager.code2, landscapeBottom);
	        }
	        if (landscapeLeft != -1) {
	            landscapeLeft = SequenceManager.getInstance().lookup(SequenceManager.code2, landscapeLeft);
	        }
	        if (landscapeRight != -1) {
	            landscapeRight = SequenceManager.getInstance().lookup(SequenceManager.code2, landscapeRight);
	        }
	        if (landscapeAlign != -1) {
	            landscapeAlign = SequenceManager.getInstance().lookup(SequenceManager.code2, landscapeAlign);
	        }
	        if (portraitTop != -1) {
	            portraitTop = SequenceManager.getInstance().lookup(SequenceManager.code2, portraitTop);
	        }
	        if (portraitBottom != -1) {
	            portraitBottom = SequenceManager.getInstance().lookup(SequenceManager.code2, portraitBottom);
	        }
	        if (portraitLeft != -1) {
	            portraitLeft = SequenceManager.getInstance().lookup(SequenceManager.code2, portraitLeft);
	        }
	        if (portraitRight != -1) {
	            portraitRight = SequenceManager.getInstance().lookup(SequenceManager.code2, portraitRight);
	        }
	        if (portraitAlign != -1) {
	            portraitAlign = SequenceManager.getInstance().lookup(SequenceManager.code2, portraitAlign);
	        }
	        if (propertyTarget != -1) {
	            propertyTarget = SequenceManager.getInstance().lookup(SequenceManager.code2, propertyTarget);
	        }
	}

	/**
	 * Writes only non-default data. ObjectId is the resolved widget's id and is omitted when no
	 * target resolves. ObjectProperty and PercentValue are written only for RULE_PERCENT with a
	 * non-empty property, and PercentValue only when above 0. Margin is omitted when it is "0" or
	 * the rule is RULE_WRAP_CONTENT.
	 */
	public final x toJson() {
		x sub_root = new x();
		String layoutTypeValue;
		WidgetBase widgetBase;
		if (portrait) {
			layoutTypeValue = getPortraitType();
			sub_root.a("Type", layoutTypeValue);
			widgetBase = getPortraitObject();
			if (widgetBase != null) { 
				sub_root.a( "ObjectId", widgetBase.id);
				if (objectProperty.compareTo("") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_PERCENT) == 0) { 
					sub_root.a( "ObjectProperty", "" + objectProperty);
					if (percentValue > 0) {
						sub_root.a( "PercentValue", "" + percentValue);
					}
				}
			}
			if (portraitMargin.compareTo("0") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_WRAP_CONTENT) != 0) {
				sub_root.a( "Margin", "" + portraitMargin);
			}
		} else { 
			layoutTypeValue = getLandscapeType();
			sub_root.a( "Type", layoutTypeValue);
			widgetBase = getLandscapeObject();
			if (widgetBase != null) {
				sub_root.a( "ObjectId", widgetBase.id);
				if (objectProperty.compareTo("") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_PERCENT) == 0) { 
					sub_root.a( "ObjectProperty", "" + objectProperty);
					if (percentValue > 0) {
						sub_root.a( "PercentValue", "" + percentValue);
					}
				}
			}
			if (landscapeMargin.compareTo("0") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_WRAP_CONTENT) != 0) {
				sub_root.a( "Margin", "" + landscapeMargin);
			}
		}
		return sub_root;
	}
	
	/**
	 * Unlike toJson, every attribute is always written, with ObjectId "-1" when no target
	 * resolves.
	 */
	public final void writeXml(Element layoutElement) {
		WidgetBase widgetBase;
		if (portrait) {
			layoutElement.setAttribute( "Type", "" + getPortraitType());
			widgetBase = getPortraitObject();
			if (widgetBase != null) layoutElement.setAttribute( "ObjectId", "" + widgetBase.id);
			else layoutElement.setAttribute( "ObjectId", "-1");
			layoutElement.setAttribute( "Margin", "" + portraitMargin);
		} else {
			layoutElement.setAttribute( "Type", "" + getLandscapeType());
			widgetBase = getLandscapeObject();
			if (widgetBase != null) layoutElement.setAttribute( "ObjectId", "" + widgetBase.id);
			else layoutElement.setAttribute( "ObjectId", "-1");
			layoutElement.setAttribute( "Margin", "" + landscapeMargin);
		}
		layoutElement.setAttribute( "PercentValue", "" + percentValue);
		layoutElement.setAttribute( "ObjectProperty", "" + objectProperty);
	}
	
	public final void readXml(Node layoutNode) {
		String typeValue;
		int objectIdValue;
		String marginValue;
		String propertyValue;

		// Type is required: getNamedItem returns null for a missing attribute, and getNodeValue
		// then throws.
		typeValue = layoutNode.getAttributes().getNamedItem( "Type").getNodeValue();
		objectIdValue = -1;
		marginValue = "0";
		propertyValue = "";
		if (layoutNode.getAttributes().getNamedItem( "ObjectId") != null) {
			// A non-numeric ObjectId or PercentValue throws NumberFormatException out of this
			// method.
			objectIdValue = Integer.parseInt(layoutNode.getAttributes().getNamedItem( "ObjectId").getNodeValue());
			// XML ids are remapped immediately, unlike readJson.
			objectIdValue = SequenceManager.getInstance().lookup(SequenceManager.code2, objectIdValue);
		}
		if (layoutNode.getAttributes().getNamedItem( "ObjectProperty") != null) {
			propertyValue = layoutNode.getAttributes().getNamedItem( "ObjectProperty").getNodeValue();
		}
		if (layoutNode.getAttributes().getNamedItem( "PercentValue") != null) {
			// Assigned straight to the field, so it is kept even if Margin later turns out null
			// (it never does here, since Margin defaults to "0").
			percentValue = Integer.parseInt(layoutNode.getAttributes().getNamedItem( "PercentValue").getNodeValue());
		}
		if (layoutNode.getAttributes().getNamedItem( "Margin") != null) {
			marginValue = layoutNode.getAttributes().getNamedItem( "Margin").getNodeValue();
		}
		if (portrait) {
			setPortraitFields(typeValue, objectIdValue, marginValue, percentValue, propertyValue);
		} else {
			setLandscapeFields(typeValue, objectIdValue, marginValue, percentValue, propertyValue);
		}
	}
}
