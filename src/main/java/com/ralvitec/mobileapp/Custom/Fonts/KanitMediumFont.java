package com.ralvitec.mobileapp.Custom.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the medium-weight face used for the app's headings. The Kanit Medium file
 * (assets/fonts/Kanit-Medium.ttf) is not shipped with the app, so the system's medium sans-serif
 * face stands in for it.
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
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
