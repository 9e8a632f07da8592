/*
 * A combo-box widget whose options come from a bound data source, one option per table row, or
 * from a JSON array of options when no source is bound. Properties are read from JSON or XML, and
 * initialize then loads the choices between the onLoadBegin and onLoad events. The field cannot be
 * typed into; a tap opens a context menu built from the choices, and the chosen menu id becomes
 * selectedIndex through selectChoice, which posts the visible text update to the UI thread.
 * setProperty can also drive the selection by text, value, index or a column of the linked row,
 * and getProperty reads it back.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.MenuItem;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.interfaces.ItemCallbacks;
import com.quaberix.flexcoder2.managers.AppUtils;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ChoiceItem extends BaseEditItem implements ItemCallbacks {
   /**
    * OptionItem entries in display order; each index is also the context-menu item id and a
    * possible selectedIndex. Null until first loaded.
    */
   public Vector choices;
   // Runtime state
   int selectedIndex = 0;
   
   // Choice data as JSON, used when no data source is bound
   public String choicesJson = "";
   
   // Mapping for Data Source binding
   public String itemText = "";
   public String itemValue = "";

   public ChoiceItem(Context context, PageView pageView, int van_id) {
	   super(context, pageView, van_id);
	   this.type = WidgetBase.TYPE_COMBO_BOX;
   }
   
   /**
    * Null when choices is null or selectedIndex is past its end.
    */
   private Row selectedRow() { return (choices != null && choices.size() > selectedIndex) ? ((OptionItem)choices.elementAt(selectedIndex)).link : null; }
   
   /**
    * Rebuilds choices with one option per non-null row, resolving the itemText and itemValue
    * templates against that row and linking the row to the option. A null table leaves the current
    * choices untouched.
    */
   private void loadChoices(DataTable dt) {
	   if(dt != null) {
		   int cnt = dt.getRowCount();
		   Row oldSelected = null;
		   // The lookup throws when choices is null or empty; that is ignored and oldSelected
		   // stays null.
		   try { oldSelected = ((OptionItem)choices.elementAt(0)).link; } catch(Exception ignored) {}
		   choices = new Vector();
		   for(int i = 0; i < cnt; i++) {
			   Row r = dt.getRow(i);
			   if(r != null) {
				   String vItemText = resolveBindings(r, itemText);
				   String vItemValue = resolveBindings(r, itemValue);
				   
				   OptionItem itm = new OptionItem(vItemText, vItemValue);
				   addChoice(itm);
				   itm.link = r;
			   }
		   }
		   // If the new table's first row is the very same object as the old first option's row,
		   // selectedIndex is kept and no text update is posted; otherwise the selection resets to
		   // the first option.
		   if(!((oldSelected != null) && (oldSelected == dt.getRow(0)))) selectChoice(0);
	   }
   }
   
   private void addChoice(OptionItem itm) {
	   if(choices == null) choices = new Vector();
	   choices.addElement(itm);
   }
   
   /**
    * Clamps position into the list: with 3 choices, 7 becomes 2 and -4 becomes 0. An empty list
    * clamps to -1, fails the range check and clears the field text, as a null list does.
    */
   private void selectChoice(int position) {
      if(choices != null) {
		  if(position < 0) position = 0; else if(position >= choices.size()) position = choices.size() - 1;
	  }
      if(choices != null && position >= 0 && position < choices.size()) {
         selectedIndex = position;
         // The updater reads selectedIndex when it runs on the UI thread, not at the time it is
         // posted.
         DynamicActivity.activityInstance.runOnUiThread(new ChoiceTextUpdater(this));
      } else if(editText != null) {
		  editText.setText("");
	  }
   }
   
   /**
    * With a data source bound the JSON is only stored, and the choices are reloaded from the
    * source query instead.
    */
   private void setChoicesJson(String jsonStr) {
	   this.choicesJson = jsonStr;
	   if(getDataSource() != null) {
		   loadChoices(getDataSource().buildQuery());
	   } else {
		   loadChoicesFromJson();
	   }
   }
   
   private void loadChoicesFromJson() {
	   choices = new Vector();
	   OptionItem[] itms = null;
	   // UPPER_CAMEL_CASE maps each OptionItem field to a capitalised JSON key, so text is read
	   // from Text. Malformed JSON is swallowed and leaves the list empty.
	   try { itms = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(choicesJson, OptionItem[].class); } catch(Exception ignored) {}
	   if(itms != null) {
		   int len = itms.length;
		   for(int i = 0; i < len; i++) addChoice(itms[i]);
	   }
	   selectChoice(0);
   }

   @Override
   public final String getProperty(String lbl) {
	   // The choice-specific keys below are consulted only when the base lookup returns null.
	   this.rowIndex = selectedIndex;
	   String val = super.getProperty(lbl);
	   if(val == null) {
		   OptionItem itm = null; try { itm = (OptionItem)choices.elementAt(selectedIndex); } catch (Exception ignored) {}
		   if(lbl.compareTo(WidgetBase.KEY_SELECTED_TEXT) == 0) val = (itm != null ? itm.text : null);
		   else if(lbl.compareTo(WidgetBase.KEY_SELECTED_VALUE) == 0) val = (itm != null ? itm.value : null);
		   else if(lbl.compareTo(WidgetBase.KEY_SELECTED_INDEX) == 0) val = "" + selectedIndex;
		   else if(lbl.startsWith(WidgetBase.KEY_SELECTED_TABLE_ROW)) {
			   Row r = selectedRow();
			   if(r != null) {
				   // A label of the form key|Column reads that column from the linked row, so
				   // key|Name reads Name; any other number of parts yields null.
				   String[] parts = AppUtils.splitOnChar(lbl, '|');
				   if(parts.length == 2) val = r.getValue(parts[1]);
			   }
		   }
	   }
	   return val;
   }

   @Override
   public final void initialize() {
	   super.fireEvent(EventList.onLoadBegin);
	   if(getDataSource() != null) {
		   loadChoices(getDataSource().buildQuery());
	   } else {
		   loadChoicesFromJson();
	   }
	   super.fireEvent(EventList.onLoad);
   }

   @Override
   public final void readJsonProperties(JsonObject jsonObject) {
      super.readJsonProperties(jsonObject);
      if(jsonObject.get("Item Text") != null) itemText = jsonObject.get("Item Text").getAsString();
      if(jsonObject.get("Item Value") != null) itemValue = jsonObject.get("Item Value").getAsString();
      // When both the data key and Choices are present, Choices wins because it is applied last;
      // its JSON tree is re-serialised with toString before parsing.
      if(jsonObject.get(WidgetBase.KEY_DATA) != null) setChoicesJson(jsonObject.get(WidgetBase.KEY_DATA).getAsString());
      if(jsonObject.get("Choices") != null) setChoicesJson(jsonObject.get("Choices").toString());
      applyPadding();
   }
   
   @Override
   public final void readPropertyNode(Node propertyNode) {
	   // Each PROPERTY child must carry Name and Value attributes. The data key only stores
	   // choicesJson here, and the choices load later in initialize. Unrecognised keys go to the
	   // base class one node at a time.
	   NodeList nodeList = propertyNode.getChildNodes();
	   for(int i = 0; i < nodeList.getLength(); i++) {
		   Node childNode = nodeList.item(i);
		   if(childNode.getNodeName().compareTo("PROPERTY") == 0) {
			   String key = childNode.getAttributes().getNamedItem("Name").getNodeValue();
			   String value = childNode.getAttributes().getNamedItem("Value").getNodeValue();
			   if(key.compareTo("Item Text") == 0) itemText = value;
			   else if(key.compareTo("Item Value") == 0) itemValue = value;
			   else if(key.compareTo(WidgetBase.KEY_DATA) == 0) choicesJson = value;
			   else super.readPropertyNode(childNode);
		   }
	   }
	   applyPadding();
   }

   /**
    * The menu item id is the choice index assigned by ChoiceMenuListener; returning true marks the
    * selection as handled.
    */
   @Override
   public final boolean onMenuItemSelected(MenuItem item) { selectChoice(item.getItemId()); super.fireEvent(EventList.onSelectedChange); return true; }

   @Override
   public final boolean setProperty(String lbl, String val) {
      // i is first the loop index and then the handled flag: each branch that handles the key sets
      // it to 1, so the method returns true.
      int i = 0;
      if(!super.setProperty(lbl, val)) {
		  if(lbl.compareTo(WidgetBase.KEY_SELECTED_TEXT) == 0) {
			  // Linear search for the first option whose text equals val; onSelectedChange fires
			  // even when nothing matched.
			  for(i = 0; i < choices.size(); i++) {
				  if(choices != null && choices.elementAt(i) != null && ((OptionItem)choices.elementAt(i)).text.compareTo(val) == 0) break;
			  }
			  // No match gives -1, which selectChoice clamps to the first choice.
			  if(i >= choices.size()) i = -1;
			  selectChoice(i); super.fireEvent(EventList.onSelectedChange); i = 1;
		  } else if(lbl.compareTo(WidgetBase.KEY_SELECTED_VALUE) == 0) {
			  for(i = 0; i < choices.size(); i++) {
				  if(choices != null && choices.elementAt(i) != null && ((OptionItem)choices.elementAt(i)).value.compareTo(val) == 0) break;
			  }
			  if(i >= choices.size()) i = -1;
			  selectChoice(i); super.fireEvent(EventList.onSelectedChange); i = 1;
		  } else if(lbl.compareTo(WidgetBase.KEY_SELECTED_INDEX) == 0) {
			  // Integer.parseInt throws on non-numeric text; numbers outside the list are clamped
			  // by selectChoice.
			  selectChoice(Integer.parseInt(val)); super.fireEvent(EventList.onSelectedChange); i = 1;
		  } else if(lbl.startsWith(WidgetBase.KEY_SELECTED_TABLE_ROW)) {
			  String[] parts = AppUtils.splitOnChar(lbl, '|');
			  if(parts.length == 2) {
				  // Selects the first option whose linked row has the named column equal to val.
				  // With no match i is still 0, so the method returns false.
				  for(int idx = 0; idx < choices.size(); idx++) {
					  if(choices != null) {
						  OptionItem itm = (OptionItem)choices.elementAt(idx);
						  if(itm != null) {
							  Row r = itm.link;
							  if(r != null) {
								  String str = r.getValue(parts[1]);
								  if(str != null && str.compareTo(val) == 0) {
									  selectChoice(idx); super.fireEvent(EventList.onSelectedChange); return true;
								  }
							  }
						  }
					  }
				  }
			  }
         }
      }
      return i != 0;
   }

   @Override
   public final JsonObject toJson() {
      JsonObject jsonObject = super.toJson();
	  // Added only when the selected option is linked to a row.
	  Row r = selectedRow(); if(r != null) jsonObject.add(WidgetBase.KEY_SELECTED_TABLE_ROW, r.toJson());
      jsonObject.add("Position", getPositionJson());
      JsonArray jsonArray = new JsonArray();
      if(choices != null) {
         int len = choices.size();
         for(int i = 0; i < len; i++) {
            JsonObject json = ((OptionItem)choices.elementAt(i)).toJson();
            if(json != null) jsonArray.add(json);
         }
      }
      jsonObject.add("Choices", jsonArray);
      return jsonObject;
   }

   @Override
   public final void onEditTextCreated() {
      if(editText != null) {
         // The field cannot take focus, so nothing can be typed into it; a selection is made
         // through the context menu that the click listener opens.
         editText.setFocusable(false);
         editText.setFocusableInTouchMode(false);
         editText.setOnCreateContextMenuListener(new ChoiceMenuListener(this));
         editText.setOnClickListener(new ChoiceClickListener(this));
         editText.setOnFocusChangeListener(new ChoiceFocusListener(this));
      }
   }
	
   @Override
   public final Row getDataRow() { Row r = null; try { r = selectedRow(); } catch (Exception ignored) {} return r; }

   @Override
   public final void refreshData() {
	   // Without a data source the JSON is not reparsed; only the first option is reselected.
	   if(getDataSource() != null) {
		   loadChoices(getDataSource().buildQuery());
	   } else {
		   selectChoice(0);
	   }
   }

}
