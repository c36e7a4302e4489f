package com.heinrichreimersoftware.materialintro.b;

import android.support.v4.b.m;

public interface b_2 extends d_2 {
    void a(m fragment);
}
