// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventBuffer implements Iterable<Event> {
    private final List<Event> events = new ArrayList<>();

    @Override
    public Iterator<Event> iterator() {
        return events.iterator();
    }

    public void release() {
        events.clear();
    }
}
