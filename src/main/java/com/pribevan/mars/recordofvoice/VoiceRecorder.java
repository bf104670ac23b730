/*
 * Records microphone audio to an AAC .m4a file through one MediaRecorder, then uploads, hands off
 * or deletes that file. Callers set mode, personal info and the upload choice while idle. They
 * then start recording directly, or through CheckPermissionAndRecordStart, which runs the
 * runtime-permission dialogs on the UI thread first. A daemon Timer ticks every 100 ms under the
 * shared lock and ends a time-limited recording once its tick budget is spent, while
 * RecordStop_SyncLock and RecordCancel_SyncLock end it by hand. All three paths go through
 * stopRecord, which releases the recorder and then uploads the file via DSSManager, sends a
 * message, or deletes the file.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {

    /**
     * Mode values also become the first field of the recorded file name, so each name starts with
     * 1 or 2.
     */
    public static final int PERSONAL_VOICE_MODE = 1;
    public static final int MESSAGE_VOICE_MODE  = 2;
    /**
     * The timer first fires 33 ms after construction and then every 100 ms, giving ten ticks per
     * second; stopTick is counted in these ticks.
     */
    public static final long NETWORK_TIMER_DELAY = 33L;
    public static final long NETWORK_TIMER_PEROID = 100L;

    /**
     * Permissions checked and requested before recording: storage read and write plus microphone
     * when MarsDefine.ENABLE_EXTERNAL_STORAGES is set, otherwise microphone only.
     */
    private static String[] permissions;

    private static VoiceRecorder instance;

    /**
     * Path set by the last start that reached a valid mode; DeleteAudioData, GiveUpTemporaryVoice
     * and UploadTemporaryVoice all act on it, so it stays meaningful after stop until the next
     * start.
     */
    public String currentVoicePath = "";
    private String recordDir = "";
    private String recordFileName = "";
    private MediaRecorder mediaRecorder = null;
    private boolean recording = false;
    /**
     * Tick at which the timer stops the recording, with -1 turning the auto-stop off; tickCount
     * counts up from 0 toward it. Before the first start stopTick is 0, so ticks reach stopRecord,
     * which returns at once while recording is false.
     */
    private int stopTick = 0;
    private int tickCount = -1;
    /**
     * Sampled once, in the constructor.
     */
    private boolean hasExternalStorage = false;
    /**
     * Carries the limit across the asynchronous permission flow so the callbacks can pass it to
     * RecordStart_SyncLock.
     */
    private int maxSeconds = 0;

    private int recordMode = MESSAGE_VOICE_MODE;
    /**
     * Read in stopRecord, not at start, so its value when the recording ends decides between
     * uploading and sending the message.
     */
    private boolean autoUpload = true;

    private String personalTry = "";
    private String personalOperator = "";
    private int personalLevel = 0;

    /**
     * Guards recording, stopTick, tickCount and mediaRecorder, which the timer thread and caller
     * threads both touch.
     */
    private final Object lock = new Object();

    static
    {
        if(MarsDefine.ENABLE_EXTERNAL_STORAGES)
        {
            permissions = new String[3];
            permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissions[2] = Manifest.permission.RECORD_AUDIO;
        }
        else
        {
            permissions = new String[1];
            permissions[0] = Manifest.permission.RECORD_AUDIO;
        }
    }

    public static VoiceRecorder Instance()
    {
        // Created on the first call; since the constructor starts the tick timer, that first call
        // also begins the background ticking.
        if(null == instance)
        {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * Every instance, including one built directly with new, starts its own timer.
     */
    public VoiceRecorder()
    {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state))
        {
            UjLog.LogInfo("External storage get.");
            hasExternalStorage = true;
        }

        startTimer();
    }

    private void startTimer()
    {
        // Daemon thread, so the timer does not keep the process alive.
        Timer timer = new Timer(true);
        timer.schedule(new RecordTimerTask(), NETWORK_TIMER_DELAY, NETWORK_TIMER_PEROID);
    }

    // Counts timer ticks and stops the recording once stopTick is reached.
    private class RecordTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            synchronized (lock)
            {
                // -1 means no limit or already stopped, so the tick does nothing.
                if(-1 == stopTick)
                {
                    return;
                }

                // Example: max_seconds 5 gives stopTick 65; tickCount climbs from 0 to 65 over 65
                // ticks and the next tick, roughly 6.6 s after start, stops the recording, about
                // 1.5 s after MediaRecorder's own 5 s limit.
                if(tickCount < stopTick)
                {
                    ++tickCount;
                }
                else if(tickCount == stopTick)
                {
                    stopRecord(true);
                }
            }
        }
    }

    /**
     * Every caller holds lock. success true keeps the file and then uploads it or sends the
     * message; false deletes it.
     */
    private void stopRecord(boolean success)
    {
        if(!recording)
        {
            return;
        }
        // State is reset before stop() so that, even when stop() throws, the timer goes idle and a
        // new start is allowed.
        stopTick = -1;
        tickCount = 0;
        recording = false;

        try
        {
            mediaRecorder.stop();
        }
        catch(RuntimeException ex)
        {
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            UjLog.LogWarn("RecordStop_SyncLock : "
                    + "Note that a RuntimeException is intentionally thrown to the application, "
                    + "if no valid audio/video data has been received when stop() is called. "
                    + "This happens if stop() is called immediately after start(). "
                    + "The failure lets the application take action accordingly to clean up "
                    + "the output file (delete the output file, for instance), since the output "
                    + "file is not properly constructed when this happens.");
            // A failed stop leaves no usable file, so it is deleted whatever success was, and
            // nothing is uploaded.
            mediaRecorder.release();
            mediaRecorder = null;
            DeleteAudioData();
            return;
        }
        mediaRecorder.release();
        mediaRecorder = null;

        if(success)
        {
            if(autoUpload)
            {
                DSSManager.Instance().UploadFile(recordDir, recordFileName);
            }
            else
            {
                // Without auto-upload the file stays at currentVoicePath for UploadTemporaryVoice
                // or GiveUpTemporaryVoice to settle.
                MarsMain.Instance().SendMessage("1", "25", null);
            }
        }
        else
        {
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            DeleteAudioData();
        }
    }

    public int GetVolume()
    {
        AudioManager audioManager = (AudioManager)MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("GetVolume = " + vol);
        return vol;
    }

    public int GetMAXVolume()
    {
        AudioManager audioManager = (AudioManager)MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("GetMAXVolume = " + maxVol);
        return maxVol;
    }

    public void SetVolume(int volume)
    {
        // Clamps into 0..max for the music stream; with a max of 15, a request of 20 sets 15 and
        // -3 sets 0.
        if(volume < 0)
            volume = 0;
        int maxVolume = GetMAXVolume();
        if(volume > maxVolume)
            volume = maxVolume;
        AudioManager audioManager = (AudioManager)MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    public void AdjustVolumeShowUI()
    {
        AudioManager audioManager = (AudioManager)MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        // Writes the current music volume back unchanged with FLAG_SHOW_UI, so the only effect is
        // that the system volume panel appears.
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("AdjustVolumeShowUI, Volume : " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if(vol < 0)
            vol = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
    }

    public void RecordStart_SyncLock(int max_seconds)
    {
        synchronized (lock)
        {
            // A second start while recording is ignored, leaving the running file and its limit as
            // they are.
            if(recording)
            {
                return;
            }

            String text = UjTools.GetStringResource("VoiceRecord");
            UjTools.SafeToast(text);

            // getExternalFilesDir can return null when shared storage is unavailable; the app's
            // internal files directory is used then.
            File dir = hasExternalStorage ? MarsMain.Instance().GetContext().getExternalFilesDir(null) : null;
            if(null == dir)
            {
                dir = MarsMain.Instance().GetContext().getFilesDir();
            }
            recordDir = dir.toString();

            // Personal example: mode 1, level 3, player p, try a, operator b gives
            // 1_3_p_a_b_<millis>.m4a. With try or operator empty it is 1_3_p_<millis>.m4a. Message
            // mode gives 2_p_<millis>.m4a.
            switch(recordMode)
            {
                case PERSONAL_VOICE_MODE:
                {
                    String player_id = LoginMgr.Instance().GetPlayerID();
                    if(null != personalTry && !personalTry.equals("") && null != personalOperator && !personalOperator.equals(""))
                    {
                        player_id += "_" + personalTry + "_" + personalOperator;
                    }
                    recordFileName = recordMode + "_" + personalLevel + "_" + player_id + "_" + System.currentTimeMillis() + ".m4a";
                }
                break;

                case MESSAGE_VOICE_MODE:
                {
                    recordFileName = recordMode + "_" + LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() + ".m4a";
                }
                break;

                default:
                    // An unknown mode returns after the toast with nothing recorded, and
                    // currentVoicePath keeps its earlier value.
                    return;
            }
            currentVoicePath = recordDir + "/" + recordFileName;

            UjLog.LogInfo("Voice samplerate : " + UjTools.GetIntResource("samplerate"));
            UjLog.LogInfo("Voice bitrate : " + UjTools.GetIntResource("bitrate"));

            // A recorder exists only while recording, since stopRecord and abortStart set it to
            // null, so this branch is normally taken whenever recording was false.
            if(null == mediaRecorder)
            {
                // recording is set before prepare and start; if either throws below, the flag is
                // cleared and the recorder released.
                recording = true;
                mediaRecorder = new MediaRecorder();
                // MediaRecorder needs this order: source, then output format, then encoder and its
                // settings, and the output file before prepare().
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
                mediaRecorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));
                if(max_seconds > 0)
                {
                    // Adds 15 ticks (1.5 s) past MediaRecorder's own limit, so the file ends at
                    // max_seconds and the timer then stops and releases the recorder; for 10 s,
                    // stopTick is 115.
                    stopTick = max_seconds * 10 + 15;
                    tickCount = 0;
                    mediaRecorder.setMaxDuration(max_seconds * 1000);
                }
                else
                {
                    // No limit: only RecordStop_SyncLock or RecordCancel_SyncLock ends this
                    // recording.
                    stopTick = -1;
                    tickCount = 0;
                }
                mediaRecorder.setOutputFile(currentVoicePath);

                try
                {
                    // prepare() may throw IOException and start() a RuntimeException such as
                    // IllegalStateException; both paths end in abortStart, so no recording is left
                    // running.
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                }
                catch(RuntimeException e)
                {
                    UjLog.printStackTrace(e);
                    abortStart();
                }
                catch(IOException e)
                {
                    UjLog.printStackTrace(e);
                    abortStart();
                }

            }
        }
    }

    // Must be called while holding lock; undoes a start whose prepare or start failed.
    private void abortStart()
    {
        recording = false;
        stopTick = -1;
        tickCount = 0;
        mediaRecorder.release();
        mediaRecorder = null;
    }

    /**
     * Starts with no time limit.
     */
    public void RecordStart_SyncLock()
    {
        RecordStart_SyncLock(0);
    }

    /**
     * Ends the recording and keeps the file; does nothing when not recording.
     */
    public void RecordStop_SyncLock()
    {
        synchronized (lock)
        {
            stopRecord(true);
        }
    }

    /**
     * Ends the recording and deletes its file, with a VoiceCancel toast.
     */
    public void RecordCancel_SyncLock()
    {
        synchronized (lock)
        {
            stopRecord(false);
        }
    }

    public void UploadTemporaryVoice()
    {
        // Uploads the last recording under the dir and name chosen at start; a missing file, for
        // example after GiveUpTemporaryVoice, uploads nothing.
        File file = new File(currentVoicePath);
        if(file.exists())
        {
            DSSManager.Instance().UploadFile(recordDir, recordFileName);
        }
    }

    public void GiveUpTemporaryVoice()
    {
        DeleteAudioData();
    }

    /**
     * Ignored while recording. Mode and personal info are read at start and autoUpload at stop, so
     * refusing changes keeps one recording's settings fixed.
     */
    public void SetAutoUpload(boolean auto_upload)
    {
        if(recording)
        {
            return;
        }
        autoUpload = auto_upload;
    }

    /**
     * Also ignored while recording; takes effect at the next start.
     */
    public void SetRecordMode(int mode)
    {
        if(recording)
        {
            return;
        }
        recordMode = mode;
    }

    public void SetPersonalVoiceInfo(String try_str, String operator_str, int level)
    {
        if(recording)
        {
            return;
        }
        personalTry = try_str;
        personalOperator = operator_str;
        personalLevel = level;
    }

    public void CheckPermissionAndRecordStart(int maxSeconds)
    {
        this.maxSeconds = maxSeconds;
        // Dialogs are shown along this path, so the check runs on the UI thread, which Android
        // requires for UI work.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetRecordAudioPermission();
            }
        });
    }

    public void GetRecordAudioPermission()
    {
        // Below API 23 permissions are granted at install, so recording starts straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                @Override
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnConfirm");
                    // Uses the maxSeconds field set by CheckPermissionAndRecordStart.
                    RecordStart_SyncLock(maxSeconds);
                }

                @Override
                public void OnDenied(String[] permissions) {
                    // After a denial the user may open the app's permission settings; any other
                    // button shows a confirm-only notice whose confirm sends message 1/16.
                    UjLog.LogInfo("GetRecordAudioPermission OnDenied");
                    UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if(buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                            {
                                PermissionManager.Instance().OpenPermissionSetting();
                            }
                            else
                            {
                                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                        if(buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                                        {
                                            MarsMain.Instance().SendMessage("1", "16", new String[0]);
                                        }
                                    }
                                };
                                String content = UjTools.GetStringResource("VoiceNeedPermission");
                                UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(content, event).show();
                            }
                        }
                    };
                    String title = UjTools.GetStringResource("PermissionError");
                    String message = UjTools.GetStringResource("VoicePermissionGet");
                    String setting = UjTools.GetStringResource("gotoPermissionSettingButton");
                    UjMaterialAlertDialog.getInstance().createAlert(title, message, event).setPositiveButton(setting).setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel")).show();
                }

                @Override
                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnCancel");
                    // Cancelling the system request restarts the flow, so the explanation dialog
                    // is shown again while permissions are still missing.
                    GetRecordAudioPermission();
                }
            };

            // If any permission is missing, an explanation dialog comes first. Its positive button
            // makes the system request; any other shows a notice whose confirm sends message 1/15.
            if(!PermissionManager.Instance().CheckPermissions(permissions))
            {
                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        if(buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                        {
                            PermissionManager.Instance().RequestPermissions(permissions, callbacks, true);
                        }
                        else
                        {
                            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                    if(buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                                    {
                                        MarsMain.Instance().SendMessage("1", "15", new String[0]);
                                    }
                                }
                            };
                            String content = UjTools.GetStringResource("VoiceNeedPermission");
                            UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(content, event).show();
                        }
                    }
                };
                String title = UjTools.GetStringResource("VoicePermissionSetting");
                UjMaterialAlertDialog.getInstance().createPermissionDialog(title, event).show();
            }
            else
            {
                RecordStart_SyncLock(maxSeconds);
            }
        }
        else
        {
            RecordStart_SyncLock(maxSeconds);
        }
    }

    public void DeleteAudioData()
    {
        // File.delete reports failure by its return value, which is ignored, so a missing file is
        // not an error.
        new File(currentVoicePath).delete();
    }
}
