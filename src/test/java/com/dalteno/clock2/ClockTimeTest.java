/*
 * Checks ClockTime formatting directly, without Android. Going by the assertions, update's three
 * flags pick 12-hour mode, the date and the blinking colon, and the results land in display, ampm
 * and date.
 */
package com.dalteno.clock2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ClockTimeTest {
    @Test
    public void midnightReadsTwelveInTwelveHourMode() {
        TimeZone saved = TimeZone.getDefault();
        // A zone in which it is now 00:30:20.
        int offset = (int) (30 * 60_000 + 20_000 - System.currentTimeMillis() % 86_400_000L);
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        try {
            ClockTime clock = new ClockTime();
            clock.update(true, true, false);
            assertEquals("12:30", clock.display);
            assertEquals("AM", clock.ampm);
            assertEquals(new SimpleDateFormat("EEE d-MMM-yyyy", Locale.US).format(new Date()), clock.date);

            clock.update(false, false, false);
            assertEquals(" 0:30", clock.display);
            assertEquals("", clock.ampm);
            assertEquals("", clock.date);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void blinkingColonIsASpaceForHalfOfEachSecond() {
        ClockTime clock = new ClockTime();
        Set<Character> separators = new HashSet<Character>();
        long end = System.currentTimeMillis() + 2_000;
        // Samples for up to 2 s until both separators have appeared.
        while (separators.size() < 2 && System.currentTimeMillis() < end) {
            clock.update(false, false, true);
            // Index 2 is the separator, as in " 0:30".
            separators.add(clock.display.charAt(2));
        }
        assertEquals(Set.of(':', ' '), separators);
        clock.update(false, false, false);
        assertEquals(':', clock.display.charAt(2));
    }
}
