/*
 * Downloads a file for a network task and hands it to DSSManager. buildRequest keeps the first
 * task argument in message. onDownloadProcess then copies the HTTP body into the app's external
 * DSS folder, naming the file from the Content-Disposition header or from the end of message.
 * After a complete copy it registers and plays message. HTTP errors only show a toast with the
 * status code.
 */
package dss.download;

import app.net.task.NetTaskHandler;
import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadHandler extends NetTaskHandler {
    public VoiceDownloadHandler(int localLogicTaskId) {
        super(localLogicTaskId);
    }

    @Override
    public void handleResponse() {

    }

    @Override
    public String buildRequest() {
        UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);
        // Kept for onDownloadProcess, which derives the fallback file name from it and passes it
        // to DSSManager.
        message = args[0];
        return null;
    }

    @Override
    public void onResponse(String responseText) {

    }

    @Override
    public void onHttpError(String errorMessage, int responseCode) {
        UjTools.SafeToast(UjTools.GetStringResource("DSSDownloadFail") + " : " + responseCode);
    }

    @Override
    public void onDownloadProcess(HttpURLConnection httpConnection) {

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String disposition = httpConnection.getHeaderField("Content-Disposition");
            if (disposition != null) {
                String keyString = "filename=";
                // Example: for attachment; filename="a.mp3" the key is at index 12, so the name
                // runs from 22 up to the last character, giving a.mp3; with no key, index is -1
                // and fileName is left unchanged.
                int index = disposition.indexOf(keyString);
                // If "filename=" starts the header (index 0), it is skipped and fileName stays
                // as it was.
                if(index > 0) {
                    // skip the opening quote and drop the closing one
                    fileName = disposition.substring(index + keyString.length() + 1, disposition.length() - 1);
                }
            } else {
                // Takes everything after the last slash, so a/b/v.ogg gives v.ogg; with no slash
                // lastIndexOf returns -1 and the whole message is used.
                fileName = message.substring(message.lastIndexOf("/") + 1, message.length());
            }
            is = httpConnection.getInputStream();
            File dssDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            // keep only the last path part so the file stays inside the DSS folder
            File file = new File(dssDir, new File(fileName).getName());

            UjLog.LogInfo("File download path => " + file.toString());

            fos = new FileOutputStream(file);

            int readByte = 0;
            // Copies in 1 MiB chunks, writing only the readByte bytes filled by each read.
            byte[] buffer = new byte[1024 * 1024];

            while ((readByte = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readByte);
            }

            // An IOException skips registration and playback; the finally block closes the
            // streams in that case.
            fos.close();
            is.close();

            // Runs only after the whole body was written without an IOException; registration
            // happens before playback.
            DSSManager.Instance().WriteDownloadKeyToKeyMap(message);
            DSSManager.Instance().DownloadAndPlayFile(message);

        } catch (IOException e) {
            UjLog.printStackTrace(e);
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            UjLog.printStackTrace(e);
        }
    }
}
