package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * Rows built from this view are always as tall as they are wide, whatever height the parent
 * offers.
 */
public class SquareLayout extends AppCompatImageView {

    public SquareLayout(Context context) {
        super(context);
    }

    // Uses the measured width as the height so the view stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first so getMeasuredWidth holds this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
