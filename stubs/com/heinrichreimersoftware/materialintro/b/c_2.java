// Stand-in for material-intro's SimpleSlide (com.heinrichreimersoftware.materialintro.slide) and its
// Builder (a_2), under the names the tree calls them by: a title, a description and an image on a
// background colour.
package com.heinrichreimersoftware.materialintro.b;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.a.d_2;

public class c_2 implements b_2 {
    private final int background;
    private final int backgroundDark;
    private Fragment fragment;

    private c_2(a_2 builder) {
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        fragment = SimpleSlideFragment.newInstance(builder.title, builder.description, builder.image);
    }

    /** getFragment */
    @Override
    public Fragment d() {
        return fragment;
    }

    /** setFragment: the page the pager restored. */
    @Override
    public void a(Fragment fragment) {
        this.fragment = fragment;
    }

    /** getBackground (a colour resource) */
    @Override
    public int e() {
        return background;
    }

    /** getBackgroundDark (a colour resource) */
    @Override
    public int f() {
        return backgroundDark;
    }

    /** canGoForward */
    @Override
    public boolean g() {
        // Fixed at true in this stub, so next() in a_2 always moves on from this slide.
        // material-intro's SimpleSlide returns whatever its builder's canGoForward was set to.
        return true;
    }

    /** canGoBackward */
    @Override
    public boolean h() {
        // Also fixed at true, where the library's builder lets canGoBackward be set.
        return true;
    }

    /** SimpleSlide.Builder */
    public static class a_2 {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;

        /** title */
        public a_2 c(int titleRes) {
            title = titleRes;
            return this;
        }

        /** description */
        public a_2 d(int descriptionRes) {
            description = descriptionRes;
            return this;
        }

        /** image */
        public a_2 e(int imageRes) {
            image = imageRes;
            return this;
        }

        /** background */
        public a_2 a(int backgroundRes) {
            background = backgroundRes;
            return this;
        }

        /** backgroundDark */
        public a_2 b(int backgroundDarkRes) {
            backgroundDark = backgroundDarkRes;
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(this);
        }
    }

    public static class SimpleSlideFragment extends d_2 {
        private static final String ARGUMENT_TITLE_RES = "arguments_title_res";
        private static final String ARGUMENT_DESCRIPTION_RES = "arguments_description_res";
        private static final String ARGUMENT_IMAGE_RES = "arguments_image_res";

        public static SimpleSlideFragment newInstance(int titleRes, int descriptionRes, int imageRes) {
            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_TITLE_RES, titleRes);
            arguments.putInt(ARGUMENT_DESCRIPTION_RES, descriptionRes);
            arguments.putInt(ARGUMENT_IMAGE_RES, imageRes);
            SimpleSlideFragment fragment = new SimpleSlideFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            if (arguments.getInt(ARGUMENT_IMAGE_RES) != 0) {
                ImageView image = new ImageView(inflater.getContext());
                image.setImageResource(arguments.getInt(ARGUMENT_IMAGE_RES));
                layout.addView(image);
            }
            addText(layout, arguments.getInt(ARGUMENT_TITLE_RES), 24);
            addText(layout, arguments.getInt(ARGUMENT_DESCRIPTION_RES), 16);
            return layout;
        }

        private static void addText(LinearLayout layout, int textRes, float sizeSp) {
            if (textRes == 0) return;
            TextView text = new TextView(layout.getContext());
            text.setText(textRes);
            text.setTextSize(sizeSp);
            // Text is always white here. material-intro picks dark or light text to contrast with
            // the slide's background.
            text.setTextColor(0xffffffff);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
    }
}
