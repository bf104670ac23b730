/*
 * Runs one Google account action, chosen by the "action" extra, then closes: sign-in, sign-out or
 * access revocation. For sign-in, onCreate calls startSignIn, which shows a wait progress and
 * launches the sign-in intent with request code 1. onActivityResult then hands the parsed result
 * to handleSignInResult. That method stores the account fields in GooglePlatform, forwards them to
 * LoginMgr and reports the outcome as MarsMain messages in group "2". The static signInClient is
 * built lazily from currentActivity; signOut and revokeAccess2 swap it for a games-options client
 * and then null it. The finished flag tells onDestroy whether the progress still needs dismissing.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.GooglePlatform;

@Deprecated
public class GoogleLoginProxyActivity extends Activity {

	/**
	 * Assigned in onCreate; getSignInClient, signOut and revokeAccess2 all need it to be set
	 * before they build a client.
	 */
	public static Activity currentActivity;
	private GoogleSignInOptions gamesSignInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
	/**
	 * Shared by all instances; null means the next getSignInClient call builds the full-option
	 * client again.
	 */
	private static GoogleSignInClient signInClient;
	/**
	 * Set to true by each path in this class that calls finish; onDestroy dismisses the progress
	 * only while it is still false.
	 */
	private Boolean finished = false;
	
	/**
	 * Builds the client once, asking for id, email, profile, the Drive app-data scope and an ID
	 * token for the server client id read from string resources, on the application context of
	 * currentActivity.
	 */
	public static GoogleSignInClient getSignInClient() {
		if( signInClient == null ) {
			GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
					.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestId()
					.requestEmail()
					.requestProfile()
					.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
					.requestIdToken(UjTools.GetStringResource("server_client_id"))
					.build();
			
			signInClient = GoogleSignIn.getClient(currentActivity.getApplicationContext(), googleSignInOptions);
		}
	    return signInClient;
	}
    
	
	/**
	 * Outcomes: a valid account is stored and dispatched, then message 2/12 is sent. Cancellation
	 * sends 2/14. An in-progress result just finishes. Other failures show a dialog whose confirm
	 * sends 2/13. An expired account and every failure except in-progress end in signOut.
	 * An exception is logged and sends 2/13.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		try {
		    // The code is kept as text, which is sent in messages and captured by the dialog
		    // callbacks, and as an int, which is used to look up its readable name.
		    String statusCodeToString = Integer.toString(result.getStatus().getStatusCode());
		    int statusCode = result.getStatus().getStatusCode();
		    String statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
		    UjLog.LogInfo("[GoogleLoginProxyActivity] getStatusCode:"+statusCodeToString);
		    // The progress started by startSignIn is dismissed before any branch runs, so it is
		    // already gone before every dialog, toast or message.
		    WaitProgressManager.Instance().Dismiss(0);
		    if (result.isSuccess()) {
	        	GoogleSignInAccount signInAccount = result.getSignInAccount();
            	if (signInAccount != null) {
            		// An expired account stores nothing and sends no message; signOut alone ends
            		// the attempt.
            		if(signInAccount.isExpired()) {
            			UjLog.LogErr("[GoogleLoginProxyActivity] result isExpired, do signout");
            			signOut();
            			return;
            		}
            		// Each field goes to both the plain and the Sys setter of GooglePlatform.
            		GooglePlatform.SetGoogleAccountDisplayName(signInAccount.getDisplayName());
            		GooglePlatform.SetSysGoogleAccountDisplayName(signInAccount.getDisplayName());
            		GooglePlatform.SetGoogleAccountEmail(signInAccount.getEmail());
            		GooglePlatform.SetSysGoogleAccountEmail(signInAccount.getEmail());
            		GooglePlatform.SetGoogleAccountUID(signInAccount.getId());
            		GooglePlatform.SetSysGoogleAccountUID(signInAccount.getId());
            		GooglePlatform.SetGoogleAccountUID(signInAccount.getId());
            		// Photo and account may be null, in which case their setters are skipped.
            		if(signInAccount.getPhotoUrl() != null) {
            			GooglePlatform.SetGoogleAccountPhotoUri(signInAccount.getPhotoUrl().toString());
            			GooglePlatform.SetSysGoogleAccountPhotoUri(signInAccount.getPhotoUrl().toString());
            		}
            		if(signInAccount.getAccount() != null) {
            			GooglePlatform.SetGoogleAccountType(signInAccount.getAccount().type);
            			GooglePlatform.SetSysGoogleAccountType(signInAccount.getAccount().type);
            		}
            		
            		// Example: id "123", name "Ann", no photo and token "t" give "123,Ann,,t"; a
            		// display name that contains a comma adds an extra field.
            		String format = String.format(
    						"%s,%s,%s,%s",
    						signInAccount.getId(),
            				signInAccount.getDisplayName(), 
            				signInAccount.getPhotoUrl() != null ? signInAccount.getPhotoUrl().toString() : "",
            				signInAccount.getIdToken() != null ? signInAccount.getIdToken() : "");
            		        			
            		// The account is dispatched to LoginMgr under code 3 before success 12 is
            		// reported.
            		LoginMgr.Instance().RequestDispatcherSns(3, format);
            		MarsMain.Instance().SendMessage("2", "12", new String[]{statusCodeToString, statusCodeString});
            		

            	} else {            		
            		// When the result succeeds but has no account, the error message and signOut
            		// run only after the user presses the positive button.
            		UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
						@Override
						public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
							if( buttonType == UjMaterialAlertDialog.ButtonType.Positive ) {
								UjLog.LogErr("[GoogleLoginProxyActivity] GoogleSignInResult is success but signedInAccount is Null");
								UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError")+":"+statusCodeToString);
								MarsMain.Instance().SendMessage("2", "13", new String[]{statusCodeToString, "GoogleSignInResult is success but signedInAccount is Null"});
							    signOut();
							}
						}
					};
					// The dialog text joins three resource strings around " Google " and the
					// numeric status code.
					String text = UjTools.GetStringResource("CommunityCertification_FrontString") +" Google "+ UjTools.GetStringResource("CommunityCertification_MiddleString") +statusCodeToString+ UjTools.GetStringResource("CommunityCertification_LastString");					
					UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("",text, alertDialogEvent).show();     
            		
            	}
            } else {      
				// Compares the codes as decimal strings, which matches an int comparison here.
				if( statusCodeToString.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)) ) {
		            UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
		            MarsMain.Instance().SendMessage("2", "14", new String[]{statusCodeToString, statusCodeString});		            
		        } else if(statusCodeToString.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS))) {
		        	// An in-progress status sends no message and skips signOut, so the cached
		        	// client is kept.
		        	finished = true;
		        	finish();
		        	return;
		        } else {
		        	UjLog.LogErr("[GoogleLoginProxyActivity] is not success");
		        	// Unlike the null-account case, this branch does not wait for the button
		        	// before signing out: signOut runs straight after the dialog is shown.
		        	UjMaterialAlertDialog.AlertDialogEvent onAlertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
		        		@Override
		    			public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
		    				if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
		    					MarsMain.Instance().SendMessage("2", "13", new String[]{statusCodeToString, statusCodeString});
		    				}
		    			}
		    		};
		    		String text = UjTools.GetStringResource("CommunityCertification_FrontString")  +" Google "+ UjTools.GetStringResource("CommunityCertification_MiddleString")  +statusCodeToString+ UjTools.GetStringResource("CommunityCertification_LastString");
		    		UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("",text, onAlertDialogEvent).show();
		        }
		        
		        // Reached after a cancel and after any other failure.
		        signOut();
            } 
		}  catch (Exception ex) {
			UjLog.LogErr("[GoogleLoginProxyActivity] handleSignInResult Exception:" + ex.getMessage());
			WaitProgressManager.Instance().Dismiss(0);
			// A null exception message is sent as the text "null" because of String.valueOf.
			MarsMain.Instance().SendMessage("2", "13", new String[]{Integer.toString(GoogleSignInStatusCodes.SIGN_IN_FAILED), String.valueOf(ex.getMessage())});
	    }
	}
	
    /**
     * Request code 1 must match the check in onActivityResult. If building or launching the intent
     * throws, the progress is dismissed and the activity finishes without sending any message.
     */
    private void startSignIn() {
        try {      
        	WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
        	Intent it = getSignInClient().getSignInIntent();
    		startActivityForResult(it, 1);	
        } catch (Exception ex) {
        	UjLog.LogErr("[GoogleLoginProxyActivity] SignIn Exception:" + ex.getMessage());
        	WaitProgressManager.Instance().Dismiss(0);
            finished = true;
        	finish();
        }
    }
    
    private void signOut() {
    	// Replaces the cache with a games-default client, so getSignInClient returns it without
    	// rebuilding. Clearing the cache afterwards makes the next sign-in rebuild the full-option
    	// client. The listener only logs, and finish does not wait for the task to complete.
    	signInClient = GoogleSignIn.getClient(currentActivity, (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)).build());
   		getSignInClient().signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task<Void> task) {
                  UjLog.LogInfo("[GoogleSignInClient SignOut] onComplete");
              }
          }); 
   		signInClient = null;
   		finished = true;
        finish();
    }
    
    private void revokeAccess2() {
    	// Mirrors signOut but revokes access. Its listener is added without an activity, so it is
    	// not tied to this activity's lifecycle, and it sends 2/15 once the task completes.
    	signInClient = GoogleSignIn.getClient(currentActivity, (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)).build());
    	getSignInClient().revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
             @Override
             public void onComplete(Task<Void> task) {
            	 MarsMain.Instance().SendMessage("2", "15", new String[0]);
             }
         }); 
    	signInClient = null;
    	finished = true;
    	finish();
    }

    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {   
		UjLog.LogInfo("[GoogleLoginProxyActivity] requestCode:"+requestCode+" resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        
	    // Only request code 1 is parsed, but every result, whatever its code, ends with finish.
	    if (requestCode == 1) {
	        handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(intent));
	    }
	    finished = true;
    	finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before any action runs, so the client helpers have a context.
		currentActivity = this;
		
		// With no extras, or with an action other than "Login", "Logout" or "RevokeAccess",
		// nothing runs and the activity stays open.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String action = extras.getString("action");
			if (action != null && action.equals("Login")) {
				startSignIn();
			} else if (action != null && action.equals("Logout")) {
				signOut();
			} else if (action != null && action.equals("RevokeAccess")) {
				revokeAccess2();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// The progress is dismissed only if no path in this class finished the activity first.
		if( finished == false )
		    WaitProgressManager.Instance().Dismiss(0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
