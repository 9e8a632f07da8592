/*
 * Displays a PDF file with MuPDF inside a RelativeLayout. setDocumentUri decodes the URI's path,
 * opens it as a MuPDFCore and, on success, adds a PdfPageScroller fitted to width, backed by a
 * page adapter and starting at pageIndex 0. release destroys the core and detaches the adapter and
 * all child views. The native mupdf library is loaded once in the static block, and a load failure
 * there is ignored.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.PageFitMode;
import com.artifex.mupdf.ReaderView;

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

    private MuPDFCore openDocument(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Keeps the text after the last slash, so "/sdcard/docs/a.pdf" gives "a.pdf"; a path
        // without a slash is used whole.
        this.fileName = slash == -1 ? path : path.substring(slash + 1);
        try {
            this.core = new MuPDFCore(path);
        }
        catch (Exception exception) {
            // On failure the exception is printed and null is returned, which setDocumentUri then
            // stores as the core.
            System.out.println(exception);
            return null;
        }
        return this.core;
    }

    public final void release() {
        // Does nothing when no document was opened.
        if (this.core == null) return;
        Log.i("tbmm", "ON DESTROY CALLED FOR PDF");
        this.core.onDestroy();
        if (this.pageView != null) {
            this.pageView.setAdapter(null);
        }
        this.pageView = null;
        this.removeAllViews();
    }

    public final void setDocumentUri(Uri uri) {
        this.uri = uri;
        if (this.uri == null) return;
        // The encoded path is decoded first, so escapes such as %20 become spaces before the file
        // is opened.
        this.core = this.openDocument(Uri.decode(this.uri.getEncodedPath()));
        if (this.core == null) return;
        this.pageView = new PdfPageScroller(this, this.context, PageFitMode.FILL_WIDTH);
        this.adapter = new MuPDFPageAdapter(this.context, this.core);
        this.pageView.setAdapter(this.adapter);
        this.pageView.setBackgroundColor(Color.DKGRAY);
        this.addView(this.pageView);
        // pageIndex is 0 from the constructor, so a newly opened document shows its first page.
        this.pageView.setDisplayedViewIndex(this.pageIndex);
    }

    @Override
    protected final void onVisibilityChanged(View view, int visibility) {
        if (visibility == View.VISIBLE) {
            if (this.uri != null) {
            }
        } else {
            Uri uri = this.uri;
        }
        super.onVisibilityChanged(view, visibility);
    }
}
