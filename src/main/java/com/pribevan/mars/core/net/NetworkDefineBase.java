/*
 * Holds shared networking constants: a task-state enum, timeouts, error-code strings, timer
 * timings and request-type codes. Both values read from the "timeout" integer resource are fixed
 * once, when the class is first initialized.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjTools;

public class NetworkDefineBase {

    public enum NetState
    {
        None,
        Idle,			//閒置
        Doing,		    //執行中
        Done,		    //完畢
    }

    public static final int NETWORK_ASYNC_TASK_MAX = 1;
    /**
     * Read from the "timeout" resource at class load, so later changes to that resource are not
     * picked up.
     */
    public static final int NETWORK_ASYNC_TASK_TIMEOUT = UjTools.GetIntResource("timeout");
    public static final long NETWORK_ASYNC_TASK_WAIT_RESPONSE = 200;
    /**
     * Error and failure codes are strings, not ints.
     */
    public static final String NETWORK_CONNECT_HOST_FAIL = "-100";
    public static final String NETWORK_ERROR_EXCEPTION = "1";
    public static final String NETWORK_ERROR_CODE = "2";
    public static final String NETWORK_NOT_FOUND = "-1";
    public static final int NETWORK_WEAKUP = 0;
    public static final int NETWORK_SLEEP_SEC = 10;
    public static final long NETWORK_TIMER_DELAY = 33;
    public static final long NETWORK_TIMER_PEROID = 100;

    public static final int TIMEOUT_CODE_HTTP_CONNECT = 1;
    public static final int TIMEOUT_CODE_RUNNING_TASK = 2;
    /**
     * Always 2000 above NETWORK_ASYNC_TASK_TIMEOUT; for example, a resource value of 10000 gives
     * 12000.
     */
    public static final int NETWORK_UJMSDK_REQUEST_TIMEOUT = UjTools.GetIntResource("timeout") + 2000;

    /**
     * Request types use consecutive codes from 1001 to 1006.
     */
    public static final int REQUESTTYPE_GET = 1001;
    public static final int REQUESTTYPE_POST = 1002;
    public static final int REQUESTTYPE_UPLOADFILE_POST = 1003;
    public static final int REQUESTTYPE_DOWNLOADFILE_POST = 1004;
    public static final int REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST = 1005;
    public static final int REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST = 1006;
}
