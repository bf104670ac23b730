/*
 * Creates the network tasks for personal image uploads: URL id 1 yields an
 * ImagePersonalUploadRequest of type 1005, which shows an upload progress message when
 * IsShowProgress is set, while any other id, and the port-and-batch form, yields null.
 */
package imagepersonalupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpAgentBase;

import app.net.task.NetTaskHandler;

public class ImagePersonalUploadNetworkAgent extends HttpAgentBase {

    public ImagePersonalUploadNetworkAgent(String ipstr) {
        super(ipstr);
    }

    @Override
    public NetTaskHandler createTask(int port, int batchSize) {
        return null;
    }

    @Override
    public NetTaskHandler createTask(int urlId) {
        NetTaskHandler handler = null;
        if (urlId == 1) {
            handler = new ImagePersonalUploadRequest(1005);
            if (IsShowProgress)
                handler.showProgress(UjTools.GetStringResource("ImageUpload"));
        }
        return handler;
    }
}
