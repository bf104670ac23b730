// Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2, not served here):
// only the members the plug-in calls. It answers as for a signed-out player unless a test signs one in
// through PlayGames.signInForTest.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved games are kept in memory for the signed-in test player. */
public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;

    static final Map<String, Snapshot> saved = new LinkedHashMap<>();

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public boolean isConflict() {
            // Always false in this stub, whereas Play Games reports a conflict between diverged
            // saves.
            return false;
        }
    }

    /**
     * forceReload is ignored here, while Play Games uses it to bypass its local cache.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        SnapshotMetadataBuffer buffer = new SnapshotMetadataBuffer();
        for (Snapshot snapshot : saved.values()) {
            buffer.add(snapshot.getMetadata());
        }
        return Tasks.forResult(new AnnotatedData<>(buffer));
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    /**
     * The conflict policy is ignored in this stub, whereas Play Games applies it to conflicting
     * saves.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        Snapshot snapshot = saved.get(fileName);
        if (snapshot == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new IllegalStateException("Snapshot not found: " + fileName));
            }
            snapshot = new Snapshot(new SnapshotMetadata(fileName, ""), new SnapshotContents());
        }
        // The opened copy is written apart from the saved one until commitAndClose.
        SnapshotContents copy = new SnapshotContents();
        try {
            copy.writeBytes(snapshot.getSnapshotContents().readFully());
        } catch (java.io.IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(snapshot.getMetadata(), copy)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        // The change's cover image is dropped here, whereas Play Games stores it with the save.
        String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), description);
        saved.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents()));
        return Tasks.forResult(metadata);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        saved.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getUniqueName());
    }

    /**
     * The title, flags and limit are ignored here, unlike Play Games, whose picker honours them.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        if (!PlayGames.isSignedIn()) return PlayGames.signInRequired();
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT"));
    }
}
