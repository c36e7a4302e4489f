package com.heinrichreimersoftware.materialintro.b;

import android.support.v4.b.m;

public interface d_2 {
    int e();
    int f();
    boolean g();
    boolean h();
    m d();
}
