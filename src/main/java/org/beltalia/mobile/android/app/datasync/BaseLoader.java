/*
 * Gives each loader its own Volley request queue, created on first use from the application
 * context, and sends requests through it; subclasses call addToRequestQueue or getRequestQueue.
 */
package org.beltalia.mobile.android.app.datasync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the singleton loaders: one Volley queue, and so one cache, per loader.
 */
public abstract class BaseLoader {

    private RequestQueue mRequestQueue;
    private final Context context;

    protected BaseLoader(Context context) {
        this.context = context;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built from the application context, not the context that was passed in,
            // so the queue does not keep a reference to that context.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
