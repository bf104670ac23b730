/*
 * Keeps a persisted, ordered list of voice download keys whose files sit in the app's external DSS
 * folder. It plays those files, or the recorder's temporary file, through VoicePlayer instances,
 * and forwards uploads, downloads and session-key requests to NetworkAgentMgr. A key is played
 * from disk when it is listed and its file exists; otherwise the key is dropped and a download is
 * requested. The list is trimmed oldest-first once it reaches its cap, and the matching files are
 * deleted. Storage permission is checked on the UI thread before playback starts.
 */
package com.pribevan.mars.DSS;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.PermissionManager.PermissionRequestCallbacks;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog.ButtonType;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine.AgentID;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import app.data.ConfigData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import voice.VoicePlayer;

import app.data.PrefsDictionary;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton that tracks downloaded voice files by download key and persists that key list in
 * PrefsDictionary. It also owns the VoicePlayer instances, keyed by download key or, for the temporary
 * recording, by bare file name.
 */
public class DSSManager {
    /**
     * Subfolder passed to getExternalFilesDir; each stored voice file lives directly in it, named
     * after the last path segment of its key.
     */
    public static final String FolderName = "DSS";
    private static DSSManager instance;
    public String currentDownloadKey = "";
    /**
     * Number of oldest keys dropped per trim once the list holds MaxDownloadKeyMapSize entries: at
     * 100 keys, 10 are removed, leaving 90.
     */
    public static final int RemoveOverdueFileCount = 10;
    public static final int MaxDownloadKeyMapSize = 100;
    public static final int MaxImageSize = 300 * 1024;
    public final static int MaxPersonalVoiceCount = 5;
    /**
     * Upload failure codes, each a distinct value from 1 to 14.
     */
    public final static int UPLOAD_ERROR_GET_DATA_MGR_FAIL = 1;
    public final static int UPLOAD_ERROR_GET_DSS_PROPERTY_FAIL = 2;
    public final static int UPLOAD_ERROR_SESSION_KEY_NOT_MATCH = 3;
    public final static int UPLOAD_ERROR_UPLOAD_DENY = 4;
    public final static int UPLOAD_ERROR_CREATE_ENTITY_FAIL = 5;
    public final static int UPLOAD_ERROR_GET_ENTITY_FAIL = 6;
    public final static int UPLOAD_ERROR_MISS_DSS_SESSION = 7;
    public final static int UPLOAD_ERROR_MISS_PLAYER_ID = 8;
    public final static int UPLOAD_ERROR_MOVE_FILE_FAIL = 9;
    public final static int UPLOAD_ERROR_FILE_SIZE_LIMIT = 10;
    public final static int UPLOAD_ERROR_COMBINE_DOWNLOAD_KEY_FAIL = 11;
    public final static int UPLOAD_ERROR_NEED_HOST_PERMISSION = 12;
    public final static int UPLOAD_ERROR_PERSONAL_VOICE_OUT_OF_LIMIT = 13;
    public final static int UPLOAD_ERROR_ENVIRONMENT_NOT_MATCH = 14;

    private String keyMapName = "DownloadKeyMap";
    private String sessionKey = "";
    private byte[] buffer1;
    private byte[] buffer2;
    /**
     * Download keys in insertion order, oldest first, so index 0 is the first one trimming
     * removes; saveDownloadKeys mirrors the list to PrefsDictionary after each change.
     */
    private ArrayList downloadKeys = new ArrayList();
    private VoicePlayer currentPlayer;
    private boolean enableMultiVoicePlayer = false;
    /**
     * One VoicePlayer per download key, or per bare file name for the temporary recording; an
     * entry whose getPlayer() is null counts as dead.
     */
    private Map players = new HashMap();
    /**
     * Key stored by CheckPermissionAndPlay and played once the permission flow allows it.
     */
    private String pendingFile;
    private boolean permissionPending = false;
    /**
     * With external storage disabled this array is empty, so the permission check and request name
     * no permission.
     */
    private static String[] storagePermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[]{};
    public DSSManager() {
        keyMapName += MarsMain.Instance().GetActivity().getPackageName();
        // Keys are stored as a JSON array string; a missing or empty value writes an empty array
        // back, so the preference exists from then on.
        String keys = PrefsDictionary.getInstance().getString("DSSDownloadKeyMap", "");
        if (keys == null || keys.isEmpty()) {
            downloadKeys.clear();
            saveDownloadKeys();
        } else {
            downloadKeys.clear();
            try {
                JSONArray dataList = new JSONArray(keys);
                for (int i = 0; i < dataList.length(); ++i) {
                    downloadKeys.add(dataList.getString(i));
                    UjLog.LogInfo("Check Data List => " + dataList.getString(i));
                }
            }catch(JSONException e){
                // Malformed JSON leaves an empty list in memory; the stored string is not
                // rewritten here, so the next save replaces it.
                downloadKeys.clear();
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        }
        players.clear();
        // Trim at startup so that a list which reached the cap earlier shrinks before it is used.
        removeOverdueFiles();
    }

    public static DSSManager Instance() {
        if (instance == null) {
            instance = new DSSManager();
        }
        return instance;
    }

    private void removeOverdueFiles() {
        // remove overdue files
        if (downloadKeys.size() >= MaxDownloadKeyMapSize) {
            int removeCount = Math.min(RemoveOverdueFileCount, downloadKeys.size());
            for (int i = 0; i < removeCount; ++i) {
                // Always takes index 0, because each removal shifts the remaining keys down.
                String removeFileName = (String) downloadKeys.get(0);
                File directory = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
                // The file name is the last '/' segment: key "a/b/c.amr" maps to "c.amr", and a
                // key without '/' is used whole.
                String [] split = removeFileName.split("/");
                String fileName = split[split.length - 1];
                File removeFile = new File(directory, fileName);
                if (removeFile.exists()) {
                    removeFile.delete();
                }
                downloadKeys.remove((String) downloadKeys.get(0));
            }
            // Persists once after the loop rather than once per removal.
            saveDownloadKeys();
        }
    }
    private void saveDownloadKeys() {
        JSONArray mJSONArray = new JSONArray(downloadKeys);
        String content = mJSONArray.toString();
        PrefsDictionary.getInstance().putString("DSSDownloadKeyMap", content);
    }

    private void checkPlayersAlive() {
        try {
            // Iterates over a copy of the keys, because StopPlayingFile and remove change the map
            // during the loop.
            List keySet = new ArrayList(players.keySet());
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String current = (String) iterator.next();
                // In single-player mode every existing player is stopped and released, so only the
                // next one plays.
                if (!enableMultiVoicePlayer) {
                    StopPlayingFile(current);
                } else {
                    if (players.containsKey(current)) {
                        // In multi-player mode live players are kept, and only entries whose
                        // underlying player is gone are dropped.
                        if (((VoicePlayer) players.get(current)).getPlayer() == null) {
                            players.remove(current);
                        }
                    }
                }
            }
        } catch (Exception e) {
            UjLog.LogErr("[DSSManager] CheckProcessorAlive:" + e.getMessage());
        }
    }

    public void ClearDownloadFile(String downloadFileKey) {
        // check the key map is existing
        if (downloadKeys.contains(downloadFileKey)) {
            downloadKeys.remove(downloadFileKey);
            saveDownloadKeys();
        }

        // check the store file is existing
        File directory = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
        String[] split = downloadFileKey.split("/");
        String fileName = split[split.length - 1];
        File existing = new File(directory, fileName);
        if (existing.exists()) {
            existing.delete();
        }
    }
    /**
     * Copies src to dst in 1024-byte chunks until read returns -1; the nested finally blocks close
     * the output and then the input even when a read or write throws.
     */
    public void CopyFile(File src, File dst) throws IOException {
        InputStream is = new FileInputStream(src);
        try {
            OutputStream os = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }
    public void DownloadAndPlayFile(String downloadFileKey) {
        // Prunes or stops players first, according to the multi-player flag, before picking one
        // for this key.
        checkPlayersAlive();
        if (downloadKeys.contains(downloadFileKey)) {
            File directory = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
            String[] split = downloadFileKey.split("/");
            String fileName = split[split.length - 1];
            File existing = new File(directory, fileName);
            // if download folder already have file, play it directly
            if (existing.exists()) {
                UjLog.LogInfo("Play from local folder");
                // Reuses a live player: if it is playing it rewinds to 0 and starts again, so a
                // repeated request restarts the clip instead of adding a second player.
                if (players.containsKey(downloadFileKey) && players.get(downloadFileKey) != null && ((VoicePlayer) players.get(downloadFileKey)).getPlayer() != null) {
                    this.currentPlayer = (VoicePlayer) players.get(downloadFileKey);
                    UjLog.LogInfo("Play by exist VoicePlayer");
                    if (this.currentPlayer.getPlayer().isPlaying()) {
                        this.currentPlayer.getPlayer().seekTo(0);
                    }
                    this.currentPlayer.getPlayer().start();
                } else {
                    this.currentPlayer = new VoicePlayer();
                    // Registered before play so that IsPlayingFile and the stop methods can find
                    // it.
                    players.put(downloadFileKey, this.currentPlayer);
                    UjLog.LogInfo("Play by new VoicePlayer");
                    this.currentPlayer.play(existing.getPath(), downloadFileKey);
                }
                // keep quality of resource space
                removeOverdueFiles();
                return;
            } else {
                // the local file is gone, drop its key
                downloadKeys.remove(downloadFileKey);
                saveDownloadKeys();
            }
        }
        // Reached when the key was never listed or its file was missing; nothing is played here.
        DownloadFile(downloadFileKey);
    }

    public void DownloadFile(String downloadFileKey) {
        // Request type 1, with the key as the only parameter.
        NetworkAgentMgr.getInstance().sendRequest(AgentID.VoiceDownloadAgent, 1, new String[]{downloadFileKey});
    }

    public void EnableImageWaitProgress(boolean message, boolean personal) {
        // Sets IsShowProgress on the two image upload agents; the voice method below does the same
        // for voice upload and download.
        NetworkAgentMgr.getInstance().getAgent(AgentID.ImageMessageUploadAgent).IsShowProgress = message;
        NetworkAgentMgr.getInstance().getAgent(AgentID.ImagePersonalUploadAgent).IsShowProgress = personal;
    }

    public void EnableVoiceWaitProgress(boolean voiceUpload, boolean voiceDownload) {
        NetworkAgentMgr.getInstance().getAgent(AgentID.VoiceUploadAgent).IsShowProgress = voiceUpload;
        NetworkAgentMgr.getInstance().getAgent(AgentID.VoiceDownloadAgent).IsShowProgress = voiceDownload;
    }

    public byte[] GetBuffer() {
        // Returns the array stored by SetBuffer itself, not a copy; it is null until a buffer has
        // been accepted.
        return buffer1;
    }

    public byte[] GetBuffer2() {
        return buffer2;
    }

    public String GetSessionKey() {
        return sessionKey;
    }

    public void GetStoragePermission() {
        // Below API 23 permissions are granted at install time, so playback goes ahead at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DownloadAndPlayFile(pendingFile);
            return;
        }
        // Callbacks for the system request: confirm plays pendingFile, cancel shows a notice and
        // then sends a message through MarsMain, and denial offers the settings screen.
        PermissionRequestCallbacks permissionRequestCallbacks = new PermissionRequestCallbacks() {
            @Override
            public void OnCancel(String[] permissions) {
                UjLog.LogInfo("permission request OnCancel");
                permissionPending = false;
                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(ButtonType clickButton) {
                        MarsMain.Instance().SendMessage("1", "15", new String[]{});
                    }
                };
                String body = UjTools.GetStringResource("VoicePlayNeedPermission");
                UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(body, event).show();
            }

            @Override
            public void OnConfirm(String[] permissions) {
                UjLog.LogInfo("permission request OnConfirm");
                DownloadAndPlayFile(pendingFile);
            }

            @Override
            public void OnDenied(String[] permissions) {
                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(ButtonType clickButton) {
                        // Positive opens the permission settings; any other button sends a message
                        // through MarsMain instead.
                        if (clickButton == ButtonType.Positive) {

                            PermissionManager.Instance().OpenPermissionSetting();
                        } else {
                            MarsMain.Instance().SendMessage("1", "16", new String[] {});
                        }
                    }
                };
                String body = UjTools.GetStringResource("VoicePlayPermissionGet");
                UjMaterialAlertDialog.getInstance().createPermissionDialog(body, event).show();
            }
        };

        // When permission is missing, an explanation is shown first, and the request is made only
        // if the user presses Positive; otherwise the needs-permission notice follows.
        if (!PermissionManager.Instance().CheckPermissions(storagePermissions)) {
            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(ButtonType clickButton) {
                    if (clickButton == ButtonType.Positive) {
                        PermissionManager.Instance().RequestPermissions(storagePermissions, permissionRequestCallbacks, true);
                        return;
                    }
                    UjMaterialAlertDialog.AlertDialogEvent cancelEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(ButtonType clickButton) {
                            MarsMain.Instance().SendMessage("1", "15", new String[]{});
                        }
                    };
                    String body = UjTools.GetStringResource("VoicePlayNeedPermission");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(body, cancelEvent).show();
                }
            };
            String body = UjTools.GetStringResource("VoicePlayPermissionSetting");
            UjMaterialAlertDialog.getInstance().createPermissionDialog(body, event).show();
        } else {
            DownloadAndPlayFile(pendingFile);
        }
    }
    public boolean IsPlayingFile(String downloadFileKey) {
        // False when the key has no player or its player is gone; the download list is not
        // consulted.
        if (players.containsKey(downloadFileKey)) {
            if (((VoicePlayer) players.get(downloadFileKey)).getPlayer() != null) {
                return ((VoicePlayer) players.get(downloadFileKey)).getPlayer().isPlaying();
            }
        }
        return false;
    }

    public boolean IsPlayingTemporaryVoice() {
        // The temporary recording's player is keyed by its bare file name, not a download key; if
        // the file is missing, the result is false without checking the map.
        File temporaryFile = new File(VoiceRecorder.Instance().currentVoicePath);
        if (temporaryFile.exists()) {
            String[] split = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = split[split.length - 1];
            if (players.containsKey(fileName)) {
                if (((VoicePlayer) players.get(fileName)).getPlayer() != null) {
                    return ((VoicePlayer) players.get(fileName)).getPlayer().isPlaying();
                }
            }
        }
        return false;
    }

    /**
     * Same reuse-or-create logic as the local branch of DownloadAndPlayFile, but checkPlayersAlive
     * is skipped, so other players keep running even in single-player mode.
     */
    public void PlayTemporaryVoice() {
        File temporaryFile = new File(VoiceRecorder.Instance().currentVoicePath);
        if (temporaryFile.exists()) {
            String[] split = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = split[split.length - 1];
            if (players.containsKey(fileName) && players.get(fileName) != null && ((VoicePlayer) players.get(fileName)).getPlayer() != null) {
                this.currentPlayer = (VoicePlayer) players.get(fileName);
                UjLog.LogInfo("Play by exist VoicePlayer");
                if (this.currentPlayer.getPlayer().isPlaying()) {
                    this.currentPlayer.getPlayer().seekTo(0);
                }
                this.currentPlayer.getPlayer().start();
            } else {
                this.currentPlayer = new VoicePlayer();
                players.put(fileName, this.currentPlayer);
                UjLog.LogInfo("Play by new VoicePlayer");
                this.currentPlayer.play(temporaryFile.getPath(), fileName);
            }
        }
    }

    public void RequestUploadSessionKey() {
        NetworkAgentMgr.getInstance().sendRequest(AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UPLOAD_SESSION_KEY, new String[]{});
    }

    public void SetBuffer(byte[] buffer) {
        // Copies only non-null buffers of up to 1048576 bytes; a larger or null buffer is ignored
        // and the previous copy stays.
        if (buffer != null && buffer.length <= 1048576) {
            buffer1 = new byte[buffer.length];
            System.arraycopy(buffer, 0, buffer1, 0, buffer.length);
        }
    }

    public void SetBuffer2(byte[] buffer) {
        if (buffer != null && buffer.length <= 1048576) {
            buffer2 = new byte[buffer.length];
            System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
        }
    }

    public void SetEnableMultiVoicePlayer(boolean isEnable) {
        // Read by checkPlayersAlive before each playback through DownloadAndPlayFile.
        enableMultiVoicePlayer = isEnable;
    }

    public void SetSessionKey(String key) {
        sessionKey = key;
    }

    public void StopAllPlayingFiles() {
        try {
            // For each player that was playing, it stops it and sends a message with its key, then
            // releases and removes every player; an exception ends the loop and leaves the later
            // entries in place.
            UjLog.LogInfo("[DSSManager] StopPlayingFile list:" + players.keySet());
            List keySet = new ArrayList(players.keySet());
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String current = (String) iterator.next();
                if (players.containsKey(current)) {
                    if (((VoicePlayer) players.get(current)).getPlayer() != null && players.get(current) != null) {
                        if (((VoicePlayer) players.get(current)).getPlayer().isPlaying()) {
                            ((VoicePlayer) players.get(current)).getPlayer().stop();
                            MarsMain.Instance().SendMessage("1", "12", new String[]{current});
                        }
                        ((VoicePlayer) players.get(current)).getPlayer().release();
                    }
                    players.remove(current);
                }
            }
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    public void StopPlayingFile(String downloadFileKey) {
        try {
            // Release happens whether or not the player was playing, and the entry is removed even
            // when its player is null; an unknown key does nothing.
            if (players.containsKey(downloadFileKey)) {
                if (((VoicePlayer) players.get(downloadFileKey)).getPlayer() != null) {
                    if (((VoicePlayer) players.get(downloadFileKey)).getPlayer().isPlaying()) {
                        ((VoicePlayer) players.get(downloadFileKey)).getPlayer().stop();
                        MarsMain.Instance().SendMessage("1", "12", new String[]{downloadFileKey});
                    }
                    ((VoicePlayer) players.get(downloadFileKey)).getPlayer().release();
                }
                players.remove(downloadFileKey);
            }
        } catch (Exception e) {
            UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
        }
    }

    public void StopTemporaryVoice() {
        // Does nothing when the recording file no longer exists, even if a player for its name
        // remains.
        File temporaryFile = new File(VoiceRecorder.Instance().currentVoicePath);
        if (temporaryFile.exists()) {
            try {
                String[] split = VoiceRecorder.Instance().currentVoicePath.split("/");
                String fileName = split[split.length - 1];
                if (players.containsKey(fileName)) {
                    if (((VoicePlayer) players.get(fileName)).getPlayer() != null) {
                        if (((VoicePlayer) players.get(fileName)).getPlayer().isPlaying()) {
                            ((VoicePlayer) players.get(fileName)).getPlayer().stop();
                            MarsMain.Instance().SendMessage("1", "12", new String[]{fileName});
                        }
                        ((VoicePlayer) players.get(fileName)).getPlayer().release();
                    }
                    players.remove(fileName);
                }
            } catch (Exception e) {
                UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
            }
        }
    }

    public void UploadFile(String fileName, String md5) {
        NetworkAgentMgr.getInstance().sendRequest(AgentID.VoiceUploadAgent, 1, new String[]{fileName, md5});
    }

    public void WriteDownloadKeyToKeyMap(String downloadKey) {
        // Appends without a duplicate check or trim; trimming happens only at startup and after
        // playback from disk.
        downloadKeys.add(downloadKey);
        saveDownloadKeys();
    }
    public boolean CheckUploadVoicePersonalKey(int exitEntityId) {
        // Valid personal slots are 1 to MaxPersonalVoiceCount: 5 passes, while 0 and 6 fail.
        return (exitEntityId > 0 && exitEntityId <= DSSManager.MaxPersonalVoiceCount);
    }
    public boolean CheckEnvironmentSettingMatch () {
        // The check applies only when the configured service URL contains that host; any other URL
        // counts as a match.
        if (!ConfigData.getInstance().getServiceUrl().contains("service.example")) {
            return true;
        }
        // the fourth character of the player id marks the environment
        String envID = LoginMgr.Instance().GetPlayerID().substring(3, 4);
        // Digit 0 must not be paired with a URL containing "test", digit 1 must be, and other
        // digits pass; a player id shorter than four characters makes substring throw.
        if (envID.equals("0") && LoginMgr.Instance().GetServiceURL().contains("test")) {
            return false;
        }
        if (envID.equals("1") && !LoginMgr.Instance().GetServiceURL().contains("test")) {
            return false;
        }
        return true;
    }

    public void CheckPermissionAndPlay(String key) {
        pendingFile = key;
        // pendingFile is set first so the later callbacks play this key; the dialogs and the
        // permission request then run on the UI thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetStoragePermission();
            }
        });
    }
}
