/*
 * Posts text or image tweets through twitter4j and runs the OAuth login that yields the access
 * token those posts need. The public entry points shareText, shareImage and login first require
 * every configured credential to be non-empty. They then record a pending action code, and either
 * post at once with a stored token or fetch a request token and open a login web view.
 * completeLogin, given the verifier from that view, exchanges the request token, stores the new
 * token and resumes the pending action. Network work runs on new threads, and results go out as
 * MarsMain messages and toasts.
 */
package app.twitter;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewDefine;

import app.data.PrefsDictionary;
import app.data.SystemSettings;

import java.io.ByteArrayInputStream;

import app.ui.AccountDialogManager;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthSupport;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShare {
	/**
	 * Created lazily on the first getInstance call and reused afterwards, so pending state
	 * survives between the share call and completeLogin.
	 */
	private static TwitterShare instance;	
	/**
	 * Set by the thread in requestOAuthToken. It stays null until a request succeeds, and
	 * completeLogin does nothing while it is null.
	 */
	private RequestToken requestToken = null;
	/**
	 * 0 means nothing pending, 1 login, 2 text share and 3 image share. completeLogin switches on
	 * it, and requestOAuthToken uses it to pick its failure message.
	 */
	private int pendingAction = 0;
	/**
	 * Holds a private copy of the image only while an image share waits for login.
	 */
	private byte[] imageData = null;
	private String pendingText = "";
	private String consumerKey = "";
	private String consumerSecret = "";
	/**
	 * These two fields are checked by isConfigReady and used in completeLogin's configuration.
	 * Posting uses the tokens returned by loadAccessToken and loadAccessTokenSecret instead.
	 */
	private String accessToken = "";
	private String accessTokenSecret = "";
	private String callbackUrl = "";
	
	public static TwitterShare getInstance() {
		if (instance == null)
			instance = new TwitterShare();
		
		return instance;
	}

	/**
	 * Builds a configuration with only the consumer key and secret, since no user token exists yet
	 * at this step. On success it opens the login web view with the authentication URL. On failure
	 * it sends "2" if login was pending, otherwise "4", plus a toast with the error code.
	 */
	private void requestOAuthToken() {
		new Thread(new Runnable() {
			public void run() {
				ConfigurationBuilder confbuilder = new ConfigurationBuilder()
  					.setDebugEnabled(true)
  					.setOAuthConsumerKey(consumerKey)
  					.setOAuthConsumerSecret(consumerSecret)
  					.setOAuthAccessToken(null)
  					.setOAuthAccessTokenSecret(null);
		  	
		  		Configuration conf = confbuilder.build();		  	
		  		OAuthSupport oauth = new TwitterFactory(conf).getInstance();
		  		
		  	    try
		  	    {
		  	    	// The callback URL goes with the request. The verifier later returned for this
		  	    	// request token is what completeLogin expects.
		  	    	requestToken = oauth.getOAuthRequestToken(callbackUrl);

		  	    	AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_TWITTER_LOGIN_WEB_VIEW, new Object[] {requestToken.getAuthenticationURL(), UjTools.GetStringResource("PleaseLoginFirst")});

				
		  	    } catch (TwitterException e) {
		  	    	UjLog.printStackTrace(e);
		  	    	if (pendingAction == 1)
		  	    		MarsMain.Instance().SendMessage("6", "2", new String[]{"" + e.getErrorCode()});
		  	    	else
		  	    		MarsMain.Instance().SendMessage("6", "4", new String[]{"" + e.getErrorCode()});
		  	    	UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
		  	    }
			}}).start();
	}
	
    /**
     * The parameters shadow the token fields, so the tweet is signed with the caller's tokens. The
     * result goes out as message "3" on success or "4" with the error code on failure.
     */
    private void postTweet(final String text, final String accessToken, final String accessTokenSecret)  
    {
    	new Thread(new Runnable() {
			public void run() {  		
    	    	try {
    	    		ConfigurationBuilder confbuilder = new ConfigurationBuilder()
      					.setDebugEnabled(true)
      					.setOAuthConsumerKey(consumerKey)
      					.setOAuthConsumerSecret(consumerSecret)
      					.setOAuthAccessToken(accessToken)
      					.setOAuthAccessTokenSecret(accessTokenSecret);
    			  	
    			  	Configuration conf = confbuilder.build();		  	
    			  	
    			  	TwitterFactory tf = new TwitterFactory(conf);
    			    Twitter twitter = tf.getInstance();
    			    Status status = twitter.updateStatus(new StatusUpdate(text));
    			    UjLog.LogInfo(status.getText());
    			    MarsMain.Instance().SendMessage("6", "3", null);
    			    UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
    		    } catch (TwitterException e) {
    		    	UjLog.printStackTrace(e);
					MarsMain.Instance().SendMessage("6", "4", new String[]{"" + e.getErrorCode()});
    		    	UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
    		    }
			}
    	}).start();

    } 
    
    private void postTweetWithImage(final String text, final byte[] imageBytes, final String accessToken, final String accessTokenSecret)  
    {
    	new Thread(new Runnable() {
			public void run() {  		
    	    	try {
    	    		ConfigurationBuilder confbuilder = new ConfigurationBuilder()
	  					.setDebugEnabled(true)
	  					.setOAuthConsumerKey(consumerKey)
	  					.setOAuthConsumerSecret(consumerSecret)
	  					.setOAuthAccessToken(accessToken)
	  					.setOAuthAccessTokenSecret(accessTokenSecret);
    			  	
    			  	Configuration conf = confbuilder.build();		  	
    			  	
    			  	TwitterFactory tf = new TwitterFactory(conf);
    			    Twitter twitter = tf.getInstance();
    			    
    			    StatusUpdate status = new StatusUpdate(text);
    		        // The tweet text is also passed as the media name, and the byte array is
    		        // streamed as the attached image.
    		        status.setMedia(text, new ByteArrayInputStream(imageBytes));
    			    Status posted = twitter.updateStatus(status);
    			    
    			    UjLog.LogInfo(posted.getText());
    			    MarsMain.Instance().SendMessage("6", "3", null);
    			    UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
    		    } catch (TwitterException e) {
    		    	UjLog.printStackTrace(e);
					MarsMain.Instance().SendMessage("6", "4", new String[]{"" + e.getErrorCode()});
    		    	UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
    		    }
			}
    	}).start();
    }
    
	/**
	 * Prefers the system setting over the stored preference only when MarsDefine.USE_SYSTEM_DATA
	 * is true and the system value is non-empty. For example, a preference "a" and a system value
	 * "" returns "a".
	 */
	private String loadAccessTokenSecret() {
		String accessTokenSecret = PrefsDictionary.getInstance().getString("Twitter_Access_Token_Secret", "");
		if (MarsDefine.USE_SYSTEM_DATA && !SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token_Secret").equals("")) {
			accessTokenSecret = SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token_Secret");
		}
		return accessTokenSecret;
	}

	private boolean isConfigReady() {
		// If any one of the five values is empty, the share or login is abandoned after a toast.
		if (consumerKey.equals("") || consumerSecret.equals("") || accessToken.equals("") || accessTokenSecret.equals("") ||callbackUrl.equals("")) {
			UjTools.SafeToast(UjTools.GetStringResource("TwitterSettingsNotReady"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same precedence as loadAccessTokenSecret: the preference "Twitter_Access_Token" unless an
	 * enabled, non-empty system value overrides it.
	 */
	private String loadAccessToken() {
		String accessToken = PrefsDictionary.getInstance().getString("Twitter_Access_Token", "");
		if (MarsDefine.USE_SYSTEM_DATA && !SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token").equals("")) {
			accessToken = SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token");
		}
		return accessToken;
	}

	/**
	 * Posts right away when both stored tokens are non-empty. Otherwise it keeps the text and
	 * starts OAuth, and completeLogin then posts it as action 2.
	 */
	public void shareText(String text) {
		if (!isConfigReady()) return;
		
		pendingAction = 2;
		String accessToken = loadAccessToken();
		String accessTokenSecret = loadAccessTokenSecret();

		// Check if we have saved token
		if (!accessToken.equals("") && !accessTokenSecret.equals(""))
			postTweet(text, accessToken, accessTokenSecret);
		else {
			// Kept for completeLogin, which posts it once the access token arrives.
			pendingText = text;
			requestOAuthToken(); 
		}
	}
	
	public void setCredentials(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret, String callbackUrl) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.callbackUrl = callbackUrl;
	}
	
	public void shareImage(String text, byte[] imageBytes) {
		if (!isConfigReady()) return;
		
		pendingAction = 3;
		String accessToken = loadAccessToken();
		String accessTokenSecret = loadAccessTokenSecret();

		// Check if we have saved token
		if (!accessToken.equals("") && !accessTokenSecret.equals(""))
			postTweetWithImage(text, imageBytes, accessToken, accessTokenSecret);
		else {
			pendingText = text;
			// Copied so that later changes to the caller's array do not alter the image posted
			// after login finishes.
			imageData = new byte[imageBytes.length];
			System.arraycopy(imageBytes, 0, imageData, 0, imageBytes.length);
			requestOAuthToken(); 
		}
	}
	
	public String getCallbackUrl() {
		return callbackUrl;
	}
	
	/**
	 * Always goes through OAuth, even when a token is already stored, and ends in action 1 in
	 * completeLogin.
	 */
	public void login() {
		if (!isConfigReady()) return;
		
		pendingAction = 1;
		
		requestOAuthToken();
	}
	
	/**
	 * Returns silently if no request token was obtained or the verifier is null or empty.
	 * Otherwise it exchanges the two for an access token on a new thread.
	 */
	public void completeLogin(final String oauth_verifier) {
		if (requestToken == null || oauth_verifier == null || oauth_verifier.equals(""))
			return;
		
		new Thread(new Runnable() {
			public void run() {               	  
		  	    ConfigurationBuilder confbuilder = new ConfigurationBuilder()
			  		.setDebugEnabled(true)
			  		.setOAuthConsumerKey(consumerKey)
			  		.setOAuthConsumerSecret(consumerSecret)
			  		.setOAuthAccessToken(accessToken)
			  		.setOAuthAccessTokenSecret(accessTokenSecret);
			  	
			  	Configuration conf = confbuilder.build();		  	
			  	
			  	OAuthSupport oauth = new TwitterFactory(conf).getInstance();
			  	
			  	try {
		            AccessToken accToken = oauth.getOAuthAccessToken(requestToken, oauth_verifier);
		            // Token and secret joined by a comma, for example "t,s". This joined form is
		            // used only for the login dispatch below.
		            String token = accToken.getToken() + "," + accToken.getTokenSecret();
		            
		            // Save the access token for future
	            	PrefsDictionary.getInstance().putString("Twitter_Access_Token", accToken.getToken());
	            	PrefsDictionary.getInstance().putString("Twitter_Access_Token_Secret", accToken.getTokenSecret());
	            	SystemSettings.getInstance().setValue("SYS_Twitter_Access_Token", accToken.getToken());
		            SystemSettings.getInstance().setValue("SYS_Twitter_Access_Token_Secret", accToken.getTokenSecret());
	                            
		            // Take actions
		            switch (pendingAction) {
		            case 1: // Login
		            	LoginMgr.Instance().RequestDispatcherSns(6, token);
		            	break;
		            case 2: // Share Text
		            	postTweet(pendingText, accToken.getToken(), accToken.getTokenSecret());
		            	break;
		            case 3: // Share Text+Image
		            	postTweetWithImage(pendingText, imageData, accToken.getToken(), accToken.getTokenSecret());
		            	break;
		            default:
		            	break;
		            }
			  	} catch(TwitterException e) {
					UjLog.printStackTrace(e);
			  		
			  		// Verification failure is reported with the error code prefixed by "RAT", both
			  		// in the toast and in message "2".
			  		UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + "RAT" + e.getErrorCode() +UjTools.GetStringResource("SNSTokenVerifyFailed2"));
			  		MarsMain.Instance().SendMessage("6", "2", new String[]{"RAT" + e.getErrorCode()});
			  	}
	        }}).start();
	}
}
