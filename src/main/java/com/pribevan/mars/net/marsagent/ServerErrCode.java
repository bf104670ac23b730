package com.pribevan.mars.net.marsagent;

/**
 * Error codes returned by the server. The values are not contiguous and are not declared in
 * numeric order; 10 and 11 are declared after 31, and 3, 6-9 and 33-37 are not defined here.
 */
public class ServerErrCode {
	public static final int JSONSTRINGFAIL                = 1;
	public static final int INVALIDREQUEST                = 2;
    public static final int DBVERMISMATCH				= 4 ;    //DB Version not match
    public static final int SIMULATETOKENFAIL			= 5 ;    //Create simulate token fail
    public static final int TAKEOUTTOKENFAIL			= 12;    //take out token fail
    public static final int ACCOUNTDIFF					= 13;    //account diff from old one
    public static final int GETACCOUNTINFOFAIL			= 14;    //get account info fail
    public static final int INITIALIZEDBFAIL			= 15;    //initialize db fail
    public static final int SESSION_TIMEOUT             = 16;    //session timeout
    public static final int SESSION_ILLEGAL             = 17;    //session illegal code
    public static final int SESSION_DATANOREADY         = 18;    //session data not ready
    public static final int SESSION_PASSKEYFAIL         = 19;    //session check passkey fail
    public static final int SERVER_MAINTAIN             = 20;    //Server is in maintain status.
    public static final int STATICTABLE_ERROR           = 21;    //there's something wrong with the static table
    public static final int LOGIN_ACCOUNTNOTINSERVER    = 22;    //can't find the account in database.
    public static final int LOGIN_PLAYERIDNOTFOUND      = 23;    //can't find the playerID in database.
    public static final int LOGIN_INVALIDPLAYERIDFORMAT = 24;    //got invalid player ID string.
    public static final int LOGIN_INVALIDCLIENTIP       = 25;    //got invalid client IP.
    public static final int LOADPROPERTY                = 26;	    //get player Property fail
    public static final int LOADMULTIPROPERTY			= 27;	    //get multi-property fail
    public static final int CAUGHTEXCEPTION				= 28;	    //caught exception
    public static final int ACCOUNTBLOCKED				= 29;	    //account be blocked
    public static final int VERSION_NOT_MATCH           = 30;	    //版本號不相符
    public static final int FB_REQUEST_PERMISSION_FAIL  = 31;
    /**
     * Declared out of numeric order, so look up codes by value rather than by position.
     */
    public static final int ACCOUNTAPPGETACCOUNTFAIL    = 10;       //account can't get account id
    public static final int ACCOUNTAPPCREATEACCOUNTFAIL = 11;       //account can't create account
    public static final int PASSWORD_MODIFIED           = 32;
    public static final int ACCOUNT_IS_DELETED          = 38;
}
