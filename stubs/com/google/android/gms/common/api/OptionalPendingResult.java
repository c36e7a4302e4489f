// Stand-in for Google Play services' OptionalPendingResult (play-services-base is not served): a
// PendingResult whose result may already be there.
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public abstract boolean isDone();

    public abstract R get();
}
