/*
 * Queues HTTP requests built by subclass-supplied NetTaskHandler objects, sends them one at a time
 * on a background task and hands each result back to its handler. sendRequest checks connectivity,
 * takes an id from IdGenerator, appends the handler to pendingQueue and marks it Idle. A daemon
 * Timer ticking every 100 ms moves the queue head into runningTasks through dispatchNext and later
 * sweeps finished tasks through checkRunningTasks. SendHttpATask picks a GET, form POST or
 * multipart upload by the handler's requestType, polls for the status code while following 301/302
 * redirects, then reads the body. handleResult routes the outcome to onError, onHttpResponseError
 * or onComplete, and removeRequest frees the id and calls the static SafeDeleteProcessor; lock
 * guards the queue, running list and maps shared by callers, the timer thread and the task.
 */
package com.pribevan.mars.core.net;

import android.net.SSLCertificateSocketFactory;
import android.os.CountDownTimer;
import android.os.NetworkOnMainThreadException;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import app.data.IdGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

import app.net.task.NetTaskHandler;

/**
 * Subclasses supply the two createTask factories and fill loginFreeCmds; everything else,
 * queueing, dispatch, sending and result routing, is done here.
 */
public abstract class HttpAgentBase {
	
	/**
	 * Commands that isReady accepts without a login check; isReady passes an int, which autoboxes
	 * to Integer, so entries must be Integer values to match.
	 */
	protected Set loginFreeCmds = new HashSet();
	private String baseUrl = "";

	/**
	 * FIFO of NetTaskHandler objects waiting to be sent; sendRequest appends to it and
	 * dispatchNext drains it from index 0, both while holding lock.
	 */
	private List pendingQueue;		
	/**
	 * SendHttpATask instances started but not yet swept by checkRunningTasks; dispatchNext refuses
	 * to start another while this holds one, so requests go out strictly one after another.
	 */
	private List runningTasks;		
	/**
	 * Added as agentID=... to every status message sent through MarsMain, so the receiver can tell
	 * which agent reported it.
	 */
	public String agentID = "";		
	/**
	 * Called by removeRequest with each finished request id; it starts null and removeRequest
	 * calls it without a check, so it has to be assigned before the first request completes.
	 */
	public static SafeDeleteProcessor doAfterSafeDeleteProcesser = null;	
	
	public boolean IsShowProgress = true;
	
    /**
     * Timer ticks to skip before the next queue pass: reset to 10 when nothing is queued or
     * running (a pass about every 1.1 s) and to 1 when busy (a pass every 200 ms, since one tick
     * decrements and the next one works).
     */
    private int idleTicks;
    /**
     * Countdown in 100 ms ticks: -1 means inactive, a positive value drops by one per tick, and 0
     * becomes -1 on the following tick. Example: set to 20, it stays active for about 2 s.
     */
    private int retryCountdown = -1; 
    
	/**
	 * Request id to NetState: Idle when queued, Doing when dispatched, Done when swept. It is a
	 * plain HashMap, and every write to it here happens while lock is held.
	 */
	private Map requestStates;		 
	/**
	 * Request id to the handler of a swept task; wrapped in a synchronized map and, here, also
	 * only written while lock is held.
	 */
	private Map finishedRequests;	
	/**
	 * Guards pendingQueue, runningTasks and both maps across caller threads, the timer thread and
	 * removeRequest on the task's completion thread.
	 */
	private final Object lock = new Object();	
    
    /**
     * Hook run with a request id after removeRequest has dropped it from both maps and released
     * the id.
     */
    public static interface SafeDeleteProcessor {
        public abstract void process(int request_id);
    }  
    
    /**
     * The timer starts at the end of this constructor, before any subclass constructor body runs;
     * its first tick comes 33 ms later and only touches the collections created here.
     */
    public HttpAgentBase(String baseUrl) {
        this.baseUrl = baseUrl;
        
	    pendingQueue = new ArrayList();
	    runningTasks = new ArrayList();
	    finishedRequests = Collections.synchronizedMap(new HashMap());
	    requestStates = new HashMap();
	    
	    pendingQueue.clear();
	    runningTasks.clear();
	    finishedRequests.clear();
	    requestStates.clear();
	    
	    // Ten skipped ticks after a 33 ms start delay put the first queue pass about 1 s after
	    // construction.
	    idleTicks = 10;
	    startTimer();
    }
    
    /**
     * Marks a freshly queued request; the only caller holds lock.
     */
    private void setStateIdle(int key) {
        requestStates.put(key, NetworkDefineBase.NetState.Idle);  
    } 
    
//----------------------------------------------------------------------------
	private void dispatchNext() {

	    // Only one task runs at a time: while the previous one has not been swept, the queue head
	    // stays where it is. The caller holds lock and has checked that pendingQueue is non-empty,
	    // so get(0) cannot fail.
	    if(runningTasks.size() >= 1) {
	        return;
	    }

	    // The head leaves the queue before the task is built, so if posting to the UI thread
	    // throws below, the request is not put back and its state stays Doing.
	    final NetTaskHandler next = (NetTaskHandler) pendingQueue.get(0);
	    pendingQueue.remove(0);
	    // errorCode carries the id that sendRequest returned, so it is the key into requestStates.
	    setStateDoing(next.errorCode);

	    try
	    {
	        final ExecutorAsyncTask task = new SendHttpATask();
	        // execute is posted to the UI thread instead of being called on the timer thread, so
	        // the task, including the CountDownTimer created in onPreExecute, is started from the
	        // UI thread.
	        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
	        {
	
	            @Override
				public void run()
	            {
	                task.execute(new NetTaskHandler[] { next });
	            }
	        });
	        // Added here, under the timer's lock, so the next tick sees it and dispatches no second task.
	        runningTasks.add(task);
	    }
	    catch(Exception e)
	    {
	        // A failure here is only logged; the request does not reach runningTasks and will not
	        // be retried.
	        UjLog.printStackTrace(e);
	    }
	}
	
//----------------------------------------------------------------------------
	private void startTimer()
    {
        // Daemon timer, so it does not keep the process alive; it is not stored anywhere, so
        // nothing here can cancel it.
        Timer timer = new Timer(true);
        // First tick after 33 ms, then every 100 ms; that period is the unit for both idleTicks
        // and retryCountdown.
        timer.schedule(new QueueTimerTask(), 33L, 100L);
    }
	
	private void setStateDone(int key)
    {
        requestStates.put(key, NetworkDefineBase.NetState.Done);
    }

    private void checkRunningTasks()
    {
        // i counts each original entry exactly once, while index only moves past tasks that stay,
        // because remove(index) shifts the next entry into the same slot. Example: [doneA, busyB]
        // removes A at 0, then checks B at 0 and keeps it.
        int size = runningTasks.size();
        int index = 0;
        for(int i = 0; i < size; )
        {
            SendHttpATask task = (SendHttpATask)runningTasks.get(index);
            // isDone turns true only at the very end of handleResult, after the handler callbacks
            // and removeRequest have already run for this id.
            if(task.isDone())
            {
                NetTaskHandler request = task.getRequest();
                // The handler is stored under its id and marked Done; handleResult has already run
                // removeRequest for this id by this point.
                finishedRequests.put(request.errorCode, request);
                setStateDone(request.errorCode);
                runningTasks.remove(index);
            } else
            {
                index++;
            }
            i++;
        }

    }
    
    private void setStateDoing(int key)
    {
        requestStates.put(key, NetworkDefineBase.NetState.Doing);
    }	
	
//----------------------------------------------------------------------------

	public int sendRequest(int req_cmd, int req_type, String[] args) {
		// Returns the new request id, or -1 when the device reports no internet capability; in
		// that case the handler is dropped, not queued.
		synchronized(lock){
		  	// The handler is created before the connectivity check so that its silent flag can
		  	// decide whether the progress dialog is dismissed.
		  	NetTaskHandler task = createTask(req_cmd, req_type);
		    
		    if (!NetworkState.getInstance().hasInternetCapability()) {
		        // Offline reporting is throttled: the dismiss, toast and status message fire only
		        // when no countdown is active, then 20 ticks (about 2 s) suppress repeats.
		        // Example: three offline calls within 1 s give one toast and three -1 returns.
		        if (retryCountdown <= 0) {
		            retryCountdown = 20;

		            if (!task.silent)
		                WaitProgressManager.Instance().Dismiss(0);

		            UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
		            MarsMain.Instance().SendMessage("1", "3", new String[] { 
		                "2", "-1", "agentID=" + agentID,
		                "cmdID=" + Integer.toString(req_cmd) });
		        }
		        return -1;
		    }
		    
		    task.cmd = req_cmd;
		    task.args = args;
	
			// The id is released again in removeRequest and doubles as the key for requestStates
			// and finishedRequests.
			task.errorCode = IdGenerator.getInstance().nextId();
	
		    // Queued and marked Idle while lock is held, so the timer thread never sees the
		    // handler without its id and state.
		    pendingQueue.add(task);
		    setStateIdle(task.errorCode);
	
		    return task.errorCode;
		}
	}
		
//----------------------------------------------------------------------------
	public abstract NetTaskHandler createTask(int req_cmd, int req_type);

	/**
	 * Same flow as the three-argument form except that the offline branch is not throttled: every
	 * offline call dismisses, toasts, sends the status message and restarts the 20-tick countdown.
	 */
	public int sendRequest(int req_cmd, String[] args) {
		
		synchronized(lock){
			NetTaskHandler task = createTask(req_cmd);
			
			if (!NetworkState.getInstance().hasInternetCapability()) {
				retryCountdown = 20;
			
				if (!task.silent)
					WaitProgressManager.Instance().Dismiss(0);
				
				UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
				MarsMain.Instance().SendMessage(
						"1",
						"3",
						new String[] { "2", "-1",
								"agentID=" + agentID,
								"cmdID=" + Integer.toString(req_cmd) });
				return -1;
			}
			
			task.cmd = req_cmd;
			task.args = args;
	
			task.errorCode = IdGenerator.getInstance().nextId();
	
			pendingQueue.add(task);
			setStateIdle(task.errorCode);
	
			return task.errorCode;
		}
	}
		  
//----------------------------------------------------------------------------
	public abstract NetTaskHandler createTask(int req_cmd);

	public boolean isReady(int cmd) {

	    // A listed command is ready regardless of login; any other command is ready only when
	    // LoginMgr reports a logged-in state.
	    if (loginFreeCmds.contains(cmd))
	        return true;

	    return LoginMgr.Instance().CheckLoginState();
	}  

//----------------------------------------------------------------------------
	private class QueueTimerTask extends TimerTask
	{
	
	    /**
	     * Runs on the Timer's thread every 100 ms; the countdown step runs on every tick, outside
	     * lock and before the idle check.
	     */
	    @Override
	    public void run()
	    {
	        if (retryCountdown > 0)
	            retryCountdown--;
	        else if (retryCountdown == 0)
	            retryCountdown = -1;	   
	        
	        // A queue pass runs only once idleTicks reaches zero. Dispatch comes before the sweep,
	        // so a task started in this pass is at the earliest swept on a later one.
	        if (idleTicks <= 0){
	            synchronized (lock) {
	            	if (pendingQueue.size() > 0)
	            		dispatchNext();		            
		            
		            if (runningTasks.size() > 0)
		                checkRunningTasks();
	            }    
	            
                // Busy (anything queued or running) selects 1, idle selects 10; these sizes are
                // read after lock has been released.
                idleTicks = ((pendingQueue.size() <= 0) && (runningTasks.size() <= 0)) ? 10 : 1;    
	        } else {
	        	idleTicks--;
	        }                          
	    }
	}

//================================================================================
	private class SendHttpATask extends ExecutorAsyncTask
	{
 
		/**
		 * done is set only at the end of handleResult, on the task's completion thread; the timer
		 * thread polls it through isDone.
		 */
		private boolean done = false;
		/**
		 * -100 means no status has been read yet; failure reports include whatever value it holds,
		 * so a failure before any response reports -100.
		 */
		private int responseCode = -100;		
		private String responseMessage = "";
		/**
		 * The connection currently in use: replaced on each redirect, read by readResponse and
		 * disconnected by the timeout timer.
		 */
		private HttpURLConnection connection = null;
		/**
		 * Filled in handleResult so checkRunningTasks can retrieve the handler once the task is
		 * finished.
		 */
		private NetTaskHandler request = null;
	    /**
	     * Points at this task so the timeout's onFinish can check that it is still RUNNING before
	     * disconnecting.
	     */
	    private SendHttpATask currentTask = null;
		/**
		 * Set by the timeout timer when it disconnects; the IOException branch uses it to mark the
		 * request retryable and to skip the toast and error log.
		 */
		private boolean timedOut = false;
	    private CountDownTimer timeoutTimer = null;
				
        private HttpURLConnection uploadFile(final NetTaskHandler req)
            throws IOException
        {
        	  	
        	// Sends the file at requestBody + separator + fileName as a multipart POST. It returns
        	// null without sending when that path is not a regular file, which leaves connection
        	// null for doInBackground.
        	req.buildRequest();
        	
            String fileName = req.requestBody;
            String filePath = req.fileName;
            // Example: requestBody "/sdcard/app" and fileName "a.png" give "/sdcard/app/a.png" on
            // Android, where File.separator is "/".
            String fullPath = fileName + File.separator + filePath;
            File file = new File(fullPath);
            if (!file.isFile())
                return null;
            
            // An empty message targets baseUrl itself; otherwise message is appended after
            // File.separator.
            String requestUrl = req.message.equals("") ? baseUrl : baseUrl + File.separator + req.message;
            
            UjLog.LogInfo(new StringBuilder("UploadFileProcess_POST url path => ").append(baseUrl).append(", " + 
                    "full file path = ").append(fullPath).toString());
            
            
            HttpURLConnection httpUrlConn = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fullPath);
                URL url = new URL(requestUrl);
                // The same boundary must appear in the Content-Type header, before each part and
                // in the closing line, or the server cannot split the body.
                String BOUNDARY = "*****";

                UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
                
                httpUrlConn = (HttpURLConnection)url.openConnection();
                httpUrlConn.setDoInput(true);
                httpUrlConn.setDoOutput(true);
                httpUrlConn.setUseCaches(false);
                httpUrlConn.setRequestMethod("POST");
                httpUrlConn.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConn.setRequestProperty("ENCTYPE", "multipart/form-data");
                httpUrlConn.setRequestProperty("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(BOUNDARY).toString());
                httpUrlConn.setRequestProperty("upload_file", filePath);
                
                if (httpUrlConn instanceof HttpsURLConnection && httpUrlConn.getURL().getHost().equals("192.168.199.91")) {
                	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpUrlConn;
                    SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
                	httpsConn.setSSLSocketFactory(sslFactory);
                    httpsConn.setHostnameVerifier(new AllowAllHostnameVerifier());
                }
                 
                // The body is: boundary line, upload_file part header carrying the file name,
                // blank line, raw file bytes, CRLF, a DSSSession part holding the session key,
                // then the closing boundary ending in "--".
                String heads = (new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString();
                DataOutputStream dos = new DataOutputStream(httpUrlConn.getOutputStream());
                dos.writeBytes(heads);
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + filePath + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                // Copies in chunks of at most 1 MiB, each sized by fis.available(). Example: a 2.5
                // MiB file goes out as 1, 1 and 0.5 MiB. If available() is 0 at the start, buf has
                // length 0, read returns 0 and no file bytes are written.
                int bufSize = 1048576;
                int readSize = Math.min(fis.available(), bufSize);
                byte buf[] = new byte[readSize];
                int bytesRead;
                for(; (bytesRead = fis.read(buf, 0, readSize)) > 0; readSize = Math.min(fis.available(), bufSize))
                    dos.write(buf, 0, bytesRead);

                dos.writeBytes("\r\n");
                dos.writeBytes((new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString());
                dos.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"DSSSession\"")).append("\r\n").toString());
                dos.writeBytes("\r\n");    
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                String foots = (new StringBuilder("--")).append(BOUNDARY).append("--").append("\r\n").toString();
                dos.writeBytes(foots);
                dos.flush();
                fis.close();
                // Closing dos ends the request body; no connect or read timeout is set on this
                // path, so only the CountDownTimer limits how long it waits.
                dos.close();
  
                UjLog.LogInfo("UploadFileProcess_POST Sended");
                
                return httpUrlConn;
            }
            catch (SocketTimeoutException e) {
            	// Rethrown as a new exception of the same type so doInBackground's matching branch
            	// handles it; the original message and cause are not carried over.
            	throw new SocketTimeoutException();
            }
            catch (MalformedURLException me) {
            	throw new MalformedURLException();
            }
            catch (IOException e) {
            	throw new IOException();
            }            

            finally {
                // Runs on every path; closing a FileInputStream that is already closed has no
                // effect.
                if (fis != null) {
                    try { fis.close(); } catch (IOException ce) { }
                }
            }
        }

        /**
         * Opens a GET to the redirect target and connects it. A null or relative Location makes
         * new URL throw MalformedURLException, which is only printed, so null is returned; an
         * IOException after openConnection returns the unconnected connection instead.
         */
        private HttpURLConnection reconnect(final String requestUrl) {
            HttpURLConnection connection = null;
            try {
				URL url = new URL(requestUrl);
				connection = (HttpURLConnection)url.openConnection();
			    connection.setRequestMethod("GET");
			    connection.setDoInput(true);
			    connection.setDoOutput(true);
			    // Requests an unencoded body, so readResponse receives the bytes as the server
			    // sent them.
			    connection.setRequestProperty("Accept-Encoding", "identity");
			    
			    if (connection instanceof HttpsURLConnection && connection.getURL().getHost().equals("192.168.199.91")) {
	            	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
	                HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
	                SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
			    	httpsConn.setSSLSocketFactory(sslFactory);
		            httpsConn.setHostnameVerifier(new AllowAllHostnameVerifier());
		        }
			    
			    connection.connect();			    
			} catch (MalformedURLException e) {				
				System.out.println((new StringBuilder("ReconnectionProcess MalformedURLException : ")).append(e.toString()).toString());
			} catch (IOException e) {
				System.out.println((new StringBuilder("ReconnectionProcess IOException : ")).append(e.toString()).toString());
			}   
            return connection;
        }    
 
        private HttpURLConnection openGetConnection(final NetTaskHandler request)
            throws IOException
        {
        	// Puts buildRequest()'s string after "?" as the query. Example: baseUrl B, message
        	// "login" and built string "u=1" give B/login?u=1.
        	String requestUrl = request.message.equals("") ? baseUrl : baseUrl + File.separator + request.message;
            
            try {
                URL url = new URL((new StringBuilder(String.valueOf(requestUrl))).append("?").append(request.buildRequest()).toString());
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "text/html");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // Connect and read timeouts both use NETWORK_ASYNC_TASK_TIMEOUT, so a stalled GET
                // ends in SocketTimeoutException; postBuffer, postBuffers and uploadFile set no
                // such timeouts.
                int timeout = NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT;
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                
                if (connection instanceof HttpsURLConnection && connection.getURL().getHost().equals("192.168.199.91")) {
                	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                    SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
                	httpsConn.setSSLSocketFactory(sslFactory);
                    httpsConn.setHostnameVerifier(new AllowAllHostnameVerifier());
                 }
                				
                // The socket opens here; the status line is read later by getResponseCode in
                // doInBackground.
                connection.connect();
                return connection;
            }
            catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            }
            catch (MalformedURLException e) {
                throw new MalformedURLException();
            }
            catch (IOException e) {
                throw new IOException();
            }            
        }

        private String readResponse()
        {
            // Reads the body of the final connection after any redirects. readLine strips line
            // terminators and they are not re-added, so a body "a\nb" returns "ab";
            // InputStreamReader uses the platform default charset.
            StringBuilder response = new StringBuilder("");
            try {
                BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                try {
                    String line = "";
                    while ( (line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                // An IOException is only printed, and whatever was read so far, possibly an empty
                // string, is returned.
                System.out.println((new StringBuilder("LoadResponseData IOException : ")).append(e.toString()).toString());	
            }
            
            return response.toString();
        }

			
		private HttpURLConnection openConnection2(final NetTaskHandler request)
        {
            
            // Only builds the URL and opens a connection with default settings, which means GET;
            // the request is actually sent when doInBackground calls getResponseCode. A failure is
            // logged and returns null.
            request.buildRequest();

            String requestUrl = request.message.equals("") ? baseUrl : baseUrl + File.separator + request.message;

            HttpURLConnection connection = null;

            try
            {
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection)url.openConnection();
                
                if (connection instanceof HttpsURLConnection && connection.getURL().getHost().equals("192.168.199.91")) {
                	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                    SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
                	httpsConn.setSSLSocketFactory(sslFactory);
		            httpsConn.setHostnameVerifier(new AllowAllHostnameVerifier());
		        }
            }
            catch (IOException e) {
                UjLog.printStackTrace(e);
            }
            catch(Exception e) {
                UjLog.printStackTrace(e);
                UjLog.LogInfo(e.getMessage());
            }

            return connection;
        }

        private HttpURLConnection postBuffer(final NetTaskHandler req)
            throws IOException
        {
            
            // Multipart POST like uploadFile, but the part body is DSSManager's in-memory buffer
            // and fileName only labels the part. A null buffer throws at buffer.length and reaches
            // doInBackground's generic Exception branch.
            req.buildRequest();

            String fileName = req.fileName;
            byte buffer[] = DSSManager.Instance().GetBuffer();

            String requestUrl = req.message.equals("") ? baseUrl : baseUrl + File.separator + req.message;
                    
            try {
                            
                URL url = new URL(requestUrl);
                HttpURLConnection httpUrlConn = (HttpURLConnection)url.openConnection();
                httpUrlConn.setDoInput(true);
                httpUrlConn.setDoOutput(true);
                httpUrlConn.setUseCaches(false);
                httpUrlConn.setRequestMethod("POST");
                httpUrlConn.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConn.setRequestProperty("ENCTYPE", "multipart/form-data");
                
                String BOUNDARY = "*****";                
                httpUrlConn.setRequestProperty("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(BOUNDARY).toString());                
                httpUrlConn.setRequestProperty("upload_file", fileName);

                if (httpUrlConn instanceof HttpsURLConnection && httpUrlConn.getURL().getHost().equals("192.168.199.91")) {
                	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpUrlConn;
                    SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
                	httpsConn.setSSLSocketFactory(sslFactory);
		            httpsConn.setHostnameVerifier(new AllowAllHostnameVerifier());
		        }
                
                String heads = (new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString();
                DataOutputStream dos = new DataOutputStream(httpUrlConn.getOutputStream());
                dos.writeBytes(heads);
                dos.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"upload_file\";filename=\"")).append(fileName).append("\"")
                                            .append("\r\n").toString());
                dos.writeBytes("\r\n");
                int bufferSize = buffer.length;
                int bufSize = 1048576;

                // Copies at most 1 MiB per write and shrinks readSize for the tail. Example: a 2.5
                // MiB buffer writes 1, 1 and 0.5 MiB, ending with offset equal to bufferSize; an
                // empty buffer skips the loop and sends an empty part.
                int readSize = Math.min(bufferSize, bufSize);
                byte buf[] = new byte[readSize];
                int offset = 0;
                while(offset < bufferSize) {
                	
                    System.arraycopy(buffer, offset, buf, 0, readSize);
                    dos.write(buf, 0, readSize);
                    
                    offset += readSize;
                    readSize = Math.min(bufferSize - offset, bufSize);
                }

                dos.writeBytes("\r\n");
                dos.writeBytes((new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString());
                dos.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"DSSSession\"")).append("\r\n").toString());
                dos.writeBytes("\r\n");    
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                String foots = (new StringBuilder("--")).append(BOUNDARY).append("--").append("\r\n").toString();
                dos.writeBytes(foots);
                dos.flush();
                dos.close();
              
                return httpUrlConn;
            }
            catch (SocketTimeoutException e) {
            	throw new SocketTimeoutException();
            }
            catch (MalformedURLException me) {
            	throw new MalformedURLException();
            }
            catch (IOException e) {
            	throw new IOException();
            } 
        }

        private HttpURLConnection postBuffers(final NetTaskHandler req)
            throws IOException
        {
            
            // Same as postBuffer but sends two file parts before the DSSSession part: upload_file
            // from GetBuffer and upload_file2 from GetBuffer2, both labelled with fileName.
            req.buildRequest();

            String fileName = req.fileName;
            byte buffer[] = DSSManager.Instance().GetBuffer();

            String requestUrl = req.message.equals("") ? baseUrl : baseUrl + File.separator + req.message;
                    
            try {
                            
                URL url = new URL(requestUrl);
                HttpURLConnection httpUrlConn = (HttpURLConnection)url.openConnection();
                httpUrlConn.setDoInput(true);
                httpUrlConn.setDoOutput(true);
                httpUrlConn.setUseCaches(false);
                httpUrlConn.setRequestMethod("POST");
                httpUrlConn.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConn.setRequestProperty("ENCTYPE", "multipart/form-data");
                
                String BOUNDARY = "*****";                
                httpUrlConn.setRequestProperty("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(BOUNDARY).toString());                
                httpUrlConn.setRequestProperty("upload_file", fileName);

                if (httpUrlConn instanceof HttpsURLConnection && httpUrlConn.getURL().getHost().equals("192.168.199.91")) {
                	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpUrlConn;
                    SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
                	httpsConn.setSSLSocketFactory(sslFactory);
		            httpsConn.setHostnameVerifier(new AllowAllHostnameVerifier());
		        }
                
                String heads = (new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString();
                DataOutputStream dos = new DataOutputStream(httpUrlConn.getOutputStream());
                dos.writeBytes(heads);
                dos.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"upload_file\";filename=\"")).append(fileName).append("\"")
                                            .append("\r\n").toString());
                dos.writeBytes("\r\n");
                
                int bufferSize = buffer.length;
                int bufSize = 1048576;
                
                int readSize = Math.min(bufferSize, bufSize);
                byte buf[] = new byte[readSize];
                int offset = 0;
                while(offset < bufferSize) {
                	
                    System.arraycopy(buffer, offset, buf, 0, readSize);
                    dos.write(buf, 0, readSize);
                    
                    offset += readSize;
                    readSize = Math.min(bufferSize - offset, bufSize);
                }

                dos.writeBytes("\r\n");
                dos.writeBytes((new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString());
                dos.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"upload_file2\";filename=\"")).append(fileName).append("\"")
                		.append("\r\n").toString());                                    
                dos.writeBytes("\r\n");

                // The chunk variables are reset for the second buffer, and buf is reallocated to
                // its first chunk size.
                buffer = DSSManager.Instance().GetBuffer2();
                bufferSize = buffer.length;
                readSize = Math.min(bufferSize, bufSize);
                buf = new byte[readSize];
                offset = 0;

                while(offset < bufferSize) {
                	
                        System.arraycopy(buffer, offset, buf, 0, readSize);
                        dos.write(buf, 0, readSize);
                        
                        offset += readSize;
                        readSize = Math.min(bufferSize - offset, bufSize);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes((new StringBuilder("--")).append(BOUNDARY).append("\r\n").toString());

                dos.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"DSSSession\"")).append("\r\n").toString());
                dos.writeBytes("\r\n");    
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                String foots = (new StringBuilder("--")).append(BOUNDARY).append("--").append("\r\n").toString();
                dos.writeBytes(foots);
                dos.flush();
                dos.close();

                return httpUrlConn;
            }
            catch (SocketTimeoutException e) {
            	throw new SocketTimeoutException();
            }
            catch (MalformedURLException me) {
            	throw new MalformedURLException();
            }
            catch (IOException e) {
            	throw new IOException();
            } 
        }       

        private HttpURLConnection postForm(final NetTaskHandler request)
            throws IOException
        {
        	// Sends buildRequest()'s string as an application/x-www-form-urlencoded body, with the
        	// same timeouts as the GET path.
        	String requestUrl = request.message.equals("") ? baseUrl : baseUrl + File.separator + request.message;
                
        	try {      		
                URL url = new URL(requestUrl);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int timeout = NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT;
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                
                if (connection instanceof HttpsURLConnection && connection.getURL().getHost().equals("192.168.199.91")) {
                	UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                    HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                    SSLSocketFactory sslFactory = SSLCertificateSocketFactory.getInsecure(0, null);
                	httpsConn.setSSLSocketFactory(sslFactory);
                    ((HttpsURLConnection) connection).setHostnameVerifier(new AllowAllHostnameVerifier());
                 }
                      
                OutputStream outputPost = connection.getOutputStream();
                DataOutputStream outputStream  = new DataOutputStream(outputPost );
                
                // writeBytes keeps only the low byte of each char, so the built string must
                // already be URL-encoded ASCII for the server to read it as sent.
                outputStream.writeBytes(request.buildRequest());
                outputStream.flush();
                outputStream.close(); 
                
                return connection;  
            }
            catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            }
            catch (MalformedURLException e) {
                throw new MalformedURLException();
            }
            catch (IOException e) {
                // Unlike the other senders, this one logs the original message before replacing
                // the exception.
                UjLog.LogErr((new StringBuilder("IOException : ")).append(e.getMessage()).toString());
                throw new IOException();
            }

        }


        @Override
		protected void onPreExecute() {
	
	        // Starts the overall request timeout before doInBackground runs; timedOut is cleared
	        // first so the flag only reflects this run.
	        UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
	
	        timedOut = false;
	        currentTask = this;
	              
	        // When NETWORK_UJMSDK_REQUEST_TIMEOUT elapses while the task is still RUNNING with a
	        // connection, onFinish disconnects it; the blocked call in doInBackground then throws,
	        // and an IOException there is marked retryable because timedOut is set.
	        timeoutTimer = new CountDownTimer(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000) {
	
	            public void onTick(long millisUntilFinished) {
	            }

	            @Override
				public void onFinish() {
	                if (currentTask != null 
	                        && currentTask.getStatus() == ExecutorAsyncTask.Status.RUNNING
	                        && connection != null)
	                {
	                    timedOut = true;
	                    try {
	                    	// Any failure while disconnecting, including
	                    	// NetworkOnMainThreadException, is only logged, and timedOut stays
	                    	// set.
	                    	connection.disconnect();
	                    }
	                    catch(NetworkOnMainThreadException e) {
	                    	UjLog.printStackTrace(e);
	                	}
	                	catch(Exception e) {
	                		UjLog.printStackTrace(e);
	                	}
	                }
	            }
	    	};
	        timeoutTimer.start();
		}

		@Override
		protected void onPostExecute(Object result) {
	
		    // All completion work, including the done flag the timer waits for, happens in
		    // handleResult.
		    handleResult((NetTaskHandler)result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
		    // Bridges the untyped override to the typed overload below.
		    return doInBackground((NetTaskHandler[]) params);
		}

		protected NetTaskHandler doInBackground(NetTaskHandler... task_array) {
		    
			// Only the first element is used.
			NetTaskHandler task = task_array[0];
	        UjLog.LogInfo("SendHttpATask:doInBackground start http connect");
        
	        try {
	            // requestType selects the sender: 1001 GET with query, 1002 form POST, 1003 file
	            // upload, 1004 bare connection handed to onConnected, 1005 one-buffer upload, 1006
	            // two-buffer upload. Any other type leaves connection null, so getResponseCode
	            // throws and the generic Exception branch reports it.
	            int type = task.requestType;
	            if(type == 1001) {
	                connection = openGetConnection(task);
	            }
	            else if(type == 1002) {
	                connection = postForm(task);
	            }
	            else if(type == 1003) {
	                connection = uploadFile(task);
	            }
	            else if(type == 1004) {
	                connection = openConnection2(task);
	            }
	            else if(type == 1005) {
	                connection = postBuffer(task);
	            }
	            else if(type == 1006) {
	                connection = postBuffers(task);
	            }
	                    
	            UjLog.LogInfo("SendHttpATask:doInBackground waitting response");
        
	            // poll the response, following redirects, until a final response code arrives
	            while (true)
	            {
	                // Each pass waits 200 ms, then getResponseCode blocks until the status line
	                // arrives or the connection fails.
	                Thread.sleep(200L);
	                        
	                responseCode = connection.getResponseCode();
		    
	                responseMessage = connection.getResponseMessage();
	                // 301 and 302 loop back through reconnect; any other code ends the loop.
	                // Example: 302 then 200 OK takes two passes and leaves connection pointing at
	                // the redirect target.
	                if(responseCode != 302 && responseCode != 301) {
	                    // 200 with message OK stores the code in retryCount and, for type 1004,
	                    // hands the open connection to onConnected. A 200 with a different message
	                    // falls to the next check and is stored the same way, but onConnected is
	                    // skipped.
	                    if(responseCode == 200 && responseMessage.compareTo("OK") == 0) {
	                        task.retryCount = responseCode;
	                        if(task.requestType == 1004) {
	                            task.onConnected(connection);
	                        }
	                        break;
	                    }
	                    // getResponseCode returns -1 rather than -100 for an invalid reply, so
	                    // this check ends the loop for every non-redirect code.
	                    if(responseCode != -100) {
	                        task.retryCount = responseCode;
	                        break;
	                    }
	                } else {
	                    // The Location header is used exactly as given; a relative value fails in
	                    // new URL, reconnect returns null, and this becomes the IOException below.
	                    connection = reconnect(connection.getHeaderField("location"));
	                    if (connection == null)
	                        throw new IOException("Redirect to an invalid location");
	                }
	            }
	        }
            catch(SocketTimeoutException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
        
                // Each failure branch sets its own flag on the handler, clears responseText, keeps
                // the exception text, shows a toast, logs, sends two status messages and returns
                // early, so readResponse is skipped.
                task.timedOut = true;
                task.responseText = "";
                task.exception = e.toString();
                    
                UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
                UjLog.LogErr((new StringBuilder("!!!!! HTTP Connect SocketTimeoutException, Response = ")).append(responseCode).toString(), e);
    
                MarsMain.Instance().SendMessage("1", "3", new String[] { 
                    "1", Integer.toString(responseCode), task.exception, 
                    (new StringBuilder("agentID=")).append(agentID).toString(), 
                    (new StringBuilder("cmdID=")).append(Integer.toString(task.cmd)).toString() 
                });
                    
                MarsMain.Instance().SendMessage("1", "23", new String[] { 
                    "1" 
                });            
                return task;
            }
            catch(MalformedURLException e)
            {
                UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
                    
                task.malformedUrl = true;
                task.responseText = "";
                task.exception = e.toString();
                    
                UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError"));
               
                UjLog.LogErr((new StringBuilder("!!!!! HTTP Connect MalformedURLException, Response = ")).append(responseCode).toString(), e);
    
                MarsMain.Instance().SendMessage("1", "3", new String[] { 
                    "1", Integer.toString(responseCode), task.exception, (new StringBuilder("agentID=")).append(agentID).toString(), 
                    (new StringBuilder("cmdID=")).append(Integer.toString(task.cmd)).toString() 
                });
                    
                MarsMain.Instance().SendMessage("1", "23", new String[] { 
                    "1" 
                });
                return task;
            }
            catch(IOException e)
            {
                UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
    
                task.ioError = true;
                task.responseText = "";
                // retryable is true only when the CountDownTimer caused this failure by
                // disconnecting; in that case the toast and error log are skipped but the status
                // messages still go out.
                task.retryable = timedOut;
                task.exception = e.toString();
                
                if (!timedOut) {
                	UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError"));
                	UjLog.LogErr((new StringBuilder("!!!!! HTTP Connect IOException, Response = ")).append(responseCode).toString(), e);
                }
    
                MarsMain.Instance().SendMessage("1", "3", new String[] { 
                    "1", Integer.toString(responseCode), task.exception, 
                    (new StringBuilder("agentID=")).append(agentID).toString(), 
                    (new StringBuilder("cmdID=")).append(Integer.toString(task.cmd)).toString() 
                });
                    
                MarsMain.Instance().SendMessage("1", "23", new String[] { 
                    "1" 
                });
                return task;
            }
            catch(InterruptedException e)
            {
                UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
        
                task.interrupted = true;
                task.responseText = "";
                task.exception = e.toString();
                    
                UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
                UjLog.LogErr((new StringBuilder("!!!!! HTTP Connect InterruptedException, Response = ")).append(responseCode).toString(), e);  
    
                MarsMain.Instance().SendMessage("1", "3", new String[] { 
                    "1", Integer.toString(responseCode), task.exception, 
                    (new StringBuilder("agentID=")).append(agentID).toString(), 
                    (new StringBuilder("cmdID=")).append(Integer.toString(task.cmd)).toString() 
                });
                    
                MarsMain.Instance().SendMessage("1", "23", new String[] { 
                    "1" 
                });
                return task;
            }
            catch(Exception e)
            {
                UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
    
                // Catches everything not handled above, including a NullPointerException from a
                // null connection; no failure flag is set on the handler here.
                task.responseText = "";
                task.exception = e.toString();
                    
                UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));
                UjLog.LogErr((new StringBuilder("!!!!! HTTP Connect Exception, Response = ")).append(responseCode).toString(), e); 
    
                MarsMain.Instance().SendMessage("1", "3", new String[] { 
                    "1", Integer.toString(responseCode), task.exception, 
                    (new StringBuilder("agentID=")).append(agentID).toString(), 
                    (new StringBuilder("cmdID=")).append(Integer.toString(task.cmd)).toString() 
                });
                    
                MarsMain.Instance().SendMessage("1", "23", new String[] { 
                    "1" 
                });
                return task;
            }		    

            UjLog.LogInfo("SendHttpATask:doInBackground get response");
            // Reached only when the loop ends normally; the body is read for any final code, not
            // just 200.
            String result = readResponse();
            task.responseText = result;

            return task;        
		}		
		
		public boolean isDone()
	    {
	        return done;
	    }
		

		protected void handleResult(NetTaskHandler request) {

		    // Runs as this task's onPostExecute. super.onPostExecute comes first, then exactly one
		    // of onError, onHttpResponseError or onComplete.
		    super.onPostExecute(request);

		    UjLog.LogInfo("SendHttpATask:onPostExecute finish task");
		    // When this was the last queued request and no countdown is running, a 10-tick
		    // countdown starts, so for about 1 s the three-argument sendRequest will not show its
		    // offline toast.
		    if (pendingQueue.isEmpty() && retryCountdown <= 0)
		        retryCountdown = 10;		    

		    // A handler error takes priority over the status code; responseCode here is the last
		    // one read, or -100 if none was.
		    if (request.hasError()) {
		        request.onError(baseUrl);
			} else if (responseCode != 200) {
		        request.onHttpResponseError(baseUrl, responseCode);

		        MarsMain.Instance().SendMessage("1", "3", new String[] { 
		            "2", Integer.toString(responseCode), 
		            (new StringBuilder("agentID=")).append(agentID).toString(), 
		            (new StringBuilder("cmdID=")).append(Integer.toString(request.cmd)).toString() });
			} else {
		        request.onComplete();
		    }

		    // removeRequest frees the id and runs the static processor before done is set, so
		    // checkRunningTasks only sees the task as finished afterwards.
		    removeRequest(request.errorCode);
	
		    // Stops the timeout once the request has been handled.
		    timeoutTimer.cancel();
		    // The handler is stored before done is set, so getRequest is non-null whenever isDone
		    // returns true.
		    this.request = request;

		    done = true;
		}

		public NetTaskHandler getRequest()
	    {
	        return request;
	    }
	}		
	

//================================================================================	
	public void removeRequest(int erroCode) {
		
		// Drops the id from both maps, returns it to IdGenerator for reuse and then calls the
		// static processor, all under lock, so the processor itself runs while lock is held.
		synchronized(lock){
			requestStates.remove(erroCode);
			finishedRequests.remove(erroCode);
			IdGenerator.getInstance().release(erroCode);
			doAfterSafeDeleteProcesser.process(erroCode);
		}
	}	
	
//================================================================================	
}
