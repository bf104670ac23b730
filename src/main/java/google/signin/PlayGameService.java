/*
 * Bridges Google Play Games Services to the game engine, reporting every outcome as a
 * MarsMain.SendMessage on channel "24" with an operation tag and a string array built by
 * successArray or errorArray. The usual order is getInstance, then initSupport, then
 * checkAuthentication, which may fall back to signIn and, once authenticated, requests a server
 * auth code and forwards it to the network agent. The game operations (achievements, events,
 * leaderboards, snapshots, friends) first pass checkReady against the shared isSupported and
 * isAuthenticated flags. Each then starts an asynchronous Play Games task whose success and
 * failure listeners post the reply, releasing any data buffer after reading it.
 */
package google.signin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerRelationshipInfo;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.GooglePlay.PGSActivity;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; most replies are produced by static helpers that run inside task
 * listeners, so only the support and authentication flags live on the instance.
 */
public class PlayGameService {
    /**
     * Set only by initSupport; while false, checkReady and checkAuthentication answer "Not
     * Supported" and the server auth code paths return silently.
     */
    private boolean isSupported = false;
    /**
     * Held by getInstance; the constructor is public, so a separate instance made elsewhere keeps
     * its own flags.
     */
    private static PlayGameService instance = null;
    /**
     * Guards initSdk so that PlayGamesSdk.initialize runs once per instance even when initSdk is
     * called again.
     */
    private boolean sdkInitialized = false;
    /**
     * Written only by onAuthenticationCheck from the result of the isAuthenticated task;
     * checkReady reads it to gate the game operations.
     */
    private boolean isAuthenticated = false;
    private final UjSimpleLog logger = new UjSimpleLog("MARS-PlayGameService");

    /**
     * Initialising the SDK here means any PlayGames client obtained later through this instance
     * already has the SDK set up.
     */
    public PlayGameService() {
        initSdk();
    }

    /**
     * The success reply on tag "4" goes out before the activity is started, so it reports that the
     * leaderboard screen was launched, not what the player did there.
     */
    private static void startLeaderboardIntent(Intent intent) {
        MarsMain.Instance().SendMessage("24", "4", successArray());
        MarsMain.Instance().GetActivity().startActivityForResult(intent, 9004);
    }

    /**
     * Runs on a successful events load; a null buffer ends the method without sending any reply.
     */
    private static void sendEvents(AnnotatedData<EventBuffer> annotatedData) {
        EventBuffer buffer = annotatedData.get();
        if (buffer == null) {
            return;
        }

        JSONArray eventsArray = new JSONArray();
        // An event whose JSON put throws is left out of the array, while the other events are
        // still sent.
        for (Event event : buffer) {
            JSONObject eventJson = new JSONObject();
            try {
                eventJson.put("eventId", event.getEventId());
                eventJson.put("eventName", event.getName());
                eventJson.put("eventValue", event.getValue());
                eventsArray.put(eventJson);
            } catch (JSONException e) {
            }
        }

        MarsMain.Instance().SendMessage("24",
                "42", successArray(eventsArray.toString()));
        // The buffer is released only after the loop and the message, because iterating it needs
        // the buffer to still be open.
        buffer.release();
    }

    private static void sendUnlockError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "12",
                errorArray("11", e.toString())
        );
    }

    /**
     * Used as the failure listener of openSnapshot, so open failures are reported on tag "24" with
     * code "25" and the file name as a third element.
     */
    private static void sendLoadSnapshotError(String filename, Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "24",
                errorArray("25", e.toString(), filename)
        );
    }

    private static void sendAchievementsIntentError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "4",
                errorArray("13", e.toString())
        );
    }

    /**
     * Separates the one failure that can be recovered by asking the player for consent from every
     * other friends-load failure, which is reported on tag "51" with code "54".
     */
    private static void handleFriendsError(Activity activity, Exception e) {
        if (e instanceof FriendsResolutionRequiredException) {
            PendingIntent pendingIntent = ((FriendsResolutionRequiredException) e).getResolution();
            // This is key: start the PGSActivity to handle the permission request.
            Intent intent = new Intent(activity, PGSActivity.class);
            intent.putExtra("do", "ShowRequestFriendPermission");
            // The PendingIntent's IntentSender is passed along so that PGSActivity can launch the
            // consent screen and receive its result.
            intent.putExtra("intentSender", pendingIntent.getIntentSender());
            activity.startActivity(intent);
        } else {
            MarsMain.Instance().SendMessage(
                    "24",
                    "51",
                    errorArray("54", e.toString())
            );
        }
    }

    /**
     * Mirrors startLeaderboardIntent: the success reply on tag "4" is sent first, then the
     * achievements screen is launched for a result.
     */
    private static void startAchievementsIntent(Intent intent) {
        MarsMain.Instance().SendMessage("24", "4", successArray());
        MarsMain.Instance().GetActivity().startActivityForResult(intent, 9003);
    }

    /**
     * Converts the loaded achievements to a JSON array sent on tag "11"; a null wrapper or null
     * buffer is reported with codes "14" or "15" instead.
     */
    private static void sendAchievements(AnnotatedData<AchievementBuffer> annotatedData) {
        if (annotatedData == null) {
            MarsMain.Instance().SendMessage("24", "11", errorArray("14","annotatedData is null"));
            return;
        }
        AchievementBuffer achievementBuffer = annotatedData.get();
        if(achievementBuffer == null){
            MarsMain.Instance().SendMessage("24", "11", errorArray("15","achievementBuffer is null"));
            return;
        }
        JSONArray achievementArray = new JSONArray();
        for (Achievement ach : achievementBuffer) {
            JSONObject achObj = new JSONObject();
            try {
                int type = ach.getType();
                achObj.put("id", ach.getAchievementId());
                achObj.put("name", ach.getName());
                achObj.put("state", ach.getState());
                achObj.put("type", type);
                // Step counts only exist for incremental achievements, so other types get an empty
                // string; for example, an incremental achievement at 3 of 10 gives steps 3 and
                // totalSteps 10, while a standard one gives "" for both.
                achObj.put("steps", type == Achievement.TYPE_INCREMENTAL ? ach.getCurrentSteps() : "");
                achObj.put("totalSteps", type == Achievement.TYPE_INCREMENTAL ? ach.getTotalSteps() : "");
                achievementArray.put(achObj);
            } catch (JSONException e) {
            }
        }
        MarsMain.Instance().SendMessage(
                "24",
                "11",
                successArray(achievementArray.toString())
        );
        achievementBuffer.release();
    }

    /**
     * Events are not gated by a listener here: the success reply on tag "41" echoes the event id
     * and amount as soon as increment is called, so it confirms that the call was made, not that
     * the server accepted it.
     */
    public void incrementEvent(String eventId, int incrementAmount) {
        if (!checkReady("41")) return;
        PlayGames.getEventsClient(MarsMain.Instance().GetActivity()).increment(eventId, incrementAmount);
        MarsMain.Instance().SendMessage(
                "24",
                "41",
                successArray(eventId, String.valueOf(incrementAmount))
        );
    }

    /**
     * load(true) asks for a forced reload from the server rather than cached data; results and
     * failures both report on tag "42".
     */
    public void loadEvents() {
        if (!checkReady("42")) return;
        PlayGames.getEventsClient(MarsMain.Instance().GetActivity())
                .load(true)
                .addOnSuccessListener(PlayGameService::sendEvents)
                .addOnFailureListener(PlayGameService::sendLoadEventsError);
    }

    private static void sendLoadEventsError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "42",
                errorArray("41", e.toString())
        );
    }

    /**
     * Starts the interactive Play Games sign-in; cancelToast selects the reply tag ("5" when true,
     * "1" when false) for any failure along the way.
     */
    public void signIn(final boolean cancelToast) {
        PlayGames.getGamesSignInClient(MarsMain.Instance().GetActivity())
                .signIn()
                .addOnSuccessListener(authenticationResult -> onSignInResult(cancelToast, authenticationResult))
                .addOnFailureListener(e -> sendSignInFailure(cancelToast, e));
    }

    /**
     * On success the flow goes back through checkAuthentication, so isAuthenticated is set and the
     * server auth code is requested from one place.
     */
    private void onSignInResult(boolean cancelToast, AuthenticationResult authenticationResult) {
        if (authenticationResult.isAuthenticated()) {
            checkAuthentication(cancelToast);
        } else {
            UjLog.LogErr("[UJPlayGameService] SignIn onComplete not Authenticated false");
            // Sign-in finished without authenticating, so code "2" is sent on the tag chosen by
            // cancelToast.
            MarsMain.Instance().SendMessage(
                    "24",
                    cancelToast ? "5" : "1",
                    errorArray("2", "authenticated fail")
            );
        }
    }

    /**
     * Puts the error code and message first and appends any extras; for example, errorArray("25",
     * "boom", "slot1") gives ["25", "boom", "slot1"].
     */
    public static String[] errorArray(String id, String msg, String... extra) {
        return ArrayUtils.concat(new String[][]{new String[]{id, msg}, extra});
    }

    /**
     * Uses the same layout as errorArray with the fixed code "0"; for example,
     * successArray("slot1") gives ["0", "Success", "slot1"], and successArray() gives just the
     * first two.
     */
    public static String[] successArray(String... extra) {
        return ArrayUtils.concat(new String[][]{new String[]{"0", "Success"}, extra});
    }

    /**
     * The exception is not forwarded; the reply carries code "2" with an empty message on the tag
     * chosen by cancelToast.
     */
    private static void sendSignInFailure(boolean cancelToast, Exception e) {
        UjLog.LogErr("[UJPlayGameService] SignIn Fail");
        MarsMain.Instance().SendMessage(
                "24",
                cancelToast ? "5" : "1",
                errorArray("2", "")
        );
    }

    /**
     * Creates the instance on first use, which also initialises the SDK through the constructor,
     * and returns the same object on later calls.
     */
    public static PlayGameService getInstance() {
        if (instance == null) {
            instance = new PlayGameService();
        }
        return instance;
    }

    /**
     * Without platform support it replies at once with code "1"; otherwise it asks the sign-in
     * client for the current authentication state and continues in onAuthenticationCheck.
     */
    public void checkAuthentication(final boolean cancelToast) {
        if (!isSupported) {
            MarsMain.Instance().SendMessage(
                    "24",
                    cancelToast ? "5" : "1",
                    errorArray("1", "Not Supported")
            );
            return;
        }
        PlayGames.getGamesSignInClient(MarsMain.Instance().GetActivity())
                .isAuthenticated()
                .addOnCompleteListener(task -> onAuthenticationCheck(cancelToast, task));
    }

    private void onAuthenticationCheck(boolean cancelToast, Task<AuthenticationResult> task) {
        // The && short-circuit matters: getResult is read only when the task succeeded, because
        // calling it on a failed task throws.
        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
            isAuthenticated = true;
            // With cancelToast set, the flow stops at a success reply on tag "5" and does not
            // request a server auth code.
            if (cancelToast) {
                MarsMain.Instance().SendMessage(
                        "24",
                        "5",
                        successArray()
                );
            } else {
                // Without cancelToast, the success reply comes from the server exchange that
                // starts here, not from this method.
                requestServerAuthCode();
            }
        } else {
            // The flag is cleared before signIn so that checkReady rejects operations while
            // sign-in is still pending; signIn re-enters checkAuthentication if it succeeds.
            isAuthenticated = false;
            signIn(cancelToast);
        }
    }

    /**
     * The saved-games screen is handled by PGSActivity, which is chosen by the "do" extra; canAdd
     * and canDelete carry the two flags through to it.
     */
    public void showSavedGames(boolean personalStorage, boolean enableDelete) {
        if (!checkReady("4")) return;
        Activity activity = MarsMain.Instance().GetActivity();
        Intent intent = new Intent(activity, PGSActivity.class);
        intent.putExtra("do", "ShowSavedGames");
        intent.putExtra("canAdd", personalStorage);
        intent.putExtra("canDelete", enableDelete);
        activity.startActivity(intent);
    }

    /**
     * Loads the snapshot metadata list with a forced reload and passes it to deleteSnapshotByName,
     * which deletes the entry whose unique name equals filename; replies use tag "25".
     */
    public void loadSnapshot(String filename) {
        if (!checkReady("25")) return;
        PlayGames.getSnapshotsClient(MarsMain.Instance().GetActivity())
                .load(true)
                .addOnSuccessListener(data -> deleteSnapshotByName(filename, data))
                .addOnFailureListener(e -> sendLoadSnapshotsError(filename, e));
    }

    /**
     * submitScoreImmediate waits for the server; on success the leaderboard id and score are
     * echoed on tag "31".
     */
    public void submitScore(final String leaderboardId, final int score) {
        if (!checkReady("31")) return;
        PlayGames.getLeaderboardsClient(MarsMain.Instance().GetActivity())
                .submitScoreImmediate(leaderboardId, score)
                .addOnSuccessListener(scoreSubmissionData -> sendScoreSubmitted(leaderboardId, score, scoreSubmissionData))
                .addOnFailureListener(PlayGameService::sendSubmitScoreError);
    }

    private static void sendSubmitScoreError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "31",
                errorArray("31", e.toString())
        );
    }

    /**
     * Asks for a one-time code for the backend, using the client id from the string resource
     * "server_client_id"; the false argument asks for no forced refresh token.
     */
    public void requestServerAuthCode() {
        if (!isSupported) {
            return;
        }
        PlayGames.getGamesSignInClient(MarsMain.Instance().GetActivity())
                .requestServerSideAccess(
                        UjTools.GetStringResource("server_client_id"),
                        false)
                .addOnCompleteListener(this::onServerAuthTokenComplete);
    }

    /**
     * Sends the device id and auth code, in that order, to the Mars network agent's PGS sync
     * protocol; without platform support nothing is sent.
     */
    public void castServerAuthToken(String authCode) {
        if (!isSupported) {
            return;
        }
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_SYNC_PGS_DATA, new String[]{LoginMgr.Instance().GetDeviceID(), authCode});
    }

    /**
     * Opens an existing snapshot with creation disabled, so a missing name goes to the failure
     * listener; contents are returned by sendSnapshotContents on tag "24".
     */
    public void openSnapshot(String filename) {
        if (!checkReady("24")) return;
        PlayGames.getSnapshotsClient(MarsMain.Instance().GetActivity())
                .open(filename, false)
                .addOnSuccessListener(o -> sendSnapshotContents(filename, o))
                .addOnFailureListener(e -> sendLoadSnapshotError(filename, e));
    }

    private static void sendOpenSnapshotError(String filename, Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "23",
                errorArray("33", e.toString(), filename)
        );
    }

    /**
     * Fetches the leaderboard UI intent for the given id and starts it from the listener; a
     * failure is reported on tag "4" with code "32".
     */
    public void showLeaderboard(String leaderboardId) {
        if (!checkReady("4")) return;
        PlayGames.getLeaderboardsClient(MarsMain.Instance().GetActivity())
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(PlayGameService::startLeaderboardIntent)
                .addOnFailureListener(PlayGameService::sendLeaderboardError);
    }

    private static void sendLeaderboardError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "4",
                errorArray("32", e.toString())
        );
    }

    /**
     * Loads achievement data, forcing a reload, for the engine to display itself, unlike
     * showAchievementsUi, which opens Google's own screen.
     */
    public void showAchievements() {
        if (!checkReady("11")) return;
        PlayGames.getAchievementsClient(MarsMain.Instance().GetActivity())
                .load(true)
                .addOnSuccessListener(PlayGameService::sendAchievements)
                .addOnFailureListener(PlayGameService::sendLoadAchievementsError);
    }

    private static void sendLoadAchievementsError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "11",
                errorArray("16", e.toString())
        );
    }

    public void showAchievementsUi() {
        if (!checkReady("4")) return;
        PlayGames.getAchievementsClient(MarsMain.Instance().GetActivity())
                .getAchievementsIntent()
                .addOnSuccessListener(PlayGameService::startAchievementsIntent)
                .addOnFailureListener(PlayGameService::sendAchievementsIntentError);
    }

    /**
     * unlockImmediate waits for the server to confirm, so the reply on tag "12" reflects the real
     * outcome.
     */
    public void unlockAchievement(final String achId) {
        if (!checkReady("12")) return;
        PlayGames.getAchievementsClient(MarsMain.Instance().GetActivity())
                .unlockImmediate(achId)
                .addOnSuccessListener(aVoid -> sendUnlocked(achId, aVoid))
                .addOnFailureListener(PlayGameService::sendUnlockError);
    }

    /**
     * incrementImmediate waits for the server; replies go on tag "13", echoing the achievement id
     * on success.
     */
    public void incrementAchievement(final String achId, final int amount) {
        if (!checkReady("13")) return;
        PlayGames.getAchievementsClient(MarsMain.Instance().GetActivity())
                .incrementImmediate(achId, amount)
                .addOnSuccessListener(aVoid -> sendIncremented(achId, aVoid))
                .addOnFailureListener(PlayGameService::sendIncrementError);
    }

    /**
     * Same as saveSnapshotWithImage with no cover image.
     */
    public void saveSnapshot(String filename, String data, String description) {
        saveSnapshotWithImage(filename, data, description, null);
    }

    /**
     * A null image leaves the cover unchanged; a null data string throws at getBytes before any
     * task starts.
     */
    public void saveSnapshotWithImage(String filename, String data, String description, byte[] image) {
        if (!checkReady("23")) return;
        // Encoded as UTF-16, which sendSnapshotContents also uses when decoding; Java's UTF_16
        // charset writes a two-byte byte-order mark, so "ab" becomes 6 bytes, and both sides must
        // change together.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_16);
        final SnapshotsClient client = PlayGames.getSnapshotsClient(MarsMain.Instance().GetActivity());
        // Opening with creation enabled lets a first save make the snapshot; the third argument is
        // the conflict policy passed to the snapshots client.
        client.open(filename, true, 1)
                .addOnSuccessListener(conflict -> writeSnapshot(bytes, image, description, client, filename, conflict))
                .addOnFailureListener(e -> sendOpenSnapshotError(filename, e));
    }

    public void loadFriends() {
        if (!checkReady("51")) return;
        // The activity is captured once so that handleFriendsError can start PGSActivity from the
        // same activity.
        Activity activity = MarsMain.Instance().GetActivity();
        PlayGames.getPlayersClient(activity)
                .loadFriends(30, true) // Always use forceReload=true
                .addOnSuccessListener(PlayGameService::sendFriends)
                .addOnFailureListener(e -> handleFriendsError(activity, e));
    }

    /**
     * Builds one JSON object per friend and sends the array on tag "51"; a null buffer is reported
     * with code "51".
     */
    private static void sendFriends(AnnotatedData<PlayerBuffer> playerBufferAnnotatedData) {
        PlayerBuffer buffer = playerBufferAnnotatedData.get();
        if (buffer == null) {
            MarsMain.Instance().SendMessage(
                    "24",
                    "51",
                    errorArray("51", "Player Buffer Is Null")
            );
            return;
        }
        JSONArray friendsArray = new JSONArray();
        for (Player player : buffer) {
            JSONObject friendJson = new JSONObject();
            try {
                Uri iconUri = player.getIconImageUri();
                Uri hiResUri = player.getHiResImageUri();
                PlayerRelationshipInfo relationshipInfo = player.getRelationshipInfo();
                // Missing image URIs become empty strings, and only the path part of each URI is
                // sent.
                String hiResPath = hiResUri == null ? "" : hiResUri.getPath();
                friendJson.put("playerId", player.getPlayerId());
                friendJson.put("playerName", player.getDisplayName());
                friendJson.put("iconUri", iconUri == null ? "" : iconUri.getPath());
                friendJson.put("hiResUri", hiResPath);
                friendJson.put("friendStatus", relationshipInfo == null ? "" : relationshipInfo.getFriendStatus());
                friendsArray.put(friendJson);
            } catch (JSONException e) {
            }
        }
        MarsMain.Instance().SendMessage(
                "24",
                "51",
                successArray(friendsArray.toString())
        );
        // Released after the loop and the reply, since Player objects read from the buffer while
        // it is open.
        buffer.release();
    }

    public boolean isAuthenticatedState() {
        return isAuthenticated;
    }

    /**
     * The assignment inside the condition stores the support result even when it is false, and
     * authentication is checked only when the platform is supported.
     */
    public void initSupport() {
        if (!(isSupported = MarsDefines.hasPriorityPlatform(3))) {
            return;
        }
        checkAuthentication(false);
    }

    public void initSdk() {
        if (!sdkInitialized) {
            PlayGamesSdk.initialize(MarsMain.Instance().GetContext());
            sdkInitialized = true;
        }
    }

    /**
     * Reads the whole snapshot, decodes it as UTF-16 and sends the file name and text on tag "24";
     * a null snapshot gives code "23", and a read failure gives code "24".
     */
    private static void sendSnapshotContents(String filename, SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
        Snapshot snapshot = dataOrConflict.getData();
        if (snapshot == null) {
            MarsMain.Instance().SendMessage(
                    "24",
                    "24",
                    errorArray("23", "Snapshot is null", filename)
            );
            return;
        }
        try {
            byte[] read = snapshot.getSnapshotContents().readFully();
            String s = new String(read, StandardCharsets.UTF_16);
            MarsMain.Instance().SendMessage(
                    "24",
                    "24",
                    successArray(filename, s)
            );
        } catch (IOException e) {
            MarsMain.Instance().SendMessage(
                    "24",
                    "24",
                    errorArray("24", e.toString(), filename)
            );
        }
        // Reached after both the success and the IOException branches, so the opened snapshot is
        // closed without writing in either case.
        PlayGames.getSnapshotsClient(MarsMain.Instance().GetActivity()).discardAndClose(snapshot);
    }

    private static void sendSnapshotCommitted(String filename, SnapshotMetadata snapshotMetadata) {
        MarsMain.Instance().SendMessage(
                "24",
                "23",
                successArray(filename)
        );
    }

    /**
     * Looks for the first metadata entry whose unique name equals filename; a name that is not
     * found gets code "28", and a null buffer gets code "26".
     */
    private static void deleteSnapshotByName(String filename, AnnotatedData<SnapshotMetadataBuffer> snapshotMetadataBufferAnnotatedData) {
        SnapshotMetadataBuffer buffer = snapshotMetadataBufferAnnotatedData.get();
        if (buffer == null) {
            MarsMain.Instance().SendMessage("24", "25", errorArray("26", "buffer is null", filename));
            return;
        }
        for (SnapshotMetadata snapshotMetadata : buffer) {
            if (snapshotMetadata.getUniqueName().equals(filename)) {
                // The buffer is handed to the delete callbacks, which release it, because the
                // matching metadata entry comes from that buffer.
                PlayGames.getSnapshotsClient(MarsMain.Instance().GetActivity())
                        .delete(snapshotMetadata)
                        .addOnSuccessListener(s -> sendDeleteSuccess(filename, buffer, s))
                        .addOnFailureListener(e -> sendDeleteError(filename, buffer, e));
                // Returning here skips both the not-found reply and the release below, leaving the
                // release to the delete listeners.
                return;
            }
        }
        MarsMain.Instance().SendMessage(
                "24",
                "25",
                errorArray("28", "No Found " + filename + " Save", filename)
        );
        buffer.release();
    }

    private static void sendDeleteError(String filename, SnapshotMetadataBuffer buffer, Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "25",
                errorArray("27", e.toString(), filename)
        );
        buffer.release();
    }

    private static void sendDeleteSuccess(String filename, SnapshotMetadataBuffer buffer, String s) {
        MarsMain.Instance().SendMessage(
                "24",
                "25",
                successArray(filename)
        );
        buffer.release();
    }

    /**
     * The submission data is not forwarded; the reply carries only the leaderboard id and the
     * score as a string.
     */
    private static void sendScoreSubmitted(String leaderboardId, int score, ScoreSubmissionData scoreSubmissionData) {
        MarsMain.Instance().SendMessage(
                "24",
                "31",
                successArray(leaderboardId, String.valueOf(score))
        );
    }

    private static void sendIncrementError(Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "13",
                errorArray("12", e.toString())
        );
    }

    /**
     * The Boolean from incrementImmediate is ignored, so the reply does not say whether the
     * achievement became unlocked.
     */
    private static void sendIncremented(String achId, Boolean aVoid) {
        MarsMain.Instance().SendMessage(
                "24",
                "13",
                successArray(achId)
        );
    }

    private static void sendLoadSnapshotsError(String filename, Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "25",
                errorArray("29", e.toString(), filename)
        );
    }

    /**
     * Writes the bytes into the opened snapshot, adds optional cover image and description
     * metadata, then commits and closes; the commit result is reported on tag "23".
     */
    private static void writeSnapshot(byte[] bytes, byte[] imageData, final String description, final SnapshotsClient client, final String fileName, SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
        Snapshot snapshot = dataOrConflict.getData();
        // Only a resolved snapshot is written; a result that holds a conflict instead has no data
        // and ends the method here without a reply.
        if (snapshot == null) return;
        SnapshotContents contents = snapshot.getSnapshotContents();
        contents.writeBytes(bytes);
        var changeBuilder = new SnapshotMetadataChange.Builder();

        if (imageData != null) {
            // The image bytes are decoded with BitmapFactory; if they are not a decodable image,
            // the result is null.
            Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            changeBuilder.setCoverImage(image);
        }

        if (description != null) {
            changeBuilder.setDescription(description);
        }
        SnapshotMetadataChange metadataChange = changeBuilder.build();
        // commitAndClose both saves and closes the snapshot, so no separate discard is needed on
        // this path.
        client.commitAndClose(snapshot, metadataChange)
                .addOnSuccessListener(snapshotMetadata -> sendSnapshotCommitted(fileName, snapshotMetadata))
                .addOnFailureListener(e -> sendCommitError(fileName, e));
    }

    private static void sendCommitError(String filename, Exception e) {
        MarsMain.Instance().SendMessage(
                "24",
                "23",
                errorArray("22", e.toString(), filename)
        );
    }

    private static void sendUnlocked(String achId, Void aVoid) {
        MarsMain.Instance().SendMessage(
                "24",
                "12",
                successArray(achId)
        );
    }

    /**
     * Checks support before authentication, so an unsupported platform always reports code "1"
     * even when not signed in; otherwise code "2" is sent; either failure replies on the caller's
     * own tag and returns false.
     */
    private boolean checkReady(String operationTag) {
        if (!isSupported) {
            MarsMain.Instance().SendMessage("24", operationTag,
                    errorArray("1", "Not Supported"));
            return false;
        }
        if (!isAuthenticated) {
            MarsMain.Instance().SendMessage("24", operationTag,
                    errorArray("2", "Not Authenticated"));
            return false;
        }
        return true;
    }

    /**
     * On success the code goes to castServerAuthToken; on failure the error is logged and the
     * engine is told on tag "1".
     */
    private void onServerAuthTokenComplete(Task<String> authCodeTask) {
        if (authCodeTask.isSuccessful()) {
            String serverAuthCode = authCodeTask.getResult();
            castServerAuthToken(serverAuthCode);
        } else {
            logger.LogErr("[UJPlayGameService] serverAuthToken error: " + authCodeTask.getException());
            // This reply is a bare ["3"], without the message element that errorArray would add.
            MarsMain.Instance().SendMessage("24", "1", new String[]{"3"});
        }
    }
}
