package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself, for calls within the app's process.
 */
public class LocalBinder<S> extends Binder {

    public final WeakReference<S> serviceRef;

    public LocalBinder(S service) {
        // Held weakly so a client keeping the binder does not keep the service alive; get() may
        // then give null.
        serviceRef = new WeakReference<>(service);
    }
}
