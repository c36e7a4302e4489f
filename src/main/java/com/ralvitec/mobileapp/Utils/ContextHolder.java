/*
 * Keeps one Context in a static field; each constructor call replaces it for every instance.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;

public class ContextHolder {

    
    private static Context context;

    public ContextHolder(Context ctx) {
        context = ctx;
    }

}
