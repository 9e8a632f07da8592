package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.artifex.mupdf.ae;
import com.artifex.mupdf.as;
import com.artifex.mupdf.at;

/**
 * Page scroller for PdfView. It records whether a scale gesture began since the last touch down.
 */
final class PdfPageScroller
extends at {
    private boolean scaling;
    final PdfView owner;

    PdfPageScroller(PdfView pdfView, Context context, as as2) {
        super(context, as2);
        this.owner = pdfView;
    }

    @Override
    protected final void a(int n2) {
    }

    @Override
    protected final void a(int n2, View view) {
    }

    @Override
    protected final void a(View view) {
        // A null view is ignored.
        if (view == null) return;
        ((ae)view).c();
    }

    @Override
    protected final void b(View view) {
        // A null view is ignored.
        if (view == null) return;
        ((ae)view).d();
    }

    @Override
    protected final void c(View view) {
        ((ae)view).b();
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
