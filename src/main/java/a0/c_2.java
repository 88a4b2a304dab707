package a0;

/**
 * Thrown by androidx.startup.a_2 when a component can't be created.
 */
public final class c_2 extends RuntimeException {
    public c_2(Throwable cause) {
        super(cause);
    }
}
