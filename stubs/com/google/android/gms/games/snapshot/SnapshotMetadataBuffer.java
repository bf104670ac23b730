// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> entries = new ArrayList<>();

    public void add(SnapshotMetadata metadata) {
        entries.add(metadata);
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return entries.iterator();
    }

    public void release() {
        entries.clear();
    }
}
