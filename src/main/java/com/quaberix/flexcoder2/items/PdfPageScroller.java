package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.PageFitMode;
import com.artifex.mupdf.ReaderView;

/**
 * Page scroller for PdfView. It records whether a scale gesture began since the last touch down.
 */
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
        // A null view is ignored.
        if (view == null) return;
        ((MuPDFPageView)view).addHq();
    }

    @Override
    protected final void onUnsettle(View view) {
        // A null view is ignored.
        if (view == null) return;
        ((MuPDFPageView)view).removeHq();
    }

    @Override
    protected final void onNotInUse(View view) {
        ((MuPDFPageView)view).releaseResources();
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.scaling = true;
        return super.onScaleBegin(scaleGestureDetector);
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
        return super.onScroll(motionEvent, motionEvent2, f2, f3);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return super.onSingleTapUp(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN. Clearing the flag here limits it to pinches within the current
        // touch sequence.
        if (motionEvent.getActionMasked() == 0) {
            this.scaling = false;
        }
        return super.onTouchEvent(motionEvent);
    }
}
