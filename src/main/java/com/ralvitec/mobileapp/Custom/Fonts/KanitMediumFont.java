package com.ralvitec.mobileapp.Custom.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's heading face, assets/fonts/Kanit-Medium.ttf (the file MyListActivity's tabs
 * use too; it is a copy of DejaVu Sans Bold under that name).
 */
public class KanitMediumFont extends TextView {

    public KanitMediumFont(Context context) {
        super(context);
        applyFont();
    }

    public KanitMediumFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public KanitMediumFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Medium.ttf"));
    }
}
