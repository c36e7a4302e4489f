// Stand-in for Google Play services' PendingResult (play-services-base is not served): the callback
// is called on the main looper once the result is there.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
