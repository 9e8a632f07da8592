/*
 * Lays out the rows of a data table as fixed-size cells in a grid that scrolls either vertically
 * or horizontally, and tracks one selected row. refreshData, setVisible and recomputeLayout build
 * a query and pass it to setDataSource, which stores the rows in items and posts a ReloadRunnable
 * to the UI thread. calculateCellSize derives padding, cell size, grid dimensions and total
 * content size. layoutCells puts the cell container into the matching scroller. rebuildCells sizes
 * a pool of CellGroup views to the visible area, and updateCellsAt hands each visible row index to
 * a pooled cell as the scroll offset changes. Selection lives in activeIndex and is drawn by
 * activeGroup. Touch handling maps a point to a cell's row index.
 */
package com.quaberix.flexcoder2.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.actions.WebServiceLoader;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.interfaces.CellListener;
import com.quaberix.flexcoder2.interfaces.ResponseListener;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.ItemGroup;
import com.quaberix.flexcoder2.items.PageView;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.CacheManager;
import com.quaberix.flexcoder2.managers.SequenceManager;
import com.quaberix.flexcoder2.tools.ExceptionUtils;
import com.quaberix.flexcoder2.tools.Logger;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as click and long-click listener and as the ResponseListener for the loader that loadMore
 * starts; onReturn and onError hide the loading bar again.
 */
public class GridContainer extends WidgetBase implements View.OnClickListener,
		View.OnLongClickListener, ResponseListener {
	/**
	 * The two values that orientation is compared against with compareTo; the comparison is
	 * case-sensitive.
	 */
	public static String HORIZONTAL = "Horizontal";
	public static String VERTICAL = "Vertical";
	ScrollWatcherTask scrollWatcher = null;
	/**
	 * Rows (Row objects) of the current data table; a cell's index is a position in this vector.
	 * setDataSource replaces it and never leaves it null.
	 */
	protected Vector items = new Vector();
	/**
	 * Position of the selected row in items; getDataRow yields null when it is out of range, so -1
	 * or a stale value is tolerated there.
	 */
	protected int activeIndex = 0;
	/**
	 * Created in layoutCells; selectIndex and setPage invalidate it, so they need layoutCells to
	 * have run first.
	 */
	private CellContainer cellContainer;
	/**
	 * Rows per page, used only to turn the query's row count into a page count in getProperty.
	 */
	public int pageSize = 10;
	/**
	 * loadMore starts no further request once items holds this many rows.
	 */
	public int maxItemCount = 10;
	/**
	 * Pixel values parsed from the matching *Property strings each time calculateCellSize runs.
	 */
	public int paddingTop, paddingBottom, paddingLeft, paddingRight;
	/**
	 * Pool of reusable CellGroup views. A cell whose index is zero or more shows that row; a
	 * negative index marks it free.
	 */
	public Vector cells;
	private CellListener cellListener;
	/**
	 * Template and selection cell in one: each pooled cell copies its normalWidget, and its
	 * selectedWidget is bound to the selected row.
	 */
	public CellGroup activeGroup;
	/**
	 * Zero takes the cell size from the template; a positive value splits the cross axis into that
	 * many equal cells.
	 */
	public int cellCount = 0;
	public String orientation = VERTICAL;
	public String paddingTopProperty = "0";
	public String paddingBottomProperty = "0";
	public String paddingLeftProperty = "0";
	public String paddingRightProperty = "0";
	public String cellSpaceWProperty = "0";
	public String cellSpaceHProperty = "0";
	/**
	 * When both autoScroll and smoothScroll are false, refreshPosition posts a
	 * ScrollRestoreRunnable instead of scrolling to the selection.
	 */
	public Boolean autoScroll = true;
	public Boolean smoothScroll = false;
	/**
	 * When true, taps and drags no longer change the selection.
	 */
	public Boolean locked = false;
	public Boolean scrollBarsEnabled = true;
	/**
	 * rowAlign and columnAlign choose where the selected cell lands when scrolled to;
	 * horizontalAlign and verticalAlign place the whole grid when it is smaller than the widget.
	 */
	public String rowAlign = "Top";
	public String columnAlign = "Left";
	public String horizontalAlign = "Left";
	public String verticalAlign = "Top";
	/**
	 * Full content size including padding and spacing, computed in calculateCellSize and used for
	 * scroll limits and container size.
	 */
	public int totalHeight = 0;
	public int totalWidth = 0;
	public int cellWidth = 0;
	public int cellHeight = 0;
	/**
	 * Grid dimensions for all items.
	 */
	public int columnCount = 1;
	public int rowCount = 1;
	/**
	 * Extent of the cell pool rather than of the whole grid; along the scroll axis this is the
	 * count that fits plus two.
	 */
	public int maxColumns = 1;
	public int maxRows = 1;
	int cellSpaceW = 0;
	int cellSpaceH = 0;
	/**
	 * Guards calculateCellSize against starting a page layout refresh while one it started is
	 * still running.
	 */
	private boolean layoutBusy = false;
	/**
	 * Row index of the cell under the latest touch, or -1 when the touch was over no cell.
	 */
	private int touchedIndex = -1;
	/**
	 * Index recorded at ACTION_DOWN; a tap counts only if ACTION_UP lands on the same cell.
	 */
	private int downIndex = -1;
	HorizontalTreeScroll horizontalScroller;
	VerticalTreeScroll verticalScroller;
	ProgressBar loadingBar;

	/**
	 * Starts at a width of 80 and the screen height until layout sizes it. Both scrollers are
	 * added as children, and layoutCells later shows the one that matches orientation. The loading
	 * bar starts hidden and is attached only inside the cell container.
	 */
	public GridContainer(Context context, PageView pageview, int id) {
		super(context, pageview, id);
		type = TYPE_TREE;
		setSize(80, PageView.getScreenHeight());
		items = new Vector();
		horizontalScroller = new HorizontalTreeScroll(this, context);
		verticalScroller = new VerticalTreeScroll(this, context);
		loadingBar = new ProgressBar(context);
		loadingBar.setVisibility(GONE);
		horizontalScroller.setFadingEdgeLength(0);
		verticalScroller.setFadingEdgeLength(0);
		addView(horizontalScroller);
		addView(verticalScroller);
		cellListener = new StateListener(this);
		activeGroup = new CellGroup(context);
	}

	/**
	 * Goes through runOnUiThread so it can be called from any thread, including the loader
	 * callbacks.
	 */
	private void hideLoadingBarOnUi() {
		DynamicActivity.activityInstance
				.runOnUiThread(new HideIndicatorTask(this));
	}

	/**
	 * Gives every pooled cell and the active group the same StateListener instance.
	 */
	private void bindCellListeners() {
		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				((CellGroup) cells.get(i)).setListener(cellListener);
			}
		}
		if (activeGroup != null)
			activeGroup.setListener(cellListener);
	}

	/**
	 * Builds one pooled cell by copying the template's normal widget and appends it to cells, so
	 * cells must already exist. Any exception skips the add, which leaves the pool one cell short.
	 */
	private void addCell() {
		try {
			CellGroup group = new CellGroup(appContext, parent);
			// With a fixed cell count the template's right and bottom rules are set to the
			// computed cell size before copying, so the copy starts from the current dimensions.
			if (cellCount > 0) {
				activeGroup.normalWidget.cachedParentLayout.applyRightRule(
						RULE_CUSTOM, "" + cellWidth, "");
				activeGroup.normalWidget.cachedParentLayout.applyBottomRule(
						RULE_CUSTOM, "" + cellHeight, "");
			}
			group.normalWidget = activeGroup
					.copyWidget(activeGroup.normalWidget);
			// The same size rules are applied to the copy itself as well.
			if (cellCount > 0) {
				group.normalWidget.cachedParentLayout.applyRightRule(
						RULE_CUSTOM, "" + cellWidth, "");
				group.normalWidget.cachedParentLayout.applyBottomRule(
						RULE_CUSTOM, "" + cellHeight, "");
			}
			// The view's layout size matches the cell size that layoutCell later measures and lays
			// out with.
			group.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth,
					cellHeight));
			group.initialize();
			cells.add(group);
		} catch (Exception ex) {
		}
	}

	/**
	 * Frees every pooled cell so updateCellsAt can reassign it. With a fixed cell count it also
	 * reapplies the size rules, because cellWidth or cellHeight may have changed since the cell
	 * was built.
	 */
	private void clearActiveGroups() {
		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				CellGroup group = (CellGroup) cells.elementAt(i);
				// a negative index marks the cell as free for reuse
				group.index = -100;
				try {
					if (cellCount > 0) {
						group.normalWidget.cachedParentLayout.applyRightRule(
								RULE_CUSTOM, "" + cellWidth, "");
						group.normalWidget.cachedParentLayout.applyBottomRule(
								RULE_CUSTOM, "" + cellHeight, "");
					}
				} catch (Exception ex) {
					Logger.debug(GridContainer.class.getName(),
							"clearAllActiveGroups",
							ExceptionUtils.convertToString(ex), 0);
				}
			}
		}
	}

	/**
	 * Binds the selection cell's selected widget to the row at activeIndex and places it at that
	 * index's grid position. dataRow may be null when activeIndex is out of range.
	 */
	private void updateActiveGroup() {
		if (activeGroup != null) {
			activeGroup.dataRow = getDataRow();
			activeGroup.index = activeIndex;
			activeGroup.onShow();
			activeGroup.initialize();
			CellGroup
					.bindWidget(activeGroup.selectedWidget, activeGroup.dataRow);
			activeGroup.setLayoutParams(new RelativeLayout.LayoutParams(
					cellWidth, cellHeight));
			layoutCell(activeGroup, activeIndex);
		}
	}

	/**
	 * Counts the whole cells that fit vertically, spacing included. Example: height 500,
	 * cellHeight 100, cellSpaceH 10 gives 5, but 5*100+4*10=540 exceeds 500, so it drops to 4 (430
	 * fits). It lowers the count only once and never returns less than 1. A zero cellHeight
	 * throws, and calculateCellSize catches that.
	 */
	private int calculateRowSize() {
		int rowSize = 1;
		int computedHeight = this.computeHeight();
		rowSize = computedHeight / cellHeight;
		int totalHeight = cellHeight * rowSize + ((rowSize - 1) * cellSpaceH);
		if (totalHeight > computedHeight)
			rowSize--;
		if (rowSize <= 0)
			rowSize = 1;
		Logger.debug(GridContainer.class.getName(), "calculateRowSize", "rowSize = "
				+ rowSize, 0);
		return rowSize;
	}

	/**
	 * Does nothing when given a null table.
	 */
	private void setDataSource(DataTable dataTable) {
		if (dataTable != null) {
			// This does nothing while one of the widget's parent layouts is hidden, so setVisible and
			// recomputeLayout do not reload a grid that cannot be seen.
			if(areParentLayoutsVisible())
				try {
					// Clears the template's cached views so the reload rebuilds them.
					activeGroup.normalCache = null;
					activeGroup.selectedCache = null;
					if (items != null && dataTable != null) {
						// The scrollers return to the origin only when the row count changed, so a
						// refresh with the same number of rows keeps the scroll position.
						if (items.size() != dataTable.getRowCount()) {
							horizontalScroller.smoothScrollTo(0, 0);
							verticalScroller.smoothScrollTo(0, 0);
						}
					}
					items = dataTable.getRows();
					if (items == null)
						items = new Vector();
					// The reload itself is posted to the UI thread.
					DynamicActivity.activityInstance
							.runOnUiThread(new ReloadRunnable(this));
				} catch (Exception ex) {

				}
		}
	}

	/**
	 * Vertical grids fill each row left to right: with columnCount 3, index 7 is column 1, row 2,
	 * so x = (cellWidth+cellSpaceW)+paddingLeft. Horizontal grids fill each column top to bottom:
	 * with rowCount 3, index 7 is column 2, row 1.
	 */
	private void layoutCell(CellGroup groupView, int index) {
		Logger.debug(GridContainer.class.getName(), "setActiveGroupPosition",
				"index = " + index, 0);
		int xpos = (index % this.columnCount) * (cellWidth + cellSpaceW)
				+ paddingLeft;
		int ypos = (index / this.columnCount) * (cellHeight + cellSpaceH)
				+ paddingTop;
		if (orientation.compareTo(HORIZONTAL) == 0) {
			xpos = (index / this.rowCount) * (cellWidth + cellSpaceW)
					+ paddingLeft;
			ypos = (index % this.rowCount) * (cellHeight + cellSpaceH)
					+ paddingTop;
		}
		if (groupView != null) {
			// Measures and lays the cell out directly at computed coordinates in the container,
			// without relying on layout params.
			groupView.measure(cellWidth, cellHeight);
			groupView.layout(xpos, ypos, xpos + cellWidth, ypos + cellHeight);
		}
	}

	/**
	 * The horizontal counterpart of calculateRowSize. Example: width 320, cellWidth 100,
	 * cellSpaceW 10 gives 3, and 3*100+2*10=320 fits, so it stays 3.
	 */
	private int calculateColumnSize() {
		int colSize = 1;
		int computedWidth = this.computeWidth();
		colSize = computedWidth / cellWidth;
		int totalWidth = cellWidth * colSize + ((colSize - 1) * cellSpaceW);
		if (totalWidth > computedWidth)
			colSize--;
		if (colSize <= 0)
			colSize = 1;
		Logger.debug(GridContainer.class.getName(), "calculateRowSize", "columnSize = "
				+ colSize, 0);
		return colSize;
	}

	/**
	 * Offsets the grid inside the widget when the widget is wider than the content. Example: width
	 * 400, totalWidth 300 gives 50 for Center and 100 for Right. Left or any other value, or
	 * content at least as wide as the widget, gives 0.
	 */
	private int getStartX() {
		int startPoint = 0;
		int startX = 0;
		int pWidth = width;
		if (pWidth > totalWidth) {
			if (horizontalAlign.compareTo("Center") == 0)
				startPoint = (pWidth - totalWidth) / 2;
			else if (horizontalAlign.compareTo("Right") == 0)
				startPoint = pWidth - totalWidth;
		}
		startX = startX + startPoint;
		Logger.debug(GridContainer.class.getName(), "getStartX", "startX = "
				+ startX, 0);
		return startX;
	}

	/**
	 * Same as getStartX on the vertical axis, with Center and Bottom as the values that move the
	 * grid.
	 */
	private int getStartY() {
		int startPoint = 0;
		int startY = 0;
		int pHeight = height;
		if (pHeight > totalHeight) {
			if (verticalAlign.compareTo("Center") == 0)
				startPoint = (pHeight - totalHeight) / 2;
			else if (verticalAlign.compareTo("Bottom") == 0)
				startPoint = pHeight - totalHeight;
		}
		startY = startY + startPoint;
		Logger.debug(GridContainer.class.getName(), "getStartY", "startY = "
				+ startY, 0);
		return startY;
	}

	/**
	 * Unlike setPage, this neither checks range nor fires onChange, and it does not scroll.
	 */
	private void selectIndex(int newIndex) {
		activeIndex = newIndex;
		updateActiveGroup();
		cellContainer.invalidate();
	}

	/**
	 * Always reports the tap as handled, even when the grid is disabled or locked and nothing
	 * changes.
	 */
	private boolean handleTap(int upIndex) {
		boolean handled = true;
		if (enabled && !locked)
			selectIndex(upIndex);
		return handled;
	}

	/**
	 * Ignores enabled and moves only activeIndex, without rebinding the selection cell or firing
	 * events.
	 */
	private boolean handleMove(int upIndex) {
		boolean handled = true;
		if (!locked)
			setIndexAndRefresh(upIndex);
		return handled;
	}

	/**
	 * Must run before layoutCells, rebuildCells and updateCellsAt, which read the sizes and counts
	 * set here. It parses padding and spacing, fixes the cell size, then derives grid dimensions,
	 * the pool extent and total content size.
	 */
	public final void calculateCellSize() {
		paddingLeft = DynamicActivity.activityInstance
				.parseDimension(paddingLeftProperty);
		paddingRight = DynamicActivity.activityInstance
				.parseDimension(paddingRightProperty);
		paddingTop = DynamicActivity.activityInstance
				.parseDimension(paddingTopProperty);
		paddingBottom = DynamicActivity.activityInstance
				.parseDimension(paddingBottomProperty);
		cellSpaceW = DynamicActivity.activityInstance
				.parseDimension(cellSpaceWProperty);
		cellSpaceH = DynamicActivity.activityInstance
				.parseDimension(cellSpaceHProperty);
		if (cellCount == 0) {
			// Without a fixed cell count, both dimensions come from the template's computed size.
			cellWidth = activeGroup.normalWidget.computeWidth();
			cellHeight = activeGroup.normalWidget.computeHeight();
		} else {
			if (orientation.compareTo(VERTICAL) == 0) {
				// Example: width 340, padding 10 and 10, cellCount 3, cellSpaceW 5 gives
				// (340-20-10)/3 = 103 per cell.
				cellWidth = (this.computeWidth() - (paddingLeft + paddingRight) - ((cellCount - 1) * cellSpaceW))
						/ cellCount;
				cellHeight = activeGroup.normalWidget.computeHeight();
			} else {
				cellWidth = activeGroup.normalWidget.computeWidth();
				cellHeight = (this.computeHeight() - (paddingTop + paddingBottom) - ((cellCount - 1) * cellSpaceH))
						/ cellCount;
			}
			// Keeps the selected widget's width in step with the computed cell width.
			activeGroup.selectedWidget.cachedParentLayout.applyRightRule(
					RULE_CUSTOM, "" + cellWidth, "");
		}
		Logger.debug(GridContainer.class.getName(), "calculateCellSize",
				"cellCount = " + cellCount + ", cellSpaceW = " + cellSpaceW
						+ ", cellSpaceH = " + cellSpaceH, 0);
		columnCount = 1;
		rowCount = 1;
		int objCount = 0;
		if (items != null)
			objCount = items.size();
		// Vertical grids take as many columns as fit, and rows are rounded up: 10 items in 3
		// columns give 4 rows. The pool height is the rows that fit plus two.
		if (orientation.compareTo(VERTICAL) == 0) {
			try {
				columnCount = calculateColumnSize();
				maxColumns = columnCount;
				rowCount = objCount / columnCount;
				if (objCount % columnCount > 0)
					rowCount = rowCount + 1;
				maxRows = calculateRowSize() + 2;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Horizontal grids mirror this: rows fit the height and the column count is rounded
			// up.
			try {
				rowCount = calculateRowSize();
				maxRows = rowCount;
				columnCount = objCount / rowCount;
				if (objCount % rowCount > 0)
					columnCount = columnCount + 1;
				maxColumns = calculateColumnSize() + 2;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Example: 3 columns of 100 with spacing 10 and padding 5 and 5 give 10+300+20 = 330.
		totalWidth = paddingLeft + paddingRight + cellWidth * columnCount
				+ ((columnCount - 1) * cellSpaceW);
		totalHeight = cellHeight * rowCount + ((rowCount - 1) * cellSpaceH)
				+ paddingTop + paddingBottom;
		// When the widget wraps its content, the current page relayouts so the parent picks up the
		// new totals. layoutBusy is reset even if the refresh throws.
		if (getBottomRule().wrapContent || getRightRule().wrapContent)
			if (!layoutBusy)
				try {
					layoutBusy = true;
					DynamicActivity.activityInstance.pageManager
							.getCurrentPage().refreshLayout();
					layoutBusy = false;
				} catch (Exception ex) {
					layoutBusy = false;
				}
		Logger.debug(GridContainer.class.getName(), "calculateTotalSize",
				"totalWidth = " + totalWidth + ", totalHeight = " + totalHeight,
				0);
	}

	/**
	 * Reuses one container across calls but empties it, so cell views have to be added again
	 * afterwards. The container is moved into the scroller that matches orientation, and the other
	 * scroller is hidden.
	 */
	public final void layoutCells() {
		int xpos = getStartX();
		int ypos = getStartY();
		if (cellContainer == null)
			cellContainer = new CellContainer(appContext, this);
		else
			cellContainer.removeAllViews();
		cellContainer.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
		if (orientation.compareTo(VERTICAL) == 0) {
			cellContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// The container is detached from the other scroller first, because a view can have
			// only one parent.
			horizontalScroller.removeView(cellContainer);
			verticalScroller.removeAllViews();
			verticalScroller.addView(cellContainer);
			horizontalScroller.setVisibility(GONE);
			verticalScroller.setVisibility(VISIBLE);
		} else {
			cellContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					height));
			verticalScroller.removeView(cellContainer);
			horizontalScroller.removeView(cellContainer);
			horizontalScroller.addView(cellContainer);
			horizontalScroller.setVisibility(VISIBLE);
			verticalScroller.setVisibility(GONE);
		}
		// These FrameLayout params replace the ones set above, giving the container the full
		// content size offset by the alignment start.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				totalWidth, totalHeight);
		params.setMargins(xpos, ypos, 0, 0);
		cellContainer.setLayoutParams(params);
		boolean isLoading = isLoadingMore();
		// With paging on, the loading bar sits one cell-size block just below the content.
		if (isLoading) {
			RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
					cellWidth, cellHeight);
			loadingParams.setMargins(0, totalHeight, 0, 0);
			cellContainer.addView(loadingBar, loadingParams);
		}
	}

	/**
	 * Any exception, such as having no data source, counts as not paging.
	 */
	public final boolean isLoadingMore() {
		boolean isLoading = false;
		try {
			isLoading = getDataSource().isPagingEnabled();
		} catch (Exception ex) {
		}
		return isLoading;
	}

	/**
	 * The superclass is asked first, with rowIndex set to the selection so row-based lookups read
	 * the selected row. The local properties below are consulted only when it returns null; an
	 * unmatched name then returns null.
	 */
	@Override
	public final String getProperty(String propertyName) {
		String value = "";
		rowIndex = activeIndex;
		value = super.getProperty(propertyName);
		if (value == null) {
			if (propertyName.compareTo(KEY_SELECTED_INDEX) == 0) {
				return "" + activeIndex;
			} else if (propertyName.startsWith(KEY_SELECTED_TABLE_ROW)) {
				Row curRow = null;
				if (items != null && (activeIndex >= 0)
						&& (activeIndex < items.size()))
					curRow = (Row) items.elementAt(activeIndex);
				if (curRow == null)
					if (items != null && items.size() > 0)
						curRow = (Row) items.elementAt(0);
				if (curRow != null) {
					String[] dataFields = AppUtils.splitOnChar(propertyName,
							'|');
					if (dataFields.length == 2) {
						return curRow.getValue(dataFields[1]);
					}
				}
			} else if (propertyName.startsWith(KEY_PAGING_INDEX)) {
				// Page count is rounded up: 25 rows with pageSize 10 give 3, and 20 give 2. Any
				// failure, including a zero pageSize, returns "0".
				value = "0";
				try {
					DataTable table = getDataSource().buildQuery();
					int rowCount = table.getRowCount();
					if (rowCount % pageSize == 0)
						return "" + (rowCount / pageSize);
					else
						return "" + ((rowCount / pageSize) + 1);
				} catch (Exception ex) {
					return value;
				}
			} else if (propertyName.compareTo(KEY_THUMB_DIRECTION) == 0) {
				return orientation;
			} else if (propertyName.compareTo(KEY_CELL_SPACE_WIDTH) == 0) {
				return cellSpaceWProperty;
			} else if (propertyName.compareTo(KEY_CELL_SPACE_HEIGHT) == 0) {
				return cellSpaceHProperty;
			} else if (propertyName.compareTo(KEY_CELL_COUNT) == 0) {
				return "" + cellCount;
			} else if (propertyName.compareTo(KEY_VERTICAL_ALIGNMENT) == 0) {
				return rowAlign;
			} else if (propertyName.compareTo(KEY_HORIZONTAL_ALIGNMENT) == 0) {
				return columnAlign;
			} else if (propertyName
					.compareTo(KEY_CONTENT_VERTICAL_ALIGNMENT) == 0) {
				return verticalAlign;
			} else if (propertyName
					.compareTo(KEY_CONTENT_HORIZONTAL_ALIGNMENT) == 0) {
				return horizontalAlign;
			} else if (propertyName.compareTo(KEY_INDICATOR_ENABLE) == 0) {
				return "" + autoScroll;
			} else if (propertyName.compareTo(KEY_SCROLLBAR_VISIBLE) == 0) {
				return "" + scrollBarsEnabled;
			} else if (propertyName.compareTo(KEY_PAGING) == 0) {
				return "" + smoothScroll;
			} else if (propertyName.compareTo(KEY_KEEP_SELECTION) == 0) {
				return "" + locked;
			} else if (propertyName.startsWith(KEY_PAGING_SIZE)) {
				return "" + pageSize;
			} else if (propertyName.startsWith(KEY_MAX_ITEM_SIZE)) {
				return "" + maxItemCount;
			}
		}
		Logger.debug(GridContainer.class.getName(), "getPropertyValue",
				"value = " + value, 0);
		return value;
	}

	/**
	 * Order matters: the data reload is started before onLoad fires, and the loading bar is hidden
	 * last.
	 */
	@Override
	public final void initialize() {
		refreshData();
		updateBackground();
		fireEvent(EventList.onLoad);
		hideLoadingBarOnUi();
		Logger.debug(GridContainer.class.getName(), "load", "", 0);
	}

	public final void setPage(int newRow, boolean fireChange) {
		// An out-of-range or negative row is ignored entirely, including the invalidate. onChange
		// fires only when fireChange is true.
		if (items != null && (newRow >= 0)
				&& (newRow < items.size())) {
			activeIndex = newRow;
			if (items != null && items.size() > 0) {
				// The selection cell is rebound before refreshPosition so the scroll targets the
				// new row.
				updateActiveGroup();
				refreshPosition();
				if (fireChange)
					fireEvent(EventList.onChange);
			}
			cellContainer.invalidate();
		}
	}

	/**
	 * Reads each PROPERTY child; both Name and Value attributes must exist, or dereferencing them
	 * throws. Numeric values go through Integer.parseInt and throw on bad text. Names not handled
	 * here are passed to the superclass one node at a time.
	 */
	@Override
	public final void readPropertyNode(Node propertyNode) {
		NodeList nodeList = propertyNode.getChildNodes();
		String name = "";
		String value = "";
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node theNode = nodeList.item(i);
			String nodeName = theNode.getNodeName();
			CacheManager.getInstance();
			if (nodeName.compareTo("PROPERTY") == 0) {
				name = theNode.getAttributes().getNamedItem("Name")
						.getNodeValue();
				value = theNode.getAttributes().getNamedItem("Value")
						.getNodeValue();
				if (name.compareTo(KEY_THUMB_DIRECTION) == 0) {
					orientation = value;
				} else if (name.compareTo(KEY_MARGIN_TOP) == 0) {
					paddingTopProperty = value;
				} else if (name.compareTo(KEY_MARGIN_BOTTOM) == 0) {
					paddingBottomProperty = value;
				} else if (name.compareTo(KEY_MARGIN_LEFT) == 0) {
					paddingLeftProperty = value;
				} else if (name.compareTo(KEY_MARGIN_RIGHT) == 0) {
					paddingRightProperty = value;
				} else if (name.compareTo(KEY_CELL_SPACE_WIDTH) == 0) {
					cellSpaceWProperty = value;
				} else if (name.compareTo(KEY_CELL_SPACE_HEIGHT) == 0) {
					cellSpaceHProperty = value;
				} else if (name.compareTo(KEY_CELL_COUNT) == 0) {
					cellCount = Integer.parseInt(value);
				} else if (name.compareTo(KEY_VERTICAL_ALIGNMENT) == 0) {
					rowAlign = value;
				} else if (name.compareTo(KEY_HORIZONTAL_ALIGNMENT) == 0) {
					columnAlign = value;
				} else if (name.compareTo(KEY_CONTENT_VERTICAL_ALIGNMENT) == 0) {
					verticalAlign = value;
				} else if (name
						.compareTo(KEY_CONTENT_HORIZONTAL_ALIGNMENT) == 0) {
					horizontalAlign = value;
				} else if (name.compareTo(KEY_INDICATOR_ENABLE) == 0) {
					autoScroll = Boolean.parseBoolean(value);
				} else if (name.compareTo(KEY_SCROLLBAR_VISIBLE) == 0) {
					// Here the scrollbar setting is applied to both scrollers at once; setProperty
					// only stores the flag.
					boolean vis = Boolean.parseBoolean(value);
					scrollBarsEnabled = vis;
					if (horizontalScroller != null)
						horizontalScroller.setHorizontalScrollBarEnabled(vis);
					if (verticalScroller != null)
						verticalScroller.setVerticalScrollBarEnabled(vis);
				} else if (name.compareTo(KEY_PAGING) == 0) {
					smoothScroll = Boolean.parseBoolean(value);
				} else if (name.compareTo(KEY_KEEP_SELECTION) == 0) {
					locked = Boolean.parseBoolean(value);
				} else if (name.compareTo(KEY_PAGING_SIZE) == 0) {
					pageSize = Integer.parseInt(value);
				} else if (name.compareTo(KEY_MAX_ITEM_SIZE) == 0) {
					maxItemCount = Integer.parseInt(value);
				} else {
					super.readPropertyNode(theNode);
				}
			}
		}
	}

	/**
	 * First hit-tests the pooled cells against the point, using the cells' layout positions and
	 * the cell size, with edges excluded. Only cells hit in y are tested in x, and the first hit
	 * supplies its row index. The result is true only when a child of the touched cell consumed
	 * the tap.
	 */
	public final boolean onTouch(MotionEvent event) {
		boolean handled = false;
		int upIndex = -1;
		for (int i = 0; i < cells.size(); i++) {
			CellGroup group = (CellGroup) cells.elementAt(i);
			if (group != null) {
				int top = group.getTop();
				int left = group.getLeft();
				float y = event.getY();
				float x = event.getX();
				boolean xUpper = true;
				boolean xLower = true;
				boolean yUpper = y > top ? true : false;
				boolean yLower = y < top + cellHeight ? true : false;
				if (yUpper && yLower)
					yUpper = yLower = true;
				else
					yUpper = yLower = false;
				if (yUpper)
					xUpper = x > left ? true : false;
				if (yUpper)
					xLower = x < left + cellWidth ? true : false;
				if (yUpper && xUpper && xLower) {
					upIndex = group.index;
					break;
				}
			}
		}
		// Kept for onClick and onLongClick, which read it after this call.
		touchedIndex = upIndex;
		switch (event.getAction()) {
		case (MotionEvent.ACTION_UP): {
			// A tap needs the up and down events over the same cell. handleTap selects first, then
			// the tap is offered to a child.
			if (touchedIndex != -1 && touchedIndex == downIndex) {
				upIndex = touchedIndex;
				handleTap(upIndex);
				boolean consumedTap = false;
				if (cells != null && touchedIndex != -1) {
					CellGroup group = null;
					// Finds the pooled cell showing the touched row so the point can be turned
					// into cell-local coordinates.
					for (int i = 0; i < cells.size(); i++) {
						group = (CellGroup) cells.get(i);
						if (group.index == touchedIndex)
							break;
					}
					if (group != null) {
						int top = group.getTop();
						int left = group.getLeft();
						int x = (int) event.getX() - left;
						int y = (int) event.getY() - top;

						// Only the first ItemGroup child whose frame contains the point is offered
						// the tap.
						for (int i = 0; i < group.getChildCount();) {
							View v = group.getChildAt(i);
							Rect frame = new Rect(v.getLeft(), v.getTop(),
									v.getRight(), v.getBottom());
							if (frame.contains(x, y)) {
								if (v instanceof ItemGroup) {
									consumedTap = group.handleChildTap(
											(ItemGroup) v, x, y);
									break;
								}
							}
							i++;
						}
						if (consumedTap)
							handled = true;
					}
				}
				// If no child consumed the tap, the row is selected, scrolled into place and
				// onItemSelected fires, provided the grid is enabled.
				if (!consumedTap) {
					upIndex = touchedIndex;

					if (enabled) {
						selectIndex(upIndex);
						refreshPosition();
						fireEvent(EventList.onItemSelected);
					}
				}
			}
			break;
		}
		case (MotionEvent.ACTION_MOVE): {
			upIndex = touchedIndex;
			// While dragging over a different cell than the one pressed, activeIndex follows the
			// finger. A point over no cell passes -1.
			if (touchedIndex != downIndex) {
				handleMove(upIndex);
			}
			break;
		}
		case (MotionEvent.ACTION_DOWN): {
			downIndex = touchedIndex;
			break;
		}
		}
		return handled;
	}

	/**
	 * The superclass handles the name first. If the data source id changed, the selection moves to
	 * the superclass's rowIndex and is scrolled to. Only a selected index, a matched table row or
	 * a max item size return true; the other local properties are stored without relayout and
	 * return false.
	 */
	@Override
	public final boolean setProperty(String propertyName, String value) {
		boolean handled = false;
		Logger.debug(GridContainer.class.getName(), "setPropertyValue",
				"propertyName = " + propertyName + ", value = " + value, 0);
		int oldDSourceId = dataSourceId;
		boolean superHandled = super.setProperty(propertyName, value);
		if (propertyName.compareTo(KEY_DATASOURCE_ID) == 0) {
			if (oldDSourceId != dataSourceId) {
				this.activeIndex = this.rowIndex;
				this.scrollToSelected();
			}
		}
		if (!superHandled) {
			if (propertyName.compareTo(KEY_SELECTED_INDEX) == 0) {
				// setPage ignores an out-of-range index and fires onChange otherwise. With both
				// scroll flags off, the selection is also scrolled to directly.
				int toIndex = Integer.parseInt(value);
				setPage(toIndex, true);
				if (!autoScroll && !smoothScroll)
					scrollToSelected();
				handled = true;
			} else if (propertyName.startsWith(KEY_SELECTED_TABLE_ROW)) {
				// Selects the first row whose named field equals the value exactly; with no match
				// nothing changes and false is returned.
				String[] fields = AppUtils.splitOnChar(propertyName, '|');
				if (fields.length == 2) {
					for (int i = 0; i < items.size(); i++) {
						Row aRow = (Row) items.elementAt(i);
						if (aRow != null) {
							String data = aRow.getValue(fields[1]);
							if (data != null && data.compareTo(value) == 0) {
								setPage(i, true);
								if (!autoScroll && !smoothScroll)
									scrollToSelected();
								handled = true;
								break;
							}
						}
					}
				}
			} else if (propertyName.compareTo(KEY_THUMB_DIRECTION) == 0) {
				orientation = value;
			} else if (propertyName.compareTo(KEY_CELL_SPACE_WIDTH) == 0) {
				cellSpaceWProperty = value;
			} else if (propertyName.compareTo(KEY_CELL_SPACE_HEIGHT) == 0) {
				cellSpaceHProperty = value;
			} else if (propertyName.compareTo(KEY_CELL_COUNT) == 0) {
				cellCount = Integer.parseInt(value);
			} else if (propertyName.compareTo(KEY_VERTICAL_ALIGNMENT) == 0) {
				rowAlign = value;
			} else if (propertyName.compareTo(KEY_HORIZONTAL_ALIGNMENT) == 0) {
				columnAlign = value;
			} else if (propertyName
					.compareTo(KEY_CONTENT_VERTICAL_ALIGNMENT) == 0) {
				verticalAlign = value;
			} else if (propertyName
					.compareTo(KEY_CONTENT_HORIZONTAL_ALIGNMENT) == 0) {
				horizontalAlign = value;
			} else if (propertyName.compareTo(KEY_INDICATOR_ENABLE) == 0) {
				autoScroll = Boolean.parseBoolean(value);
			} else if (propertyName.compareTo(KEY_SCROLLBAR_VISIBLE) == 0) {
				scrollBarsEnabled = Boolean.parseBoolean(value);
			} else if (propertyName.compareTo(KEY_PAGING) == 0) {
				smoothScroll = Boolean.parseBoolean(value);
			} else if (propertyName.compareTo(KEY_KEEP_SELECTION) == 0) {
				locked = Boolean.parseBoolean(value);
			} else if (propertyName.compareTo(KEY_PAGING_SIZE) == 0) {
				pageSize = Integer.parseInt(value);
			} else if (propertyName.compareTo(KEY_MAX_ITEM_SIZE) == 0) {
				maxItemCount = Integer.parseInt(value);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Reloads the grid after a visibility change; setDataSource itself skips the reload while a
	 * parent layout is hidden.
	 */
	@Override
	public final boolean setVisible(boolean visible) {
		boolean value = super.setVisible(visible);
		if (getDataSource() != null)
			setDataSource(getDataSource().buildQuery());
		return value;
	}

	/**
	 * Same arithmetic as layoutCell: a position inside the container with padding but without the
	 * alignment start offset.
	 */
	public final Point getCellPosition(int index) {
		int xpos = (index % this.columnCount) * (cellWidth + cellSpaceW)
				+ paddingLeft;
		int ypos = (index / this.columnCount) * (cellHeight + cellSpaceH)
				+ paddingTop;
		if (orientation.compareTo(HORIZONTAL) == 0) {
			xpos = (index / this.rowCount) * (cellWidth + cellSpaceW)
					+ paddingLeft;
			ypos = (index % this.rowCount) * (cellHeight + cellSpaceH)
					+ paddingTop;
		}
		Point loc = new Point();
		loc.x = xpos;
		loc.y = ypos;
		return loc;
	}

	/**
	 * Writes both template widgets under one SUBOBJECTS element, labelled Normal and Selected.
	 */
	@Override
	public final Element appendObjectXml(Document doc, Element node) {
		Element ele = super.appendObjectXml(doc, node);
		CacheManager.getInstance();
		Element objects = doc.createElement("SUBOBJECTS");
		CellGroup.appendWidgetXml(doc, objects, "Normal",
				activeGroup.normalWidget);
		CellGroup.appendWidgetXml(doc, objects, "Selected",
				activeGroup.selectedWidget);
		ele.appendChild(objects);
		return ele;
	}

	/**
	 * deltaX and deltaY are the scroll offsets. Pass one frees every cell whose row no longer
	 * overlaps the viewport on the scroll axis. Pass two gives each visible grid position a cell,
	 * either the one already showing it or a free one, bound to that row. Example: vertical,
	 * cellHeight 100, spacing 10, no padding, height 300, deltaY 250 keeps rows 2 to 4 (y 220,
	 * 330, 440).
	 */
	public final void updateCellsAt(int deltaX, int deltaY) {
		for (int i = 0; i < cells.size(); i++) {
			CellGroup group = (CellGroup) cells.elementAt(i);
			if (group != null) {
				if (group.index >= 0) {
					int idx = group.index;
					int xpos = (idx % this.columnCount)
							* (cellWidth + cellSpaceW) + paddingLeft;
					int ypos = (idx / this.columnCount)
							* (cellHeight + cellSpaceH) + paddingTop;
					boolean isVisible = false;
					if (orientation.compareTo(HORIZONTAL) == 0) {
						xpos = (idx / this.rowCount) * (cellWidth + cellSpaceW)
								+ paddingLeft;
						ypos = (idx % this.rowCount)
								* (cellHeight + cellSpaceH) + paddingTop;
						// Only the scroll axis is tested, so a horizontal grid's visibility
						// depends on deltaX alone.
						isVisible = (deltaX < xpos + cellWidth)
								&& (deltaX + width > xpos);
					} else {
						isVisible = (deltaY < ypos + cellHeight)
								&& (deltaY + height > ypos);
					}
					if (!isVisible)
						group.index = -100;
				}
			}
		}

		// Every position in the grid is checked, not only the rows near the viewport.
		for (int row = 0; row < this.rowCount; row++) {
			for (int col = 0; col < this.columnCount; col++) {
				// Positions past the last item in a partial row throw from elementAt, and a
				// position with no free cell throws on the null cell; both are skipped by the
				// catch and left empty.
				try {
					int xpos = col * (cellWidth + cellSpaceW) + paddingLeft;
					int ypos = row * (cellHeight + cellSpaceH) + paddingTop;
					int cellIndex = row * this.columnCount + col;
					boolean isVisible = false;
					if (orientation.compareTo(HORIZONTAL) == 0) {
						cellIndex = col * this.rowCount + row;
						isVisible = (deltaX < xpos + cellWidth)
								&& (deltaX + width > xpos);
					} else {
						isVisible = (deltaY < ypos + cellHeight)
								&& (deltaY + height > ypos);
					}
					if (isVisible) {
						CellGroup activeItem = null;
						for (int j = 0; j < cells.size(); j++) {
							CellGroup cc = (CellGroup) cells.elementAt(j);

							if (cc != null)
								if (cc.index == cellIndex) {
									activeItem = cc;
									break;
								}
						}
						if (activeItem == null) {
							// reuse a free cell for the newly visible index
							for (int j = 0; j < cells.size(); j++) {
								CellGroup cc = (CellGroup) cells.elementAt(j);
								if (cc != null)
									if (cc.index < 0) {
										activeItem = cc;
										break;
									}
							}
							// Free cells are rebound with the normal template widget; the
							// selection cell is handled separately by updateActiveGroup.
							activeItem.dataRow = (Row) items.elementAt(cellIndex);
							activeItem.index = cellIndex;
							CellGroup
									.bindWidget(activeItem.normalWidget, activeItem.dataRow);
							layoutCell(activeItem, cellIndex);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		cellContainer.invalidate();
	}

	/**
	 * Writes the values of both template widgets under a SUBOBJECTS element.
	 */
	@Override
	public final Element appendValueXml(Document doc, Element node) {
		Element ele = super.appendValueXml(doc, node);
		CacheManager.getInstance();
		Element objects = doc.createElement("SUBOBJECTS");
		CellGroup.appendWidgetXml(doc, objects, activeGroup.normalWidget);
		CellGroup.appendWidgetXml(doc, objects, activeGroup.selectedWidget);
		ele.appendChild(objects);
		return ele;
	}

	/**
	 * Only moves activeIndex and deactivates the selection cell; it neither rebinds the selection
	 * nor fires events.
	 */
	public final void setIndexAndRefresh(int itemIndex) {
		activeIndex = itemIndex;
		try {
			activeGroup.onDeactivate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies data nodes to the template widgets. Each node's Id is mapped through
	 * SequenceManager; the normal template's children are searched first, then the selected
	 * template's, then the two template roots. Each matched widget reads its data and is bound to
	 * this grid's data source. A missing Id attribute throws. Both templates refresh their rules
	 * at the end.
	 */
	@Override
	public final void readChildObjects(Node startNode) {
		NodeList subObjects = startNode.getChildNodes();
		for (int i = 0; i < subObjects.getLength(); i++) {
			Node childNode = subObjects.item(i);
			int childSourceId = Integer.parseInt(childNode.getAttributes()
					.getNamedItem("Id").getNodeValue());
			int childId = SequenceManager.getInstance().lookup(
					SequenceManager.ITEMS, childSourceId);
			WidgetBase widg = activeGroup.normalWidget.findWidgetById(childId);
			if (widg == null)
				widg = activeGroup.selectedWidget.findWidgetById(childId);
			if (widg == null) {
				if (activeGroup.normalWidget.getId() == childId) {
					widg = activeGroup.normalWidget;
				} else if (activeGroup.selectedWidget.getId() == childId)
					widg = activeGroup.selectedWidget;
			}
			if (widg != null) {
				widg.readDataNode(childNode);
				try {
					// A grid without a data source leaves the child's data source unchanged.
					widg.setDataSourceId(getDataSource().id);
				} catch (Exception ex) {

				}
			}
		}
		activeGroup.normalWidget.refreshRules();
		activeGroup.selectedWidget.refreshRules();
	}

	/**
	 * Builds the template widgets from XML; each node needs Id, Name, RelativeLayoutId, Type and
	 * SubObjectMode attributes. Normal and Selected create a child in that template. NormalPage
	 * and SelectedPage give the template root its id and position. Other modes are ignored.
	 */
	@Override
	public final void readSubObjects(Node startNode) {
		NodeList subObjects = startNode.getChildNodes();
		for (int i = 0; i < subObjects.getLength(); i++) {
			Node childNode = subObjects.item(i);
			int childSourceId = Integer.parseInt(childNode.getAttributes()
					.getNamedItem("Id").getNodeValue());
			int childId = SequenceManager.getInstance().lookup(
					SequenceManager.ITEMS, childSourceId);
			String childName = childNode.getAttributes().getNamedItem("Name")
					.getNodeValue();
			int parentSourceId = Integer.parseInt(childNode.getAttributes()
					.getNamedItem("RelativeLayoutId").getNodeValue());
			int parentId = SequenceManager.getInstance().lookup(
					SequenceManager.ITEMS, parentSourceId);

			String type = childNode.getAttributes().getNamedItem("Type")
					.getNodeValue();
			CacheManager.getInstance();
			String groupType = childNode.getAttributes()
					.getNamedItem("SubObjectMode")
					.getNodeValue();
			WidgetBase widg = null;
			if (groupType.compareTo("Normal") == 0) {
				widg = activeGroup.normalWidget.createItem(childId, type,
						childNode);
			} else if (groupType.compareTo("Selected") == 0) {
				widg = activeGroup.selectedWidget.createItem(childId,
						type, childNode);
			} else if (groupType.compareTo("NormalPage") == 0) {
				activeGroup.normalWidget.id = childId;
				activeGroup.normalWidget.readPositionNode(childNode);
				CellGroup
						.refreshWidget(activeGroup.normalWidget);
			} else if (groupType.compareTo("SelectedPage") == 0) {
				activeGroup.selectedWidget.id = childId;
				activeGroup.selectedWidget.readPositionNode(childNode);
				CellGroup
						.refreshWidget(activeGroup.selectedWidget);
			}
			// Created children get the mapped parent id before their position is read.
			if (widg != null) {
				widg.setParentId(parentId);
				widg.readPositionNode(childNode);
			}
		}
	}

	/**
	 * A successful change moves the selection back to the first row.
	 */
	@Override
	public final boolean changeDataSource(int newDataSourceId) {
		boolean changed = false;
		changed = super.changeDataSource(newDataSourceId);
		if (changed) {
			this.rowIndex = 0;
			this.activeIndex = this.rowIndex;
		}
		Logger.debug(GridContainer.class.getName(), "changeDataSourceId",
				"newDataSourceId = " + newDataSourceId, 0);
		return changed;
	}

	/**
	 * Width is measured from this widget's left edge to the parent's right edge. Height is the
	 * full content height rather than the viewport height.
	 */
	@Override
	public final int getLayoutWidth() {
		return parent.getWidth() - left;
	}

	@Override
	public final int getLayoutHeight() {
		return totalHeight;
	}

	public final void loadMore() {
		// A request is started only while the data source reports loading, items.size() is below
		// maxItemCount and the bar is hidden. The bar's visibility therefore doubles as the guard
		// against starting a request twice.
		if (this.isLoadingMore()) {
			if (maxItemCount > items.size()) {
				if (loadingBar != null) {
					if (loadingBar.getVisibility() == GONE) {
						loadingBar.setVisibility(VISIBLE);
						// onReturn and onError hide the bar again, which lets the next loadMore
						// start a request.
						WebServiceLoader sourceLoader = new WebServiceLoader(
								appContext, 1);
						sourceLoader.setListener(this);
						sourceLoader.addParameter(new InputBinding(
								parent, this, ""));
						sourceLoader.loadData(true);
					}
				}
			}
		}
	}

	/**
	 * Returns null when items is null or activeIndex is out of range, since the exception is
	 * swallowed.
	 */
	@Override
	public final Row getDataRow() {
		Row aRow = null;
		try {
			aRow = (Row) items.elementAt(activeIndex);
		} catch (Exception ex) {
		}
		return aRow;
	}

	/**
	 * Does nothing when the widget has no data source.
	 */
	@Override
	public final void refreshData() {
		if (getDataSource() != null)
			setDataSource(getDataSource().buildQuery());
	}

	/**
	 * Every pooled cell is hidden before the widget itself.
	 */
	@Override
	public final void onHide() {
		if (cells != null)
			for (int i = 0; i < cells.size(); i++) {
				((CellGroup) cells.elementAt(i)).onHide();
			}
		super.onHide();
	}

	/**
	 * Pool size is the item count capped at maxColumns*maxRows. Example: 3 columns and 6 pool rows
	 * with 100 items give 18 cells, while 10 items give 10. An existing pool never shrinks; its
	 * cells are freed first and only the missing ones are added. Needs calculateCellSize to have
	 * set maxColumns and maxRows.
	 */
	public final void rebuildCells() {
		int objCount = 0;
		if (items != null)
			objCount = items.size();
		if (maxColumns * maxRows < objCount)
			objCount = maxColumns * maxRows;
		if (cells == null) {
			cells = new Vector();
			for (int i = 0; i < objCount; i++) {
				addCell();
			}
		} else {
			clearActiveGroups();
			if (objCount > cells.size()) {
				for (int i = cells.size(); i < objCount; i++) {
					addCell();
				}
			}
		}
		bindCellListeners();
	}

	@Override
	public void onClick(View v) {
		if (touchedIndex != -1) {
			int upIndex = touchedIndex;
			int lastDownIndex = downIndex;
		}
	}

	/**
	 * Hides and drops every pooled cell but keeps the vector, so the next rebuildCells refills it
	 * through addCell. The data is then reloaded.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				CellGroup groupV = (CellGroup) cells.elementAt(i);
				groupV.onHide();
			}
			cells.clear();
		}
		refreshData();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The bar is hidden for cancelled requests too.
	 */
	@Override
	public void onError(Exception ex, boolean cancelled) {
		hideLoadingBarOnUi();
	}

	@Override
	public void onHttpConnect(String resultMessage) {

	}

	/**
	 * Long presses select like taps but return false, so the long click is not reported as
	 * consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (touchedIndex != -1)
			handleTap(touchedIndex);
		return false;
	}

	/**
	 * The response bytes are not read here; only the loading bar is hidden.
	 */
	@Override
	public void onReturn(byte[] response) {
		hideLoadingBarOnUi();
	}

	/**
	 * Estimates the first item of the row or column under a reference line in the viewport.
	 * Example: vertical, Top, scrollY 230, no padding, cellHeight 100, spacing 10, 3 columns:
	 * (230+50)/110=2, so 6. Center with height 300: (230+150)/110=3, so 9. An alignment other than
	 * the three listed returns -1.
	 */
	public final int getScrollIndex() {
		int scrollIndex = -1;
		int scrollY = verticalScroller.scrollY;
		int scrollX = horizontalScroller.scrollX;
		if (orientation.compareTo(VERTICAL) == 0) {
			if (rowAlign.compareTo("Top") == 0)
				scrollIndex = ((scrollY - paddingTop + cellHeight / 2) /
						(cellHeight + cellSpaceH)) * this.columnCount;
			else if (rowAlign.compareTo("Bottom") == 0)
				scrollIndex = ((scrollY - paddingTop + height - cellHeight / 2)
						/ (cellHeight + cellSpaceH)) * this.columnCount;
			else if (rowAlign.compareTo("Center") == 0)
				scrollIndex = ((scrollY - paddingTop + height / 2) /
						(cellHeight + cellSpaceH)) * this.columnCount;
		} else {
			if (columnAlign.compareTo("Left") == 0)
				scrollIndex = ((scrollX - paddingLeft + cellWidth / 2) /
						(cellWidth + cellSpaceW)) * this.rowCount;
			else if (columnAlign.compareTo("Right") == 0)
				scrollIndex = ((scrollX - paddingLeft + width - cellWidth / 2)
						/ (cellWidth + cellSpaceW)) * this.rowCount;
			else if (columnAlign.compareTo("Center") == 0)
				scrollIndex = ((scrollX - paddingLeft + width / 2)
						/ (cellWidth + cellSpaceW)) * this.rowCount;
		}
		return scrollIndex;
	}

	/**
	 * With both scroll flags off, the restore is posted to the UI thread; otherwise the grid
	 * scrolls to the selection right away.
	 */
	public final void refreshPosition() {
		if (!autoScroll && !smoothScroll) {
			DynamicActivity.activityInstance
					.runOnUiThread(new ScrollRestoreRunnable(this));
		} else {
			scrollToSelected();
		}
	}

	/**
	 * Targets the offset that places the selected row or column according to rowAlign or
	 * columnAlign, minus the alignment start. It then clamps between 0 and content size minus
	 * viewport. Example: vertical, Top, activeIndex 7, 3 columns, cellHeight 100, spacing 10,
	 * paddingTop 5 gives 225. With height 300, Bottom gives 35 and Center 125.
	 */
	public final void scrollToSelected() {
		int scrollX = 0, scrollY = 0;
		if (orientation.compareTo(VERTICAL) == 0) {
			if (rowAlign.compareTo("Top") == 0)
				scrollX = activeIndex / this.columnCount
						* (cellHeight + cellSpaceH) + paddingTop;
			else if (rowAlign.compareTo("Bottom") == 0)
				scrollX = (activeIndex / this.columnCount + 1)
						* (cellHeight + cellSpaceH) - height + paddingTop;
			else if (rowAlign.compareTo("Center") == 0)
				scrollX = activeIndex / this.columnCount
						* (cellHeight + cellSpaceH) - (height - cellHeight) / 2
						+ paddingTop;
			scrollY = scrollX - getStartY();
			if (scrollY < 0)
				scrollY = 0;
			else if (scrollY > totalHeight - height) {
				scrollY = totalHeight - height;
				if (scrollY < 0)
					scrollY = 0;
			}
			verticalScroller.smoothScrollTo(0, scrollY - 1);
		} else {
			// The horizontal branch measures the viewport with computeWidth, while the vertical
			// branch uses the height field.
			if (columnAlign.compareTo("Left") == 0)
				scrollX = activeIndex / this.rowCount
						* (cellWidth + cellSpaceW) + paddingLeft;
			else if (columnAlign.compareTo("Right") == 0)
				scrollX = (activeIndex / this.rowCount + 1)
						* (cellWidth + cellSpaceW) - computeWidth()
						+ paddingLeft;
			else if (columnAlign.compareTo("Center") == 0)
				scrollX = activeIndex / this.rowCount
						* (cellWidth + cellSpaceW) - (computeWidth() - cellWidth)
						/ 2 + paddingLeft;
			scrollX = scrollX - getStartX();
			if (scrollX < 0)
				scrollX = 0;
			else if (scrollX > totalWidth - computeWidth()) {
				scrollX = totalWidth - computeWidth();
				if (scrollX < 0)
					scrollX = 0;
			}
			horizontalScroller.smoothScrollTo(scrollX - 1, 0);
		}
	}

	/**
	 * The width is read before the superclass recomputes, and data is reloaded only when the
	 * computed width changed, since cell width and column count depend on it.
	 */
	@Override
	public final void recomputeLayout() {
		int oldWidth = getWidth();
		super.recomputeLayout();
		if (oldWidth != computeWidth() && getDataSource() != null)
			setDataSource(getDataSource().buildQuery());
	}

}
