// Stand-in for Google Play services Tasks' TaskCompletionSource: makes the Task that the other
// stand-ins hand out and completes it. Listeners are posted to the main looper, never run inline.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /**
     * A null exception completes the task here as a success with a null result, whereas the real
     * TaskCompletionSource throws NullPointerException.
     */
    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final List<Listener> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        private abstract class Listener {
            final Activity activity;

            Listener(Activity activity) {
                this.activity = activity;
            }

            abstract void fire();
        }

        synchronized void complete(TResult value, Exception e) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            for (Listener listener : listeners) {
                post(listener);
            }
            listeners.clear();
        }

        private synchronized Task<TResult> add(Listener listener) {
            if (complete) {
                post(listener);
            } else {
                listeners.add(listener);
            }
            return this;
        }

        private void post(final Listener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An Activity-bound listener is skipped only once its Activity is destroyed,
                    // whereas Play services removes such listeners in onStop, so here it can still
                    // run after the Activity has stopped.
                    if (listener.activity == null || !listener.activity.isDestroyed()) {
                        listener.fire();
                    }
                }
            });
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(null, listener);
        }

        @Override
        public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
            return add(new Listener(activity) {
                @Override
                void fire() {
                    listener.onComplete(TaskImpl.this);
                }
            });
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            return addOnSuccessListener(null, listener);
        }

        @Override
        public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
            return add(new Listener(activity) {
                @Override
                void fire() {
                    if (exception == null) {
                        listener.onSuccess(result);
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return addOnFailureListener(null, listener);
        }

        @Override
        public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
            return add(new Listener(activity) {
                @Override
                void fire() {
                    if (exception != null) {
                        listener.onFailure(exception);
                    }
                }
            });
        }
    }
}
