/*
 * Builds one shared connector around a measurement SDK and forwards events, user properties and
 * listener registrations to it only after the b_2 checks pass. getInstance creates the instance
 * under double-checked locking on the class. When app.t() is true, it first subscribes to
 * com.google.firebase.a_2 events, pushing their boolean field a to the SDK's data collection
 * setting, and seeds the SDK's startup bundle with app.s(). The listeners map keeps at most one
 * wrapper per origin.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.h_2;
import com.google.android.gms.internal.measurement.u2_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.f_2;
import com.google.firebase.d_2;

import events.EventSubscriber;
import measurement.MeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the unlocked first read in getInstance sees an instance fully built by another
     * thread.
     */
    private static volatile AnalyticsConnector instance = null;
    final MeasurementSdk sdk;
    /**
     * Maps origin to wrapper and is filled only by registerListener; a second registration for a
     * stored origin returns null instead of replacing the entry.
     */
    final Map listeners;

    AnalyticsConnectorImpl(MeasurementSdk sdk) {
        h_2.j(sdk);
        this.sdk = sdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(d_2 app, Context context, EventSubscriber subscriber) {
        h_2.j(app);
        h_2.j(context);
        h_2.j(subscriber);
        h_2.j(context.getApplicationContext());
        // The outer check skips the lock once the instance is built; the inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.t()) {
                        // Forward changes of the default data collection setting to the SDK.
                        subscriber.subscribe(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.getPayload()).a;
                            // Takes the same class lock getInstance holds while building, so a
                            // handler running on another thread waits until instance is assigned.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) h_2.j(instance)).sdk.setDataCollectionEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.s());
                    }
                    instance = new AnalyticsConnectorImpl(u2_2.s(context, null, null, null, bundle).p());
                }
            }
        }
        return instance;
    }

    private final boolean isListenerRegistered(String origin) {
        // An empty origin never counts as registered.
        if (origin.isEmpty() || !this.listeners.containsKey(origin)) {
            return false;
        }
        return this.listeners.get(origin) != null;
    }

    @Override
    public AnalyticsConnector.Handle registerListener(String origin, AnalyticsConnector.Listener listener) {
        h_2.j(listener);
        if (!b_2.f(origin)) {
            return null;
        }
        if (isListenerRegistered(origin)) {
            return null;
        }
        MeasurementSdk measurementSdk = this.sdk;
        Object wrapper = null;
        // Only "fiam", "crash" and "clx" get a wrapper; any other origin that passes b_2.f returns
        // null and stores nothing.
        if ("fiam".equals(origin)) {
            wrapper = new com.google.firebase.analytics.connector.internal.d_2(measurementSdk, listener);
        } else if ("crash".equals(origin) || "clx".equals(origin)) {
            wrapper = new f_2(measurementSdk, listener);
        }
        if (wrapper == null) {
            return null;
        }
        this.listeners.put(origin, wrapper);
        // The handle has no members, so a non-null return is the only sign of success.
        return new AnalyticsConnector.Handle() {
        };
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        if (params == null) {
            // A null bundle becomes an empty one so the checks and the SDK always receive a
            // bundle.
            params = new Bundle();
        }
        // Each failed check drops the event without any error. b_2.b runs on params only after all
        // three checks pass, before the SDK sees them.
        if (!b_2.f(origin)) {
            return;
        }
        if (!b_2.d(name, params)) {
            return;
        }
        if (!b_2.c(origin, name, params)) {
            return;
        }
        b_2.b(origin, name, params);
        this.sdk.logEvent(origin, name, params);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!b_2.f(origin)) {
            return;
        }
        if (!b_2.g(origin, name)) {
            return;
        }
        this.sdk.setUserProperty(origin, name, value);
    }
}
