package com.quaberix.flexcoder2.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Content view of a GridContainer's scrollers. It draws the grid's bound pool cells, with the
 * active group in place of the selected row's cell, and hands its touches to the grid.
 */
final class CellContainer extends RelativeLayout {
	private GridContainer owner;

	CellContainer(Context context, GridContainer owner) {
		super(context);
		this.owner = owner;
		setOnClickListener(owner);
		setOnLongClickListener(owner);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		CellGroup active = owner.activeGroup;
		boolean showActive = active != null && active.index >= 0 && owner.items != null && active.index < owner.items.size();
		if (owner.cells != null) {
			for (int i = 0; i < owner.cells.size(); i++) {
				CellGroup cell = (CellGroup) owner.cells.elementAt(i);
				// the selected row is shown by the active group instead
				if (cell != null && cell.index >= 0 && !(showActive && cell.index == active.index))
					drawCell(canvas, cell);
			}
		}
		if (showActive)
			drawCell(canvas, active);
	}

	private static void drawCell(Canvas canvas, CellGroup cell) {
		canvas.save();
		canvas.translate(cell.getLeft(), cell.getTop());
		cell.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		owner.onTouch(ev);
		super.onTouchEvent(ev);
		return true;
	}
}
