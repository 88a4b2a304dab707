package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * A component that AppInitializer creates at startup, through its no-argument constructor.
 */
public interface Initializer<T> {
    /**
     * Creates the component and returns its value.
     */
    T create(Context context);

    /**
     * The components that must be created before this one.
     */
    List<Class<? extends Initializer<?>>> dependencies();
}
