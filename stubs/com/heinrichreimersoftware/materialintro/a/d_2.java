// Stand-in for material-intro's SlideFragment (com.heinrichreimersoftware.materialintro.app), under
// the name the tree calls it by: the page of a slide.
package com.heinrichreimersoftware.materialintro.a;

import android.support.v4.app.Fragment;

public class d_2 extends Fragment {
    /** updateNavigation: lets the intro activity refresh its buttons for the page shown. */
    public void a() {
        if (getActivity() instanceof a_2) {
            ((a_2) getActivity()).updateNavigation();
        }
    }
}
