// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class EventsClient {
    public void increment(String eventId, int incrementAmount) {
    }

    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return PlayGames.isSignedIn() ? Tasks.forResult(new AnnotatedData<>(new EventBuffer())) : PlayGames.signInRequired();
    }
}
