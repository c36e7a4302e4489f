/*
 * Empty subclasses that give five of WelriRia's abstract callback types a second name. None of
 * them adds a member, so the methods an implementer must supply are the WelriRia ones.
 */
package com.welriria.network;

/**
 * The chat and friend-profile screens' names for WelriRia's callback types.
 */
public final class SdkCallbacks {

    private SdkCallbacks() {
    }

    public abstract static class FlagCallback extends WelriRia.FlagCallback {
    }

    public abstract static class ItemListCallback extends WelriRia.ItemListCallback {
    }

    public abstract static class ItemCallback extends WelriRia.ItemCallback {
    }

    public abstract static class OrderCallback extends WelriRia.OrderCallback {
    }

    public abstract static class LoadCallback extends WelriRia.LoadCallback {
    }
}
