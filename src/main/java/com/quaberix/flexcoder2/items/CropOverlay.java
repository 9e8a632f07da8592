/*
 * A FrameLayout that shows a bitmap under a rectangular crop frame dragged by two round handles at
 * its top-left and bottom-right corners. The handles and frame are created lazily in onLayout
 * because their starting positions depend on the measured size. Dragging changes layout margins in
 * onTouch, and updateHandleMargins then recomputes the frame from the handle positions. cropBitmap
 * maps the frame back into bitmap pixels, so setImage and a completed layout must come first.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class CropOverlay extends FrameLayout implements View.OnTouchListener {
	/**
	 * Orange 60x60 oval shared by both handles; its intrinsic size is the handle size used in
	 * every margin calculation.
	 */
	private Drawable handleDrawable;
	/**
	 * Two layers: a light-grey outline 8 pixels wide over a semi-transparent grey fill.
	 */
	private Drawable frameDrawable;
    /**
     * Layout params of the view being dragged. They are captured on touch-down and changed in
     * place while moving.
     */
    private FrameLayout.LayoutParams dragParams;
    
    private ImageView handleTopLeft;
    private ImageView handleBottomRight;
    private ImageView frameView;
    
    private ImageView imageView;
    
	private boolean ratioLocked = false;
	/**
	 * Width over height of the crop frame, applied when ratioLocked is set.
	 */
	private double aspectRatio = 1;
    /**
     * The touch offsets are the finger position minus the view's margins at touch-down, so a
     * dragged view keeps its distance from the finger instead of jumping to it.
     */
    private float touchOffsetX = 0, touchOffsetY = 0, rawTouchX = 0, rawTouchY = 0;

    private Bitmap sourceBitmap;

    
    public CropOverlay(Context context) {
    	super(context);
		int color = Color.rgb(255, 200, 0);
		ShapeDrawable sh2 = new ShapeDrawable(new OvalShape());
		sh2.setIntrinsicWidth(60); sh2.setIntrinsicHeight(60);
		sh2.setBounds(new Rect(0, 0, 60, 60));
		sh2.getPaint().setColor(color);
		handleDrawable = sh2;

		ShapeDrawable sh = new ShapeDrawable(new RectShape());
		sh.getPaint().setColor(Color.LTGRAY);
		sh.getPaint().setStyle(Paint.Style.STROKE);
		sh.getPaint().setStrokeWidth(8);

		// Adjust alpha to change how transparent the mask is
		sh.setAlpha(255);

		ShapeDrawable sh3 = new ShapeDrawable(new RectShape());
		sh3.getPaint().setColor(Color.LTGRAY);
		sh3.getPaint().setStyle(Paint.Style.FILL);
		sh3.setAlpha(150);

		Drawable[] layers2 = new Drawable[2];
		layers2[0] = sh;
		layers2[1] = sh3;
		LayerDrawable lDrawable = new LayerDrawable(layers2);
		frameDrawable = lDrawable;
    	
		// Added first so that the image stays beneath every later child.
		if(imageView == null) {
			imageView = new ImageView(getContext());
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addView(imageView, param);
		}
		if(label == null) {
			label = new TextView(getContext());
			label.setText("deneme");
			FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			addView(label, param2);
		}

    }
    
    /**
     * Puts the frame edges at the handle centres. The frame margins measure in from each side:
     * with width 1000, a 60-pixel handle and the bottom-right handle at left margin 850, its
     * centre sits at 880, so the right margin is 120.
     */
    private void updateHandleMargins() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) handleTopLeft.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) handleBottomRight.getLayoutParams();
        
        int width = getWidth();
        int height = getHeight();
		int handleSize1 = handleDrawable.getIntrinsicWidth(), handleSize2 = handleDrawable.getIntrinsicHeight();
		int l = (int) (lp.leftMargin + handleSize1 / 2.0f);
		int t = (int) (lp.topMargin + handleSize2 / 2.0f);
		int r = (int) (width - lp2.leftMargin - handleSize1 / 2.0f);
		int b = (int) (height - lp2.topMargin - handleSize2 / 2.0f);
		
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
		frameParams.leftMargin = l;
		frameParams.topMargin = t;
		frameParams.rightMargin = r;
		frameParams.bottomMargin = b;
		frameView.setLayoutParams(frameParams);
    }
	
	/**
	 * Needs setImage and a laid-out view. The frame maps through the fit-centered image: a
	 * 2000x500 bitmap in a 1000x1000 view is shown 1000x250 from y 375, so sr is 2 and a frame
	 * at (120, 400) maps to (240, 50). Returns null when the frame holds none of the image.
	 */
	public final Bitmap cropBitmap(Context context) {
		Bitmap b = null;
		float newWidth = 0, newHeight = 0;
		
		// Reproduces the fit-centred image size. A bitmap relatively narrower than the view fills
		// the height, otherwise it fills the width, so a 500x2000 bitmap in a 1000x1000 view is
		// shown 250x1000.
		if((sourceBitmap.getWidth() / (double)sourceBitmap.getHeight()) < (getWidth() / (double)getHeight())) {
			newHeight = getHeight();
			newWidth = (int) (newHeight * (sourceBitmap.getWidth() / (double)sourceBitmap.getHeight()));
		}
		if(!((sourceBitmap.getWidth() / (double)sourceBitmap.getHeight()) < (getWidth() / (double)getHeight()))) {
			newWidth = getWidth();
			newHeight = (int) (newWidth * (sourceBitmap.getHeight() / (double)sourceBitmap.getWidth()));
		}
		
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // sr converts view pixels to bitmap pixels; the offsets remove the blank bands beside or
	    // above the shown image.
	    float sr = (float) (sourceBitmap.getWidth() * 1.0 / newWidth);
	    int l = (int) ((frameParams.leftMargin - (getWidth() - newWidth) / 2) * sr);
        int t = (int) ((frameParams.topMargin - (getHeight() - newHeight) / 2) * sr);
        int w = (int) ((getWidth() - frameParams.leftMargin - frameParams.rightMargin) * sr);
        int h = (int) ((getHeight() - frameParams.topMargin - frameParams.bottomMargin) * sr);
        // A frame edge over a blank band gives a negative origin. The overhang comes off the size
        // and the origin moves to 0, so l -40 with w 300 becomes l 0 with w 260.
        if(l < 0) {
        	w += l;
        	l = 0;
        }
        if(t < 0) {
        	h += t;
        	t = 0;
        }
        // Trims the right and bottom edges to the bitmap. A frame past them leaves w or h ≤ 0,
        // where Bitmap.createBitmap would throw, so b stays null.
        if((l + w) > sourceBitmap.getWidth()) w = sourceBitmap.getWidth() - l;
        if((t + h) > sourceBitmap.getHeight()) h = sourceBitmap.getHeight() - t;
        
        if(w > 0 && h > 0)
        	b = Bitmap.createBitmap(sourceBitmap, l, t, w, h);
        
		return b;
	}
	
	public final void setImage(Bitmap bmp) {
		if(imageView != null) {
			sourceBitmap = bmp;
			imageView.setImageBitmap(sourceBitmap);
		}
	}
	 
	/**
	 * Reads handleBottomRight, so this must run after the first layout has created the handles.
	 */
	public final void setAspectRatio(boolean locked, double aspectRatio) {
		ratioLocked = locked;
		this.aspectRatio = aspectRatio;
	    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) handleBottomRight.getLayoutParams();

		int width = getWidth();
		int height = getHeight();
		if(ratioLocked) {
			if(width > height * this.aspectRatio) {
				double newWidth = height * this.aspectRatio;
				double newHeight = newWidth / this.aspectRatio;
			} else {
				double newHeight = width / this.aspectRatio;
				double newWidth = newHeight * this.aspectRatio;
			}
			handleBottomRight.setLayoutParams(lp);
			updateHandleMargins();
		}
	}

	private TextView label;
	
	/**
	 * Runs on every layout, but each child is created once, while still null, because its starting
	 * position needs the measured size.
	 */
	@Override protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(handleTopLeft == null) {
			handleTopLeft = new ImageView(getContext());
			handleTopLeft.setImageDrawable(handleDrawable);
			handleTopLeft.setOnTouchListener(this);

			int width = getWidth();
			int height = getHeight();
			// Unlocked, the top-left handle starts 90 pixels in. Locked, the largest box of that
			// ratio is centred and the handle sits 30 pixels inside its corner: 1000x800 with
			// ratio 1 gives an 800x800 box and margins 130 and 30.
			int lm = 30 * 3, tm = 30 * 3;
			if(ratioLocked) {
				int newWidth, newHeight;
				if(width > height * this.aspectRatio) {
					newWidth = (int) (height * this.aspectRatio);
					newHeight = height;
				} else {
					newHeight = (int) (width / this.aspectRatio);
					newWidth = width;
				}
				lm = 30 + (width - newWidth) / 2;
				tm = 30 + (height - newHeight) / 2;
			}
		    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(lm, tm, 0, 0);
		    addView(handleTopLeft, lp);
		}
		if(handleBottomRight == null) {
			handleBottomRight = new ImageView(getContext());
			handleBottomRight.setImageDrawable(handleDrawable);
			handleBottomRight.setOnTouchListener(this);

			int width = getWidth();
			int height = getHeight();
			
			// The handle's left and top margins are its position, so taking off 30 plus the
			// 60-pixel handle leaves its outer edge 30 pixels in; the 800x800 box above gives 810
			// and 710.
			int rm = width - 30 - 60, bm = height - 30 - 60;
			if(ratioLocked) {
				int newWidth, newHeight;
				if(width > height * this.aspectRatio) {
					newWidth = (int) (height * this.aspectRatio);
					newHeight = height;
				} else {
					newHeight = (int) (width / this.aspectRatio);
					newWidth = width;
				}
				rm = newWidth + (width - newWidth) / 2 - 30 - 60;
				bm = newHeight + (height - newHeight) / 2 - 30 - 60;
			}
		    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(rm, bm, 0, 0);
		    addView(handleBottomRight, lp);
		}
		if(frameView == null) {
			frameView = new ImageView(getContext());
			// setBackground exists only from Jelly Bean on, so older releases use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				frameView.setBackgroundDrawable(frameDrawable);
			else frameView.setBackground(frameDrawable);
			frameView.setScaleType(ImageView.ScaleType.MATRIX);
			frameView.setAdjustViewBounds(true);
			frameView.setOnTouchListener(this);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		    // Index 1 puts the frame just above the image and below the label and handles, so the
		    // handles draw on top and get touches first.
		    addView(frameView, 1, lp);
			updateHandleMargins();
		}
	}
	

	@Override public final boolean onTouch(View v, MotionEvent motion) {
		switch(motion.getAction()) {
			case MotionEvent.ACTION_DOWN: {
			    dragParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				touchOffsetX = motion.getRawX() - dragParams.leftMargin;
				touchOffsetY = motion.getRawY() - dragParams.topMargin;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				rawTouchX = motion.getRawX();
				rawTouchY = motion.getRawY();
				
				if((v == handleTopLeft) || (v == handleBottomRight)) {
					int l = (int) (rawTouchX - touchOffsetX);
	        		int t = (int) (rawTouchY - touchOffsetY);
	        		// With the ratio locked, both margins move by the larger of the x and y steps,
	        		// which keeps the handle on a diagonal: steps of 5 and -3 move it 5 right and
	        		// 5 down.
	        		if(ratioLocked) {
	        			int wgap = l - dragParams.leftMargin;
	        			int hgap = t - dragParams.topMargin;
	        			int gap = Math.max(wgap, hgap);
	        			dragParams.leftMargin += gap;
	        			dragParams.topMargin += gap;
	        			
	        	        label.setText("" + l + " - " + t + "   " + wgap + " : " + hgap);
	        		} else {
	        			dragParams.leftMargin = l;
		        		dragParams.topMargin = t;
	        		}
	        		v.setLayoutParams(dragParams);
	        		updateHandleMargins();
				} else if(v == frameView) {
	        		int newLeft = (int) (rawTouchX - touchOffsetX);
	        		int newTop = (int) (rawTouchY - touchOffsetY);
	        		int wgap = newLeft - dragParams.leftMargin;
	        		int hgap = newTop - dragParams.topMargin;
	        		// The frame follows the finger while its right and bottom margins shrink by
	        		// the same step, which keeps its size. Both handles shift alike to stay on its
	        		// corners, and cropBitmap clips a frame that leaves the image.
	        		dragParams.leftMargin = newLeft;
	        		dragParams.topMargin = newTop;
	        		dragParams.rightMargin -= wgap;
	        		dragParams.bottomMargin -= hgap;
	        		v.setLayoutParams(dragParams);
	        		
	    		    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) handleTopLeft.getLayoutParams();
	    		    lp.leftMargin += wgap;
	    		    lp.topMargin += hgap;
	    		    handleTopLeft.setLayoutParams(lp);

	    		    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) handleBottomRight.getLayoutParams();
	    		    lp2.leftMargin += wgap;
	    		    lp2.topMargin += hgap;
	    		    handleBottomRight.setLayoutParams(lp2);
				}
				break;
			}
		}
		// Returning true consumes each event, so the later move events of the gesture keep coming
		// to this listener.
		return true;
	}
}
