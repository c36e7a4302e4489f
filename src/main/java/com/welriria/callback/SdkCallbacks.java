package com.welriria.callback;

import com.welriria.network.WelriRia;

/**
 * The add-friend screen's names for WelriRia's callback types.
 */
public final class SdkCallbacks {

    private SdkCallbacks() {
    }

    public abstract static class CompleteCallback extends WelriRia.CompleteCallback {
    }

    public abstract static class SingleOrderCallback extends WelriRia.SingleOrderCallback {
    }
}
