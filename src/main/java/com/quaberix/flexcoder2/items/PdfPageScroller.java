/*
 * Extends MuPDF's ReaderView to manage the high-quality layer of each page view. A page that
 * settles gets its layer added, one that starts moving has it removed, and a page view no longer
 * in use releases its resources. The scaling flag is set when a pinch begins and cleared at each
 * touch-down. The move-to-child and child-setup hooks do nothing, and scroll and tap handling
 * defer to the base class.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.PageFitMode;
import com.artifex.mupdf.ReaderView;

final class PdfPageScroller
extends ReaderView {
    private boolean scaling;
    final PdfView owner;

    PdfPageScroller(PdfView pdfView, Context context, PageFitMode fitMode) {
        super(context, fitMode);
        this.owner = pdfView;
    }

    @Override
    protected final void onMoveToChild(int index) {
    }

    @Override
    protected final void onChildSetup(int index, View view) {
    }

    @Override
    protected final void onSettle(View view) {
        // A null view is ignored. Otherwise the view is cast to MuPDFPageView, so the adapter's
        // views are expected to be of that type.
        if (view == null) return;
        ((MuPDFPageView)view).addHq();
    }

    @Override
    protected final void onUnsettle(View view) {
        if (view == null) return;
        ((MuPDFPageView)view).removeHq();
    }

    @Override
    protected final void onNotInUse(View view) {
        ((MuPDFPageView)view).releaseResources();
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Set before the base class handles the pinch, so the flag is already true while the base
        // scale handling runs.
        this.scaling = true;
        return super.onScaleBegin(scaleGestureDetector);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return super.onSingleTapUp(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Clearing the flag on ACTION_DOWN limits it to pinches within the current touch sequence.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.scaling = false;
        }
        return super.onTouchEvent(motionEvent);
    }
}
