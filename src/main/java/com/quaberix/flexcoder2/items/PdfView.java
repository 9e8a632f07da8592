package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.PageFitMode;
import com.artifex.mupdf.ReaderView;

/**
 * Hosts a page scroller for a single PDF file opened from a URI.
 */
public final class PdfView
extends RelativeLayout {
    private MuPDFCore core;
    private Uri uri;
    private String fileName;
    private ReaderView pageView;
    private MuPDFPageAdapter adapter;
    private boolean loaded = false;
    private boolean visibleFlag = false;
    Context context;
    private int pageIndex;

    static {
        try {
            System.loadLibrary("mupdf");
        }
        catch (Throwable exception) {
        }
    }

    public PdfView(Context context) {
        super(context);
        this.context = context;
        this.pageIndex = 0;
    }

    /**
     * fileName keeps the text after the last '/', so "/sdcard/a.pdf" gives "a.pdf". A failed open
     * is printed and returns null.
     */
    private MuPDFCore openDocument(String string) {
        if (string == null) {
            return null;
        }
        int n2 = string.lastIndexOf(47);
        String string2 = n2 == -1 ? string : string.substring(n2 + 1);
        this.fileName = new String(string2);
        try {
            this.core = new MuPDFCore(string);
        }
        catch (Exception exception) {
            System.out.println(exception);
            return null;
        }
        return this.core;
    }

    /**
     * Does nothing if no document is open. Otherwise the adapter is detached and all child views
     * are removed.
     */
    public final void release() {
        if (this.core == null) return;
        Log.i("tbmm", "ON DESTROY CALLED FOR PDF");
        this.core.onDestroy();
        if (this.pageView != null) {
            this.pageView.setAdapter(null);
        }
        this.pageView = null;
        this.removeAllViews();
    }

    /**
     * The URI's path is decoded before opening. A null URI or a failed open adds no scroller. The
     * scroller starts at pageIndex, which is 0 from the constructor.
     */
    public final void setDocumentUri(Uri uri) {
        this.uri = uri;
        if (this.uri == null) return;
        this.core = this.openDocument(Uri.decode(this.uri.getEncodedPath()));
        if (this.core == null) return;
        this.pageView = new PdfPageScroller(this, this.context, PageFitMode.FILL_WIDTH);
        this.adapter = new MuPDFPageAdapter(this.context, this.core);
        this.pageView.setAdapter(this.adapter);
        this.pageView.setBackgroundColor(-12303292);
        this.addView(this.pageView);
        this.pageView.setDisplayedViewIndex(this.pageIndex);
    }

    @Override
    protected final void onVisibilityChanged(View view, int n2) {
        if (n2 == 0) {
            if (this.uri != null) {
            }
        } else {
            Uri uri = this.uri;
        }
        super.onVisibilityChanged(view, n2);
    }
}
