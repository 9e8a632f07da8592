/*
 * Holds one axis of a widget's relative-layout rule as flags and target ids, and converts it to
 * and from JSON and XML. readJson and readXml pick setVerticalFields or setHorizontalFields
 * according to the vertical flag; setVerticalItem and setHorizontalItem each call one of them
 * directly. Serialising goes the other way. The type getters rebuild the rule name, and the object
 * getters resolve the target widget through the owning item's parent; that widget's id is what
 * gets written. Ids read from JSON stay in the saved numbering until remapObjectIds runs, while
 * readXml remaps them as it reads.
 */
package com.quaberix.flexcoder2.items;

import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.managers.SequenceManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Layout rule for one widget on one axis. Only one rule is active at a time, and each
 * setter clears the others. objectId, percentValue, objectProperty, custom, wrapContent and
 * percentTargetId are shared by both axes.
 */
public final class ItemLayout {

	/**
	 * Owner of this rule; its parent resolves target ids and supplies cachedParentLayout when the
	 * rule is serialised.
	 */
	public WidgetBase item;
	/**
	 * Set by the constructor; it chooses which axis's fields readJson, readXml, toJson and
	 * writeXml read and write.
	 */
	public boolean vertical = false;
	public String objectProperty = "";
	public int objectId;
	/**
	 * Written to JSON only for a percent rule that has a non-empty objectProperty and a value
	 * above 0.
	 */
	public int percentValue = 0;
	
	public boolean custom = false;
	public boolean wrapContent = false;
	/**
	 * -1 means no percent target; the type getters report RULE_PERCENT only when no earlier check
	 * in their chain succeeds and this is not -1.
	 */
	public int percentTargetId = -1;
	
	public boolean alignParentLeft = false;
	public boolean alignParentRight = false;
	public boolean centerHorizontal = false;
	/**
	 * Kept as dimension text; the literal "0" is how toJson recognises an unset margin.
	 */
	public String horizontalMargin = "0";

	/**
	 * Every id field below uses -1 for no target, and the type getters, the object getters and
	 * remapObjectIds all test for it.
	 */
	public int toRightOfId = -1;
	public int toLeftOfId = -1;
	public int belowId = -1;
	public int aboveId = -1;
	public int alignHorizontalCenterId = -1;

	public boolean alignParentTop = false;
	public boolean alignParentBottom = false;
	public boolean centerVertical = false;
	public String verticalMargin = "0";

	public int alignTopId = -1;
	public int alignBottomId = -1;
	/**
	 * alignLeftId and alignRightId belong to the horizontal axis: setHorizontalFields clears and
	 * sets them, and setVerticalFields leaves them alone.
	 */
	public int alignLeftId = -1;
	public int alignRightId = -1;
	public int alignVerticalCenterId = -1;

	public ItemLayout(WidgetBase widgetBase, boolean vertical) {
		item = widgetBase;
		this.vertical = vertical;
	}

	/**
	 * A null margin leaves every field unchanged. Otherwise all vertical rule fields are reset
	 * before one is set, so an unknown ruleType leaves them all cleared and the type reads back as
	 * RULE_CUSTOM.
	 */
	private void setVerticalFields(String ruleType, int objectId, String margin, int percent, String property) {
		if (margin != null) {
			// The shared fields are overwritten before the rule is chosen, so a horizontal call on
			// the same object replaces the objectProperty and percentValue set here.
			this.objectId = objectId;
			percentValue = percent;
			objectProperty = property;
			custom = false;
			wrapContent = false;
			percentTargetId = -1;
			belowId = -1;
			aboveId = -1;
			alignTopId = -1;
			alignBottomId = -1;
			alignVerticalCenterId = -1;
			alignParentTop = false;
			alignParentBottom = false;
			centerVertical = false;
			// For example, RULE_BELOW with objectId 7 and margin "8" leaves belowId at 7, every
			// other vertical field cleared and verticalMargin "8", so getVerticalType then returns
			// RULE_BELOW.
			if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_TOP) == 0)
				alignParentTop = true;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_BOTTOM) == 0)
				alignParentBottom = true;
			else if (ruleType.compareTo(WidgetBase.RULE_CENTER_VERTICAL) == 0)
				centerVertical = true;
			else if (ruleType.compareTo(WidgetBase.RULE_ABOVE) == 0)
				aboveId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_BELOW) == 0)
				belowId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_TOP) == 0)
				alignTopId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_BOTTOM) == 0)
				alignBottomId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_VERTICAL_CENTER) == 0)
				alignVerticalCenterId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_CUSTOM) == 0)
				custom = true;
			else if (ruleType.compareTo(WidgetBase.RULE_WRAP_CONTENT) == 0)
				wrapContent = true;
			else if (ruleType.compareTo(WidgetBase.RULE_PERCENT) == 0)
				percentTargetId = objectId;
			// The margin is kept as text and parsed only when getVerticalMargin is called.
			verticalMargin = margin;
		}
	}

	/**
	 * Mirrors setVerticalFields for the horizontal axis: a null margin changes nothing, and an
	 * unknown ruleType reads back as RULE_CUSTOM.
	 */
	private void setHorizontalFields(String ruleType, int objectId, String margin, int percent, String property) {
		if (margin != null) {
			this.objectId = objectId;
			percentValue = percent;
			objectProperty = property;
			custom = false;
			wrapContent = false;
			percentTargetId = -1;
			toRightOfId = -1;
			toLeftOfId = -1;
			alignLeftId = -1;
			alignRightId = -1;
			alignHorizontalCenterId = -1;
			alignParentLeft = false;
			alignParentRight = false;
			centerHorizontal = false;
			// As on the vertical side, one branch at most runs, and the id rules copy objectId, so
			// an objectId of -1 leaves them reading as unset.
			if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_LEFT) == 0)
				alignParentLeft = true;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_PARENT_RIGHT) == 0)
				alignParentRight = true;
			else if (ruleType.compareTo(WidgetBase.RULE_CENTER_HORIZONTAL) == 0)
				centerHorizontal = true;
			else if (ruleType.compareTo(WidgetBase.RULE_TO_RIGHT_OF) == 0)
				toRightOfId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_TO_LEFT_OF) == 0)
				toLeftOfId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_LEFT) == 0)
				alignLeftId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_RIGHT) == 0)
				alignRightId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_ALIGN_HORIZONTAL_CENTER) == 0)
				alignHorizontalCenterId = objectId;
			else if (ruleType.compareTo(WidgetBase.RULE_CUSTOM) == 0)
				custom = true;
			else if (ruleType.compareTo(WidgetBase.RULE_WRAP_CONTENT) == 0)
				wrapContent = true;
			else if (ruleType.compareTo(WidgetBase.RULE_PERCENT) == 0)
				percentTargetId = objectId;
			horizontalMargin = margin;
		}
	}

	/**
	 * Rebuilds the rule name from whichever field is set. The order of checks decides the result
	 * only if several fields were set directly, since the setters leave just one set. custom is
	 * never checked; RULE_CUSTOM is the fallback.
	 */
	private String getVerticalType() {
		// For example, after setVerticalFields with RULE_PERCENT and objectId 3, every earlier
		// test fails and percentTargetId 3 yields RULE_PERCENT.
		return wrapContent ? WidgetBase.RULE_WRAP_CONTENT :
			   alignParentTop ? WidgetBase.RULE_ALIGN_PARENT_TOP : 
			   alignParentBottom ? WidgetBase.RULE_ALIGN_PARENT_BOTTOM : 
			   centerVertical ? WidgetBase.RULE_CENTER_VERTICAL :
			   aboveId != -1 ? WidgetBase.RULE_ABOVE : 
			   belowId != -1 ? WidgetBase.RULE_BELOW : 
			   alignTopId != -1 ? WidgetBase.RULE_ALIGN_TOP : 
			   alignBottomId != -1 ? WidgetBase.RULE_ALIGN_BOTTOM : 
			   alignVerticalCenterId != -1 ? WidgetBase.RULE_ALIGN_VERTICAL_CENTER : 
			   percentTargetId != -1 ? WidgetBase.RULE_PERCENT : WidgetBase.RULE_CUSTOM;
	}

	/**
	 * Horizontal counterpart of getVerticalType, with the same precedence and the same RULE_CUSTOM
	 * fallback.
	 */
	private String getHorizontalType() {
		return wrapContent ? WidgetBase.RULE_WRAP_CONTENT : 
			   alignParentLeft ? WidgetBase.RULE_ALIGN_PARENT_LEFT : 
			   alignParentRight ? WidgetBase.RULE_ALIGN_PARENT_RIGHT : 
			   centerHorizontal ? WidgetBase.RULE_CENTER_HORIZONTAL : 
			   toRightOfId != -1 ? WidgetBase.RULE_TO_RIGHT_OF : 
			   toLeftOfId != -1 ? WidgetBase.RULE_TO_LEFT_OF : 
			   alignLeftId != -1 ? WidgetBase.RULE_ALIGN_LEFT : 
			   alignRightId != -1 ? WidgetBase.RULE_ALIGN_RIGHT :
			   alignHorizontalCenterId != -1 ? WidgetBase.RULE_ALIGN_HORIZONTAL_CENTER : 
			   percentTargetId != -1 ? WidgetBase.RULE_PERCENT : WidgetBase.RULE_CUSTOM;
	}

	/**
	 * Finds the widget the vertical rule targets. For the three parent-relative rules this is the
	 * parent's cachedParentLayout; otherwise it is findWidgetById on the parent with the first set
	 * id, checked in the same order as getVerticalType. It returns null when item has no parent or
	 * when no flag or id is set, which is the case for custom and wrap-content rules.
	 */
	private WidgetBase getVerticalObject() {
		WidgetBase widgetBase = null;
		if (item.parent != null) {
			if (alignParentTop)
				widgetBase = item.parent.cachedParentLayout;
			else if (alignParentBottom)
				widgetBase = item.parent.cachedParentLayout;
			else if (centerVertical)
				widgetBase = item.parent.cachedParentLayout;
			else if (aboveId != -1)
				widgetBase = item.parent.findWidgetById(aboveId);
			else if (belowId != -1)
				widgetBase = item.parent.findWidgetById(belowId);
			else if (alignTopId != -1)
				widgetBase = item.parent.findWidgetById(alignTopId);
			else if (alignBottomId != -1)
				widgetBase = item.parent.findWidgetById(alignBottomId);
			else if (alignVerticalCenterId != -1)
				widgetBase = item.parent.findWidgetById(alignVerticalCenterId);
			else if (percentTargetId != -1)
				widgetBase = item.parent.findWidgetById(percentTargetId);
		}
		return widgetBase;
	}

	/**
	 * Horizontal counterpart of getVerticalObject; it is null under the same conditions.
	 */
	private WidgetBase getHorizontalObject() {
		WidgetBase widgetBase = null;
		if (item.parent != null) {
			if (alignParentLeft)
				widgetBase = item.parent.cachedParentLayout;
			else if (alignParentRight)
				widgetBase = item.parent.cachedParentLayout;
			else if (centerHorizontal)
				widgetBase = item.parent.cachedParentLayout;
			else if (toRightOfId != -1)
				widgetBase = item.parent.findWidgetById(toRightOfId);
			else if (toLeftOfId != -1)
				widgetBase = item.parent.findWidgetById(toLeftOfId);
			else if (alignLeftId != -1)
				widgetBase = item.parent.findWidgetById(alignLeftId);
			else if (alignRightId != -1)
				widgetBase = item.parent.findWidgetById(alignRightId);
			else if (alignHorizontalCenterId != -1)
				widgetBase = item.parent.findWidgetById(alignHorizontalCenterId);
			else if (percentTargetId != -1)
				widgetBase = item.parent.findWidgetById(percentTargetId);
		}
		return widgetBase;
	}

	/**
	 * Parses the stored text on every call through DynamicActivity.activityInstance, so the
	 * activity must exist whenever margins are read.
	 */
	public final int getVerticalMargin() {
		return DynamicActivity.activityInstance.parseDimension(verticalMargin);
	}

	public final void setVerticalItem(String ruleType, String margin, String property) {
		// Passes objectId -1 and percent 0, so only the parent-relative, custom and wrap-content
		// rules take effect. RULE_BELOW, for instance, sets belowId to -1, and the type then reads
		// back as RULE_CUSTOM. A null margin makes the call do nothing.
		setVerticalFields(ruleType, -1, margin, 0, property);
	}

	public final int getHorizontalMargin() {
		return DynamicActivity.activityInstance.parseDimension(horizontalMargin);
	}

	public final void setHorizontalItem(String ruleType, String margin, String property) {
		// Passes the same -1 objectId as setVerticalItem, so id-based rules such as
		// RULE_TO_RIGHT_OF read back as RULE_CUSTOM.
		setHorizontalFields(ruleType, -1, margin, 0, property);
	}

	/**
	 * PercentValue defaults to 0 and ObjectId to -1 when absent. ObjectId is stored without id
	 * remapping; remapObjectIds translates ids.
	 */
	public final void readJson(JsonObject layoutObject) {
        // Type has no default: Gson's get returns null for a missing key and getAsString then
        // throws, so the caller sees the exception.
        String typeValue = (layoutObject.get("Type").getAsString());
        // toJson omits a "0" margin, so an absent Margin reads as "0".
        String marginValue = "0";
        if (layoutObject.get("Margin") != null)
        	marginValue = layoutObject.get("Margin").getAsString();
        int objectIdValue = -1;
        if (layoutObject.get("ObjectId") != null) 
        	objectIdValue = layoutObject.get("ObjectId").getAsInt();
        String propertyValue = "";
        if (layoutObject.get("ObjectProperty") != null) 
        	propertyValue = layoutObject.get("ObjectProperty").getAsString();
        int percent = 0;
        // getAsInt also accepts the string form that toJson writes, such as "50".
        if (layoutObject.get("PercentValue") != null) 
        	percent = layoutObject.get("PercentValue").getAsInt();

        // Both setters receive a non-null margin here, so readJson always replaces the rule.
        if (vertical) 
        	setVerticalFields(typeValue, objectIdValue, marginValue, percent, propertyValue);
        else 
        	setHorizontalFields(typeValue, objectIdValue, marginValue, percent, propertyValue);
	}

	/**
	 * Remaps the target ids of both axes and the percent target through SequenceManager,
	 * whatever the vertical flag is. -1 means no target and is kept as is.
	 */
	public final void remapObjectIds() {
	        // Each call sends the current ids through lookup again, so calling it twice maps ids
	        // that are already translated a second time.
	        if (toRightOfId != -1) {
	            toRightOfId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, toRightOfId);
	        }
	        if (toLeftOfId != -1) {
	            toLeftOfId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, toLeftOfId);
	        }
	        if (alignLeftId != -1) {
	            alignLeftId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, alignLeftId);
	        }
	        if (alignRightId != -1) {
	            alignRightId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, alignRightId);
	        }
	        if (alignHorizontalCenterId != -1) {
	            alignHorizontalCenterId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, alignHorizontalCenterId);
	        }
	        if (belowId != -1) {
	            belowId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, belowId);
	        }
	        if (aboveId != -1) {
	            aboveId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, aboveId);
	        }
	        if (alignTopId != -1) {
	            alignTopId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, alignTopId);
	        }
	        if (alignBottomId != -1) {
	            alignBottomId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, alignBottomId);
	        }
	        if (alignVerticalCenterId != -1) {
	            alignVerticalCenterId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, alignVerticalCenterId);
	        }
	        if (percentTargetId != -1) {
	            percentTargetId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, percentTargetId);
	        }
	}

	/**
	 * Writes the rule for the axis chosen by vertical. ObjectId comes from the resolved widget's
	 * id rather than from a stored field. A rule with no target, or one whose target
	 * findWidgetById returns null for, therefore leaves ObjectId out, and readJson restores it as
	 * -1.
	 */
	public final JsonObject toJson() {
		JsonObject json = new JsonObject();
		String layoutTypeValue;
		WidgetBase widgetBase;
		if (vertical) {
			layoutTypeValue = getVerticalType();
			json.addProperty("Type", layoutTypeValue);
			widgetBase = getVerticalObject();
			if (widgetBase != null) { 
				// For parent-relative rules this is the id of cachedParentLayout, which the
				// setters then keep only in the shared objectId field.
				json.addProperty("ObjectId", widgetBase.id);
				if (objectProperty.compareTo("") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_PERCENT) == 0) { 
					json.addProperty("ObjectProperty", "" + objectProperty);
					if (percentValue > 0) {
						json.addProperty("PercentValue", "" + percentValue);
					}
				}
			}
			// Margin is dropped when it is "0" or the rule is wrap-content. Since readJson reads a
			// missing Margin as "0", a wrap-content rule with margin "8" comes back with "0".
			if (verticalMargin.compareTo("0") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_WRAP_CONTENT) != 0) {
				json.addProperty("Margin", "" + verticalMargin);
			}
		} else { 
			layoutTypeValue = getHorizontalType();
			json.addProperty("Type", layoutTypeValue);
			widgetBase = getHorizontalObject();
			if (widgetBase != null) {
				json.addProperty("ObjectId", widgetBase.id);
				if (objectProperty.compareTo("") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_PERCENT) == 0) { 
					json.addProperty("ObjectProperty", "" + objectProperty);
					if (percentValue > 0) {
						json.addProperty("PercentValue", "" + percentValue);
					}
				}
			}
			// The horizontal margin is omitted under the same two conditions.
			if (horizontalMargin.compareTo("0") != 0 && layoutTypeValue.compareTo(WidgetBase.RULE_WRAP_CONTENT) != 0) {
				json.addProperty("Margin", "" + horizontalMargin);
			}
		}
		return json;
	}
	
	/**
	 * Unlike toJson, this writes every attribute every time: ObjectId is -1 when no target
	 * resolves, and Margin, PercentValue and ObjectProperty are written even at their defaults,
	 * whatever the rule type.
	 */
	public final void writeXml(Element layoutElement) {
		WidgetBase widgetBase;
		if (vertical) {
			layoutElement.setAttribute( "Type", "" + getVerticalType());
			widgetBase = getVerticalObject();
			if (widgetBase != null) layoutElement.setAttribute( "ObjectId", "" + widgetBase.id);
			else layoutElement.setAttribute( "ObjectId", "-1");
			layoutElement.setAttribute( "Margin", "" + verticalMargin);
		} else {
			layoutElement.setAttribute( "Type", "" + getHorizontalType());
			widgetBase = getHorizontalObject();
			if (widgetBase != null) layoutElement.setAttribute( "ObjectId", "" + widgetBase.id);
			else layoutElement.setAttribute( "ObjectId", "-1");
			layoutElement.setAttribute( "Margin", "" + horizontalMargin);
		}
		layoutElement.setAttribute( "PercentValue", "" + percentValue);
		layoutElement.setAttribute( "ObjectProperty", "" + objectProperty);
	}
	
	public final void readXml(Node layoutNode) {
		String typeValue;
		int objectIdValue;
		String marginValue;
		String propertyValue;

		// Type is required here too: a missing attribute makes getNamedItem return null and
		// getNodeValue throw.
		typeValue = layoutNode.getAttributes().getNamedItem( "Type").getNodeValue();
		objectIdValue = -1;
		marginValue = "0";
		propertyValue = "";
		if (layoutNode.getAttributes().getNamedItem( "ObjectId") != null) {
			objectIdValue = Integer.parseInt(layoutNode.getAttributes().getNamedItem( "ObjectId").getNodeValue());
			// XML ids are remapped as they are read, unlike in readJson, so a later remapObjectIds
			// call would translate them again.
			objectIdValue = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, objectIdValue);
		}
		if (layoutNode.getAttributes().getNamedItem( "ObjectProperty") != null) {
			propertyValue = layoutNode.getAttributes().getNamedItem( "ObjectProperty").getNodeValue();
		}
		if (layoutNode.getAttributes().getNamedItem( "PercentValue") != null) {
			// This writes straight into the field, so when PercentValue is absent the current
			// percentValue is passed on, where readJson would use 0.
			percentValue = Integer.parseInt(layoutNode.getAttributes().getNamedItem( "PercentValue").getNodeValue());
		}
		if (layoutNode.getAttributes().getNamedItem( "Margin") != null) {
			marginValue = layoutNode.getAttributes().getNamedItem( "Margin").getNodeValue();
		}
		// marginValue is never null here, so the rule is always replaced.
		if (vertical) {
			setVerticalFields(typeValue, objectIdValue, marginValue, percentValue, propertyValue);
		} else {
			setHorizontalFields(typeValue, objectIdValue, marginValue, percentValue, propertyValue);
		}
	}
}
