/*
 * Freehand drawing surface: touch events build a single Path, and onDraw strokes it with a Paint
 * whose colour and width come from the BlackboardItem settings. After the settings change,
 * refreshStyle must be called again for the new style to show.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public final class DrawingView extends View {
        private Path path = new Path(); //the path the user draws on the canvas with
        private Paint paint = new Paint(); 
	private BlackboardItem settings;
	
        public DrawingView(Context c, BlackboardItem settings) {
            super(c);
            this.settings = settings;
            this.setDrawingCacheEnabled(true);
            setBackgroundColor(settings.getBackgroundColor());
            paint.setAntiAlias(true); //setup the paint to be used with the drawview
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Colour and width are applied through refreshStyle, so the constructor and later
            // style changes go through the same steps.
            refreshStyle();
        }
        
        public final void refreshStyle() {
            this.setBackgroundColor(settings.getBackgroundColor());
            this.paint.setColor(settings.getStrokeColor());
            this.paint.setStrokeWidth(settings.getStrokeWidth());
            this.invalidate();
	}

        public final void clearPath() {
            // Replacing the path rather than resetting it drops every stroke, and the next
            // touch-down starts a fresh contour.
            path = new Path();
            invalidate();
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent ev) {
            float x = ev.getX();
            float y = ev.getY();
            switch(ev.getAction()) {
            	case MotionEvent.ACTION_DOWN:
            		path.moveTo(x, y);
            		break;
            	case MotionEvent.ACTION_MOVE:
            		// There is no break here: a move falls through to invalidate, so each added
            		// segment is redrawn at once.
            		path.lineTo(x, y);
            	case MotionEvent.ACTION_UP:
            		invalidate();
            		break;
            	default:
            		// Returning false for other actions, such as cancel, leaves the event
            		// unconsumed.
            		return false;
            }
            return true;
        }
    }
