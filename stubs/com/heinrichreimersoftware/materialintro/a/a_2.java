// Stand-in for material-intro's IntroActivity (com.heinrichreimersoftware.materialintro.app), under
// the name the tree calls it by: the slides in a pager on their background colour, a skip button and a
// next button that finishes on the last slide.
package com.heinrichreimersoftware.materialintro.a;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.b.e_2;

/**
 * Unlike material-intro's IntroActivity, this stub builds plain text buttons with fixed English
 * labels and has no page indicator or back button.
 */
public class a_2 extends AppCompatActivity {
    private ViewPager pager;
    private e_2 adapter;
    private Button skipButton;
    private Button nextButton;
    private boolean skipEnabled = true;
    private boolean finishEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new e_2(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNavigation();
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout buttons = new LinearLayout(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(adapter.getCount() - 1);
            }
        });
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        buttons.addView(skipButton);
        buttons.addView(nextButton);
        root.addView(buttons, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
    }

    /** addSlide */
    public boolean a(com.heinrichreimersoftware.materialintro.b.d_2 slide) {
        boolean added = adapter.a(slide);
        updateNavigation();
        return added;
    }

    /** addOnPageChangeListener */
    public void a(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /** setSkipEnabled: the skip button jumps to the last slide. */
    public void b(boolean enabled) {
        skipEnabled = enabled;
        updateNavigation();
    }

    /** setFinishEnabled: the next button on the last slide closes the intro. */
    public void c(boolean enabled) {
        finishEnabled = enabled;
        updateNavigation();
    }

    private void next() {
        int position = pager.getCurrentItem();
        if (position < adapter.getCount() - 1) {
            if (adapter.b(position).g()) pager.setCurrentItem(position + 1);
        } else if (finishEnabled) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    void updateNavigation() {
        int count = adapter.getCount();
        int position = pager.getCurrentItem();
        boolean last = position >= count - 1;
        skipButton.setVisibility(skipEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(last ? "Done" : "Next");
        nextButton.setVisibility(!last || finishEnabled ? View.VISIBLE : View.INVISIBLE);
        if (count > 0 && adapter.e(position) != 0) {
            pager.setBackgroundColor(ContextCompat.getColor(this, adapter.e(position)));
        }
        if (count > 0 && adapter.f(position) != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, adapter.f(position)));
        }
    }
}
