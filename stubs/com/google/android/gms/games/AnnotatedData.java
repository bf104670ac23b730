// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return false;
    }
}
