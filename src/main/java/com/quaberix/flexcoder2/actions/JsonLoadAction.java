/*
 * Needs both Container and Data bound and a non-null container whose type string is the relative
 * layout; otherwise execute does nothing. The JSON text is parsed once with Gson, and the
 * container's parent panel creates a widget from each object. Only after all of them exist are
 * they laid out and initialised, followed by a single page refresh. null is always returned.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.ItemGroup;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.items.XmlPanel;

import java.util.Vector;

/**
 * Builds items from the JSON in Data (one object or an array of them) inside the Container widget.
 * The built items are then refreshed and initialised, and the page manager is refreshed.
 */
public final class JsonLoadAction extends Action {
    // items
    private static String containerKey = "Container";
    private static String dataKey = "Data";

    // constructors
    public JsonLoadAction(Context context) {
        super(context, 0, Action.JSON_LOAD);
    }

    @Override
    public String execute() {
        try {
            InputBinding containerBinding = getInput(containerKey);
            InputBinding dataBinding = getInput(dataKey);
            if(containerBinding != null && dataBinding != null){
                String data = dataBinding.getDisplayValue();
                WidgetBase container = containerBinding.getObject();
                if(container != null){
                    // The container must be a relative layout (an ItemGroup). It is cast to ItemGroup and its
                    // parent to XmlPanel, which creates the items. A wrong type throws and is
                    // swallowed.
                    if(container.type.compareTo(WidgetBase.TYPE_RELATIVE_LAYOUT) == 0){
                        Vector<WidgetBase> createdItems = new Vector<WidgetBase>();
                        // create items
                        ItemGroup group = (ItemGroup)container;
                        // Gson yields null for empty input, which skips creation and the refresh;
                        // malformed JSON throws and is swallowed, also without any event.
                        JsonElement root = new Gson().fromJson(data, JsonElement.class);
                        if (root != null) {
                            if (root instanceof JsonObject) {
                                WidgetBase child = ((XmlPanel) group.parent).createItemFromJson((JsonObject) root, group);
                                // A null child from createItemFromJson is left out of the list, so
                                // it is neither laid out nor initialised.
                                if(child != null)
                                    createdItems.addElement(child);
                            } else if (root instanceof JsonArray) {
                                JsonArray array = (JsonArray)root;
                                // Array entries that are not objects are skipped; an array holding
                                // an object, a number and an object creates two items.
                                for(Object entry : array) {
                                    if (entry instanceof JsonObject) {
                                        WidgetBase child = ((XmlPanel) group.parent).createItemFromJson((JsonObject) entry, group);
                                        if(child != null)
                                            createdItems.addElement(child);
                                    }
                                }
                            }
                            // execute init methods
                            for(WidgetBase item : createdItems){
                                // A root that is neither an object nor an array, such as a bare
                                // string, creates nothing, but the page refresh below still runs.
                                item.recomputeLayout();
                                item.initialize();
                            }
                            // update view
                            DynamicActivity.activityInstance.pageManager.refresh();
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public void registerListeners() {
        // execute fires neither registered event; its failures are only swallowed.
        EventList e = new EventList(itemContext, EventList.onSuccess);
        events.add(e);
        e = new EventList(itemContext, EventList.onError);
        events.add(e);
    }

    @Override
    public String toString() {
        String result = this.displayName;
        if (result.compareTo("") != 0) {
            // The label shows the Data binding, not the Container.
            InputBinding binding = getInput(dataKey);
            if(binding != null){
                result = result + " (" + binding.toString() + ")";
            }
        } else {
            result = super.toString();
        }
        return result;
    }
}
