/*
 * Provides the base for every dynamic widget. It holds identity, visibility, style, data binding
 * and four layout rules, and turns the rules into pixel positions. recomputeLayout computes left
 * and top first, then width and height from the right and bottom rules. Those two rules give an
 * edge, and the left or top just stored is subtracted from it. Rule targets are looked up on the
 * owning page and recomputed recursively. Rows from a DataSource chosen by rowIndex feed dataRow,
 * whose values fill [key] placeholders in resolveBindings before the onFormatting actions run.
 * State is saved and restored through matching XML (OBJ, POSITION, PROPERTIES, EVENTS) and JSON
 * forms, and events are fired by type through EventList entries created on first use.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataSource;
import com.quaberix.flexcoder2.datasource.ReportSettings;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.interfaces.ChangeListener;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.ImageManager;
import com.quaberix.flexcoder2.managers.ObjectManager;
import com.quaberix.flexcoder2.managers.PropertyManager;
import com.quaberix.flexcoder2.managers.SequenceManager;
import com.quaberix.flexcoder2.tools.Logger;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Being a RelativeLayout, each widget is also an Android view. getId and setId are overridden, so
 * the view id and the widget id are the same stored value.
 */
public abstract class WidgetBase extends RelativeLayout
{
	/**
	 * Type names kept in the type field and written as the Type attribute and JSON key. setCssId
	 * also uses the type to find a default style through findByOwnerType when no style has the
	 * widget's CSS id.
	 */
	public static String TYPE_RELATIVE_LAYOUT	= "RELATIVELAYOUT";
	public static String TYPE_LABEL				= "LABEL";
	public static String TYPE_EDIT_BOX			= "EDITBOX";
	public static String TYPE_BUTTON			= "BUTTON";
	public static String TYPE_COMBO_BOX			= "COMBOBOX";
	public static String TYPE_PICTURE			= "PICTURE";
	public static String TYPE_TREE				= "TREE";
	public static String TYPE_DATE_TIME			= "DATETIME";
	public static String TYPE_SNAPSHOT			= "SNAPSHOT";
	public static String TYPE_LABEL_BUTTON		= "LABEL BUTTON";
	public static String TYPE_ACTION			= "ACTION";
	public static String TYPE_EVENT				= "EVENT";
	public static String TYPE_PAGE				= "PAGE";
	public static String TYPE_TIMER				= "TIMER";
	public static String TYPE_MAP				= "MAP";
	public static String TYPE_SYSTEM_GPS		= "SYSTEM GPS";
	public static String TYPE_SYSTEM_PHONE		= "SYSTEM PHONE";
	public static String TYPE_SYSTEM_TIME		= "SYSTEM TIME";
	public static String TYPE_SYSTEM_NETWORK	= "SYSTEM NETWORK";
	public static String TYPE_SYSTEM_PUSH_NOTIFICATION = "SYSTEM PUSH NOTIFICATION";
	public static String TYPE_SYSTEM_SMS		= "SYSTEM SMS";
	public static String TYPE_SYSTEM_CALL		= "SYSTEM CALL";
	public static String TYPE_SYSTEM_CONTACT	= "SYSTEM CONTACT";
	public static String TYPE_SYSTEM_BEACON		= "SYSTEM BEACON";
	
	public static String TYPE_CHECKBOX			= "CHECKBOX";
	public static String TYPE_AUDIO				= "AUDIO";
	public static String TYPE_VIDEO				= "VIDEO";
	public static String TYPE_WEBVIEW			= "WEBVIEW";
	public static String TYPE_PAGE_CONTAINER	= "PAGE CONTAINER";
	public static String TYPE_FRAME_LAYOUT		= "FRAME LAYOUT";
	public static String TYPE_BARCODE			= "BARCODE";
	public static String TYPE_VIDEO_RECORD		= "VIDEO RECORD";
	public static String TYPE_ADMOB				= "ADMOB";
	public static String TYPE_BLACKBOARD		= "BLACKBOARD";
	public static String TYPE_CHAT 				= "CHAT";
	public static String TYPE_TREE_GROUP		= "TREEGROUP";
	public static String TYPE_TREE_ITEM			= "TREEITEM";

	/**
	 * Names of the positioning rule kinds, spelled in the same camel case as the ItemLayout flags
	 * that the compute methods test.
	 */
	public static String RULE_TO_RIGHT_OF			= "toRightOf";
	public static String RULE_TO_LEFT_OF			= "toLeftOf";
	public static String RULE_BELOW					= "below";
	public static String RULE_ABOVE					= "above";
	public static String RULE_ALIGN_TOP				= "alignTop";
	public static String RULE_ALIGN_BOTTOM			= "alignBottom";
	public static String RULE_ALIGN_LEFT			= "alignLeft";
	public static String RULE_ALIGN_RIGHT			= "alignRight";
	public static String RULE_ALIGN_VERTICAL_CENTER = "alignVerticalCenter";
	public static String RULE_ALIGN_HORIZONTAL_CENTER = "alignHorizontalCenter";
	public static String RULE_ALIGN_PARENT_LEFT		= "alignParentLeft";
	public static String RULE_ALIGN_PARENT_RIGHT	= "alignParentRight";
	public static String RULE_ALIGN_PARENT_TOP		= "alignParentTop";
	public static String RULE_ALIGN_PARENT_BOTTOM	= "alignParentBottom";
	public static String RULE_CENTER_HORIZONTAL		= "centerHorizontal";
	public static String RULE_CENTER_VERTICAL		= "centerVertical";
	public static String RULE_CUSTOM				= "custom";
	public static String RULE_WRAP_CONTENT			= "wrapContent";
	public static String RULE_PERCENT				= "percent";
	
	/**
	 * Property names compared with compareTo in getProperty, setProperty, readPropertyNode and the
	 * JSON methods, so spacing and case must match exactly. The margin names double as XML
	 * PROPERTY names and as JSON keys.
	 */
	public static String KEY_ID						= "Id";
	public static String KEY_TYPE					= "Type";
	public static String KEY_VALUE					= "Value";
	public static String KEY_FOCUS					= "Focus";
	public static String KEY_ENABLE					= "Enable";
	public static String KEY_VISIBLE				= "Visible";
	public static String KEY_CSS_ID					= "CSS Id";
	public static String KEY_OPACITY				= "Opacity";
	public static String KEY_ACTIVE					= "Active";
	public static String KEY_POSITION_X				= "Position X";
	public static String KEY_POSITION_Y				= "Position Y";
	public static String KEY_TEXT					= "Text";
	public static String KEY_PARAM					= "Param";
	public static String KEY_HEADER					= "Header";
	public static String KEY_MAX_CHAR_SIZE			= "MaxCharSize";
	public static String KEY_DATASOURCE				= "Datasource";
	public static String KEY_DATASOURCE_JSON		= "Datasource Json";
	public static String KEY_TABLE_ROW 				= "TableRow";
	public static String KEY_RESOURCE 				= "Resource";
	public static String KEY_RESOURCE_ID 			= "ResourceId";
	public static String KEY_BG_RESOURCE			= "Bg Resource";
	public static String KEY_NORMAL_RESOURCE		= "Normal Resource";
	public static String KEY_SELECTED_RESOURCE		= "Selected Resource";
	public static String KEY_NORMAL_RESOURCE_ID 	= "NormalResourceId";
	public static String KEY_SELECTED_RESOURCE_ID 	= "SelectedResourceId";
	public static String KEY_DATE 					= "Date";
	public static String KEY_DELAY		 			= "Delay";
	public static String KEY_PERIOD		 			= "Period";
	public static String KEY_SELECTED_TEXT 			= "Selected Text";
	public static String KEY_SELECTED_DESCRIPTION 	= "Selected Description";
	public static String KEY_SELECTED_VALUE 		= "Selected Value";
	public static String KEY_SELECTED_INDEX 		= "Selected Index";
	public static String KEY_SELECTED_TABLE_ROW 	= "Selected TableRow";
	public static String KEY_SELECTED_ID 			= "Selected Id";
	public static String KEY_SELECTED_DATE			= "Selected Date";
	public static String KEY_SELECTED_DAY			= "Selected Day";
	public static String KEY_SELECTED_MONTH			= "Selected Month";
	public static String KEY_SELECTED_YEAR			= "Selected Year";
	public static String KEY_SELECTED_COORDINATE	= "Selected Coordinate";
	public static String KEY_MAP_TYPE				= "Map Type";
	public static String KEY_IS_CHECK				= "Is Check";
	public static String KEY_URL					= "Url";
	public static String KEY_DATA					= "Data";
	public static String KEY_JSON					= "Json";
	public static String KEY_MULTI_SELECT_ENABLE	= "Multi Select Enable";
	public static String KEY_RECEIVER_ID			= "Receiver Id";
	public static String KEY_API_KEY				= "Api Key";
	public static String KEY_SEND_BUTTON_NORMAL		= "Send Button Normal";
	public static String KEY_SEND_BUTTON_SELECTED	= "Send Button Selected";
	public static String KEY_CHATBOX_RESOURCE		= "Chatbox Resource";
	public static String KEY_EDITBOX_CSS_ID			= "Editbox Css Id";
	public static String KEY_ATTACHMENT_BUTTON_NORMAL   = "Attachment Button Normal";
	public static String KEY_ATTACHMENT_BUTTON_SELECTED = "Attachment Button Selected";
	public static String KEY_PING_PERIOD			= "Ping Period";
	public static String KEY_SENDER_BALLOON_COLOR	= "Sender Ballon Color";
	public static String KEY_RECEIVER_BALLOON_COLOR	= "Receiver Ballon Color";
	public static String KEY_BG_COLOR				= "Bg Color";
	public static String KEY_HORIZONTAL_ALIGNMENT	= "Horizontal alignment";	
	public static String KEY_VERTICAL_ALIGNMENT		= "Vertical alignment";
	public static String KEY_TEXT_HORIZONTAL_ALIGNMENT= "TextHorizontalAlignment";	
	public static String KEY_TEXT_VERTICAL_ALIGNMENT= "TextVerticalAlignment";
	public static String KEY_CONTENT_HORIZONTAL_ALIGNMENT= "Content Horizontal alignment";	
	public static String KEY_CONTENT_VERTICAL_ALIGNMENT	= "Content Vertical alignment";
	public static String KEY_CSS					= "CSS";
	public static String KEY_HOLDER_CSS_ID			= "Holder Css Id";
	public static String KEY_HOLDER_TEXT			= "Holder Text";
	public static String KEY_MASK_ENABLE			= "Mask Enable";
	public static String KEY_THUMB_DIRECTION		= "Thumb direction";
	public static String KEY_ITEM_WIDTH				= "Item Width";
	public static String KEY_ITEM_HEIGHT			= "Item Height";
	public static String KEY_ITEM_TEXT				= "Item Text";
	public static String KEY_ITEM_VALUE				= "Item Value";
	public static String KEY_ITEM_SOURCE			= "Item Source";
	public static String KEY_OFFSET					= "Offset";
	public static String KEY_ITEM_BG_RESOURCE		= "Item Bg Resource";
	public static String KEY_MAX_WIDTH				= "Max Width";
	public static String KEY_MAX_HEIGHT				= "Max Height";
	public static String KEY_USE_CAMERA				= "Use Camera";
	public static String KEY_USE_GALLERY			= "Use Gallery";
	public static String KEY_CAMERA_STRING			= "Camera String";
	public static String KEY_GALLERY_STRING			= "Gallery String";
	public static String KEY_DURATION_LIMIT			= "Duration Limit";
	public static String KEY_AD_ANDROID				= "Ad Android";
	public static String KEY_PEN_SIZE				= "PenSize";
	public static String KEY_PEN_TEXT_COLOR			= "Pen Text Color";
	public static String KEY_BACKGROUND_COLOR		= "Background Color";
	public static String KEY_SCALE_TO_FIT			= "ScaleToFit";
	public static String KEY_INDICATOR_ENABLE		= "Indicator Enable";
	public static String KEY_SCROLLBAR_VISIBLE		= "ScrollBar Visible";
	public static String KEY_MARGIN_TOP				= "Margin Top";
	public static String KEY_MARGIN_BOTTOM			= "Margin Bottom";
	public static String KEY_MARGIN_LEFT			= "Margin Left";
	public static String KEY_MARGIN_RIGHT			= "Margin Right";
	public static String KEY_CELL_SPACE_WIDTH		= "Cell Space Width";
	public static String KEY_CELL_SPACE_HEIGHT		= "Cell Space Height";
	public static String KEY_ICON_WIDTH				= "IconWidth";
	public static String KEY_ICON_HEIGHT			= "IconHeight";
	public static String KEY_ICON_MARGIN			= "IconMargin";
	public static String KEY_RELATIVE_LAYOUT_ID		= "RelativeLayout Id";
	public static String KEY_AUTO_FIT				= "AutoFit";
	public static String KEY_SCALE_TYPE				= "Scale Type";
	public static String KEY_FONT_SIZE				= "FontSize";
	public static String KEY_DATASOURCE_ID			= "Datasource Id";
	public static String KEY_DATASOURCE_SEEK		= "Datasource Seek";
	public static String KEY_PAGING					= "Paging";
	public static String KEY_KEEP_SELECTION			= "KeepSelection";
	public static String KEY_ACTIVE_PAGE_ID			= "ActivePageId";
	public static String KEY_STACK_SIZE				= "Stack Size";
	public static String KEY_CELL_COUNT				= "Cell Count";
	public static String KEY_PAGING_SIZE			= "Paging Size";
	public static String KEY_PAGING_INDEX			= "Paging Index";
	public static String KEY_MAX_ITEM_SIZE			= "Max Item Size";
	public static String KEY_ZOOMING_ENABLE			= "Zooming Enable";
	public static String KEY_ORIENTATION_TYPE		= "OrientationType";
	public static String KEY_NAME					= "Name";
	public static String KEY_OWNER_FRAME			= "OwnerFrame";
	public static String KEY_IS_SELECTED			= "IsSelected";
	public static String KEY_GROUP_NAME				= "GroupName";
	public static String KEY_CENTER_COORDINATE		= "Center Coordinate";
	public static String KEY_CENTER_LATITUDE		= "Center Latitude";
	public static String KEY_CENTER_LONGITUDE		= "Center Longitude";
	public static String KEY_SCROLL_ENABLE			= "Scroll Enable";
	public static String KEY_VERTICAL_SCROLLBAR_ENABLE = "Vertical ScrollBar Enable";
	public static String KEY_HORIZONTAL_SCROLLBAR_ENABLE = "Horizontal ScrollBar Enable";
	public static String KEY_COORDINATE				= "Coordinate";
	public static String KEY_LATITUDE				= "Latitude";
	public static String KEY_LONGITUDE				= "Longitude";
	public static String KEY_PROVIDER				= "Provider";
	public static String KEY_ACCURACY				= "Accuracy";
	public static String KEY_SPEED					= "Speed";
	public static String KEY_SCREEN_WIDTH			= "Screen Width";
	public static String KEY_SCREEN_HEIGHT			= "Screen Height";
	public static String KEY_COLOR_DEPTH			= "Color Depth";
	public static String KEY_LANGUAGE				= "Language";
	public static String KEY_OS_VERSION				= "Os Version";
	public static String KEY_CONTENT_VERSION		= "Content Version";
	public static String KEY_DEVICE_MODEL			= "Device Model";
	public static String KEY_DEVICE_ID				= "Device Id";
	public static String KEY_FLEXCODER_VERSION		= "Flexcoder Version";
	public static String KEY_DEVICE_TOKEN			= "Device Token";
	public static String KEY_PROJECT_ID				= "Project Id";
	public static String KEY_COMPANY_ID				= "Company Id";
	public static String KEY_OS_TYPE				= "Os Type";
	public static String KEY_MODE					= "Mode";
	public static String KEY_BATTERY_STATUS			= "Battery Status";
	public static String KEY_BATTERY_PLUGGED		= "Battery Plugged";
	public static String KEY_BATTERY_HEALTH			= "Battery Health";
	public static String KEY_BATTERY_LEVEL			= "Battery Level";
	public static String KEY_BATTERY_SCALE			= "Battery Scale";
	public static String KEY_BATTERY_TEMPERATURE	= "Battery Temperature";
	public static String KEY_PHONE					= "Phone";
	public static String KEY_MESSAGE				= "Message";
	public static String KEY_IS_INCOMING			= "Is Incoming";
	public static String KEY_CALL_STATE				= "Call State";
	public static String KEY_START_DATE				= "Start Date";
	public static String KEY_END_DATE				= "End Date";
	public static String KEY_EMAIL					= "Email";
	public static String KEY_ID_1					= "Id 1";
	public static String KEY_ID_2					= "Id 2";
	public static String KEY_ID_3					= "Id 3";
	public static String KEY_BEACON_TYPE_CODE		= "Beacon Type Code";
	public static String KEY_BLUETOOTH_ADDRESS		= "Bluetooth Address";
	public static String KEY_BLUETOOTH_NAME			= "Bluetooth Name";
	public static String KEY_MANUFACTURER			= "Mnufacturer";
	public static String KEY_RSSI					= "Rssi";
	public static String KEY_TX_POWER				= "Tx Power";
	public static String KEY_DISTANCE				= "Distance";	
	public static String KEY_FILTER_VALUE			= "Filter Value";	
	public static String KEY_SECOND					= "Second";	
	public static String KEY_MINUTE					= "Minute";	
	public static String KEY_HOUR					= "Hour";	
	public static String KEY_DAY					= "Day";	
	public static String KEY_WEEK					= "Week";
	public static String KEY_MONTH					= "Month";
	public static String KEY_YEAR					= "Year";
	public static String KEY_DAY_OF_WEEK			= "Day Of Week";
	public static String KEY_NETWORK_TYPE		    = "NetworkType";
	public static String KEY_NETWORK_IS_CONNECTED   = "NetworkIsConnected";
	public static String KEY_NETWORK_STATUS		    = "NetworkStatus";
	public static String KEY_NETWORK_EXTRA_INFO     = "NetworkExtraInfo";
	public static String KEY_CURRENT_POSITION		= "Current Position";
	public static String KEY_DURATION				= "Duration";
	
	/**
	 * Set by setCssId, first from cssId and then from the widget type when no style has that id.
	 * It stays null when neither lookup succeeds, and resolveColor then falls back to black.
	 */
	public ReportSettings style;
	public String textFont;
	public String textColor;
	/**
	 * In the code shown, these are read only as the right and bottom margins in buildLayoutParams.
	 */
	public int rightMarginPx;
	public int bottomMarginPx;
	/**
	 * Hold the results of the last computeLeft, computeTop, computeWidth and computeHeight. The
	 * fallback branches of those methods return the stored values, so an unresolvable rule keeps
	 * the previous geometry.
	 */
	public int left;
	public int top;
	public int height;
	public int width;
	/**
	 * Copies of left and top taken at the end of recomputeLayout. buildLayoutParams places the
	 * view from these, not from left and top.
	 */
	public int absoluteLeft;
	public int absoluteTop;
	/**
	 * Index of the DataSource row bound to dataRow. nextRow, lastRow and setRowIndexFromString
	 * clamp it to the row count, but a Datasource Seek through setProperty does not.
	 */
	public int rowIndex = 0;
	/**
	 * Id of the enclosing group, looked up on the owning page by getParentLayout. A failed lookup
	 * leaves cachedParentLayout as it was.
	 */
	public int parentId = -1;
	/**
	 * Written as the SubObjectMode attribute of the OBJ element by appendObjectXml.
	 */
	public String subObjectMode = "";

	/**
	 * Text color as a "#"-prefixed hex string. setCssId fills it from the style, and resolveColor
	 * clears it and rebuilds it on every call.
	 */
	public String color = "#ffffff";
	
	/**
	 * Margins are kept as strings. Each is written to XML only when it differs from "0", so a
	 * missing XML entry and "0" mean the same.
	 */
	public String topMargin = "0";
	public String bottomMargin = "0";
	public String leftMargin = "0";
	public String rightMargin = "0";
	
	/**
	 * Raw Vector of EventList, created on the first getOrCreateEvent. Because that method searches
	 * before it adds, a type registered through it appears once.
	 */
	public Vector events;
	
	/**
	 * Mirrored into the view only through setEnabledState, which skips unchanged values.
	 */
	public boolean enabled = true;
	public boolean visible = true;
	/**
	 * When false, a hidden widget counts as gone. Its computed width and height become 0,
	 * computeLeft and computeTop drop its margins, and a change in visibility makes the page
	 * re-layout.
	 */
	public boolean occupier = true;
	
	/**
	 * A percentage. setOpacity divides it by 100 for the view alpha, so 50 gives 0.5.
	 */
	public int opacity = 100;
	
	
	/**
	 * Static, so it holds the context of the most recently constructed widget. Every new EventList
	 * receives this shared context.
	 */
	public static Context appContext;
	/**
	 * Becomes true once initialize has fired onLoad, and false again in onHide after its handlers
	 * run.
	 */
	public boolean initialized = false;

	public String type = "";
	/**
	 * Kept non-null by setValueText. rawValue keeps the Value read from XML as it was read.
	 */
	public String valueText = "";
	public String rawValue = "";
	public Drawable backgroundDrawable;
	/**
	 * The widget's own background. updateBackground prefers it over the style's primaryFormat only
	 * when it has a positive cache key or is a resource type.
	 */
	public ImageSource backgroundResource;
	/**
	 * -1 means no source. getDataSource re-resolves dataSource from this id through ObjectManager
	 * on every call.
	 */
	public int dataSourceId = -1;
	/**
	 * The owning page. Its left and top are the offsets the rules add, and its findWidgetById
	 * resolves rule targets and parentId.
	 */
	public PageView parent;
	public DataSource dataSource;
	public Row dataRow;
	/**
	 * The overridden getId returns this, so the Android view id and the widget id are one value.
	 */
	public int id;
	
	/**
	 * Notified in onSelect, after the active widget is set and before onTouch fires.
	 */
	public ChangeListener listener;
	
	/**
	 * Leaves the four rules null. refreshRules tolerates that, but the compute and position
	 * methods need the rules built by the three-argument constructor.
	 */
	public WidgetBase(Context context) {
		super(context);
		appContext = context;
	}
	
	/**
	 * One rule per edge. leftRule and topRule give a position directly, while rightRule and
	 * bottomRule give a right or bottom edge that computeWidth and computeHeight turn into a size.
	 */
	private ItemLayout leftRule;
	private ItemLayout topRule;
	private ItemLayout rightRule;
	private ItemLayout bottomRule;
	
	/**
	 * Set by onShow and cleared by onDeactivate. onHide does not touch it.
	 */
	public boolean shown;
	/**
	 * The last enclosing group found. Several methods refresh it through getParentLayout, and the
	 * constructor seeds it from the page's own cached layout.
	 */
	public ItemGroup cachedParentLayout;
	
	/**
	 * An id of -1 takes the next value from SequenceManager under ITEMS. A loaded id is passed to
	 * storeValue under the same code instead.
	 */
	public WidgetBase(Context context, PageView ownerPage, int idFromFile) {
		super(context);
		appContext = context;
		parent = ownerPage;
		
		// load id from file
		this.id = idFromFile;
		
		if (this.id == -1) // object has no id. It is not saved formally. update id
		{
			this.id = SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS);
		}
		else
		{
			SequenceManager.getInstance().storeValue(SequenceManager.ITEMS, this.id);
		}
		// Left and right rules are built with false and use horizontal margins. Top and bottom
		// rules are built with true and use vertical margins. apply*Rule keeps the same pairing.
		leftRule = new ItemLayout(this,false);
		topRule = new ItemLayout(this,true);
		rightRule = new ItemLayout(this,false);
		bottomRule = new ItemLayout(this,true);
		
		// Without an owner page it stays null until setParentId or getParentLayout finds a group.
		if(ownerPage != null)
		{
			cachedParentLayout = ownerPage.cachedParentLayout;
		}
	}

	/**
	 * The result is whatever the event list's fireActions returns. An event type with no handlers
	 * gets an empty list here.
	 */
	public boolean fireEvent(String eventType)
	{
		EventList list = getOrCreateEvent(eventType);
		if (list != null)
			return list.fireActions(this);
		return false;
	}
	
	/**
	 * Searches by exact, case-sensitive type. When none matches, an empty list is created and
	 * stored. So this never returns null, and every queried type stays registered, including
	 * onFormatting when there are no formatters.
	 */
	public final EventList getOrCreateEvent(String eventType)
	{
		EventList list;
		if (events != null)
		{
			for (int i = 0; i < events.size(); i++)
			{
				list = (EventList) events.elementAt(i);
				// Null entries are skipped, and matching uses compareTo, so "onLoad" and "OnLoad"
				// are different event types.
				if (list != null && list.getType().compareTo(eventType) == 0)
				{
					return list;
				}
			}
		}
		// The new list gets the shared static context.
		list = new EventList(appContext, eventType);
		if (events == null)
		{
			events = new Vector<>();
		}
		events.add(list);
		return list;
	}
	
	/**
	 * onLoadBegin runs before the row is bound and the layout is recomputed, and onLoad runs after.
	 * initialized is still false while onLoad handlers run.
	 */
	public void initialize()
	{
		fireEvent(EventList.onLoadBegin);
		// refreshData binds the row at rowIndex and recomputes the layout, so onLoad handlers
		// already see the bound data and the current positions.
		refreshData();
		// Runs even when no row was bound, so widgets without a data source still get their
		// background.
		updateBackground();
		fireEvent(EventList.onLoad);
		initialized = true;
	}
	
	public void focusView()
	{
		// Goes straight to the view's requestFocus and bypasses any subclass override of
		// requestFocus.
		super.requestFocus();
	}
	
	

	
	private String getValueOrEmpty()
	{
		// Lets getProperty and appendValueXml report "" when valueText was assigned null directly.
		return valueText != null ? valueText : "";
	}
	
	private void setValueText(String val)
	{
		// Null becomes "", so the Value written to XML is never null through this path.
		if (val != null)
		{
			valueText = val;
		}
		else
		{
			valueText = "";
		}
	}
	
	public void setEnabledState(boolean value)
	{
		// Only a real change reaches setEnabled, so repeating the same value does no view work.
		if(enabled != value)
		{
			enabled = value;
			setEnabled(enabled);
		}
	}
	
	private void setOpacity(int percent)
	{
		// No range check is made. The value is stored as given and divided by 100, so 100 gives
		// full alpha.
		opacity = percent;
    	setAlpha(opacity / 100.0f);
	}
	
	public boolean setVisible(boolean isVisible)
	{
		// Returns true only when visibility actually changes. The field is updated at once, but
		// the view change is posted to the UI thread through a ViewUpdater on the current
		// DynamicActivity, so it may show after this returns.
		boolean result = true;
		if(isVisible == visible)
			result = false;
		visible = isVisible;
		
		// Posted even when nothing changed, so the view is refreshed from the current fields
		// either way.
		DynamicActivity.activityInstance.runOnUiThread(new ViewUpdater(this));
    	
    	// a hidden widget that does not keep its space makes the page re-layout
    	if(result && !occupier && parent != null)
    	{
    		parent.refreshLayout();
    	}
		return result;
	}
		
	@Override
	public int getId(){
		// The widget id doubles as the view id, so findViewById and findWidgetById see the same
		// number.
		return this.id;
	}
	@Override
	public void setId(int id){
		this.id = id;
	}
	

	/**
	 * Not final. The wrapContent branch of computeWidth adds this to left, so a subclass that
	 * measures its content can override it; here it returns the last width, which keeps the size
	 * unchanged.
	 */
	public int getLayoutWidth()
	{
		return width;
	}
	
	/**
	 * The vertical counterpart of getLayoutWidth, used by wrapContent in computeHeight.
	 */
	public int getLayoutHeight()
	{
		return height;
	}
	
	public final int getLayoutLeft()
	{
		return left;
	}
	
	public final int getLayoutTop()
	{
		return top;
	}
	
	
	/**
	 * Recomputes the enclosing group before reading its width, so nested groups are laid out from
	 * the outside in on demand. Without a group it returns 0, and alignParentRight then places a
	 * 100-wide widget with margin 10 at -110 plus the page offset.
	 */
	private int getParentWidth()
	{
		int val = 0;
		
		cachedParentLayout = getParentLayout();
		if(cachedParentLayout != null)
		{
			cachedParentLayout.recomputeLayout();
			val = cachedParentLayout.width;
		}
		
		return val;
	}
	
	/**
	 * Recomputes the enclosing group before reading its height, so nested groups are laid out from
	 * the outside in on demand. It returns 0 when there is no group.
	 */
	private int getParentHeight()
	{
		int val = 0;
		
		cachedParentLayout = getParentLayout();
		if(cachedParentLayout != null)
		{
			cachedParentLayout.recomputeLayout();
			val = cachedParentLayout.height;
		}
		
		return val;
	}
	
	/**
	 * onFormatting actions run as a chain. Each action gets the previous action's output as input,
	 * and input is cleared afterwards. With actions A then B, B formats A's result.
	 */
	private String applyFormatters(String str)
	{
		// The first getOrCreateEvent registers onFormatting even when nothing will run. A null
		// input or an empty action list returns the string unchanged.
		if (str != null && getOrCreateEvent(EventList.onFormatting) != null && getOrCreateEvent(EventList.onFormatting).getActionCount() > 0) 
		{
			EventList list = getOrCreateEvent(EventList.onFormatting);
			if(list != null)
			{
				Action action;
				for (int j = 0; j < list.actions.size(); j++) {
					action = list.actions.elementAt(j);
					if (action != null) {
						action.inputValue = str;
						str = action.execute();
						// inputValue is cleared so an action object shared between runs does not
						// keep a stale string.
						action.inputValue = null;
					}
				}
			}
		}
		return str;
	}
	
	public final int getCssId()
	{
		// Reports the requested id even when style came from the type fallback in setCssId.
		return cssId;
	}
		
	public final	 	 
	DataSource getDataSource()
	{
	 // Also stores the result in the dataSource field, so nextRow can read rows from dataSource
	 // right after calling this.
	 return dataSource = ObjectManager.getInstance().findById(dataSourceId); 
	}
	
	/**
	 * Returns the negative of the group's page left, or 0 when the widget has no group or is its
	 * own group. buildLayoutParams adds it to absoluteLeft: with a page left of 20 and
	 * absoluteLeft 50, the left margin becomes 30.
	 */
	public final 
 	    int getParentOffsetX()
	 {
	  	int result = 0;
	  	cachedParentLayout = getParentLayout();
	  	if(cachedParentLayout != null)
	  	{
	  		if(cachedParentLayout == this)
	  			return 0;
	  		
	  		result -= cachedParentLayout.parent.left;
	  	}
	  	return result;
	 }
	/**
	 * The vertical twin of getParentOffsetX. It subtracts the page top of the enclosing group's
	 * page.
	 */
	public final 
		int getParentOffsetY()
	 {
	  	int result = 0;
	  	cachedParentLayout = getParentLayout();
	  	if(cachedParentLayout != null)
	  	{
	  		if(cachedParentLayout == this)
	  			return 0;
	  		
	  		result -= cachedParentLayout.parent.top;
	  	}
	  	return result;
	 }

	/**
	 * textColor may hold [key] bindings, resolved against dataRow before parsing as hex. A value
	 * that isn't valid hex is used as given after '#'. An empty resolved value leaves just "#",
	 * which falls back to the style's text color, or to black when there is no style or it has no
	 * valid text color.
	 */
	public final int resolveColor()	{
		this.color = null;

		// Worked case: textColor "ff0000" parses to a value that prints back as "ff0000" and is
		// returned at once. "00ff00" prints back as "ff00", Color.parseColor rejects "#ff00", and
		// the catch stores "#00ff00", which the final parse below accepts.
		if (textColor != null && textColor.compareTo("") != 0) {
			String val = resolveBindings(this.dataRow,textColor);

			try
			{
				this.color = "#" + Integer.toHexString(Integer.valueOf(val,16));
				return Color.parseColor(this.color);
			}
			catch (Exception e) {
				this.color = "#" + val;
			}
		}


		// String.format pads to six digits, so a style color "ff" becomes "#0000ff".
		if (this.color == null ||  this.color.compareTo("") == 0 ||  this.color.compareTo("#") == 0)
		{
			try {
				this.color = String.format("#%06x", Integer.valueOf(style.getSetting(PropertyManager.textColorKey),16));
			} catch (Exception e) {
				this.color = "#000000";
			}
		}
		return Color.parseColor(this.color);
	}

	public void updateBackground()
	{
		try
		{
			ImageSource src = null;
			// The widget's own resource wins when it has a positive cache key or is a resource
			// type. Otherwise the style's primaryFormat is reloaded and used.
			if(backgroundResource != null && (backgroundResource.cacheKey > 0 || backgroundResource.getInputType() == ImageSource.TYPE_RESOURCE))
			{
				src = backgroundResource;
			} else if(style != null)
			{
				if(Utilities.isNotNull(style.primaryFormat))
					style.primaryFormat.reload();
				src = style.primaryFormat;
			}

			if(src != null)
				{
				ImageManager.getInstance();
				// The cached drawable is looked up for either input type, but it is applied only
				// to a cached source.
				backgroundDrawable = ImageManager.getDrawable(src.cacheKey);

				// A cached image is set only when ImageManager has it. A resource type treats url
				// as a color string for Color.parseColor.
				if(src.getInputType() == ImageSource.TYPE_CACHED)
				{
					if(backgroundDrawable != null)
					{
						this.setBackgroundDrawable(backgroundDrawable);
					}
				}
				else if(src.getInputType() == ImageSource.TYPE_RESOURCE)
				{
					this.setBackgroundColor(Color.parseColor(src.url));
				}
			}
		}
		catch(Exception e)
		{

		}

	}

	/**
	 * -1 until set. XML and JSON output write this value, and readJsonProperties feeds it back
	 * into setCssId.
	 */
	private int cssId = -1;
	public void setCssId(int css)
	{
		this.cssId = css;
		// An id with no style falls back to the style registered for the widget's type. That
		// lookup depends on type already being set.
		style = PropertyManager.getInstance().findById(cssId);
		if (style == null)
		{
			style = PropertyManager.getInstance().findByOwnerType(type);
		}
		if(style != null) {
			
			// textFont and color are overwritten only when the style defines them. A color setting
			// that isn't hex is ignored and leaves color as it was.
			String fonts = style.getSetting(PropertyManager.textFontKey);
			if(fonts != null)
			{
				try {
					this.textFont = fonts;
				}
				catch(Exception err)
				{					
				}
			}
			
			String colors = style.getSetting(PropertyManager.textColorKey);
			if (colors != null) {
				try {
					this.color = String.format("#%06x", Integer.valueOf(colors, 16));
				}
				catch (Exception ex) {
					
				}
			}


			// updateBackground runs only when the style has a background resource setting, so a
			// style without one leaves the current background alone.
			if(style.getSetting(PropertyManager.bgResourceKey) != null)
			{
				updateBackground();
			}
		}
	}

	/**
	 * Only the first matching rule applies, in this order: custom, alignParentLeft,
	 * alignParentRight, centerHorizontal, alignRightId, alignLeftId, alignHorizontalCenterId,
	 * toRightOfId, toLeftOfId, percentTargetId. With no rule, or when the referenced widget isn't
	 * found, the previous left is kept. Each reference recomputes the other widget, so a chain of
	 * references must not loop back to this widget.
	 */
	private int computeLeft()
	 {
	  	int result = 0;
	  	ItemLayout iLeft = leftRule;
	  	
	  	// A gone widget ignores its own margin, so it collapses onto its anchor point instead of
	  	// leaving a gap.
	  	int margin = (!iLeft.item.isGone())?iLeft.getHorizontalMargin():0;
	  	int xoffset = 0;
	  	// xoffset is the page left. The parent-relative branches add it directly, the sibling
	  	// branches inherit it through the other widget's left, and the percent branch adds none.
	  	if(iLeft.item.parent != null)
	  	{
	  		xoffset = iLeft.item.parent.left;
	  	}
	  	if(iLeft.custom)
	  	{
	  		result = xoffset+margin;
	  	}
	  	else if(iLeft.alignParentLeft)
	   {
	   	result = xoffset + margin;
	   }
	  	else if(iLeft.alignParentRight)
	  	{
		  // Right alignment inside the parent: with parent width 300, own width 100, margin 10 and
		  // no page offset, left becomes 190.
		  int parentWidth = iLeft.item.getParentWidth();
	          int midObjectWidth = iLeft.item.computeWidth();
		
		result = parentWidth-midObjectWidth-margin+xoffset;
	  	}
	  	else if(iLeft.centerHorizontal)
	  	{
		  	int parentWidth = iLeft.item.getParentWidth();
		  	int widgetWidth = iLeft.item.computeWidth();
		  	
		  	// Centering: with parent width 300, own width 100 and margin 10, left becomes
		  	// (300-100)/2+10 = 110.
		  	result = ((parentWidth-widgetWidth)/2)+margin+xoffset;
	  	}
	  	else if(iLeft.alignRightId != -1)
	  	{
	  		// Right edges line up. With the other widget at 40 and 200 wide, this width 60 and
	  		// margin 5, left becomes 240-60-5 = 175.
	  		WidgetBase otherWidget = iLeft.item.parent.findWidgetById(iLeft.alignRightId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			int otherRight = otherLeft+otherWidget.computeWidth();
	  			
	  			result = otherRight-iLeft.item.computeWidth()-margin;
	  		}
	  		else
	  			result = iLeft.item.left;
	  	}
	  	else if(iLeft.alignLeftId != -1)
	  	{
	  		// Left edges line up, shifted right by the margin.
	  		WidgetBase otherWidget = iLeft.item.parent.findWidgetById(iLeft.alignLeftId);
	  		if(otherWidget != null)
	  		{
	  			result = otherWidget.computeLeft();
	  			result += margin;
	  		}
	  		else
	  			result = iLeft.item.left;
	  	}
	  	else if(iLeft.alignHorizontalCenterId != -1)
	  	{
	  		// Horizontal centers line up. With the other widget at 40 and 200 wide and this width
	  		// 60, left becomes 40+(200-60)/2 = 110 when the margin is 0; a margin moves it left.
	  		WidgetBase otherWidget = iLeft.item.parent.findWidgetById(iLeft.alignHorizontalCenterId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			int otherWidth = otherWidget.computeWidth();
	  			int widgetWidth = iLeft.item.computeWidth();
	  			
	  			result = otherLeft+(otherWidth-widgetWidth)/2-margin;
	  		}
	  		else
	  			result = iLeft.item.left;
	  	}
	  	else if(iLeft.toRightOfId != -1)
	  	{
	  		// computeLeft runs before computeWidth because computeWidth subtracts the freshly
	  		// stored left of the other widget. With the other widget at 10 and 100 wide and margin
	  		// 8, left becomes 118.
	  		WidgetBase otherWidget = iLeft.item.parent.findWidgetById(iLeft.toRightOfId);
	  		if(otherWidget != null)
	  		{
	  			otherWidget.computeLeft();
	  			otherWidget.computeWidth();
	  			int otherLeft = otherWidget.computeLeft();
	  			
	  			result = otherLeft+otherWidget.computeWidth()+margin;
	  		}
	  		else
	  			result = iLeft.item.left;
	  	}
	  	else if(iLeft.toLeftOfId != -1)
	  	{
	  		// Places this widget's right edge before the other's left. With the other widget at
	  		// 300, this width 80 and margin 10, left becomes 210.
	  		WidgetBase otherWidget = iLeft.item.parent.findWidgetById(iLeft.toLeftOfId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			result = otherLeft-iLeft.item.computeWidth()-margin;
	  		}
	  		else
	  			result = iLeft.item.left;
	  	}
	  	else if(iLeft.percentTargetId != -1)
	  	{
	  		// A percent of the target's width or height. With 25 and a 400-wide target, left
	  		// becomes 100. Any objectProperty other than Width or Height keeps the previous left.
	  		WidgetBase otherWidget = iLeft.item.parent.findWidgetById(iLeft.percentTargetId);
	  		if(otherWidget != null)
	  		{
	  			if(iLeft.objectProperty.compareTo("Width") == 0)
	  			{
	  				int objectWidth = otherWidget.computeWidth();
	  				result = (objectWidth*iLeft.percentValue)/100;
	  			}
	  			else if(iLeft.objectProperty.compareTo("Height") == 0)
	  			{
	  				int objectWidth = otherWidget.computeHeight();
	  				result = (objectWidth*iLeft.percentValue)/100;
	  			}
	  			else
	  				result = iLeft.item.left;
	  		}
	  		else
	  			result = iLeft.item.left;
	  	}
	  	else
	  	{
	  		result = iLeft.item.left;
	  	}

	  	// Stored before returning, so a widget that references this one reads a current left when
	  	// its own computeWidth subtracts it.
	  	left = result;
	  	return result;
	 }
	/**
	 * Vertical counterpart of computeLeft, with the same precedence and the same fallback to the
	 * previous top. Margins come from the vertical side of topRule.
	 */
	private int computeTop()
	{
		int result = 0;
		ItemLayout iTop = topRule;

		// A gone widget drops its vertical margin, as in computeLeft.
		int margin =   (!iTop.item.isGone())?iTop.getVerticalMargin():0;
		
		int yoffset = 0;
		if(iTop.item.parent != null)
	  	{
	  		yoffset = iTop.item.parent.top;
	  	}
	
		if(iTop.custom)
	  	{
	  		result = yoffset+margin;
	  	}
		else if(iTop.alignParentTop)
  		{
	  		result = yoffset + margin;
  		}
  		else if(iTop.alignParentBottom)
		{
	          int parentHeight;
	       	  // Bottom alignment inside the parent: with parent height 500, own height 50 and
	       	  // margin 20, top becomes 430 plus the page top.
	       	  parentHeight = iTop.item.getParentHeight();
	       	  int widgetHeight = iTop.item.computeHeight();
		 	result = parentHeight-widgetHeight-margin+yoffset;
		}
  		else if(iTop.centerVertical)
  		{
	  		iTop.item.getParentHeight();
	  		iTop.item.computeHeight();
		  	int parentHeight = iTop.item.getParentHeight();
		  	int widgetHeight = iTop.item.computeHeight();
		  	
		  	// Centering: with parent height 500 and own height 50, top becomes 225 plus margin and
		  	// page top.
		  	result = ((parentHeight-widgetHeight)/2)+margin+yoffset;
  		}
  		else if(iTop.alignBottomId != -1)
		{
  			// Bottom edges line up. The other widget's top and height give its bottom, and this
  			// widget's height is subtracted from it.
  			WidgetBase otherWidget = iTop.item.parent.findWidgetById(iTop.alignBottomId);
  			if(otherWidget != null)
  			{
  				int otherTop = otherWidget.computeTop();
  				int otherBottom = otherTop+otherWidget.computeHeight();
  				
  				result = otherBottom-iTop.item.computeHeight()-margin;
  			}
  			else
  				result = iTop.item.top;
		}
  		else if(iTop.alignTopId != -1)
  		{
  			WidgetBase otherWidget = iTop.item.parent.findWidgetById(iTop.alignTopId);
  			if(otherWidget != null)
  			{
  				result = otherWidget.computeTop();
  				result += margin;
  			}
  			else
  				result = iTop.item.top;
  		}
  		else if(iTop.alignVerticalCenterId != -1)
  		{
  			// Vertical centers line up. With the other widget at 100 and 40 high and this height
  			// 20, top becomes 110 minus the margin.
  			WidgetBase otherWidget = iTop.item.parent.findWidgetById(iTop.alignVerticalCenterId);
  			if(otherWidget != null)
  			{
  				int otherTop = otherWidget.computeTop();
  				int otherHeight = otherWidget.computeHeight();
  				int widgetHeight = iTop.item.computeHeight();
  				
  				result = otherTop+(otherHeight-widgetHeight)/2-margin;
  			}
  			else
  				result = iTop.item.top;
  		}
  		else if(iTop.belowId != -1)
  		{
  			// With the other widget at 100 and 40 high and margin 8, top becomes 148.
  			WidgetBase otherWidget = iTop.item.parent.findWidgetById(iTop.belowId);
  			if(otherWidget != null)
  			{
  				int otherTop = otherWidget.computeTop();
  				int otherHeight = otherWidget.computeHeight();
  				
  				result = otherTop+otherHeight+margin;
  			}
  			else
  				result = iTop.item.top;
  		}
  		else if(iTop.aboveId != -1)
  		{
  			// Places this widget's bottom edge above the other's top, less the margin.
  			WidgetBase otherWidget = iTop.item.parent.findWidgetById(iTop.aboveId);
  			if(otherWidget != null)
  			{
  				int otherTop = otherWidget.computeTop();
  				result = otherTop-iTop.item.computeHeight()-margin;
  			}
  			else
  				result = iTop.item.top;
  		}
  		else if(iTop.percentTargetId != -1)
		{
  			// A percent of the target's width or height, without the page offset. Any other
  			// objectProperty keeps the previous top.
  			WidgetBase otherWidget = iTop.item.parent.findWidgetById(iTop.percentTargetId);
  			if(otherWidget != null)
  			{
  				if(iTop.objectProperty.compareTo("Width") == 0)
	  			{
	  				int objectWidth = otherWidget.computeWidth();
	  				result = (objectWidth*iTop.percentValue)/100;
	  			}
	  			else if(iTop.objectProperty.compareTo("Height") == 0)
	  			{
	  				int objectWidth = otherWidget.computeHeight();
	  				result = (objectWidth*iTop.percentValue)/100;
	  			}
	  			else
	  				result = iTop.item.top;
  			}
  			else
  				result = iTop.item.top;
		}
  		else
		{
  			result = iTop.item.top;
		}

		// Stored before returning, so dependents read a current top when computeHeight subtracts
		// it.
		top = result;
	 	return result;
	}
	
	private boolean isGone() {
		// Gone means hidden and not reserving space. A hidden occupier still keeps its size.
		return !visible && !occupier;
	}
	
	public final int computeWidth()
	 {
	  	int result = 0;
	  	ItemLayout iRight = rightRule;

	  	// -1 marks "no rule result", and the end of the method turns it into the previous width.
	  	result = -1;
	  	
	  	// Unlike computeLeft, the margin is kept for gone widgets, but their width is forced to 0
	  	// at the end anyway.
	  	int margin = iRight.getHorizontalMargin();
		
		int xoffset = 0;
		if(iRight.item.parent != null)
	  	{
	  		xoffset = iRight.item.parent.left;
	  	}

	  	if(iRight.custom)
	  	{
	  		// The right edge is left plus page left plus margin, so after left is subtracted the
	  		// width equals the page left plus the margin.
	  		result =  iRight.item.left+xoffset + margin;
	  	}
	  	else if (iRight.wrapContent) {
	  		// wrapContent makes the width equal to getLayoutWidth.
	  		result = iRight.item.left + iRight.item.getLayoutWidth();
	  	} else if(iRight.alignParentLeft)
	   {
		   result = iRight.item.left+xoffset + margin;
	   }
	   else if(iRight.alignParentRight)
	   {
		   // With page left 0, parent width 300, margin 10 and left 50, the right edge is 290 and
		   // the width is 240.
		   int parentWidth = iRight.item.getParentWidth();
		   
		   result = xoffset+(parentWidth-margin);
	   }
	   else if(iRight.centerHorizontal)
	   {
		   // The right edge sits at the parent's middle plus the margin. With width 300, margin 0
		   // and left 20, the width is 130.
		   int parentWidth = iRight.item.getParentWidth();
		   
		   result = margin+(parentWidth/2)+xoffset;
	   }
	   else if(iRight.alignRightId != -1)
	   {
	  		// The sibling branches derive a right edge from the target's left and width, and the
	  		// final step subtracts this widget's left.
	  		WidgetBase otherWidget = iRight.item.parent.findWidgetById(iRight.alignRightId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			int otherRight = otherLeft+otherWidget.computeWidth();
	  			result = otherRight-margin;
	  		}
	  		else
	  			result = -1;
	   }
	   else if(iRight.alignLeftId != -1)
	   {
	  		WidgetBase otherWidget = iRight.item.parent.findWidgetById(iRight.alignLeftId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			result = otherLeft+margin;
	  		}
	  		else
	  			result = -1;
	   }
	   else if(iRight.alignHorizontalCenterId != -1)
	   {
	  		WidgetBase otherWidget = iRight.item.parent.findWidgetById(iRight.alignHorizontalCenterId);
	  		if(otherWidget != null)
	  		{
	  			int otherRight = otherWidget.computeLeft()+(otherWidget.computeWidth()/2);
	  			result = otherRight-margin;
	  		}
	  		else
	  			result = -1;
	   }
	   else if(iRight.toRightOfId != -1)
	   {
	  		// A right edge past the other widget. With the other widget at 10 and 100 wide and
	  		// margin 5, the edge is 115, so a left of 40 gives width 75.
	  		WidgetBase otherWidget = iRight.item.parent.findWidgetById(iRight.toRightOfId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			int otherRight = otherLeft+otherWidget.computeWidth();
	  			result = otherRight+margin;
	  		}
	  		else
	  			result = -1;
	   }
	   else if(iRight.toLeftOfId != -1)
	   {
	  		WidgetBase otherWidget = iRight.item.parent.findWidgetById(iRight.toLeftOfId);
	  		if(otherWidget != null)
	  		{
	  			int otherLeft = otherWidget.computeLeft();
	  			result = otherLeft-margin;
	  		}
	  		else
	  			result = -1;
	   }
	   else if(iRight.percentTargetId != -1)
	   {
	  		// The edge is this widget's left plus a percent of the target's size. 50 percent of a
	  		// 200-wide target with margin 0 gives width 100. Any other objectProperty leaves -1.
	  		WidgetBase otherWidget = iRight.item.parent.findWidgetById(iRight.percentTargetId);
	  		if(otherWidget != null)
	  		{
	  			if(iRight.objectProperty.compareTo("Width") == 0)
	  			{
	  				int objectWidth = otherWidget.computeWidth();
	  				int objectRight = iRight.item.left+((objectWidth*iRight.percentValue)/100);
	  				result = objectRight-margin;
	  			}
	  			else if(iRight.objectProperty.compareTo("Height") == 0)
	  			{
	  				int objectWidth = otherWidget.computeHeight();
	  				int objectRight = iRight.item.left+((objectWidth*iRight.percentValue)/100);
	  				result = objectRight-margin;
	  			}
	  		}
	  		else
	  			result = -1;
	   }
	   else
	   {
		   result = -1;
	   }
	  	
	   // A gone widget gets width 0, and an unresolved rule keeps the previous width.
	   if(!iRight.item.isGone())
	 		 {
	 		 if(result != -1)
	 		 	width = result-iRight.item.left;
	 		 else
	 		 	width = iRight.item.width;
	 		 }
	 	 else
	 		 width = 0;
	   
	  	return width;
	 }
	public final int computeHeight()
	{
		int result = 0;
		ItemLayout iBottom = bottomRule;

		// The margin applies even to gone widgets, whose height is forced to 0 below.
		int margin = iBottom.getVerticalMargin();
		int yoffset = 0;
		if(iBottom.item.parent != null)
	  	{
	  		yoffset = iBottom.item.parent.top;
	  	}
		if(iBottom.custom)
	  	{
	  		// With a custom rule, the height equals the page top plus the margin once top is
	  		// subtracted at the end.
	  		result = yoffset+margin+iBottom.item.top;
	  	}
  		else if(iBottom.wrapContent)
		{
	  		// wrapContent makes the height equal to getLayoutHeight.
	  		result = iBottom.item.getLayoutHeight() + iBottom.item.top;
		}
		else if(iBottom.alignParentTop)
  		{
  			result = yoffset+margin+iBottom.item.top;
  		}
		else if(iBottom.alignParentBottom)
		{
			// The bottom sits at the parent's bottom less the margin. With page top 0, parent
			// height 500, margin 20 and top 100, the height is 380.
			int parentHeight = iBottom.item.getParentHeight();
			result = yoffset+(parentHeight-margin);
		}
		else if(iBottom.centerVertical)
		{
			int parentHeight = iBottom.item.getParentHeight();
			result = yoffset+(parentHeight/2)+margin;
		}
		else if(iBottom.alignBottomId != -1)
		{
			// The sibling branches derive a bottom edge. Below a widget at 100 that is 40 high,
			// with margin 10, the bottom is 150, so a top of 60 gives height 90.
			WidgetBase otherWidget = iBottom.item.parent.findWidgetById(iBottom.alignBottomId);
			if(otherWidget != null)
			{
				int otherBottom = otherWidget.computeTop() + otherWidget.computeHeight();
				result = otherBottom-margin;
			}
			else
				result = -1;
		}
		else if(iBottom.alignTopId != -1)
		{
			WidgetBase otherWidget = iBottom.item.parent.findWidgetById(iBottom.alignTopId);
			if(otherWidget != null)
			{
				result = otherWidget.computeTop()+margin;
			}
			else
				result = -1;
		}
		else if(iBottom.alignVerticalCenterId != -1)
		{
			WidgetBase otherWidget = iBottom.item.parent.findWidgetById(iBottom.alignVerticalCenterId);
			if(otherWidget != null)
			{
				int otherTop = otherWidget.computeTop() + otherWidget.computeHeight()/2;
				result = otherTop-margin;
			}
			else
				result = -1;
		}
		else if(iBottom.belowId != -1)
		{
			WidgetBase otherWidget = iBottom.item.parent.findWidgetById(iBottom.belowId);
			if(otherWidget != null)
			{
				int otherBottom = otherWidget.computeTop()+otherWidget.computeHeight();
				result = otherBottom+margin;
			}
			else
				result = -1;
		}
		else if(iBottom.aboveId != -1)
		{
			WidgetBase otherWidget = iBottom.item.parent.findWidgetById(iBottom.aboveId);
			if(otherWidget != null)
			{
				result = otherWidget.computeTop()-margin;
			}
			else
				result = -1;
		}
		else if(iBottom.percentTargetId != -1)
		{
			// The bottom is this top plus a percent of the target's size. Any other objectProperty
			// leaves -1 and keeps the previous height.
			WidgetBase otherWidget = iBottom.item.parent.findWidgetById(iBottom.percentTargetId);
			if(otherWidget != null)
			{
				if(iBottom.objectProperty.compareTo("Width") == 0)
				{
					int objectHeight = otherWidget.computeWidth();
					int objectBottom = iBottom.item.top+((objectHeight*iBottom.percentValue)/100);
					result = objectBottom-margin;
				}
				else if(iBottom.objectProperty.compareTo("Height") == 0)
				{
					int objectHeight = otherWidget.computeHeight();
					int objectBottom = iBottom.item.top+((objectHeight*iBottom.percentValue)/100);
					result = objectBottom-margin;
				}
				else
					result = -1;
			}
			else
				result = -1;
		}
		else
		{
			result =  -1;
		}
  		
		// A gone widget gets height 0, and an unresolved rule keeps the previous height.
		if(!iBottom.item.isGone())
		{
			if(result != -1)
	 		 	height = result-iBottom.item.top;
			else
		 	height = iBottom.item.height;
		}
		else
			height = 0;
			
		return height;
	}

	/**
	 * Lets each rule call remapObjectIds. The null checks cover widgets built with the
	 * one-argument constructor.
	 */
	public void refreshRules()
	{
		if(leftRule != null)
			leftRule.remapObjectIds();
		if (topRule != null)
			topRule.remapObjectIds();
		if (rightRule != null)
			rightRule.remapObjectIds();
		if (bottomRule != null)
			bottomRule.remapObjectIds();
	}
	/**
	 * Returns the group with parentId on the owning page. When the lookup finds nothing, or
	 * throws, the previously cached group is returned; a null page or a target that isn't an
	 * ItemGroup ends in the catch.
	 */
	public final ItemGroup getParentLayout()
	{
		try
		{
			ItemGroup box = (ItemGroup)this.parent.findWidgetById(this.parentId);
			if(box != null)
			{
				cachedParentLayout = box;
			}
		} catch (Exception e)
		{
		}
		return cachedParentLayout;
	}

	public final boolean isVisibleFlag()
	{
		return visible;
	}
	
	/**
	 * Walks the cached chain of groups without refreshing it, so the answer reflects
	 * cachedParentLayout as last set. A widget with no group counts as visible.
	 */
	public final boolean areParentLayoutsVisible()
	{
		return cachedParentLayout == null ||
				cachedParentLayout.visible && cachedParentLayout.areParentLayoutsVisible();
	}
	
	/**
	 * rowIndex is capped at the last row (count - 1). If reading that row fails or gives null,
	 * dataRow keeps the previous row. getDataSource re-resolves dataSource before the read.
	 */
	public final void nextRow()
	{
		// The index grows before the clamp, so at index 4 of 5 rows it stays at 4. With zero rows
		// it ends at -1, and the read inside the try can't replace dataRow.
		rowIndex++;
		int end = getDataSource().buildQuery().getRowCount();
		
		if (rowIndex >= end)
			rowIndex = end - 1;
		try
		{
			Row row = dataSource.getRow(rowIndex);
			if (row != null)
				dataRow = row;
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Only the index moves. dataRow changes on the next refreshData.
	 */
	public final void previousRow()
	{
		rowIndex--;
		if (rowIndex < 0)
			rowIndex = 0;
	}
	
	/**
	 * Only the index is reset, and the bound row stays until refreshData.
	 */
	public final void resetRow()
	{
		rowIndex = 0;
	}
	
	/**
	 * After the clamp an empty source gives 0. Like previousRow, this leaves dataRow unchanged.
	 */
	public final void lastRow()
	{
		int end = getDataSource().buildQuery().getRowCount();
		rowIndex = end - 1;
		
		if (rowIndex >= end)
			rowIndex = end - 1;
		else if (rowIndex < 0)
			rowIndex = 0;
	}

	/**
	 * An empty hook for subclasses. It is not what initialize fires; initialize fires the onLoad
	 * event list.
	 */
	public void onLoad() {
	}

	/**
	 * shown is set before the onShow handlers run, so they already see it as true.
	 */
	public void onShow() {
		shown = true;
		fireEvent(EventList.onShow);
	}

	/**
	 * onHide handlers run before initialized is cleared.
	 */
	public void onHide() {
		fireEvent(EventList.onHide);
		initialized = false;
	}

	/**
	 * shown is cleared before the onDeactivate handlers run.
	 */
	public void onDeactivate() {
		shown = false;
		fireEvent(EventList.onDeactivate);
	}

	public void onPrepared() {
	}

	/**
	 * The keys Left, Top, Right and Bottom match the Position object read by
	 * readJsonProperties(JsonObject).
	 */
	public final com.google.gson.JsonObject getPositionJson()
	{
		com.google.gson.JsonObject val = new com.google.gson.JsonObject();
		{
			val.add("Left",leftRule.toJson());
			val.add("Top",topRule.toJson());
			val.add("Right",rightRule.toJson());
			val.add("Bottom",bottomRule.toJson());
		}
		return val;
	}

	/**
	 * Order: the active widget is set first, then the listener is notified, then onTouch fires. Its
	 * result is returned.
	 */
	public boolean onSelect() {
		if(parent != null)
		{
			// The static active widget is replaced only when the widget belongs to a page.
			PageView.setActiveWidget(this);
		}
    	if (listener != null)
    		listener.onChanged(this);
    	
    	return fireEvent(EventList.onTouch);
	}

	public void onRefresh() {
	}

	public void onReset() {
	}
	
	// replaces [key] placeholders with values of the given row
	public final String resolveBindings(Row row, String text)
	{
		if (text == null) {
			return "";
		}
		else if (row != null)
		{
			int index = 1;
			String out = text;
			while (index > 0)
			{
				index--;
				index = out.indexOf("[", index) + 1;
				if (index > 0)
				{
					int end = out.indexOf("]", index);
					String key = out.substring(index, end);
					String val = row.getValue(key);
					if (val != null)
					{
						if (end != out.length())
						{
							out = out.replace("[" + key + "]", val);
							index += val.length();
						}
						else
							return val;
					} else if (out.startsWith("http"))
					{
						index++;
					} else
					{
						out = out.replace("[" + key + "]", "");
					}
				}
			}
			// Formatting runs only on the row path. The row-less returns below skip onFormatting.
			return applyFormatters(out);
		}
		else if (text.indexOf("[") == -1 || text.startsWith("http")) {
			return text;
		}
		return "";
	}
	
	public String getProperty(String name) {
		String property;
		// Unknown names give null so subclasses can handle them first or fall back here.
		if (name.compareTo(KEY_ID) == 0) {
			property = getId() + "";
		}
		else if (name.compareTo(KEY_VALUE) == 0) {
			property = getValueOrEmpty();
		}		
		else if (name.compareTo(KEY_ENABLE) == 0) {
			property = enabled + "";
		}
		else if (name.compareTo(KEY_VISIBLE) == 0) {
			property = visible + "";
		}
		else if (name.compareTo(KEY_OPACITY) == 0) {
			property = opacity + "";
		}
		else if (name.compareTo(KEY_JSON) == 0) {
			// Serializes toJson, so the output includes whatever fields a subclass adds there.
			com.google.gson.JsonObject widgetJson = this.toJson();
			com.google.gson.Gson gson = new com.google.gson.Gson();
			if(widgetJson != null)
			{
				property = gson.toJson(widgetJson);
			}
			else property = "{}";
		} else if (name.compareTo(KEY_DATASOURCE) == 0) {
			// Both datasource keys give null when no source is bound.
			property = dataSource != null ? dataSource.buildQuery().toXml() : null;
		} else if (name.compareTo(KEY_DATASOURCE_JSON) == 0) {
			property = dataSource != null ? dataSource.toJson() : null;
		} else if (name.compareTo(KEY_BG_RESOURCE) == 0) {
			property = backgroundResource != null ? backgroundResource.serialize() : null;
		} else if (name.startsWith(KEY_TABLE_ROW)) {
			property = null;
			// getDataRow is not final, so a subclass can supply a different row here.
			dataRow = getDataRow();
			if (dataRow != null)
			{
				String[] result = AppUtils.splitOnChar(name, '|');
				if(result.length == 2) {
					property = dataRow.getValue(result[1]);
				}
			}
		}
		else if (name.compareTo(KEY_DATASOURCE_ID) == 0) {
			property = dataSourceId + "";
		} else if (name.compareTo(KEY_DATASOURCE_SEEK) == 0) {
			property = rowIndex + "";
		}
		else {
			property = null;
		}
		return property;
	}
	
	/**
	 * Differs from getProperty only for Bg Resource with a resource present, where it returns the
	 * cached path instead of the serialized form.
	 */
	public String getPropertyText(String name)
	{
		String output; 
		if (name.compareTo(KEY_BG_RESOURCE) == 0 && backgroundResource != null) {
			output = backgroundResource.getCachedPath();
		}
		else {
			output = this.getProperty(name);
		}
		return output;
	}
	
	
	/**
	 * Takes a PROPERTY node with Name and Value attributes, or the PROPERTIES node that
	 * readDataNode passes, whose PROPERTY children are read in turn. Names unknown here are
	 * ignored. These literals must match the names written by appendPropertiesXml.
	 */
	public void readPropertyNode(Node node) {
		if (node.getNodeName().compareTo("PROPERTIES") == 0) {
			NodeList propertyNodes = node.getChildNodes();
			for (int i = 0; i < propertyNodes.getLength(); i++)
				readPropertyNode(propertyNodes.item(i));
		} else if (node.getNodeName().compareTo("PROPERTY") == 0) {
			String key = node.getAttributes().getNamedItem("Name").getNodeValue();
			String val = node.getAttributes().getNamedItem("Value").getNodeValue();

			// setBackgroundResourceId makes sure backgroundResource exists before readXml reads
			// the rest of the node.
			if (key.compareTo("Bg Resource Id") == 0) {
				this.setBackgroundResourceId(Integer.parseInt(val));
				backgroundResource.readXml(node);
			} else if (key.compareTo("Value") == 0) {
				this.setValueText(val);
				this.rawValue = val;
			} else if (key.compareTo("CSS Id") == 0) {
				// Goes through setCssId, so the style, font, color and possibly the background
				// apply immediately.
				setCssId(Integer.parseInt(val));

			} else if (key.compareTo("Visible") == 0) {
				// Goes through setVisible, which posts a view update to the UI thread and may
				// re-layout the page.
				setVisible(Boolean.parseBoolean(val));
			} else if (key.compareTo("Occupier") == 0) {
				// Only a change recomputes the layout, since gone-ness feeds every compute method.
				boolean newVal = Boolean.parseBoolean(val);
				if(this.occupier != newVal)
		    	{
		    		this.occupier = newVal;
		    		recomputeLayout();
		    	}
			} else if (key.compareTo("Enable") == 0) {
				setEnabledState(Boolean.parseBoolean(val));
			} else if (key.compareTo("DataSourceId") == 0) {
				// Resolves the source at once but keeps rowIndex as it was.
				setDataSourceId(Integer.parseInt(val));
			} else if (key.compareTo("TextColor") == 0) {
				// Stored raw. resolveColor resolves bindings and parses it later.
				this.textColor = val;
			} else if (key.compareTo(KEY_MARGIN_TOP) == 0) {
				this.topMargin = val;
			} else if (key.compareTo(KEY_MARGIN_BOTTOM) == 0) {
				this.bottomMargin = val;
			} else if (key.compareTo(KEY_MARGIN_LEFT) == 0) {
				this.leftMargin = val;
			} else if (key.compareTo(KEY_MARGIN_RIGHT) == 0) {
				this.rightMargin = val;
			} else if (key.compareTo("Opacity") == 0) {
				// A value that isn't numeric throws NumberFormatException out of this method.
				setOpacity(Integer.parseInt(val));
			}
		}
	}

	/**
	 * Each EVENT node is merged into the list for its Type through getOrCreateEvent, so two EVENT
	 * nodes of the same type both feed one list via readXml.
	 */
	public final void readEvents(Node eventsNode)
	{
		NodeList eventNodes = eventsNode.getChildNodes();
		for (int l = 0; l < eventNodes.getLength(); l++)
		{
			Node eventNode = eventNodes.item(l);
			if (eventNode.getNodeName().compareTo("EVENT") == 0)
			{
				String type = eventNode.getAttributes().getNamedItem("Type").getNodeValue();
		      	EventList list = getOrCreateEvent(type);
		      	if(list != null)
		      	{
		      		list.readXml(eventNode);
		      	}
			}
		} // e for
	}
	
	public void readDataNode(Node node) {

    	NodeList dataNodes;
    	Node dataNode;
    	
    	dataNodes = node.getChildNodes();
    	for (int k = 0; k < dataNodes.getLength(); k++) 
    	{
    		dataNode = dataNodes.item(k);
    		if(dataNode.getNodeName().compareTo("PROPERTIES") == 0)
    		{
    			// The layout is recomputed before this node's properties are applied, using the
    			// rules and state the widget holds at that point.
    			recomputeLayout();
  				readPropertyNode(dataNode);
    		}
			else if (dataNode.getNodeName().compareTo("EVENTS") == 0)
			{
				readEvents(dataNode);
			}
    		else if (dataNode.getNodeName().compareTo("SUBOBJECTS") == 0)
    		{
    			// A SUBOBJECTS node at data level goes to readChildObjects, while readPositionNode
    			// sends its SUBOBJECTS to readSubObjects.
    			readChildObjects(dataNode);
    		}
  		} // data for
    	Logger.debug(WidgetBase.class.getName(), "readDataXML", "", 0);
	}
	
	// overridden
	public void readChildObjects(Node subObjectsNode)
	{
	}
	
	// overridden
	public void readSubObjects(Node subObjectsNode)
	{
	}
	
	
	/**
	 * Reads POSITION children into the four rules by tag, in the same form appendObjectXml writes:
	 * POSITIONX to left, POSITIONY to top, WIDTH to right and HEIGHT to bottom. Unknown tags are
	 * skipped.
	 */
	public final void readPositionNode(Node node) {
		NodeList positionNodes;
		Node positionNode;
		String nodeName;
    	positionNodes = node.getChildNodes();
    	for (int k = 0; k < positionNodes.getLength(); k++) 
    	{
    		positionNode = positionNodes.item(k);
    		if(positionNode.getNodeName().compareTo("POSITION") == 0)
    		{
    			NodeList rulesNode = positionNode.getChildNodes();
        		for (int l = 0; l < rulesNode.getLength(); l++)
        		{
        			Node ruleNode = rulesNode.item(l);
        			nodeName = ruleNode.getNodeName();
        			if (nodeName.compareTo("POSITIONX") == 0)
        			{
        				leftRule.readXml(ruleNode);
        			} else if (nodeName.compareTo("POSITIONY") == 0)
        			{
        				topRule.readXml(ruleNode);
        			} else if (nodeName.compareTo("WIDTH") == 0)
        			{
        				rightRule.readXml(ruleNode);
        			} else if (nodeName.compareTo("HEIGHT") == 0)
        			{
        				bottomRule.readXml(ruleNode);
        			}
        		} // l for
    		}
			else if (positionNode.getNodeName().compareTo("SUBOBJECTS") == 0)
			{
				readSubObjects(positionNode);
			}
  		} // position for
	}
	
	
	
	/**
	 * EVENTS is always written. Every registered list, including one created only by a query such
	 * as onFormatting, is handed to writeXml.
	 */
	private void appendEventsXml(Document document, Element rootElement)
	 {
	 	Element eventsNode;
	 	
	 	eventsNode = document.createElement("EVENTS");
		 rootElement.appendChild(eventsNode);
		 if(events != null)
		 {
		 	EventList list;
		 	for(int i = 0; i < events.size(); i++)
		 	{
		 		list = (EventList)events.elementAt(i);
		 		list.writeXml(document,eventsNode);
		 	}
		 }
	 }
	
	
	public Element appendPropertiesXml(Document document, Element parentElement) {
		Element propertiesElement = document.createElement("PROPERTIES");
		parentElement.appendChild(propertiesElement);

		Element property;
		
		property = document.createElement("PROPERTY");
    	property.setAttribute("Name", "Bg Resource Id");
    	// The key is written as 0 when there is no resource, and the resource then writes its own
    	// attributes into the same PROPERTY.
    	int cacheKey = (backgroundResource != null?backgroundResource.cacheKey:0);
    	property.setAttribute("Value", cacheKey + "");
    	if(backgroundResource != null)
    		backgroundResource.toXml(property);
    	propertiesElement.appendChild(property);
		
		property = document.createElement("PROPERTY");
		property.setAttribute("Name", "Value");
		// valueText is written, not rawValue, so a value set at runtime persists.
		property.setAttribute("Value", this.valueText);
		propertiesElement.appendChild(property);
		
		property = document.createElement("PROPERTY");
		property.setAttribute("Name","Id");
		property.setAttribute("Value", getId() + "");
		propertiesElement.appendChild(property);
		
		property = document.createElement("PROPERTY");
		property.setAttribute("Name","CSS Id");
		property.setAttribute("Value", cssId+ "");
		propertiesElement.appendChild(property);

    	property = document.createElement("PROPERTY");
    	property.setAttribute("Name","Visible");
    	property.setAttribute("Value", visible+ "");
    	propertiesElement.appendChild(property);

    	property = document.createElement("PROPERTY");
    	property.setAttribute("Name","Occupier");
    	property.setAttribute("Value", occupier+ "");
    	propertiesElement.appendChild(property);
    	
    	property = document.createElement("PROPERTY");
    	property.setAttribute("Name","Enable");
    	property.setAttribute("Value", enabled+ "");
    	propertiesElement.appendChild(property);
    	
    	property = document.createElement("PROPERTY");
    	property.setAttribute("Name","DataSourceId");
    	property.setAttribute("Value", dataSourceId+ "");
    	propertiesElement.appendChild(property);
    	
    	// TextColor and the margins are left out when empty or "0", so a reader keeps its defaults
    	// for them.
    	if(textColor != null && textColor.compareTo("") != 0)
    	{
	    	property = document.createElement("PROPERTY");
	    	property.setAttribute("Name","TextColor");
	    	property.setAttribute("Value", textColor);
	    	propertiesElement.appendChild(property);
    	}
    	
    	if(topMargin.compareTo("0") != 0) {
    		property = document.createElement("PROPERTY");
    		property.setAttribute("Name", KEY_MARGIN_TOP);
    		property.setAttribute("Value", topMargin);
    		propertiesElement.appendChild(property);
    	}
    	
    	if(bottomMargin.compareTo("0") != 0) {
    		property = document.createElement("PROPERTY");
    		property.setAttribute("Name", KEY_MARGIN_BOTTOM);
    		property.setAttribute("Value", bottomMargin);
    		propertiesElement.appendChild(property);
    	}

    	if(leftMargin.compareTo("0") != 0) {
    		property = document.createElement("PROPERTY");
    		property.setAttribute("Name",KEY_MARGIN_LEFT);
    		property.setAttribute("Value", leftMargin);
    		propertiesElement.appendChild(property);
    	}
    	
    	if(rightMargin.compareTo("0") != 0) {
    		property = document.createElement("PROPERTY");
        	property.setAttribute("Name",KEY_MARGIN_RIGHT);
        	property.setAttribute("Value", rightMargin);
        	propertiesElement.appendChild(property);
    	}
    	
    	return propertiesElement;
	}

	/**
	 * Writes the OBJ header and the POSITION rules. Properties and events go out through
	 * appendValueXml under a separate OBJ with the same Id.
	 */
	public Element appendObjectXml(Document document, Element root) {
		Element objectElement = document.createElement("OBJ");
		objectElement.setAttribute("Id", getId() + "");
		objectElement.setAttribute("Name", toString() + "");
    	objectElement.setAttribute("SubObjectMode", subObjectMode);
    	objectElement.setAttribute("Type", type + "");
    	// Refreshes the group first. RelativeLayoutId is -1 when the widget has none.
    	cachedParentLayout = getParentLayout();
    	if(cachedParentLayout != null)
    		objectElement.setAttribute("RelativeLayoutId", cachedParentLayout.id + "");
    	else
    		objectElement.setAttribute("RelativeLayoutId", "-1");
    	
    	root.appendChild(objectElement);
    	
    	Element positionElement = document.createElement("POSITION");
    	objectElement.appendChild(positionElement);

    	Element rule;
    	
    	rule = document.createElement("POSITIONX");
    	leftRule.writeXml(rule);
    	positionElement.appendChild(rule);
    	
    	rule = document.createElement("POSITIONY");
    	topRule.writeXml(rule);
    	positionElement.appendChild(rule);
    	
    	rule = document.createElement("WIDTH");
    	rightRule.writeXml(rule);
    	positionElement.appendChild(rule);
    	
    	rule = document.createElement("HEIGHT");
    	bottomRule.writeXml(rule);
    	positionElement.appendChild(rule);
    	
    	Logger.debug(WidgetBase.class.getName(), "createPositionXML", "", 0);
    	return objectElement;
	}
	
	/**
	 * Writes an OBJ with Id and Value, then PROPERTIES and then EVENTS, which readDataNode reads
	 * back by tag name.
	 */
	public Element appendValueXml(Document document, Element root)
	 {
	 	Element objectElement;
	 	
	 	objectElement = document.createElement("OBJ");
	 	objectElement.setAttribute("Id", getId() + "");
	 	objectElement.setAttribute("Value", getValueOrEmpty() + "");
	 	root.appendChild(objectElement);
	 	
		appendPropertiesXml(document, objectElement);
	 	appendEventsXml(document, objectElement);
	 	return objectElement;
	 }
	
	/**
	 * Resolves dataSource at once but keeps rowIndex. changeDataSource also resets the index.
	 */
	public final void setDataSourceId(int id) {
		dataSourceId = id;
		
		getDataSource();
	}
	
	/**
	 * A null row is ignored and keeps the previous row and background. Otherwise the background
	 * refreshes for the new row.
	 */
	public void setDataRow(Row row)
	{
		if (row != null) {
			dataRow = row;
			updateBackground();
		}
	}

	public Row getDataRow()
	{
		return dataRow;
	}
	
	/**
	 * Failures while reading the row are swallowed, and the layout is recomputed either way.
	 */
	public void refreshData()
	{
		if (dataSource != null)
		{
			try {
				setDataRow(dataSource.getRow(rowIndex));
			} catch (Exception e) {
			}
		}
		recomputeLayout();
	}
	
	public final ItemLayout getRightRule()
	{
		return rightRule;
	}
	
	public final ItemLayout getBottomRule()
	{
		return bottomRule;
	}
	
	/**
	 * Left and right rules take horizontal items, top and bottom ones vertical items. The change
	 * shows in left, top, width and height only after the next recomputeLayout.
	 */
	public final void applyLeftRule(String type, String value, String baseWidget)
	{
		leftRule.setHorizontalItem(type,value,baseWidget);
	}
	public final void applyTopRule(String type, String value, String baseWidget)
	{
		topRule.setVerticalItem(type,value,baseWidget);
	}
	
	public final void applyRightRule(String type, String value, String baseWidget)
	{
		rightRule.setHorizontalItem(type,value,baseWidget);
	}
	
	public final void applyBottomRule(String type, String value, String baseWidget)
	{
		bottomRule.setVerticalItem(type,value,baseWidget);
	}
	
	/**
	 * Sets a fixed size at the page origin. left and top become the page offsets, while
	 * absoluteLeft and absoluteTop stay 0 because they are copied before the offsets are added. A
	 * later recomputeLayout replaces all of these from the rules.
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.left = 0;
		this.top = 0;
		this.absoluteLeft = left;
		this.absoluteTop = top;
		if (parent != null)
		{
			this.left += parent.left;
			this.top += parent.top;
		}
	}
	
	/**
	 * "Sans;bold;14" gives 14, and anything that doesn't split into three parts gives 12. A third
	 * part that isn't numeric throws NumberFormatException.
	 */
	public static int parseFontSize(String value)
	{
		int result = 12;
		if (value != null)
		{
			String[] sizes = value.split(";");
			if(sizes.length == 3) {
				result = Integer.parseInt(sizes[2]);
			}
		}
		return result;
	}
	
	/**
	 * Reuses an existing resource object by changing only its cache key.
	 */
	public void setBackgroundResourceId(int id) {
		
		if(backgroundResource == null)
			backgroundResource = new ImageSource(id);
		else
			backgroundResource.setCacheKey(id);
	}

	/**
	 * Resets rowIndex to 0 only on a real change. setProperty relies on the returned flag to
	 * decide whether to reinitialize.
	 */
	public boolean changeDataSource(int newValue)
	{
		boolean changed = false;
		if(this.dataSourceId != newValue)
		{
			this.setDataSourceId(newValue);
			this.rowIndex = 0;
			changed = true;
		}
		
		return changed;
	}

	/**
	 * Uses the last computed size and absolute position plus the group offsets, so recomputeLayout
	 * should run first for current values.
	 */
	public final RelativeLayout.LayoutParams buildLayoutParams()
	{
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
	 	params.setMargins(absoluteLeft+getParentOffsetX(), absoluteTop+getParentOffsetY(), rightMarginPx, bottomMarginPx);
	 	return params;
		 
	}
	
	/**
	 * Left and top come first because computeWidth and computeHeight subtract the left and top
	 * fields stored here.
	 */
	public void recomputeLayout() {
		this.left = computeLeft();
		this.top = computeTop();
		this.width = computeWidth();
		this.height = computeHeight();
		absoluteLeft = left;
		absoluteTop = top;	
	}

	public final void setListener(ChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Refreshes the cached group immediately, so offsets and parent sizes use the new group.
	 */
	public final void setParentId(int parentId)
	{
		this.parentId = parentId;
		this.cachedParentLayout = getParentLayout();
	}
	
	/**
	 * Text that isn't numeric keeps the old index before the clamp. "7" with 5 rows gives 4, and
	 * with zero rows the first branch sets -1.
	 */
	public final void setRowIndexFromString(String value)
	{
		try {
			rowIndex = Integer.parseInt(value); 
		} catch (Exception e) {}
		
		
		int end = getDataSource().buildQuery().getRowCount();
		if (rowIndex >= end)
			rowIndex = end - 1;
		else if (rowIndex < 0)
			rowIndex = 0;
	}

	/**
	 * Returns false for names handled nowhere here, so subclasses can try their own keys. Numeric
	 * and boolean values go through Integer.parseInt and Boolean.parseBoolean, and a malformed
	 * number throws NumberFormatException.
	 */
	public boolean setProperty(String name,String value)
	{
		boolean status = true;
		if(name.compareTo(KEY_ID) == 0)
		{
			// Changing the id here doesn't touch SequenceManager.
			this.id = Integer.parseInt(value);
		}
		else if(name.compareTo(KEY_VALUE) == 0)
		{
			this.setValueText(value);
		}
		else if(name.compareTo(KEY_ENABLE) == 0)
		{
			this.setEnabledState(Boolean.parseBoolean(value));
		}
		else if(name.compareTo(KEY_VISIBLE) == 0)
		{
			this.setVisible(Boolean.parseBoolean(value));
		}
		else if(name.compareTo(KEY_OPACITY) == 0)
		{
			this.setOpacity(Integer.parseInt(value));
		}
		else if(name.compareTo(KEY_BG_RESOURCE) == 0)
		{
			// A resource with key 0 is created if none exists, and parse then fills it from the
			// value. The background refresh and relayout follow.
			if(backgroundResource == null)
			{
				this.setBackgroundResourceId(0);
			}
			backgroundResource.parse(value);
			updateBackground();
			recomputeLayout();
		}
		else if(name.compareTo(KEY_CSS) == 0)
		{
			// The key here is "CSS", while XML and JSON use "CSS Id".
			this.setCssId(Integer.parseInt(value));
		} else if(name.compareTo(KEY_DATASOURCE_ID) == 0)
		{
			// Reinitializes only when the id really changes, which also resets rowIndex to 0 and
			// fires onLoadBegin and onLoad again.
			if(this.changeDataSource(Integer.parseInt(value)))
				initialize();
		} else if(name.compareTo(KEY_DATASOURCE_SEEK) == 0)
		{
			// The index is set without a clamp, and initialize always runs, so the row is rebound
			// and the load events fire again.
			rowIndex = Integer.parseInt(value);
			initialize();
		}
		else
		{
			status= false;
		}
		
		return status;
	}
	
	/**
	 * Each key is applied only when present, so a partial JSON object updates just those fields.
	 */
	public void readJsonProperties(com.google.gson.JsonObject node)
    {
		if(node.get(KEY_ID) != null)
		{
			this.id = node.get(KEY_ID).getAsInt();
		}
		if(node.get(KEY_VISIBLE) != null)
		{
			// Visible and Opacity are stored directly, unlike setProperty, so no view update or
			// alpha change happens here.
			this.visible = node.get(KEY_VISIBLE).getAsBoolean();
		}
		if(node.get(KEY_OPACITY) != null)
		{
			this.opacity = node.get(KEY_OPACITY).getAsInt();
		}
		if(node.get(KEY_CSS_ID) != null)
		{
			this.setCssId(node.get(KEY_CSS_ID).getAsInt());
		}
		if(node.get(KEY_DATASOURCE_ID) != null)
		{
			this.setDataSourceId(node.get(KEY_DATASOURCE_ID).getAsInt());
		}
		if(node.get(KEY_BG_RESOURCE) != null)
		{
			// Resets any existing resource's key to 0, or creates one, and parse then replaces its
			// contents.
			setBackgroundResourceId(0);
			this.backgroundResource.parse(node.get(KEY_BG_RESOURCE).getAsString());
		}			
		if(node.get(KEY_MARGIN_LEFT) != null)
		{
			this.leftMargin = node.get(KEY_MARGIN_LEFT).getAsString();
		}
		if(node.get(KEY_MARGIN_TOP) != null)
		{
			this.topMargin = node.get(KEY_MARGIN_TOP).getAsString();
		}
		if(node.get(KEY_MARGIN_RIGHT) != null)
		{
			this.rightMargin = node.get(KEY_MARGIN_RIGHT).getAsString();
		}
		if(node.get(KEY_MARGIN_BOTTOM) != null)
		{
			this.bottomMargin = node.get(KEY_MARGIN_BOTTOM).getAsString();
		}
		if(node.get("Position") != null)
		{
			com.google.gson.JsonElement val = node.get("Position");
			if(val instanceof com.google.gson.JsonObject)
			{
				com.google.gson.JsonObject positionJson = (com.google.gson.JsonObject)val;
				if(positionJson.get("Left") != null)
				{
					this.leftRule.readJson((com.google.gson.JsonObject)positionJson.get("Left"));
				}
				if(positionJson.get("Top") != null)
				{
					this.topRule.readJson((com.google.gson.JsonObject)positionJson.get("Top"));
				}
				if(positionJson.get("Right") != null)
				{
					this.rightRule.readJson((com.google.gson.JsonObject)positionJson.get("Right"));
				}
				if(positionJson.get("Bottom") != null)
				{
					this.bottomRule.readJson((com.google.gson.JsonObject)positionJson.get("Bottom"));
				}
			}
		}
		// The style is finally resolved again with the CSS Id now held. A type-registered style
		// is then used when no style has that id.
		setCssId(cssId);
	}
	
	/**
	 * Everything written here except Type is read back by readJsonProperties. A missing background
	 * is written as "".
	 */
	public com.google.gson.JsonObject toJson()
	{
		com.google.gson.JsonObject widgetJson = new com.google.gson.JsonObject();
		widgetJson.addProperty(KEY_ID, this.getId());
		widgetJson.addProperty(KEY_TYPE, this.type);
		widgetJson.addProperty(KEY_VISIBLE, visible);
		widgetJson.addProperty(KEY_OPACITY, opacity);
		widgetJson.addProperty(KEY_CSS_ID, this.cssId);
		widgetJson.addProperty(KEY_DATASOURCE_ID,this.dataSourceId);
		widgetJson.addProperty(KEY_MARGIN_LEFT, this.leftMargin);
		widgetJson.addProperty(KEY_MARGIN_TOP, this.topMargin);
		widgetJson.addProperty(KEY_MARGIN_RIGHT, this.rightMargin);
		widgetJson.addProperty(KEY_MARGIN_BOTTOM, this.bottomMargin);
		widgetJson.addProperty(KEY_BG_RESOURCE, this.backgroundResource != null ? this.backgroundResource.serialize() : "");
		widgetJson.add("Position", getPositionJson());

		return widgetJson;
	}
	
}
