/*
 * Holds one named event of an item with its ordered list of actions, saves and loads that list as
 * XML, and runs it. readXml builds each action from an ACTION child node through Action.create and
 * passes it to addAction, which links the action back to this event before storing it. writeXml
 * emits an EVENT element only when there is at least one action, and each action writes itself
 * beneath it. fireActions runs the list against a source item and, after each condition action,
 * reads a result kept in the page manager. The static strings are event type names matched by
 * exact text, as IndexStackItem does with onBackButtonPressed.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class representing an item event. Each item may have a list of events.
 * Each event may contain one or more actions.
 */
public final class EventList {

    /**
     * Event type names compared with compareTo, so spaces and case must match exactly. These
     * fields are public and not final, so any code can reassign them.
     */
    public static String onPress = "On Press";
    public static String onLoad = "On Load";
    public static String onLoadBegin = "On Load Begin";
    public static String onUnload = "On Unload";
    public static String onPropertyChange = "On Property Change";
    public static String onFocus = "On Focus";
    public static String offFocus = "Off Focus";
    public static String onShow = "On Show";
    public static String onHide = "On Hide";
    public static String onTouch = "On Touch";
    public static String onSearchClick = "On Search Click";
    public static String onDoneClick = "On Done Click";
    public static String onSendClick = "On Send Click";
    public static String onSelectedChange = "On Selected Change";
    public static String onChange = "On Change";
    public static String onImageSelected = "On Image Selected";
    public static String onMessageDelete = "On Message Delete";
    public static String onMessageRedirect = "On Message Redirect";
    public static String onAttachmentSelected = "On Attachment Selected";
    public static String onItemSelected = "On Item Selected";
    public static String onAnnotationOpen = "On Annotation Open";
    public static String onAnnotationClose = "On Annotation Close";
    public static String onCaptureStart = "On Capture Start";
    public static String onCaptureStop = "On Capture Stop";
    public static String onDropdown = "On Drapdown";
    public static String onClose = "On Close";
    public static String onOpen = "On Open";
    public static String onActivate = "On Activate";
    public static String onDeactivate = "On Deactivate";
    public static String onTextChange = "On Text Change";
    public static String onTrue = "On True";
    public static String onFalse = "On False";
    public static String onLoop = "On Loop";
    public static String onStart = "On Start";
    public static String onStop = "On Stop";
    public static String onPause = "On Pause";
    public static String onResume = "On Resume";
    public static String onPrepared = "On Prepared";
    public static String onFinish = "On Finish";
    public static String onSuccess = "On Success";
    public static String onCancel = "On Cancel";
    public static String onError = "On Error";
    public static String onMessage = "On Message";
    public static String onLogout = "On Logout";
    public static String onExpireTimeActive = "On ExpireTime Active";
    public static String onBackButtonPressed = "On Back Button Pressed";
    public static String onDoubleClick = "On Double Click";
    public static String onClick = "On Click";
    public static String onPositiveClick = "On Positive Click";
    public static String onNegativeClick = "On Negative Click";
    public static String onNoConnection = "On No Connection";
    public static String onOpenFrame = "On Open Frame";
    public static String onBackFrame = "On Back Frame";
    public static String onClearFrame = "On Clear Frame";
    public static String onPushActiveState = "On Push Active State";
    public static String onPushPassiveState = "On Push Passive State";
    public static String onSmsReceived = "On SMS Received";
    public static String onCallStateChanged = "On Call State Changed";
    public static String onCaptureBarcode = "On Capture Barcode";
    public static String onLongClick = "On Long Click";
    public static String onShake = "On Shake";
    public static String onAnimationStart = "On Animation Start";
    public static String onAnimationEnd = "On Animation End";
    public static String onConnectionChanged = "On Connection Changed";
    public static String onPowerConnectionChanged = "On Power Connection Changed";
    public static String onNoProvider = "On No Provider";
    public static String onFormatting = "On Formating";
    public static String onBeaconServiceConnect = "On Beacon Service Connect";
    public static String didEnterRegion = "Did Enter Region";
    public static String didExitRegion = "Did Exit Region";
    public static String didDetermineStateForRegion = "Did Determine State For Region";
    public static String didRangeBeaconsInRegion = "Did Range Beacons In Region";
    public static String onHttpConnect = "On Http Connect";
    public static String onReturn = "On Return";
    public static String onConnected = "On Connected";
    /**
     * Written as the Id attribute of the EVENT element.
     */
    public int eventId;
    /**
     * Event name written as the Type attribute; it is set only in the constructor.
     */
    private String type;
    public Context context;
    /**
     * Ordered actions. readXml replaces the whole list, and addAction never adds a null entry to
     * it.
     */
    public Vector<Action> actions;

    public EventList(Context context, String type) {
        this.context = context;
        // Each event gets a fresh id from the EVENTS counter; readXml does not change it, so
        // writeXml emits this id.
        this.eventId = com.quaberix.flexcoder2.managers.SequenceManager.getInstance().nextCounter(com.quaberix.flexcoder2.managers.SequenceManager.EVENTS);
        this.type = type;
        this.actions = new Vector();
    }

    public final String getType() {
        return this.type;
    }

    public final void addAction(Action action) {
        // Rebuilds the list when the public field has been set to null.
        if (actions == null) {
            actions = new Vector();
        }

        // A null action is ignored. setEvent runs before the add, so the action already knows its
        // event once it is in the list.
        if (action != null) {
            action.setEvent(this);

            actions.add(action);
        }

        return;
    }

    public final void writeXml(Document doc, Element parent) {
        // An event with zero actions writes nothing, so it is left out of the saved XML entirely.
        if (actions != null && actions.size() > 0) {
            Element event = doc.createElement("EVENT");
            event.setAttribute("Id", "" + eventId);
            event.setAttribute("Type", type);
            // The EVENT element is attached to the parent first, and then each action appends its
            // own child element under it.
            parent.appendChild(event);

            for (int i = 0; i < this.actions.size(); ++i) {
                Action action = actions.elementAt(i);

                action.writeXml(doc, event);

            }
        }

        return;
    }

    public final void readXml(Node node) {
        // Any actions already held are discarded rather than appended to.
        this.actions = new Vector();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            // Only ACTION children are read; text nodes and other elements are skipped.
            if (child.getNodeName().compareTo("ACTION") == 0) {
                // A missing Type attribute makes getNamedItem return null and this line throw;
                // readXml does not catch it.
                String actionType = child.getAttributes().getNamedItem("Type").getNodeValue();

                // A null result is skipped here and then dropped by addAction, so it leaves no gap
                // in the list.
                Action action = Action.create(this.context, actionType);

                if (action != null) {
                    action.readXml(child);
                }

                addAction(action);
            }
        }

        return;
    }

    /**
     * Runs actions in list order, each with the item as its source. Returns true whenever the list
     * is non-empty, even if every entry is null. An exception from one action stops the rest and
     * reaches the caller. A condition action whose condition failed stops the rest as well.
     */
    public final boolean fireActions(WidgetBase item) {
        boolean processed = false;
        if (this.actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                Action action = actions.elementAt(i);
                if (action != null) {
                    // The source item is set just before execute, replacing whatever item the
                    // action held from an earlier run.
                    action.setSourceItem(item);
                    action.execute();
                    // The result comes from the page manager, not from execute, so it is whatever
                    // was last stored there.
                    if (action.type.compareTo(Action.TYPE_CONDITION) == 0
                            && com.quaberix.flexcoder2.activities.DynamicActivity.activityInstance.pageManager.getConditionResult()) {
                        break;
                    }
                }
            }
            processed = true;
        }
        return processed;
    }

    /**
     * Returns zero when the list is null.
     */
    public final int getActionCount() {
        int count = 0;
        if (actions != null) {
            count = actions.size();
        }
        return count;
    }

    /**
     * True if an open-frame or show-page action comes after the given one. An action not in the
     * list gives index -1, so the scan covers the whole list, e.g. [show page] returns true.
     */
    public final boolean hasFollowingAction(Action action) {
        boolean follows = false;
        if (actions != null && action != null) {
            // indexOf matches with equals, so the first equal entry decides where the scan starts.
            int pos = this.actions.indexOf(action);
            for (int i = pos + 1; i < this.actions.size(); i++) {
                Action next = this.actions.elementAt(i);
                // The scan stops at the first match. For example, in [A, condition, open frame]
                // with A given, it returns true.
                if (next.type.compareTo(Action.TYPE_OPEN_FRAME) == 0
                        || next.type.compareTo(Action.TYPE_SHOW_PAGE) == 0) {
                    follows = true;
                    break;
                }
            }
        }

        return follows;
    }
}
