/*
 * Image view that shows its picture only inside a pointy-topped hexagon centered in the view and
 * strokes a border along a slightly smaller hexagon. onMeasure takes the full spec sizes and
 * rebuilds both paths from the smaller half-side minus 10. setRadius rebuilds them for a given
 * radius using the current measured size. onDraw clips to the outer path, clears, draws the image,
 * restores, then strokes the inner path.
 */
package com.welriria.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HexagonMaskView extends ImageView
{
    /**
     * Clip shape for the image; rebuilt by buildHexagon.
     */
    private Path outerPath;
    /**
     * Border shape, 5 pixels smaller in radius than outerPath.
     */
    private Path innerPath;
    private Paint borderPaint;

    public HexagonMaskView(Context context)
    {
        super(context);
        initShapes();
    }

    public HexagonMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initShapes();
    }

    public HexagonMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShapes();
    }

    private void initShapes()
    {
        outerPath = new Path();
        innerPath = new Path();
        // Defaults: white, round caps, stroke width 50, stroke only; setBorderColor and
        // setStrokeWidth change them.
        borderPaint = new Paint();

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(50f);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadius(float radius)
    {
        buildHexagon(radius);
    }

    public void setBorderColor(int color)
    {
        borderPaint.setColor(color);
        // Redraws at once. setStrokeWidth does not invalidate, so a new width shows at the next
        // redraw.
        invalidate();
    }

    public void setStrokeWidth(float stroke)
    {
        borderPaint.setStrokeWidth(stroke);
    }

    /**
     * radius is the distance from the center to each vertex. The top and bottom vertices sit on
     * the center line, and the four side vertices sit at x ± radius·√3/2, y ± radius/2. Example:
     * radius 100 in a 300×300 view gives (150,250), (63.4,200), (63.4,100), (150,50), (236.6,100),
     * (236.6,200).
     */
    private void buildHexagon(float radius)
    {
        float halfRadius = radius / 2;
        float newRadius = (float) (halfRadius * Math.sqrt(3));

        // Based on the measured size, so a call made before the first measure centers the shape at
        // (0,0).
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;
        outerPath.reset();
        outerPath.moveTo(centerX, centerY + radius);
        outerPath.lineTo(centerX - newRadius, centerY + halfRadius);
        outerPath.lineTo(centerX - newRadius, centerY - halfRadius);
        outerPath.lineTo(centerX, centerY - radius);
        outerPath.lineTo(centerX + newRadius, centerY - halfRadius);
        outerPath.lineTo(centerX + newRadius, centerY + halfRadius);
        outerPath.close();

        // The inner hexagon shrinks the radius by 5 and keeps the same center.
        radius -= 5;
        halfRadius = radius / 2;
        newRadius = (float) (halfRadius * Math.sqrt(3));

        innerPath.reset();
        innerPath.moveTo(centerX, centerY + radius);
        innerPath.lineTo(centerX - newRadius, centerY + halfRadius);
        innerPath.lineTo(centerX - newRadius, centerY - halfRadius);
        innerPath.lineTo(centerX, centerY - radius);
        innerPath.lineTo(centerX + newRadius, centerY - halfRadius);
        innerPath.lineTo(centerX + newRadius, centerY + halfRadius);
        innerPath.close();

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        int unclipped = canvas.save();
        canvas.clipPath(outerPath, Region.Op.INTERSECT);
        // Clears only the area inside the clip, so the hexagon starts transparent before the image
        // is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.onDraw(canvas);
        // The stroke is drawn last and without the clip, so the clear above cannot erase it.
        canvas.restoreToCount(unclipped);
        canvas.drawPath(innerPath, borderPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes the spec sizes as given. Example: 400×300 gives smallSize 150 and a
        // hexagon radius of 140.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);

        float smallSize = Math.min(w / 2f, h / 2f);
        buildHexagon(smallSize - 10);
    }
}
