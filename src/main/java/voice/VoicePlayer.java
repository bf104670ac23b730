/*
 * Plays one audio file for each play call through a new MediaPlayer and reports back through
 * MarsMain.SendMessage with the caller's callbackId. It sends message 12 on completion and message
 * 13 with what and extra on error. Preparation is asynchronous, and onPrepared starts playback.
 * Volume comes from a percentage shared by all instances and is read when play begins.
 */
package voice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class VoicePlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Divided by 100 for each channel, so 50 gives 0.5; the value is not range-checked.
     */
    private static int volumePercent = 100;
    private MediaPlayer player = null;
    private String path = "";
    private String callbackId = "";

    public static void setVolumePercent(int percent){
        volumePercent = percent;
    }


    public MediaPlayer getPlayer() {
        return this.player;
    }

    public void play(final String path, String callbackId) {
        this.path = path;
        this.callbackId = callbackId;
        this.player = new MediaPlayer();
        float volume = volumePercent/100.0f;
        this.player.setVolume(volume, volume);
        try {
            this.player.setDataSource(path);
        }
        catch (Exception e){
            UjLog.LogErr("VoicePlayer error => " + e.toString());
            // A bad data source reports an IO error and then runs completion, so the caller gets
            // both messages and the player is released.
            onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            onCompletion(this.player);
            return;
        }
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnCompletionListener(this);
        // Returns at once; the listeners set above handle the rest.
        this.player.prepareAsync();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The MediaPlayer has finished playing audio
        UjLog.LogInfo("VoicePlayer onCompletion");
        player.release();
        // Cleared after release, so getPlayer returns null once playback ends.
        player = null;
        MarsMain.Instance().SendMessage("1", "12", new String[] {callbackId});
    }

    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        UjLog.LogInfo("VoicePlayer onError");
        // Report the error to the callback
        MarsMain.Instance().SendMessage("1", "13", new String[] {callbackId, "what=" + Integer.toString(what), "extra=" + Integer.toString(extra)});
        // Returning false makes MediaPlayer call onCompletion next, which releases the player and
        // sends the completion message.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        UjLog.LogInfo("VoicePlayer onPrepared");
        this.player.start();
    }

}
