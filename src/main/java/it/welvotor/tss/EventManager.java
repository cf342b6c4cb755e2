/*
 * Keeps a process-wide registry of named callbacks, each stored under a random UUID. Callers
 * register with on, keep the returned UUID and pass it to destroy to unregister. trigger calls
 * every registered callback whose name matches the event name, ignoring case, and hands it the
 * value. The single instance is created on first use.
 */
package it.welvotor.tss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import java8.util.function.Consumer;

public class EventManager {
    /**
     * Each registration gets its own inner map holding one name-to-callback entry, so two on calls
     * with the same name give two entries and both fire.
     */
    private Map<UUID, Map<String, Consumer<Object>>> events = new HashMap<>();
    private static EventManager instance;

    private EventManager() {
    }

    private static EventManager getInstance() {
        if(instance == null)
            instance = new EventManager();

        return instance;
    }

    /**
     * Callbacks receive null as the value.
     */
    public static void trigger(String eventName) {
        trigger(eventName, null);
    }

    public static <T> void trigger(String eventName, T value) {
        // Over a copy of the registrations, since a callback may register or destroy one; one
        // destroyed meanwhile is not called.
        for (UUID uuid : new ArrayList<>(getInstance().events.keySet())){
            Map<String, Consumer<Object>> eventData = getInstance().events.get(uuid);
            if (eventData == null) continue;

            for (String key : eventData.keySet()){
                if(key.equalsIgnoreCase(eventName)) {
                    eventData.get(key).accept(value);
                }
            }
        }
    }


    public static <T> UUID on(String eventName, Consumer<T> callback) {
        UUID uuid = UUID.randomUUID();

        getInstance().events.put(uuid, new HashMap<String, Consumer<Object>>() {{
            // The unchecked cast lets callbacks of any type share one map, so the value's type is
            // not checked when trigger passes it in.
            put(eventName, (Consumer<Object>) callback);
        }});

        return uuid;
    }

    public static void destroy(UUID id) {
        getInstance().events.remove(id);
    }
}
