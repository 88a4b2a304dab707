package a0;

import android.content.Context;

import java.util.List;

/**
 * A component that androidx.startup.a_2 creates at startup, through its no-argument constructor.
 */
public interface a_2<T> {
    /**
     * Creates the component and returns its value.
     */
    T b(Context context);

    /**
     * The components that must be created before this one.
     */
    List<Class<? extends a_2<?>>> a();
}
