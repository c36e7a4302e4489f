/*
 * A button that shows the chosen country as a flag emoji and calling code, and opens a
 * single-choice country dialog when clicked. The country list is loaded on the first click by
 * CountryListLoadTask on a background pool. onLoadComplete fills the adapter and opens the dialog,
 * and later clicks reuse the loaded list. The current Country object is kept as the view's tag,
 * where other code reads it. A click listener set from outside is stored separately and called
 * after the spinner's own handling.
 */
package com.welriria.android.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

public final class CountryListSpinner extends AppCompatButton implements View.OnClickListener, CountryListLoadTask.Listener {

    private CountryListAdapter countryAdapter;
    private CountryPickerDialog countryDialog;
    private String labelFormat;
    /**
     * Display name used to find the current row when the dialog opens. It stays empty until a
     * country is set or chosen.
     */
    private String countryName;
    private OnClickListener clickListener;
    /**
     * True from the start of a load until onLoadComplete, so repeated clicks don't start parallel
     * loads.
     */
    private boolean loadingCountries;

    public CountryListSpinner(Context context) {
        this(context, null, android.R.attr.spinnerStyle);
    }

    public CountryListSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public CountryListSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private static void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // PRIVATE FUNCTIONS

    private void init(){
        // Uses super because the override of setOnClickListener only stores an outside listener
        // and would never register this view's own handler.
        super.setOnClickListener(this);

        countryAdapter = new CountryListAdapter(getContext());
        countryDialog = new CountryPickerDialog(countryAdapter);
        // Flag, two spaces, then "+" and the code. For example, code 44 gives the flag followed by
        // "  +44".
        labelFormat = "%1$s  +%2$d";
        countryName = "";

        Country phCountry = PhoneNumberHelper.getPhCountry(getContext());
        updateText(phCountry.callingCode, phCountry.locale);
    }

    private void updateText(int code, Locale locale){
        setText(String.format(labelFormat, Country.toFlagEmoji(locale), code));
        // The tag is the source of the selected country for code that reads getTag.
        setTag(new Country(locale, code));
    }

    private void showCountryDialog(){
        if(loadingCountries) return;
        loadingCountries = true;
        // The thread pool executor keeps the load from waiting behind other AsyncTasks on the
        // default serial executor.
        new CountryListLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void dispatchClick(View view){
        if(clickListener != null){
            clickListener.onClick(view);
        }
    }

    // PUBLIC FUNCTIONS

    public void setCountry(Locale locale, String code) {
        // Ignored unless both the locale's display name and the code are non-empty. The code must
        // be digits, or parseInt throws.
        String countryName = locale.getDisplayName();
        if(!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(code)){
            this.countryName = countryName;
            updateText(Integer.parseInt(code), locale);
        }
    }

    // OVERRIDES

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the dialog so it does not outlive the window the view was attached to.
        if(countryDialog.isShowing()){
            countryDialog.dismiss();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // An empty adapter means the list has not been loaded yet, so a load starts and the dialog
        // opens later from onLoadComplete.
        if(countryAdapter.getCount() == 0)
            showCountryDialog();
        else
            countryDialog.showAtPosition(countryAdapter.getPositionForCountry(countryName));
        hideKeyboard(this.getContext(), this);
        // The outside listener runs after the keyboard is hidden and the dialog request is made.
        dispatchClick(v);
    }

    @Override
    public void onLoadComplete(List<Country> countries) {
        loadingCountries = false;
        countryAdapter.setCountries(countries);
        countryDialog.showAtPosition(countryAdapter.getPositionForCountry(countryName));
    }

    /**
     * Builds a fresh AlertDialog each time it is shown. The dialog field is null whenever it was
     * dismissed through dismiss().
     */
    public class CountryPickerDialog implements DialogInterface.OnClickListener {

        private final CountryListAdapter countryAdapter;
        private AlertDialog dialog;

        CountryPickerDialog(CountryListAdapter adapter) {
            countryAdapter = adapter;
        }

        public void dismiss(){
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        public boolean isShowing(){
            return dialog != null && dialog.isShowing();
        }

        public void showAtPosition(final int position) {
            if (countryAdapter != null) {
                dialog = new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(countryAdapter, 0, this)
                        .create();
                dialog.setCanceledOnTouchOutside(true);

                final ListView listView = dialog.getListView();
                listView.setFastScrollEnabled(true);
                listView.setScrollbarFadingEnabled(false);

                // The selection is posted, with a 10 ms delay, before show, so it runs once the
                // list exists on screen and can scroll to the row.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(position);
                    }
                }, 10);
                dialog.show();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Country selectedCountry = countryAdapter.getItem(which);
            countryName = selectedCountry.locale.getDisplayCountry();
            updateText(selectedCountry.callingCode, selectedCountry.locale);
            dismiss();
        }
    }
}
