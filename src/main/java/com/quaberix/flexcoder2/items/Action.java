/*
 * Defines the base of every runtime action, a factory keyed by Type string, and XML reading and
 * writing. create maps a Type string to a subclass by exact comparison, and the constructor lets
 * that subclass register its own events. readXml then fills parameters, nested events, filter
 * groups, table and condition, and writeXml emits the same element names. Before running, the
 * caller sets the source widget, which fixes the host page and rebuilds dataKey, then calls
 * execute. The action's own events are found by type and fired with that same source widget.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.actions.*;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.FilterGroup;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.TableManager;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every action an event runs. An action reads its inputs through named InputBindings
 * (PARAM children of its ACTION element), may own events of its own (On Success, On Error ...)
 * and returns its result, if any, from execute().
 */
public abstract class Action {

    /**
     * Type strings, one per action class: the Type attribute of an ACTION element and the key of
     * create(). They are compared exactly and written verbatim.
     */
    public static String TYPE_FIRST_ROW = "FIRST ROW";
    /**
     * These fields are public and not final; reassigning one changes which string create matches
     * for that type.
     */
    public static String TYPE_PREVIOUS_ROW = "PREVIOUS ROW";
    public static String TYPE_LAST_ROW = "LAST ROW";
    public static String TYPE_NEXT_ROW = "NEXT ROW";
    public static String TYPE_SEEK_ROW = "SEEK ROW";
    public static String TYPE_ASSIGN = "ASSIGN";
    public static String TYPE_CAPTURE_VIDEO = "CAPTURE VIDEO";
    public static String TYPE_PICK_IMAGE = "PICK IMAGE";
    public static String TYPE_CALL = "CALL";
    public static String TYPE_TIMER_STOP = "TIMER STOP";
    public static String TYPE_TIMER_START = "TIMER START";
    public static String TYPE_FOCUS = "FOCUS";
    public static String TYPE_LOCK_SCREEN = "LOCK SCREEN";
    public static String TYPE_CHAT_CONNECT = "CHAT CONNECT";
    /**
     * Constant names do not always match their strings, as here and for RUN_CHILDREN or
     * UPDATE_CHECK_TYPE; create and the Type attribute use only the string value.
     */
    public static String CLOSE_ACTIVITY = "CLOSE APPLICATION";
    public static String TYPE_CLOSE_POPUP = "CLOSE POPUP";
    public static String COMPARE = "COMPARE";
    public static String CONCAT_STRINGS = "CONCAT";
    public static String TYPE_CONDITION = "CONDITION";
    public static String TITLE_CONTACT_LOOKUP = "PICK CONTACT";
    public static String TYPE_INSERT_ROW = "INSERT ROW";
    public static String TYPE_UPDATE_ROWS = "UPDATE ROWS";
    public static String TYPE_DELETE_ROWS = "DELETE ROWS";
    public static String TYPE_SHOW_CROP = "SHOW CROP";
    public static String CROP_IMAGE = "CROP IMAGE";
    public static String DATE = "DATE";
    public static String DATE_ADD_TYPE = "DATE ADD";
    public static String DATE_DIFF_TYPE = "DATE DIFF";
    public static String DATE_FORMAT_TYPE = "DATE FORMAT";
    public static String TYPE_OPEN_FRAME = "OPEN FRAME";
    public static String TYPE_BACK_FRAME = "BACK FRAME";
    public static String TYPE_CLEAR_FRAME = "CLEAR FRAME";
    public static String TYPE_PRESS = "PRESS";
    public static String FADE = "FADE";
    public static String TYPE_FORMAT_VALUE = "FORMAT";
    public static String GET_VALUE = "GET VALUE";
    public static String TYPE_HTTP_REQUEST = "HTTP REQUEST";
    public static String TYPE_AUDIO_PLAY = "AUDIO PLAY";
    public static String TYPE_AUDIO_RECORD_START = "AUDIO RECORD START";
    public static String TYPE_AUDIO_RESUME = "AUDIO RESUME";
    public static String TYPE_AUDIO_PAUSE = "AUDIO PAUSE";
    public static String TYPE_AUDIO_STOP = "AUDIO STOP";
    public static String TYPE_AUDIO_RECORD_STOP = "AUDIO RECORD STOP";
    public static String TYPE_AUDIO_RECORD = "AUDIO RECORD";
    public static String JSON_LOAD = "JSON LOAD";
    public static String TYPE_LAUNCH_APP = "LAUNCH APP";
    public static String TYPE_LENGTH = "LENGTH";
    public static String TYPE_LISTENER_ATTACH = "VIDEO ATTACH LISTENER";
    public static String TYPE_LISTENER_BIND = "VIDEO BIND LISTENER";
    public static String TYPE_PLAY = "VIDEO PLAY";
    public static String TYPE_START = "VIDEO START";
    public static String TYPE_STOP = "VIDEO STOP";
    public static String TYPE_TEXT_APPEND = "VIDEO APPEND TEXT";
    public static String TYPE_MATH = "MATH";
    public static String TYPE_OPEN_LINK = "OPEN LINK";
    public static String TYPE_OPEN_VIDEO = "OPEN VIDEO";
    public static String TYPE_TOAST = "TOAST";
    public static String TITLE_OPEN_SETTINGS = "OPEN SETTINGS";
    public static String TYPE_RESTART_APP = "RESTART APP";
    public static String TYPE_POINT_DISTANCE = "POINT DISTANCE";
    public static String QR_CODE_TYPE = "QR CODE";
    public static String TYPE_RANDOM_NUMBER = "RANDOM NUMBER";
    public static String TYPE_BLACKBOARD_REDRAW = "BLACKBOARD REDRAW";
    public static String TYPE_RATE_APP = "RATE APP";
    public static String TYPE_REGEX_MATCH = "REGEX MATCH";
    public static String TYPE_RELOAD_DATA = "RELOAD DATA";
    public static String TYPE_RELOAD_UI = "RELOAD UI";
    public static String TYPE_REPLACE_TEXT = "REPLACE TEXT";
    public static String TITLE_REQUEST_LOCATION = "REQUEST LOCATION";
    public static String TYPE_TAKE_SNAPSHOT = "TAKE SNAPSHOT";
    public static String TYPE_ROTATE = "ROTATE";
    public static String RUN_CHILDREN = "INITIALIZE";
    public static String TYPE_SCALE = "SCALE";
    public static String TYPE_SET_ATTACHMENT_TYPE = "CHAT ATTACHMENT TYPE";
    public static String TYPE_CHAT_SEND_LOCATION = "CHAT SEND LOCATION";
    public static String TYPE_SET_MAP_LOCATION = "MAP MARKERS";
    public static String TYPE_SET_POINT_RANGE = "MAP ROUTE";
    public static String TYPE_SET_SOURCE_URL = "MAP KML";
    public static String TYPE_SHOW_ALERT = "SHOW ALERT";
    public static String TYPE_SHOW_CONFIRM = "SHOW CONFIRM";
    public static String TYPE_SHARE_TEXT = "SHARE TEXT";
    public static String TYPE_SHOW_PAGE = "SHOW PAGE";
    public static String TYPE_SHOW_LOADING = "SHOW LOADING";
    public static String TITLE_SEND_SMS = "SEND SMS";
    public static String TYPE_SOURCE_VALUE = "SOURCE VALUE";
    public static String TITLE_START_LOCALE_SERVICE = "START LOCALE SERVICE";
    public static String TYPE_BEACON = "BEACON";
    public static String SUBSTRING_INDEX_TYPE = "INDEX OF";
    public static String TYPE_SUBSTRING = "SUBSTRING";
    public static String TYPE_TABLE_ROW_VALUE = "TABLE ROW VALUE";
    public static String TYPE_TRANSLATE = "TRANSLATE";
    public static String TYPE_TRIM = "TRIM";
    public static String UPDATE_CHECK_TYPE = "CONTENT CHECK";
    public static String TYPE_VIBRATE = "VIBRATE";
    public static String TYPE_WEB_SERVICE = "WEB SERVICE";
    public static String TYPE_WHILE = "WHILE";

    /**
     * Read from the Id attribute; readXml keeps the constructor value when the attribute is
     * missing, and writeXml always writes it.
     */
    public int id;
    /**
     * Set once by the constructor; readXml never changes it, and writeXml and toString output it
     * as is.
     */
    public String type;
    public Context itemContext;
    /** Designer name (Name attribute), never null. */
    public String displayName = "";
    /** The action's own events, registered by registerListeners(). */
    public Vector<EventList> events;
    /** Parameter bindings in XML order. */
    public Vector<InputBinding> parameters;
    /** Value handed in by a widget's formatter chain; null when the action runs from an event. */
    public String inputValue = null;
    /** Widget whose event runs the action. */
    public WidgetBase sourceItem;
    /** Page of the source widget. */
    public PageView hostPage;
    /** The event list that owns this action. */
    public EventList actionHandler;
    /**
     * Non-null only after readXml met a CONDITION child; the last such child wins.
     */
    public Condition condition;
    /**
     * Table named by the TABLE child's Id, resolved through TableManager at read time rather than
     * when the action runs.
     */
    public DataTable listStore;
    /**
     * Any FILTERS element whose Id is not 2 lands here, so Id 1, 0 or 5 all become the primary
     * group.
     */
    public FilterGroup primaryGroup;
    /**
     * Set only by a FILTERS element with Id 2.
     */
    public FilterGroup secondaryGroup;
    /**
     * Ids of the data sources of the widgets bound as parameters, ';'-separated: the cache key of
     * the data this action loads. Updated when a parameter is added and when the action is run
     * from an event.
     */
    public String dataKey = "";

    public Action(Context context, int id, String type) {
        this.itemContext = context;
        this.id = id;
        this.type = type;
        // Both vectors must exist before registerListeners runs, since a subclass override adds to
        // events.
        events = new Vector<>();
        parameters = new Vector<>();
        // A subclass override runs before the subclass's own field initializers and constructor
        // body, because Java runs those only after this constructor returns, so an override must
        // not rely on subclass fields.
        registerListeners();
    }

    /**
     * Builds the action for a type string; null for an unknown type.
     */
    public static Action create(Context context, String type) {
        Action action = null;
        // Checked first because type.compareTo below would throw a NullPointerException on a null
        // type.
        if (type == null) {
            return null;
        } else if (type.compareTo(TYPE_FIRST_ROW) == 0) {
            action = new FirstRowAction(context);
        } else if (type.compareTo(TYPE_PREVIOUS_ROW) == 0) {
            action = new PreviousRowAction(context);
        } else if (type.compareTo(TYPE_LAST_ROW) == 0) {
            action = new LastRowAction(context);
        } else if (type.compareTo(TYPE_NEXT_ROW) == 0) {
            action = new NextRowAction(context);
        } else if (type.compareTo(TYPE_SEEK_ROW) == 0) {
            action = new SeekRowAction(context);
        } else if (type.compareTo(TYPE_ASSIGN) == 0) {
            action = new AssignAction(context);
        } else if (type.compareTo(TYPE_CAPTURE_VIDEO) == 0) {
            action = new CaptureVideoAction(context);
        } else if (type.compareTo(TYPE_PICK_IMAGE) == 0) {
            action = new PickImageAction(context);
        } else if (type.compareTo(TYPE_CALL) == 0) {
            action = new CallAction(context);
        } else if (type.compareTo(TYPE_TIMER_STOP) == 0) {
            action = new TimerStopAction(context);
        } else if (type.compareTo(TYPE_TIMER_START) == 0) {
            action = new TimerStartAction(context);
        } else if (type.compareTo(TYPE_FOCUS) == 0) {
            action = new FocusAction(context);
        } else if (type.compareTo(TYPE_LOCK_SCREEN) == 0) {
            action = new LockScreenAction(context);
        } else if (type.compareTo(TYPE_CHAT_CONNECT) == 0) {
            action = new ChatConnectAction(context);
        } else if (type.compareTo(CLOSE_ACTIVITY) == 0) {
            action = new CloseActivityAction(context);
        } else if (type.compareTo(TYPE_CLOSE_POPUP) == 0) {
            action = new ClosePopupAction(context);
        } else if (type.compareTo(COMPARE) == 0) {
            action = new CompareAction(context);
        } else if (type.compareTo(CONCAT_STRINGS) == 0) {
            action = new ConcatStringsAction(context);
        } else if (type.compareTo(TYPE_CONDITION) == 0) {
            action = new ConditionAction(context);
        } else if (type.compareTo(TITLE_CONTACT_LOOKUP) == 0) {
            action = new ContactLookup(context);
        } else if (type.compareTo(TYPE_INSERT_ROW) == 0) {
            action = new InsertRowAction(context);
        } else if (type.compareTo(TYPE_UPDATE_ROWS) == 0) {
            action = new UpdateRowsAction(context);
        } else if (type.compareTo(TYPE_DELETE_ROWS) == 0) {
            action = new DeleteRowsAction(context);
        } else if (type.compareTo(TYPE_SHOW_CROP) == 0) {
            action = new ShowCropAction(context);
        } else if (type.compareTo(CROP_IMAGE) == 0) {
            action = new CropImageAction(context);
        } else if (type.compareTo(DATE) == 0) {
            action = new DateAction(context);
        } else if (type.compareTo(DATE_ADD_TYPE) == 0) {
            action = new DateAddFunction(context);
        } else if (type.compareTo(DATE_DIFF_TYPE) == 0) {
            action = new DateDiffFunction(context);
        } else if (type.compareTo(DATE_FORMAT_TYPE) == 0) {
            action = new DateFormatFunction(context);
        } else if (type.compareTo(TYPE_OPEN_FRAME) == 0) {
            action = new OpenFrameAction(context);
        } else if (type.compareTo(TYPE_BACK_FRAME) == 0) {
            action = new BackFrameAction(context);
        } else if (type.compareTo(TYPE_CLEAR_FRAME) == 0) {
            action = new ClearFrameAction(context);
        } else if (type.compareTo(TYPE_PRESS) == 0) {
            action = new PressAction(context);
        } else if (type.compareTo(FADE) == 0) {
            action = new FadeAction(context);
        } else if (type.compareTo(TYPE_FORMAT_VALUE) == 0) {
            action = new FormatValueAction(context);
        } else if (type.compareTo(GET_VALUE) == 0) {
            action = new GetValueAction(context);
        } else if (type.compareTo(TYPE_HTTP_REQUEST) == 0) {
            action = new HttpRequestAction(context);
        } else if (type.compareTo(TYPE_AUDIO_PLAY) == 0) {
            action = new AudioPlayAction(context);
        } else if (type.compareTo(TYPE_AUDIO_RECORD_START) == 0) {
            action = new AudioRecordStartAction(context);
        } else if (type.compareTo(TYPE_AUDIO_RESUME) == 0) {
            action = new AudioResumeAction(context);
        } else if (type.compareTo(TYPE_AUDIO_PAUSE) == 0) {
            action = new AudioPauseAction(context);
        } else if (type.compareTo(TYPE_AUDIO_STOP) == 0) {
            action = new AudioStopAction(context);
        } else if (type.compareTo(TYPE_AUDIO_RECORD_STOP) == 0) {
            action = new AudioRecordStopAction(context);
        } else if (type.compareTo(TYPE_AUDIO_RECORD) == 0) {
            action = new AudioRecordAction(context);
        } else if (type.compareTo(JSON_LOAD) == 0) {
            action = new JsonLoadAction(context);
        } else if (type.compareTo(TYPE_LAUNCH_APP) == 0) {
            action = new LaunchAppAction(context);
        } else if (type.compareTo(TYPE_LENGTH) == 0) {
            action = new LengthAction(context);
        } else if (type.compareTo(TYPE_LISTENER_ATTACH) == 0) {
            action = new ListenerAttachAction(context);
        } else if (type.compareTo(TYPE_LISTENER_BIND) == 0) {
            action = new ListenerBindAction(context);
        } else if (type.compareTo(TYPE_PLAY) == 0) {
            action = new PlayAction(context);
        } else if (type.compareTo(TYPE_START) == 0) {
            action = new StartAction(context);
        } else if (type.compareTo(TYPE_STOP) == 0) {
            action = new StopAction(context);
        } else if (type.compareTo(TYPE_TEXT_APPEND) == 0) {
            action = new TextAppendAction(context);
        } else if (type.compareTo(TYPE_MATH) == 0) {
            action = new MathAction(context);
        } else if (type.compareTo(TYPE_OPEN_LINK) == 0) {
            action = new OpenLinkAction(context);
        } else if (type.compareTo(TYPE_OPEN_VIDEO) == 0) {
            action = new OpenVideoAction(context);
        } else if (type.compareTo(TYPE_TOAST) == 0) {
            action = new ToastAction(context);
        } else if (type.compareTo(TITLE_OPEN_SETTINGS) == 0) {
            action = new OpenSettings(context);
        } else if (type.compareTo(TYPE_RESTART_APP) == 0) {
            action = new RestartAppAction(context);
        } else if (type.compareTo(TYPE_POINT_DISTANCE) == 0) {
            action = new PointDistanceAction(context);
        } else if (type.compareTo(QR_CODE_TYPE) == 0) {
            action = new QrCodeBarcode(context);
        } else if (type.compareTo(TYPE_RANDOM_NUMBER) == 0) {
            action = new RandomNumberAction(context);
        } else if (type.compareTo(TYPE_BLACKBOARD_REDRAW) == 0) {
            action = new BlackboardRedrawAction(context);
        } else if (type.compareTo(TYPE_RATE_APP) == 0) {
            action = new RateAppAction(context);
        } else if (type.compareTo(TYPE_REGEX_MATCH) == 0) {
            action = new RegexMatchItem(context);
        } else if (type.compareTo(TYPE_RELOAD_DATA) == 0) {
            action = new ReloadAction(context);
        } else if (type.compareTo(TYPE_RELOAD_UI) == 0) {
            action = new ReloadUiAction(context);
        } else if (type.compareTo(TYPE_REPLACE_TEXT) == 0) {
            action = new ReplaceTextAction(context);
        } else if (type.compareTo(TITLE_REQUEST_LOCATION) == 0) {
            action = new RequestLocation(context);
        } else if (type.compareTo(TYPE_TAKE_SNAPSHOT) == 0) {
            action = new TakeSnapshotAction(context);
        } else if (type.compareTo(TYPE_ROTATE) == 0) {
            action = new RotateAction(context);
        } else if (type.compareTo(RUN_CHILDREN) == 0) {
            action = new RunChildrenAction(context);
        } else if (type.compareTo(TYPE_SCALE) == 0) {
            action = new ScaleAction(context);
        } else if (type.compareTo(TYPE_SET_ATTACHMENT_TYPE) == 0) {
            action = new SetAttachmentTypeAction(context);
        } else if (type.compareTo(TYPE_CHAT_SEND_LOCATION) == 0) {
            action = new ChatSendLocationAction(context);
        } else if (type.compareTo(TYPE_SET_MAP_LOCATION) == 0) {
            action = new SetMapLocationItem(context);
        } else if (type.compareTo(TYPE_SET_POINT_RANGE) == 0) {
            action = new SetPointRangeItem(context);
        } else if (type.compareTo(TYPE_SET_SOURCE_URL) == 0) {
            action = new SetSourceUrlItem(context);
        } else if (type.compareTo(TYPE_SHOW_ALERT) == 0) {
            action = new ShowAlertAction(context);
        } else if (type.compareTo(TYPE_SHOW_CONFIRM) == 0) {
            action = new ShowConfirmAction(context);
        } else if (type.compareTo(TYPE_SHARE_TEXT) == 0) {
            action = new ShareTextAction(context);
        } else if (type.compareTo(TYPE_SHOW_PAGE) == 0) {
            action = new ShowPageAction(context);
        } else if (type.compareTo(TYPE_SHOW_LOADING) == 0) {
            action = new ShowLoadingAction(context);
        } else if (type.compareTo(TITLE_SEND_SMS) == 0) {
            action = new SmsSender(context);
        } else if (type.compareTo(TYPE_SOURCE_VALUE) == 0) {
            action = new SourceValueItem(context);
        } else if (type.compareTo(TITLE_START_LOCALE_SERVICE) == 0) {
            action = new StartLocaleService(context);
        } else if (type.compareTo(TYPE_BEACON) == 0) {
            action = new BeaconAction(context);
        } else if (type.compareTo(SUBSTRING_INDEX_TYPE) == 0) {
            action = new SubStringIndexFunction(context);
        } else if (type.compareTo(TYPE_SUBSTRING) == 0) {
            action = new SubstringAction(context);
        } else if (type.compareTo(TYPE_TABLE_ROW_VALUE) == 0) {
            action = new TableRowValueAction(context);
        } else if (type.compareTo(TYPE_TRANSLATE) == 0) {
            action = new TranslateAction(context);
        } else if (type.compareTo(TYPE_TRIM) == 0) {
            action = new TrimAction(context);
        } else if (type.compareTo(UPDATE_CHECK_TYPE) == 0) {
            action = new UpdateCheckFunction(context);
        } else if (type.compareTo(TYPE_VIBRATE) == 0) {
            action = new VibrateAction(context);
        } else if (type.compareTo(TYPE_WEB_SERVICE) == 0) {
            // The only branch that passes an extra constructor argument, 0.
            action = new WebServiceLoader(context, 0);
        } else if (type.compareTo(TYPE_WHILE) == 0) {
            action = new WhileCompareItem(context);
        }
        // Still null when no branch matched, so every caller has to check the result before use.
        return action;
    }

    /**
     * Runs the action and returns its result (null when it has none).
     */
    public String execute() {
        // Subclasses with a result override this; callers get null from actions that keep the base
        // behaviour.
        return null;
    }

    /**
     * Subclasses register their own events here; called once by the constructor.
     */
    public void registerListeners() {
    }

    /**
     * First parameter whose name is key, or null.
     */
    public InputBinding getInput(String key) {
        // Linear scan in parameter order, so with duplicate names the earliest binding wins.
        for (int i = 0; i < parameters.size(); i++) {
            InputBinding binding = parameters.elementAt(i);
            // Null bindings and unnamed bindings are skipped; a null key would throw inside
            // compareTo once a named binding is reached.
            if (binding != null && binding.propertyName != null && binding.propertyName.compareTo(key) == 0) {
                return binding;
            }
        }
        return null;
    }

    public void addParameter(InputBinding binding) {
        parameters.add(binding);
        // Recomputed on every add so dataKey covers the whole list; readXml adds PARAM bindings
        // directly and leaves dataKey as it was.
        updateDataKey();
    }

    /**
     * Rebuilds the key from scratch each time, so ids from an earlier source item do not linger.
     */
    private void updateDataKey() {
        String key = "";
        // Example: three property bindings whose widgets use data sources 4, 4 and 9 give "4;4;9";
        // duplicates stay and the order follows parameters.
        for (int i = 0; i < parameters.size(); i++) {
            // An exception from one binding skips only that binding; the remaining ones still add
            // their ids.
            try {
                InputBinding binding = parameters.elementAt(i);
                // Only property bindings refer to a widget; other input types add nothing.
                if (binding.inputType == InputBinding.TYPE_PROPERTY) {
                    // A null widget, or one without a data source, is passed over without adding a
                    // separator.
                    WidgetBase widget = binding.getObject();
                    if (widget != null && widget.getDataSource() != null) {
                        // The separator goes only between ids, never before the first.
                        key += (key.length() > 0 ? ";" : "") + widget.getDataSource().id;
                    }
                }
            } catch (Exception e) {
            }
        }
        // An empty key means no bound widget had a data source, or there were no property bindings
        // at all.
        dataKey = key;
    }

    public EventList getEvent(String eventType) {
        for (int i = 0; i < events.size(); i++) {
            EventList list = events.elementAt(i);
            // Exact type match with the first list found; readXml uses this lookup to merge EVENT
            // nodes of one type into a single list.
            if (list != null && list.getType().compareTo(eventType) == 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * Runs the actions of one of this action's own events with the same source widget. An event
     * that was never registered does nothing.
     */
    public boolean fireEvent(String eventType) {
        // Looked up by exact type string, such as the On Success event of the action.
        EventList list = getEvent(eventType);
        if (list != null) {
            // Fired with this action's source widget; the result is whatever fireActions reports.
            return list.fireActions(sourceItem);
        }
        // An unregistered event type counts as not fired.
        return false;
    }

    public void setEvent(EventList list) {
        actionHandler = list;
    }

    public void setSourceItem(WidgetBase item) {
        sourceItem = item;
        // A page is its own host page; any other widget supplies its parent page. A null item
        // leaves hostPage unchanged while sourceItem becomes null.
        if (item instanceof PageView) {
            hostPage = (PageView) item;
        } else if (item != null) {
            hostPage = item.parent;
        }
        // Recomputed on each call, which also covers bindings that readXml added without updating
        // dataKey.
        updateDataKey();
    }

    /**
     * Reads an ACTION element: Id, Name, PARAM bindings, EVENTS, FILTERS (Id 1 and 2), TABLE and
     * CONDITION children.
     */
    public void readXml(Node node) {
        // Id and Name are optional: missing ones keep the constructor id and the empty name.
        Node attribute = node.getAttributes().getNamedItem("Id");
        if (attribute != null) {
            // parseInt throws NumberFormatException for a non-numeric Id, which ends reading this
            // element.
            id = Integer.parseInt(attribute.getNodeValue());
        }
        attribute = node.getAttributes().getNamedItem("Name");
        if (attribute != null) {
            displayName = attribute.getNodeValue();
        }

        // Children are handled in document order; text nodes, comments and unknown elements match
        // no branch and are skipped.
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName();
            // Child names are compared exactly, so a lower-case param element is ignored.
            if (name.compareTo("PARAM") == 0) {
                InputBinding binding = new InputBinding();
                binding.readXml(child);
                // Added directly rather than through addParameter, so dataKey is not refreshed
                // here.
                parameters.add(binding);
            } else if (name.compareTo("EVENTS") == 0) {
                NodeList eventNodes = child.getChildNodes();
                for (int j = 0; j < eventNodes.getLength(); j++) {
                    Node eventNode = eventNodes.item(j);
                    if (eventNode.getNodeName().compareTo("EVENT") == 0) {
                        // Type is required: getNamedItem returns null for a missing attribute and
                        // getNodeValue then throws.
                        String eventType = eventNode.getAttributes().getNamedItem("Type").getNodeValue();
                        EventList list = getEvent(eventType);
                        // A list already registered by registerListeners, or created by an earlier
                        // EVENT of the same type, is reused and read again instead of duplicated.
                        if (list == null) {
                            list = new EventList(itemContext, eventType);
                            events.add(list);
                        }
                        list.readXml(eventNode);
                    }
                }
            } else if (name.compareTo("FILTERS") == 0) {
                // Id is required on FILTERS, as on TABLE below; a missing or non-numeric value
                // throws.
                int groupId = Integer.parseInt(child.getAttributes().getNamedItem("Id").getNodeValue());
                FilterGroup group = new FilterGroup(groupId);
                // The group reads the rest of the FILTERS element itself; only the Id is inspected
                // here.
                group.readXml(child);
                // A later FILTERS element with the same role replaces the earlier group.
                if (groupId == 2) {
                    secondaryGroup = group;
                } else {
                    primaryGroup = group;
                }
            } else if (name.compareTo("TABLE") == 0) {
                // The table is looked up once here; whatever TableManager returns is stored.
                listStore = TableManager.getTable(Integer.parseInt(child.getAttributes().getNamedItem("Id").getNodeValue()));
            } else if (name.compareTo("CONDITION") == 0) {
                // A new Condition per CONDITION child, so only the last one read is kept.
                condition = new Condition();
                condition.readXml(child);
            }
        }
    }

    /**
     * Appends one ACTION element to parent, in the form readXml reads.
     */
    public void writeXml(Document doc, Element parent) {
        Element actionNode = doc.createElement("ACTION");
        // Writes the type field as is; reading the XML back through create yields an action only
        // if it equals one of the TYPE strings.
        actionNode.setAttribute("Type", type);
        actionNode.setAttribute("Id", "" + id);
        // Name is always written, as the empty string when none was read.
        actionNode.setAttribute("Name", displayName);
        // The ACTION node is attached first and its children appended afterwards; the DOM allows
        // either order.
        parent.appendChild(actionNode);

        // PARAM elements keep parameter order, so getInput finds the same first match after a
        // round trip.
        for (int i = 0; i < parameters.size(); i++) {
            Element param = doc.createElement("PARAM");
            actionNode.appendChild(param);
            parameters.elementAt(i).writeXml(doc, param);
        }

        // EVENTS is always written, even with no events, whereas FILTERS, TABLE and CONDITION
        // appear only when set.
        Element eventsNode = doc.createElement("EVENTS");
        actionNode.appendChild(eventsNode);
        for (int i = 0; i < events.size(); i++) {
            events.elementAt(i).writeXml(doc, eventsNode);
        }

        // This method does not set Id on FILTERS; which group a reread element fills depends on
        // what FilterGroup.writeXml writes into it.
        if (primaryGroup != null) {
            Element filters = doc.createElement("FILTERS");
            actionNode.appendChild(filters);
            primaryGroup.writeXml(doc, filters);
        }
        // Secondary is written after primary, so two FILTERS elements come out when both groups
        // are set.
        if (secondaryGroup != null) {
            Element filters = doc.createElement("FILTERS");
            actionNode.appendChild(filters);
            secondaryGroup.writeXml(doc, filters);
        }
        // TABLE appears only when listStore is non-null, so an action whose stored table is null
        // writes no TABLE element.
        if (listStore != null) {
            Element table = doc.createElement("TABLE");
            // Only the table id is stored; readXml resolves it again through TableManager.
            table.setAttribute("Id", "" + listStore.getId());
            actionNode.appendChild(table);
        }
        if (condition != null) {
            Element cond = doc.createElement("CONDITION");
            // Condition writes its bindings as PARAM children of this element, the shape
            // Condition.readXml expects.
            actionNode.appendChild(cond);
            condition.writeXml(doc, cond);
        }
    }

    @Override
    public String toString() {
        // The type string, so lists and logs show values such as FIRST ROW.
        return type;
    }

    /**
     * Condition of a CONDITION action: FirstParam Operator SecondParam, read from the PARAM
     * children of its CONDITION element and compared like COMPARE does.
     */
    public static final class Condition {
        /**
         * PARAM names this Condition looks up; not final, like the TYPE strings.
         */
        private static String firstParamKey = "FirstParam";
        private static String operatorKey = "Operator";
        private static String secondParamKey = "SecondParam";

        /**
         * Bindings in XML order; valueOf uses the first one per name.
         */
        public Vector<InputBinding> parameters = new Vector<>();

        public void readXml(Node node) {
            NodeList children = node.getChildNodes();
            // Appends to the existing list, so reading into the same Condition twice doubles every
            // binding while valueOf still sees the first set.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeName().compareTo("PARAM") == 0) {
                    InputBinding binding = new InputBinding();
                    binding.readXml(child);
                    parameters.add(binding);
                }
            }
        }

        public void writeXml(Document doc, Element parent) {
            for (int i = 0; i < parameters.size(); i++) {
                Element param = doc.createElement("PARAM");
                parent.appendChild(param);
                // Each binding fills its own PARAM element, matching what readXml passes to
                // InputBinding.readXml.
                parameters.elementAt(i).writeXml(doc, param);
            }
        }

        /**
         * Missing names yield an empty string rather than null.
         */
        private String valueOf(String key) {
            for (int i = 0; i < parameters.size(); i++) {
                InputBinding binding = parameters.elementAt(i);
                // Unnamed bindings are skipped; a name that differs only in case does not match.
                if (binding.propertyName != null && binding.propertyName.compareTo(key) == 0) {
                    // String concatenation turns a null display value into the four letters null,
                    // not an empty string.
                    return "" + binding.getDisplayValue();
                }
            }
            return "";
        }

        public boolean evaluate(Action action) {
            // Reads only this Condition's bindings, passing FirstParam, Operator and SecondParam
            // in that order with the flag true; the action argument is not consulted. Example:
            // bindings "10", ">" and "3" become compareValues("10", ">", "3", true).
            return AppUtils.compareValues(valueOf(firstParamKey), valueOf(operatorKey), valueOf(secondParamKey), true);
        }
    }
}
