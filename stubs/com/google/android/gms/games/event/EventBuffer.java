// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventBuffer implements Iterable<Event> {
    private final List<Event> events = new ArrayList<>();

    /** The events with these counts (an event's name is its id here). */
    public EventBuffer(Map<String, Long> counts) {
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            events.add(new Event() {
                public String getEventId() { return e.getKey(); }
                public String getName() { return e.getKey(); }
                public long getValue() { return e.getValue(); }
            });
        }
    }

    @Override
    public Iterator<Event> iterator() {
        return events.iterator();
    }

    public void release() {
        events.clear();
    }
}
