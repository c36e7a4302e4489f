/*
 * Extends d_2 with a, which e_2 calls with each page's Fragment.
 */
package com.heinrichreimersoftware.materialintro.b;

import android.support.v4.app.Fragment;

public interface b_2 extends d_2 {
    void a(Fragment fragment);
}
