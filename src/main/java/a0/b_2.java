package a0;

import com.dalteno.clock2.R;

/**
 * Resource ids that androidx.startup.a_2 reads.
 */
public final class b_2 {
    /**
     * String resource "androidx.startup": metadata entries with this value name components.
     */
    public static final int a = R.string.androidx_startup;
}
