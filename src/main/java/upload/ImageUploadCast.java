/*
 * Creates the network task for an image upload. createTask(int) maps status 1 to a
 * DssUploadRequest of type 1006 and sets its progress text from the "ImageUpload" string resource
 * when IsShowProgress is true.
 */
package upload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpAgentBase;

import app.net.task.NetTaskHandler;
import dss.DssUploadRequest;

public class ImageUploadCast extends HttpAgentBase
{

    public ImageUploadCast(String _filePath)
    {
        super(_filePath);
    }

    @Override
    public NetTaskHandler createTask(int _xecute, int _index)
    {
        // This two-argument form returns null for every input.
        return null;
    }

    @Override
    public NetTaskHandler createTask(int status)
    {
        switch (status)
        {
            case 1: // '\001'
                DssUploadRequest dssUploadRequest = new DssUploadRequest(1006);
                if (IsShowProgress)
                {
                    dssUploadRequest.showProgress(UjTools.GetStringResource("ImageUpload"));
                }
                return dssUploadRequest;

            // Status 0 and every value other than 1 produce no task, so null is returned.
            case 0: // '\0'
            default:
                return null;
        }
    }
}
