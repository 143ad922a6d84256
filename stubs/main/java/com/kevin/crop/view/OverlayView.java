/*
 * Stand-in for the com.kevin.crop library, which no registry serves: a small working replacement
 * written from this app's callers. It dims what lies outside the crop frame and draws the frame
 * and grid as set.
 */
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

public class OverlayView extends View {

    final RectF mCropRect = new RectF();
    /**
     * One white two-pixel paint draws both frame and grid here, whereas the library keeps separate
     * frame and grid paints whose colors and widths the caller sets.
     */
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDimmedColor;
    private boolean mOvalDimmedLayer;
    private boolean mShowCropFrame;
    private boolean mShowCropGrid;

    public OverlayView(Context context) {
        super(context);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedColor = dimmedColor;
        invalidate();
    }

    public void setOvalDimmedLayer(boolean ovalDimmedLayer) {
        mOvalDimmedLayer = ovalDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCropRect.isEmpty()) {
            return;
        }
        Path frame = new Path();
        if (mOvalDimmedLayer) {
            frame.addOval(mCropRect, Path.Direction.CW);
        } else {
            frame.addRect(mCropRect, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(frame, Region.Op.DIFFERENCE);
        canvas.drawColor(mDimmedColor);
        canvas.restore();
        if (mShowCropFrame) {
            canvas.drawRect(mCropRect, mLinePaint);
        }
        if (mShowCropGrid) {
            // The grid is fixed at two lines each way here, while the library takes its row and
            // column counts as settings.
            for (int i = 1; i < 3; i++) {
                float x = mCropRect.left + mCropRect.width() * i / 3;
                float y = mCropRect.top + mCropRect.height() * i / 3;
                canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mLinePaint);
                canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mLinePaint);
            }
        }
    }
}
