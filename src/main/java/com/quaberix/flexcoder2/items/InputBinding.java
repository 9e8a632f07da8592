/*
 * Describes where a widget input gets its value: fixed text, a property of a widget on some page,
 * or the result of running an action, chosen by inputType. When read from XML, page and widget
 * references are stored as ids. These ids are resolved lazily through the activity's page manager
 * on each getter, writeXml and toString call, so the referenced page must exist by then. readXml
 * and writeXml use matching attribute names, so a binding can be saved and restored.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class InputBinding {
	/**
	 * page and object cache the resolved targets; a pageId or objectId of -1 means no lookup
	 * replaces them.
	 */
	private PageView page = null;
	public WidgetBase object = null;
	public String text = null;
	public Action action = null;

    public String propertyName = "";
	public int inputType = TYPE_PROPERTY;
	public int pageId;
	public int objectId;
	public String property;
	/**
	 * Values of inputType; TYPE_PROPERTY is the default for a new binding.
	 */
	public static int TYPE_TEXT = 1;
	public static int TYPE_PROPERTY = 2;
	public static int TYPE_ACTION = 3;

	public InputBinding() {

	}

	/**
	 * Copies ids and values but not the resolved page or widget, so the copy re-resolves them from
	 * pageId and objectId. The action reference is shared with the source binding.
	 */
	public InputBinding(InputBinding binding) {
		inputType = binding.inputType;
		pageId = binding.pageId;
		objectId = binding.objectId;
		property = binding.property;
		text = binding.text;
		action = binding.action;
        propertyName = binding.propertyName;
	}

	/**
	 * Binds directly to a given widget and property key. Both ids are -1, so resolveReferences
	 * keeps the passed page and widget instead of looking them up.
	 */
	public InputBinding(PageView ownerPage, WidgetBase widget, String propertyKey) {
		inputType = TYPE_PROPERTY;
		pageId = -1;
		objectId = -1;
		property = "";

		if (inputType == TYPE_TEXT) {
			text = null;
		} else if (inputType == TYPE_PROPERTY) {
			page = ownerPage;
			pageId = -1;
			object = widget;
			objectId = -1;
			property = propertyKey;
		} else if (inputType == TYPE_ACTION) {
			action = null;
		}
	}

	/**
	 * Creates a fixed-text binding.
	 */
	public InputBinding(String value) {
		setText(value);
	}

	/**
	 * page is replaced by the lookup on pageId unless pageId is -1, so a page passed to the
	 * constructor is kept. object is replaced only when objectId is not -1 and a page was found.
	 */
	private void resolveReferences() {
		if (pageId != -1) {
			page = DynamicActivity.activityInstance.pageManager.getPage(pageId);
		}

		if (objectId != -1 && page != null) {
			object = page.findWidgetById(objectId);
		}
	}

	public final PageView getPage() {
		resolveReferences();
		return page;
	}

	/**
	 * Writes attributes onto parent and returns it. For a property binding the ids come from the
	 * resolved page and widget, so a binding built from objects is saved with their real ids. An
	 * unresolved page or widget leaves its attribute out. An action binding delegates to the
	 * action's own writeXml.
	 */
	public final Element writeXml(Document doc, Element parent) {
		parent.setAttribute("InputType", "" + inputType);
		parent.setAttribute("PropertyName", propertyName);

		if (inputType == TYPE_PROPERTY) {
			resolveReferences();

			if (page != null) {
				parent.setAttribute("PageId", "" + page.getId());
			}

			if (object != null) {
				parent.setAttribute("ObjectId", object.getId() + "");
			}

			if (property != null) {
				parent.setAttribute("Property", property);
			}
		} else if (inputType == TYPE_TEXT) {
			parent.setAttribute("Text", text);
		} else if (inputType == TYPE_ACTION) {
			if (action != null) {
				action.writeXml(doc, parent);
			}
		}

		return parent;
	}
	
	/**
	 * Setting text also switches the binding to TYPE_TEXT.
	 */
	public final void setText(String value) {
		text = value;
		inputType = TYPE_TEXT;
	}

	/**
	 * Missing attributes leave current values untouched. InputType is read first because it
	 * selects which other attributes are read.
	 */
	public final void readXml(Node dataNode) {
		Node attribute = dataNode.getAttributes().getNamedItem("InputType");
		if (attribute != null) {
            inputType = Integer.parseInt(attribute.getNodeValue());
        }

		attribute = dataNode.getAttributes().getNamedItem("PropertyName");
		if (attribute != null) {
            propertyName = attribute.getNodeValue();
        }

		// A Name attribute overrides PropertyName when both are present.
		attribute = dataNode.getAttributes().getNamedItem("Name");
		if (attribute != null) {
            propertyName = attribute.getNodeValue();
        }
		
		if (inputType == TYPE_PROPERTY) {
			attribute = dataNode.getAttributes().getNamedItem("PageId");
			if (attribute != null) {
                pageId = Integer.parseInt(attribute.getNodeValue());
            }

			attribute = dataNode.getAttributes().getNamedItem("ObjectId");
			if (attribute != null) {
				objectId = Integer.parseInt(attribute.getNodeValue());

				// Only a page already held is searched here; otherwise the widget is found later
				// from objectId by resolveReferences.
				if (page != null) {
					object = page.findWidgetById(objectId);
				}
			}

			attribute = dataNode.getAttributes().getNamedItem("Property");
			if (attribute != null) {
                property = attribute.getNodeValue();
            }
		} else if (inputType == TYPE_TEXT) {
			attribute = dataNode.getAttributes().getNamedItem("Text");
			if (attribute != null) {
                text = attribute.getNodeValue();
            }
		} else if (inputType == TYPE_ACTION) {
			NodeList nodes = dataNode.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node child = nodes.item(i);
				if (child.getNodeName().compareTo("ACTION") == 0) {
					// The Type attribute chooses the action's class; each ACTION child replaces
					// the previous action, so only the last is kept.
					action = Action.create(null, child.getAttributes()
							.getNamedItem("Type").getNodeValue());
					
					if (action != null) {
                        action.readXml(child);
                    }
				}
			}
		}
	}

	public final WidgetBase getObject() {
		resolveReferences();
		return object;
	}
	
	/**
	 * Returns null for an unresolved widget, a missing action or an unknown type.
	 */
	public final String getValue() {
		resolveReferences();
		
		if (inputType == TYPE_TEXT) {
			return text;
		} else if (inputType == TYPE_PROPERTY) {
			if (object != null) {
                // Uses getPropertyText, whereas getDisplayValue uses getProperty for the same key;
                // an action binding runs its action on every call.
                return object.getPropertyText(property);
            }
		} else if (inputType == TYPE_ACTION) {
			if (action != null) {
                return action.execute();
            }
		}
		
		return null;
	}
	
	public final String getDisplayValue() {
		resolveReferences();
		
		if (inputType == TYPE_TEXT) {
			return text;
		} else if (inputType == TYPE_PROPERTY) {
			if (object != null) {
                return object.getProperty(property);
            }
		} else if (inputType == TYPE_ACTION) {
			if (action != null) {
                return action.execute();
            }
		}
		
		return null;
	}

	/**
	 * Joins page, widget and property with " | ", then drops the trailing separator. For example,
	 * page P, widget W and property "Text" give "P | W | Text". With none present the result is
	 * "err".
	 */
	@Override
	public final String toString() {
		resolveReferences();
		
		if (inputType == TYPE_TEXT) {
			return this.text;
		} else if (inputType == TYPE_PROPERTY) {
			String result = "";
			if (page != null) {
				result += page.toString() + " | ";
			}

			if (object != null) {
				result += object.toString() + " | ";
			}

			if (property != null) {
				result += property.toString() + " | ";
			}

			if (result.length() >= 3) {
				result = result.substring(0, result.length() - 3);
			} else {
				result = "err";
			}
			return result;
		} else if (inputType == TYPE_ACTION) {
			if (action != null) {
				return action.toString();
			} else {
				return "No action";
			}
		} else {
			return "";
		}
	}
}
