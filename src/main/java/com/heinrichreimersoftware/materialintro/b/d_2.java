/*
 * Per-page contract: two ints, two flags, and the page Fragment.
 */
package com.heinrichreimersoftware.materialintro.b;

import android.support.v4.app.Fragment;

public interface d_2 {
    int e();
    int f();
    boolean g();
    boolean h();
    Fragment d();
}
