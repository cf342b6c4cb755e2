/*
 * Exercises the static EventManager. Callbacks registered with on() receive the value given to
 * trigger() when the event names match regardless of case. destroy() with the UUID that on()
 * returned ends only that registration. EventManager's state is static, so each test uses its own
 * event names (t1.*, t2.*) to stay clear of the other's registrations.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Test;

public class EventManagerTest {

    @Test
    public void namesMatchWhateverTheCaseAndDestroyRemovesOnlyItsOwnRegistration() {
        List<String> got = new ArrayList<>();
        UUID first = EventManager.on("T1.Event", v -> got.add("first " + v));
        EventManager.on("t1.EVENT", v -> got.add("second " + v));
        EventManager.on("t1.other", v -> got.add("other " + v));

        // A lowercase name reaches both mixed-case registrations but not t1.other; the TreeSet
        // drops delivery order, which is not checked.
        EventManager.trigger("t1.event", 7);
        assertEquals(Set.of("first 7", "second 7"), new TreeSet<>(got));

        got.clear();
        EventManager.destroy(first);
        // With no value given, the callback receives null, hence "second null".
        EventManager.trigger("T1.EVENT");
        assertEquals(List.of("second null"), got);
    }

    /** A callback may destroy its own registration, as a screen closing on "logout" does. */
    @Test
    public void callbacksMayDestroyRegistrationsWhileTheEventIsDelivered() {
        List<UUID> called = new ArrayList<>();
        UUID[] ids = new UUID[3];
        for (int i = 0; i < ids.length; i++) {
            int n = i;
            // ids[n] is read inside the callback only when it runs, after the loop has filled the
            // array.
            ids[n] = EventManager.on("t2.event", v -> {
                called.add(ids[n]);
                EventManager.destroy(ids[n]);
            });
        }
        // The first trigger ends all three registrations, so the second finds none: three calls in
        // all, one per id, rather than six.
        EventManager.trigger("t2.event");
        EventManager.trigger("t2.event");
        assertEquals(Set.of(ids), new HashSet<>(called));
        assertEquals(3, called.size());
    }
}
