/*
 * Builds app-wide components, each at most once, both at startup and on later request.
 * discoverAndInitialize passes each class named by a matching metadata entry to doInitialize.
 * initializeComponent calls doInitialize directly for one class. doInitialize constructs the
 * component, builds its dependencies first by recursion, then calls create and caches the result
 * in initialized, all under the one static lock. InitializationProvider uses the shared instance
 * from getInstance, so components built at startup come from the cache on later calls.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.tracing.Trace;

import com.dalteno.clock2.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Initialization helper class to initialize components in library or application startup.
 */
public final class AppInitializer {
    /**
     * Single shared instance, created lazily. It is volatile so the double-checked creation in
     * getInstance hands other threads a fully built object.
     */
    private static volatile AppInitializer instance;
    /**
     * One lock guards both instance creation and every run of doInitialize, so components are
     * created one at a time.
     */
    private static final Object lock;
    /**
     * Application context handed to every create call and used to read the package name, the
     * metadata and the resource string.
     */
    final Context context;
    final Set<Class<? extends Initializer<?>>> discovered;
    /**
     * Maps each component class to the value its create(Context) returned, so each is created at most
     * once.
     */
    final Map<Class<?>, Object> initialized;
    
    static {
        lock = new Object();
    }
    
    /**
     * Package-private, so outside callers go through getInstance. An instance built directly has
     * its own empty cache.
     */
    AppInitializer(final Context context) {
        // Keeps the application context, not the caller's, so the instance does not hold a
        // short-lived activity or service.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<Class<? extends Initializer<?>>>();
        this.initialized = new HashMap<Class<?>, Object>();
    }
    
    /**
     * Only the first caller's context is used. Later calls ignore the context they pass.
     */
    public static AppInitializer getInstance(final Context context) {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing first callers from each creating one.
        if (AppInitializer.instance == null) {
            synchronized (AppInitializer.lock) {
                if (AppInitializer.instance == null) {
                    AppInitializer.instance = new AppInitializer(context);
                }
            }
        }
        return AppInitializer.instance;
    }
    
    void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            // Looks up this package's own InitializationProvider entry. If the manifest does not
            // declare it, NameNotFoundException becomes StartupException.
            final ComponentName provider = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
            final Bundle metadata = this.context.getPackageManager().getProviderInfo(provider, PackageManager.GET_META_DATA).metaData;
            final String startup = this.context.getString(R.string.androidx_startup);
            if (metadata != null) {
                // One path set serves the whole pass. Each component leaves it after create
                // succeeds, so it is empty again before the next metadata entry.
                final Set<Class<?>> initializing = new HashSet<Class<?>>();
                for (final String key : metadata.keySet()) {
                    // Only metadata entries whose value equals the androidx_startup string are treated
                    // as class names. All other keys are skipped.
                    if (startup.equals(metadata.getString(key, null))) {
                        // The key must be a fully qualified class name. An unknown name ends the
                        // whole pass with StartupException, and later entries are not processed.
                        final Class<Initializer<?>> clazz = (Class<Initializer<?>>)Class.forName(key);
                        // Classes not assignable to Initializer are skipped without an error.
                        if (!Initializer.class.isAssignableFrom(clazz)) {
                            continue;
                        }
                        this.discovered.add(clazz);
                        // Metadata order does not settle creation order; dependencies() does, so a
                        // dependency named later in the Bundle is still built first.
                        this.doInitialize(clazz, initializing);
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException exception) {
            throw new StartupException(exception);
        }
        catch (ClassNotFoundException exception2) {
            throw new StartupException(exception2);
        }
        finally {
            Trace.endSection();
        }
    }
    
    <T> T doInitialize(Class<? extends Initializer<?>> type, Set<Class<?>> initializing) {
        Object result;
        // The lock is held across the whole recursion. Java locks are reentrant, so nested calls
        // on the same thread proceed.
        synchronized (AppInitializer.lock) {
            final boolean tracingEnabled = Trace.isEnabled();
            try {
                if (tracingEnabled) {
                    Trace.beginSection(type.getSimpleName());
                }
                // initializing holds the classes on the current dependency path. Meeting one again
                // means a cycle, such as A needing B and B needing A. When the cycle is found in a
                // nested call, the caller's catch wraps it in StartupException.
                if (initializing.contains(type)) {
                    final String message = String.format("Cannot initialize %s. Cycle detected.", type.getName());
                    throw new IllegalStateException(message);
                }
                if (!this.initialized.containsKey(type)) {
                    // Marked as on the path before its dependencies are visited, so any dependency
                    // that leads back here hits the cycle check.
                    initializing.add(type);
                    try {
                        // Each component needs a no-argument constructor. Any failure here or in a
                        // dependency is rethrown as StartupException.
                        Initializer component = type.getDeclaredConstructor().newInstance();
                        final List<Class<?>> dependencies = component.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (final Class<?> other : dependencies) {
                                if (!this.initialized.containsKey(other)) {
                                    // Shares this call's path set and the same cache, so a
                                    // dependency reached through two parents is built once.
                                    this.doInitialize((Class<? extends Initializer<?>>)other, initializing);
                                }
                            }
                        }
                        // Dependencies run first, so their results are already in initialized when this
                        // component runs.
                        result = component.create(this.context);
                        // Removed from the path and cached only after create returns. If anything
                        // throws, nothing is cached, so a later call tries this class again from
                        // scratch.
                        initializing.remove(type);
                        this.initialized.put(type, result);
                    }
                    catch (Throwable exception) {
                        // Every level wraps what it catches, even a nested StartupException. Loop
                        // needing itself gives one wrap around the cycle IllegalStateException. A
                        // needing B needing A gives StartupException around StartupException
                        // around it.
                        throw new StartupException(exception);
                    }
                }
                else {
                    result = this.initialized.get(type);
                }
            }
            finally {
                Trace.endSection();
            }
        }
        return (T)result;
    }
    
    /**
     * Each call starts a fresh path set, so cycle detection covers only this request's own chain.
     */
    public <T> T initializeComponent(final Class<? extends Initializer<T>> type) {
        return this.doInitialize(type, new HashSet<Class<?>>());
    }
}
