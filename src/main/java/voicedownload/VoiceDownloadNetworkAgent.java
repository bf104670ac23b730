/*
 * Builds a download handler for url id 1, optionally showing a localized loading message, and
 * returns null for every other url id and for the port-and-batch form.
 */
package voicedownload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpAgentBase;

import app.dss.DssDownloadHandler;
import app.net.task.NetTaskHandler;

public class VoiceDownloadNetworkAgent extends HttpAgentBase {

    public VoiceDownloadNetworkAgent(String ipstr) {
        super(ipstr);
    }

    @Override
    public NetTaskHandler createTask(int port, int batchSize) {
        return null;
    }

    @Override
    public NetTaskHandler createTask(int urlId) {
        NetTaskHandler handler = null;
        // Any url id other than 1 leaves handler null, and that null is returned.
        if (urlId == 1) {
            handler = new DssDownloadHandler(1004);
            // IsShowProgress is inherited and is read each time a task is created.
            if (IsShowProgress)
                handler.showProgress(UjTools.GetStringResource("NowLoading"));
        }
        return handler;
    }
}
