/*
 * Unchecked wrapper that carries the underlying failure as its cause.
 */
package androidx.startup;

/**
 * Thrown by AppInitializer when a component can't be created.
 */
public final class StartupException extends RuntimeException {
    public StartupException(Throwable cause) {
        super(cause);
    }
}
