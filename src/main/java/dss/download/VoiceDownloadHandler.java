package dss.download;

import app.net.task.NetTaskHandler;
import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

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
        // The URL is kept in message; it is used later for the file name fallback and the DSS key.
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

        try {
            String disposition = httpConnection.getHeaderField("Content-Disposition");
            if (disposition != null) {
                String keyString = "filename=";
                int index = disposition.indexOf(keyString);
                // If "filename=" starts the header (index 0), it is skipped and fileName stays
                // as it was.
                if(index > 0) {
                    // skip the opening quote and drop the closing one
                    fileName = disposition.substring(index + keyString.length() + 1, disposition.length() - 1);
                }
            } else {
                // With no header, the name comes from the URL text after the last '/'.
                fileName = message.substring(message.lastIndexOf("/") + 1, message.length());
            }
            InputStream is = httpConnection.getInputStream();
            File dssDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            // keep only the last path part so the file stays inside the DSS folder
            File file = new File(dssDir, new File(fileName).getName());

            UjLog.LogInfo("File download path => " + file.toString());

            FileOutputStream fos = new FileOutputStream(file);

            int readByte = 0;
            byte[] buffer = new byte[1024 * 1024];

            // Copies in 1 MiB chunks until end of stream.
            while ((readByte = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readByte);
            }

            // The streams are closed only on success; an IOException leaves them open and skips
            // registration and playback.
            fos.close();
            is.close();

            // The key is registered only after the file is fully written, and before playback
            // starts.
            DSSManager.Instance().WriteDownloadKeyToKeyMap(message);
            DSSManager.Instance().DownloadAndPlayFile(message);

        } catch (IOException e) {
            UjLog.printStackTrace(e);
        }
    }
}
