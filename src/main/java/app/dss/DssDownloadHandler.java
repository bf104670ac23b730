/*
 * Streams one HTTP download into the app's external "DSS" files directory, then registers and
 * plays it. buildRequest stores args[0] as the message and returns null. onDownloadProcess names
 * the file from the Content-Disposition header, or from the message's last path segment when that
 * header is absent. It copies the body and, only after both streams close, hands message to
 * DSSManager. An IOException anywhere in that path is logged and skips the DSSManager calls, while
 * HTTP errors show a toast with the error type.
 */
package app.dss;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.net.task.NetTaskHandler;

public class DssDownloadHandler extends NetTaskHandler {

	public DssDownloadHandler(int requestId) {
		super(requestId);
	}
	
	@Override
	public void handleResponse() {
	}

	@Override
	public String buildRequest() {
		UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);
		message = args[0];
		return null;
	}

	@Override
	public void onResponse(String responseText) {
	}

	@Override
	public void onHttpError(String errCode, int errType) {
		String text = UjTools.GetStringResource("DSSDownloadFail") + " : " + errType;
		UjTools.SafeToast(text);
	}

	@Override
	public void onDownloadProcess(HttpURLConnection c) {
		try {
			String realName  = c.getHeaderField( "Content-Disposition");
			if(realName != null)
			{
				// Example: for attachment; filename="a.ogg" the index is 12, so the name starts at
				// 22 and ends before the last character, giving a.ogg. If filename= is absent or
				// found at index 0, fileName is left unchanged.
				int strIndex = realName.indexOf( "filename=");
				
				if(strIndex > 0)
				{
					// skip "filename=" and the opening quote, drop the closing quote
					realName= realName.substring( strIndex+9+1,realName.length()-1);
					fileName = realName;
				}
			}
			else
			{
				// With no slash, lastIndexOf gives -1, so the whole message becomes the name.
				realName= message.substring(message.lastIndexOf("/")+1,message.length() );
				fileName = realName;
			}
			
			InputStream input = c.getInputStream();
			try {
				File path = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
				File file = resolveInside(path, fileName);
				UjLog.LogInfo("File download path => " + file.toString());
				FileOutputStream output = new FileOutputStream(file);
				try {
					byte buffer[] = new byte[1024 * 1024];
					int read = 0;
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}
			
			DSSManager.Instance().WriteDownloadKeyToKeyMap(message);
			DSSManager.Instance().DownloadAndPlayFile(message);
			
		} catch (IOException e) {
			UjLog.printStackTrace(e);
        }
		
	}

	/**
	 * Throws unless the canonical path of base/name starts with base's canonical path plus a
	 * separator; the added separator stops /x/DSS from accepting /x/DSS2/f. The returned File is
	 * the uncanonicalized base/name.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File root = (base != null ? base : new File("")).getCanonicalFile();
		File file = new File(base, name);
		String target = file.getCanonicalPath();
		String rootPath = root.getPath();
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		if (!target.startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
}
