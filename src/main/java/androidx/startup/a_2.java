package androidx.startup;

import a0.b_2;
import a0.c_2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Initialization helper class to initialize components in library or application startup.
 */
public final class a_2 {
    /**
     * Single shared instance, created lazily. It is volatile so the double-checked creation in c
     * hands other threads a fully built object.
     */
    private static volatile a_2 d;
    /**
     * One lock guards both instance creation and every run of b, so components are created one at
     * a time.
     */
    private static final Object e;
    final Context c;
    final Set<Class<? extends a0.a_2<?>>> b;
    /**
     * Maps each component class to the value its b(Context) returned, so each is created at most
     * once.
     */
    final Map<Class<?>, Object> a;
    
    static {
        e = new Object();
    }
    
    a_2(final Context context) {
        // Keeps the application context, not the caller's, so the instance does not hold a
        // short-lived activity or service.
        this.c = context.getApplicationContext();
        this.b = new HashSet<Class<? extends a0.a_2<?>>>();
        this.a = new HashMap<Class<?>, Object>();
    }
    
    /**
     * Only the first caller's context is used. Later calls ignore the context they pass.
     */
    public static a_2 c(final Context context) {
        if (a_2.d == null) {
            synchronized (a_2.e) {
                if (a_2.d == null) {
                    a_2.d = new a_2(context);
                }
            }
        }
        return a_2.d;
    }
    
    void a() {
        try {
            Trace.beginSection("Startup");
            final ComponentName provider = new ComponentName(this.c.getPackageName(), InitializationProvider.class.getName());
            final Bundle metadata = this.c.getPackageManager().getProviderInfo(provider, PackageManager.GET_META_DATA).metaData;
            final String startup = this.c.getString(b_2.a);
            if (metadata != null) {
                final Set<Class<?>> initializing = new HashSet<Class<?>>();
                for (final String key : metadata.keySet()) {
                    // Only metadata entries whose value equals the b_2.a string are treated as
                    // class names. All other keys are skipped.
                    if (startup.equals(metadata.getString(key, (String)null))) {
                        final Class<a0.a_2<?>> clazz = (Class<a0.a_2<?>>)Class.forName(key);
                        // Classes not assignable to a0.a_2 are skipped without an error.
                        if (!a0.a_2.class.isAssignableFrom(clazz)) {
                            continue;
                        }
                        this.b.add(clazz);
                        this.b(clazz, initializing);
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException exception) {
            throw new c_2((Throwable)exception);
        }
        catch (ClassNotFoundException exception2) {
            throw new c_2((Throwable)exception2);
        }
        finally {
            Trace.endSection();
        }
    }
    
    <T> T b(Class<? extends a0.a_2<?>> type, Set<Class<?>> initializing) {
        Object parent;
        // The lock is held across the whole recursion. Java locks are reentrant, so nested calls
        // on the same thread proceed.
        synchronized (a_2.e) {
            final boolean tracingEnabled = Trace.isEnabled();
            try {
                if (tracingEnabled) {
                    Trace.beginSection(type.getSimpleName());
                }
                // initializing holds the classes on the current dependency path. Meeting one again
                // means a cycle, such as A needing B and B needing A. When the cycle is found in a
                // nested call, the caller's catch wraps it in c_2.
                if (initializing.contains(type)) {
                    final String message = String.format("Cannot initialize %s. Cycle detected.", type.getName());
                    throw new IllegalStateException(message);
                }
                if (!this.a.containsKey(type)) {
                    initializing.add(type);
                    try {
                        // Each component needs a no-argument constructor. Any failure here or in a
                        // dependency is rethrown as c_2.
                        a0.a_2 component = type.getDeclaredConstructor((Class<?>[])new Class[0]).newInstance(new Object[0]);
                        final List<Class<?>> providers = component.a();
                        if (!providers.isEmpty()) {
                            for (final Class<?> other : providers) {
                                if (!this.a.containsKey(other)) {
                                    this.b((Class<? extends a0.a_2<?>>)other, initializing);
                                }
                            }
                        }
                        // Dependencies run first, so their results are already in a when this
                        // component runs.
                        parent = component.b(this.c);
                        initializing.remove(type);
                        this.a.put((Class<?>)type, parent);
                    }
                    catch (Throwable exception) {
                        throw new c_2(exception);
                    }
                }
                else {
                    parent = this.a.get(type);
                }
            }
            finally {
                Trace.endSection();
            }
        }
        return (T)parent;
    }
    
    /**
     * Each call starts a fresh path set, so cycle detection covers only this request's own chain.
     */
    public <T> T d(final Class<? extends a0.a_2<T>> type) {
        return this.b(type, new HashSet<Class<?>>());
    }
}
