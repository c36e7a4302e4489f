/*
 * EditText that shows its text with a space after every character except the last. Each space is
 * scaled horizontally by the spacingProportion attribute, which defaults to 1. setText keeps an
 * unspaced copy, which getUnspacedText returns, while the view itself holds the spaced text.
 * setSelection turns an index into the unspaced text into the matching position in the spaced
 * display.
 */
package com.welriria.android.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import com.welriria.android.R;

public final class SpacedEditText extends AppCompatEditText {
    /**
     * Unspaced copy of the last text set; the visible text has the extra spaces.
     */
    private SpannableStringBuilder spannedText;
    private float spacingProportion;

    public SpacedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SpacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // The superclass constructor may already have called the setText override, which fills
        // this field, so it is only created when still null.
        if (spannedText == null) {
            spannedText = new SpannableStringBuilder("");
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpacedEditText);
        spacingProportion = typedArray.getFloat(R.styleable.SpacedEditText_spacingProportion, 1);
        typedArray.recycle();
        // Sets the text again so the spacing uses the proportion just read, rather than the value
        // from any earlier setText.
        setText(spannedText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        spannedText = new SpannableStringBuilder(text);
        // The view text includes the spaces, so text watchers see the spaced string, which is why
        // CodeTextWatcher removes spaces.
        super.setText(addSpacing(text), BufferType.SPANNABLE);
    }

    @Override
    public void setSelection(int index) {
        // Index n becomes 2n - 1 for n > 0. In "1 2 3 - - -", index 3 becomes 5, just after "3",
        // and index 6 becomes 11, the end of the text.
        super.setSelection((index == 0 ? 0 : index - 1) + index);
    }


    private SpannableStringBuilder addSpacing(CharSequence text) {
        SpannableStringBuilder outputText = new SpannableStringBuilder();
        int length = text.length();
        // Tracks the position of the space just appended: 1 after the first character, 3 after the
        // second, and so on.
        int runningIndex = -1;
        for (int i = 0; i < length - 1; i++) {
            outputText.append(text.charAt(i));
            outputText.append(" ");
            runningIndex += 2;
            // The scale span covers only the single space character, so the digits keep their
            // normal width.
            outputText.setSpan(new ScaleXSpan(spacingProportion),
                    runningIndex, runningIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Empty text gives empty output; one character gives that character with no spaces.
        if (length != 0) {
            outputText.append(text.charAt(length - 1));
        }
        return outputText;
    }

    public Editable getUnspacedText() {
        return spannedText;
    }
}
