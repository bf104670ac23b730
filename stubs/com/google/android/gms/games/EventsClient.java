// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventsClient {
    /** The signed-in player's event counts, by event id. */
    static final Map<String, Long> counts = new LinkedHashMap<>();

    public void increment(String eventId, int incrementAmount) {
        if (PlayGames.isSignedIn()) counts.merge(eventId, (long) incrementAmount, Long::sum);
    }

    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return PlayGames.isSignedIn() ? Tasks.forResult(new AnnotatedData<>(new EventBuffer(counts))) : PlayGames.signInRequired();
    }
}
