/*
 * Tests AppInitializer under Robolectric with three initializers: Settings has no dependencies,
 * Clock needs Settings and Loop needs itself. The first test drives startup through the provider's
 * manifest metadata. The second uses its own AppInitializer to check caching and the cycle
 * failure.
 */
package androidx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Static because AppInitializer builds initializers by reflection and cannot hand them a list.
     * setUp clears it so the order checks start empty.
     */
    static final List<String> created = new ArrayList<String>();

    public static class Settings implements Initializer<String> {
        public String create(Context context) {
            created.add("Settings");
            return "settings";
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Clock implements Initializer<String> {
        public String create(Context context) {
            created.add("Clock");
            return "clock";
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of(Settings.class);
        }
    }

    public static class Loop implements Initializer<String> {
        public String create(Context context) {
            return "loop";
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of(Loop.class);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        created.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void providerCreatesNamedComponentsOnceDependenciesFirst() {
        // Fetches the provider entry declared in the test manifest by its authority and replaces
        // its metadata.
        ProviderInfo provider = app.getPackageManager().resolveContentProvider("com.dalteno.clock2.androidx-startup", 0);
        provider.metaData = new Bundle();
        provider.metaData.putString(Clock.class.getName(), "androidx.startup");
        provider.metaData.putString(Settings.class.getName(), "androidx.startup");
        // Any other value skips the entry; otherwise Loop's cycle would make the provider fail.
        provider.metaData.putString(Loop.class.getName(), "something else");
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);

        Robolectric.setupContentProvider(InitializationProvider.class);
        // Settings comes first because Clock declares it as a dependency, whatever order the
        // Bundle yields.
        assertEquals(List.of("Settings", "Clock"), created);
        assertEquals("clock", AppInitializer.getInstance(app).initializeComponent(Clock.class));
        // Still two, because getInstance returns the instance the provider filled and Clock came
        // from its cache.
        assertEquals(2, created.size());
    }

    @Test
    public void onDemandComponentIsCreatedOnceAndCycleFails() {
        // A direct instance starts with an empty cache, separate from the shared one.
        AppInitializer startup = new AppInitializer(app);
        assertSame(startup.initializeComponent(Clock.class), startup.initializeComponent(Clock.class));
        assertEquals(List.of("Settings", "Clock"), created);

        StartupException failure = assertThrows(StartupException.class, () -> startup.initializeComponent(Loop.class));
        // The cycle is found one call down, so the IllegalStateException sits directly under one
        // StartupException.
        assertEquals("Cannot initialize " + Loop.class.getName() + ". Cycle detected.", failure.getCause().getMessage());
    }
}
