/*
 * Keeps an EditText holding a fixed-length code with the unfilled places shown as mask characters.
 * On each change, onTextChanged strips spaces and mask characters from the current text and cuts
 * the rest to maxLength. It then appends enough mask copies to fill the field, rewrites it and
 * puts the cursor after the last typed character. The padding strings are built once in the
 * constructor. After every change the listener is told whether the code has reached full length.
 */
package com.welriria.android.Utils;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Collections;

final class CodeTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;
    private final CodeStateListener listener;
    /**
     * Entry i is the mask repeated i times, for i from 0 to maxLength, so any count of missing
     * characters has a ready padding string.
     */
    private final String[] paddedCodes;
    private final String mask;

    interface CodeStateListener {
        void onCodeComplete();
        void onCodeIncomplete();
    }

    public CodeTextWatcher(EditText editText, int maxLength, String mask,
                           CodeStateListener listener) {
        this.editText = editText;
        this.maxLength = maxLength;
        paddedCodes = buildPaddedCodes(mask, maxLength);
        this.listener = listener;
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        String textValue = charSequence.toString();

        // The mask goes to replaceAll as a regular expression. For example, with mask "-", a field
        // showing "1 2 3 - - -" becomes "123".
        String newValue = textValue.replaceAll(" ", "").replaceAll(mask, "");
        int codeLength = Math.min(newValue.length(), maxLength);
        String codeValue = newValue.substring(0, codeLength);
        // With maxLength 6 and codeLength 3, this picks paddedCodes[3], "---", so the field
        // becomes "123---".
        String paddingValue = paddedCodes[maxLength - codeLength];

        // The watcher is detached while it rewrites the field; otherwise setText would call
        // onTextChanged again from inside itself.
        editText.removeTextChangedListener(this);
        editText.setText(codeValue + paddingValue);
        // The index counts code characters only; SpacedEditText turns it into a position within
        // its spaced display.
        editText.setSelection(codeLength);
        editText.addTextChangedListener(this);

        // Both callbacks are skipped when no listener was given.
        if (codeLength == maxLength && listener != null) {
            listener.onCodeComplete();
        } else if (listener != null) {
            listener.onCodeIncomplete();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Builds length + 1 strings so that index 0 (nothing to pad) and index length (empty code)
     * both exist.
     */
    private String[] buildPaddedCodes(CharSequence mask, int length) {
        String[] paddedCodes = new String[length + 1];
        for (int i = 0; i <= length; i++) {
            paddedCodes[i] = TextUtils.join("", Collections.nCopies(i, mask));
        }
        return paddedCodes;
    }

}
