/*
 * Turns server reply and status JSON objects into user feedback and follow-up messages.
 * handleReply deals with reply 56, which is keyed by an error code in field "1". handleStatus
 * deals with any non-zero "status" code. For each code the handlers pick a string resource, show
 * it with SafeToast, log it through UjLog and send a message through
 * MarsMain.Instance().SendMessage. Some branches also change LoginMgr state or open account frames
 * through AccountDialogManager. The class keeps no state of its own, and all state it touches
 * lives in those singletons.
 */
package app.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewDefine;

import app.ui.AccountDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static methods, so callers use it without creating instances.
 */
public abstract class ReplyHandler {

    /**
     * The reply id arrives as a string in "reply" and is parsed to an int; only 56 is handled, and
     * any other id is just logged. A JSONException from a missing field ends the call after
     * printing its stack trace, and steps already done are not undone.
     */
    public static void handleReply(final JSONObject object) {
        try {
            final int reply_number = Integer.parseInt( object.getString( "reply" ) );

            switch (reply_number) {
                case 56: {
                    // Field "0" carries the player id and field "1" the error code as a string;
                    // both must be present or getString throws and the catch below ends handling.
                    final String playerid = object.getString( "0" );
                    final int error = Integer.parseInt( object.getString( "1" ) );

                    String msg = "";
                    // This message goes out before any error branch runs, so it is sent for every
                    // error code, including the ones that return early.
                    MarsMain.Instance().SendMessage( "1", "2", new String[]{playerid} );

                    if (error == 30) {
                        msg = UjTools.GetStringResource( "VersionNotMatch" );
                        UjTools.SafeToast( msg );
                    } else if (error == 22) {
                        msg = UjTools.GetStringResource( "PlayerIdNotFound" );
                        UjTools.SafeToast( msg );
                    } else if (error == 24) {
                        msg = UjTools.GetStringResource( "PlayerIdFormError" );
                        UjTools.SafeToast( msg );
                    } else if (error == 23) {
                        msg = UjTools.GetStringResource( "PlayerIdInvalid" );
                        UjTools.SafeToast( msg );
                    } else if (error == 19) {
                        msg = UjTools.GetStringResource( "IllegalPasskey" );
                        UjTools.SafeToast( msg );
                        UjLog.LogErr( msg );
                        // Marks the login DIRTY before notifying with code "23" and the error
                        // number; the return skips the shared LogErr at the end since this branch
                        // already logged.
                        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DIRTY;
                        MarsMain.Instance().SendMessage( "1", "23", new String[]{Integer.toString( error )} );

                        return;
                    } else if (error == 17) {
                        msg = UjTools.GetStringResource( "IllegalSession" );
                        UjTools.SafeToast( msg );
                        UjLog.LogErr( msg );
                        // Same flow as error 19, but the login state becomes DUPLICATE.
                        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;
                        MarsMain.Instance().SendMessage( "1", "23", new String[]{Integer.toString( error )} );

                        return;
                    } else if (error == 21) {
                        // only logged, no toast
                        msg = "Server\u8868\u683c\u932f\u8aa4";
                    } else if (error == 10) {
                        // Appends the player id, e.g. id abc gives the LoginFail text followed by
                        // ":abc".
                        msg = UjTools.GetStringResource( "LoginFail" ) + ":" + playerid;
                        UjTools.SafeToast( msg );
                    } else if (error == 12) {
                        msg = UjTools.GetStringResource( "SessionTimeOut" );
                        UjTools.SafeToast( msg );
                    } else if (error == 20) {
                        msg = UjTools.GetStringResource( "ServerInMaintain" );
                        UjTools.SafeToast( msg );
                    } else if (error == 28) {
                        msg = UjTools.GetStringResource( "RedisAuthError" );
                        UjTools.SafeToast( msg );
                    } else if(error == 32) {
                        msg = UjTools.GetStringResource( "PasswordVersionErr" );
                        UjTools.SafeToast( msg );
                        UjLog.LogErr( msg );
                        // A confirm-only dialog appears only while the login UI is showing;
                        // otherwise code "6" is sent at once with no dialog.
                        if(LoginMgr.Instance().IsLoginUI()) {
                            UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType which) {
                                    String email = "";

                                    // The account to prefill is read before ClearMarsInfoForLogin
                                    // runs, so it comes from the login data as it was before
                                    // clearing. A bound mobile mail account reopens the
                                    // mobile-mail login frame, and any other account reopens the
                                    // plain login input frame with the player id.
                                    if (MobileMailPlatform.IsBindEmail()) {
                                        email = LoginMgr.Instance().GetMobileMailAccount();
                                        LoginMgr.Instance().ClearMarsInfoForLogin();
                                        AccountDialogManager.getInstance().clearQueue();
                                        AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN, new Object[]{email});
                                    } else {
                                        email = LoginMgr.Instance().GetPlayerID();
                                        LoginMgr.Instance().ClearMarsInfoForLogin();
                                        AccountDialogManager.getInstance().clearQueue();
                                        AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_LOGIN_INPUT, new Object[]{email});
                                    }

                                    // playerid here is the id from the reply, captured by the
                                    // listener, not the value just read from LoginMgr.
                                    MarsMain.Instance().SendMessage( "1", "6", new String[]{playerid} );
                                }
                            };
                            String message = UjTools.GetStringResource("PasswordVersionErr");
                            UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", message, listener).show();
                        } else {
                            MarsMain.Instance().SendMessage( "1", "6", new String[]{playerid} );
                        }
                        // Returns so the shared LogErr below is not run again, since this branch
                        // logged the error above.
                        return;
                    } else if(error == 25) {
                        msg = UjTools.GetStringResource("VoiceSystemAlertTitle") + ":" + playerid;
                        UjTools.SafeToast( msg );
                    } else if(error == 29) {
                        msg = UjTools.GetStringResource("MailAPI_AccountLock");
                        UjTools.SafeToast( msg );
                        UjLog.LogErr(msg);
                        // Sends the same follow-up code "23" as errors 17 and 19, but leaves the
                        // login state unchanged.
                        MarsMain.Instance().SendMessage( "1", "23", new String[]{Integer.toString( 29 )} );
                        return;
                    } else if (error == 38) {
                        // account is waiting to be reset: it may still be restored
                        boolean isRestore = false;
                        long restoreTimestamp = 0;

                        // Restore is possible only when both fields are present and either
                        // waitingToReset equals 1 or the countdown is positive. For example,
                        // waitingToReset 0 with regretCountDownTime 300 still counts as
                        // restorable, while a missing field leads to the deleted path.
                        if (object.has( "waitingToReset" ) && object.has( "regretCountDownTime" )) {
                            restoreTimestamp = object.optLong( "regretCountDownTime" );
                            if (object.getInt( "waitingToReset" ) == 1 || restoreTimestamp > 0) {
                                LoginMgr.Instance().SetRestoreAccountTimestamp( restoreTimestamp );
                                isRestore = true;
                            }
                            // Set whenever both fields exist, even when the account is not
                            // restorable; the deleted path below clears it again if a player id is
                            // known.
                            LoginMgr.Instance().SetWaitingToReset( true );
                        }

                        if (isRestore) {
                            UjLog.LogInfo( "Account can Restore" );
                            MarsMain.Instance().SendMessage( "1", "36", new String[0] );
                            AccountDialogManager.getInstance().postMessage( 0, null );
                            // This break leaves the whole switch, skipping both the "28" message
                            // and the shared LogErr.
                            break;
                        } else {
                            UjLog.LogInfo( "Account is deleted" );
                            // An empty player id leaves the delete flag and waiting state
                            // untouched, yet code "28" is still sent.
                            if(!LoginMgr.Instance().GetPlayerID().equals( "" )) {
                                LoginMgr.Instance().SetAccountIsDelete();
                                LoginMgr.Instance().SetWaitingToReset( false );
                            }
                        }

                        MarsMain.Instance().SendMessage( "1", "28", new String[0] );
                        break;
                    } else {
                        // The error number is appended with no separator, e.g. error 99 yields the
                        // UnResolvedError text followed directly by 99.
                        msg = UjTools.GetStringResource( "UnResolvedError" ) + Integer.toString( error );
                        UjTools.SafeToast( msg );
                    }

                    // Reached only by branches that fall out of the if chain; the branches that
                    // return and the error 38 branch never get here.
                    UjLog.LogErr( msg );
                }
                break;
                default:
                    UjLog.LogInfo( "reply id : " + Integer.toString( reply_number ) + " is Run in error handler... NG!!" );
                    break;
            }
        } catch (JSONException ex) {
            UjLog.printStackTrace( ex );
        }
    }

    /**
     * Status 0 does nothing. For handled codes the switch only fills msg, and one toast plus one
     * message with the status code follow at the end. Code 41004 and unknown codes return early
     * with their own reporting. Catching Exception also covers a NumberFormatException from a
     * non-numeric status.
     */
    public static void handleStatus(final JSONObject object) {
        try {
            final int statusCode = Integer.parseInt( object.getString( "status" ) );

            if (statusCode != 0) {
                String msg = "";
                switch (statusCode) {
                    case 41001: {
                        UjLog.LogErr( "STATUS_INPUT_PARAMS_ERROR (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AccountIdFormError" );
                    }
                    break;
                    case 41002: {
                        UjLog.LogErr( "STATUS_PARAM_COUNT_ERROR (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AccountIdCountError" );
                    }
                    break;
                    case 41003: {
                        UjLog.LogErr( "STATUS_GET_ACCOUNT_ID_FAIL (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AccountIdInvalid" );
                    }
                    break;
                    case 41004: {
                        UjLog.LogErr( "STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + statusCode + ")" );
                        // A second code in "platformErrorCode" picks the reaction. Every branch of
                        // the inner switch returns, so this case never falls through to the bind
                        // cases below.
                        final int errorCode = Integer.parseInt( object.getString( "platformErrorCode" ) );

                        switch (errorCode) {
                            case 190: {
                                UjLog.LogErr( "STATUS_FACEBOOK_NOT_AUTH (code = " + errorCode + ")" );
                                msg = UjTools.GetStringResource( "CommunityAuthFail" );
                                UjTools.SafeToast( msg );
                                // Unlike the outer path, this sends both the status and the
                                // platform error code.
                                MarsMain.Instance().SendMessage( "1", "2", new String[]{Integer.toString( statusCode ), Integer.toString( errorCode )} );

                                if (object.has( "platformId" )) {
                                    int platformId = object.getInt( "platformId" );

                                    // Platform ids 1 and 16 also trigger a Facebook logout; other
                                    // ids or a missing field skip the logout.
                                    if (platformId == 1 || platformId == 16)
                                        FacebookPlatform.LogOut();
                                }
                                return;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7: {
                                // This default label survives only if the inner switch matches
                                // nothing, which cannot happen for codes 1 to 7.
                                String pErrorMsg = "STATUS_UNDEFINED_ERROR";
                                switch (errorCode) {
                                    case 1:
                                        pErrorMsg = "STATUS_GET_PASSWORD_ENTITY_FAIL";
                                        msg = UjTools.GetStringResource( "AccountInvalid" );
                                        break;
                                    case 2:
                                        pErrorMsg = "STATUS_CHECK_PASSWORD_FAIL";
                                        msg = UjTools.GetStringResource( "AccountPasswordError" );
                                        break;
                                    case 3:
                                        pErrorMsg = "STATUS_BLOCKED_TEMPORARILY";
                                        if (object.has( "unlockTimeLeft" ) && object.getString( "unlockTimeLeft" ) != null) {
                                            // Seconds become minutes by integer division plus one.
                                            // For example, 125 s gives 125/60+1 = 3, 120 s also
                                            // gives 3, and 0 s or 59 s gives 1.
                                            int second = object.getInt( "unlockTimeLeft" );
                                            msg = UjTools.GetStringResource( "AccountBlocked_FrontString" ) + " " + String.valueOf( (second / 60) + 1 ) + " " + UjTools.GetStringResource( "AccountBlocked_BackString" );
                                        }
                                        else {
                                            msg = UjTools.GetStringResource( "AccountBlocked" );
                                        }
                                        break;
                                    case 4:
                                        pErrorMsg = "STATUS_PARAM_ERROR";
                                        msg = UjTools.GetStringResource( "ParamError" );
                                        break;
                                    case 5:
                                        pErrorMsg = "STATUS_AUTH_FAIL";
                                        msg = UjTools.GetStringResource( "CommunityAuthFail" );
                                        break;
                                    case 6:
                                        pErrorMsg = "STATUS_ACCOUNT_IS_LOCKED";
                                        msg = UjTools.GetStringResource("MailAPI_AccountLock");
                                        break;
                                    case 7:
                                        pErrorMsg = "STATUS_ACCOUNT_IS_RESET";
                                        msg = UjTools.GetStringResource("account_is_rest");
                                        break;
                                }

                                UjLog.LogErr( pErrorMsg + " (code = " + errorCode + ")" );
                                // Here the message is sent before the toast, the reverse of the
                                // outer path's order.
                                MarsMain.Instance().SendMessage( "1", "2", new String[]{Integer.toString( statusCode ), Integer.toString( errorCode )} );
                                UjTools.SafeToast( msg );
                                return;
                            }
                            default: {
                                String pErrorMsg = "STATUS_UNDEFINED_ERROR";
                                UjLog.LogErr( pErrorMsg + " (code = " + errorCode + ")" );
                                // Produces, e.g., the UnknowError text followed by " [41004]: 99"
                                // for platform error 99; this path sends no message.
                                msg = String.format("%s [%s]: %s", UjTools.GetStringResource("UnknowError"), statusCode, errorCode);
                                UjTools.SafeToast( msg );
                                return;
                            }
                        }
                    }
                    case 36004:
                    case 36005:
                    case 36006: {
                        // Only the log label differs among these three codes. The user text is the
                        // same BindFail string plus the status, e.g. " : 36005".
                        String pErrorMsg = "ERROR";
                        switch (statusCode) {
                            case 36004:
                                pErrorMsg = "STATUS_UNKNOWN_BIND_OPTION";
                                break;
                            case 36005:
                                pErrorMsg = "STATUS_CREATE_PLAYER_ENTITY_FAIL";
                                break;
                            case 36006:
                                pErrorMsg = "STATUS_EXECUTE_FUNCTION_FAIL";
                                break;
                        }

                        UjLog.LogErr( pErrorMsg + " (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "BindFail" ) + " : " + statusCode;
                    }
                    break;
                    case 36003: {
                        UjLog.LogErr( "STATUS_ALREADY_BIND (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AlreadyBind" );
                    }
                    break;
                    case 36001: {
                        UjLog.LogErr( "STATUS_INPUT_BIND_PARAMS_ERROR (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "ParamError" );
                    }
                    break;
                    case 36002: {
                        UjLog.LogErr( "STATUS_PARAM_BIND_COUNT_ERROR (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "ParamError" );
                    }
                    break;
                    case 71002: {
                        UjLog.LogErr( "STATUS_PASSWORD_NOT_MATCH (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "PasswordNotMatch" );
                    }
                    break;
                    case 71001: {
                        UjLog.LogErr( "STATUS_PASSWORD_FORMAT_INVALID (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "PasswordFormatError" );
                    }
                    break;
                    case 71003: {
                        UjLog.LogErr( "STATUS_PASSWORD_IS_EMPTY (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "PasswordIsEmpty" );
                    }
                    break;
                    case 36008: {
                        UjLog.LogErr( "STATUS_UNBIND_ACCOUNT_NOT_MATCH (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "UnbindAccountNotMatch" );
                    }
                    break;
                    case 36009: {
                        UjLog.LogErr( "STATUS_UNBIND_UID_NOT_MATCH (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "UnbindUIdNotMatch" );
                    }
                    break;
                    case 36010: {
                        UjLog.LogErr( "STATUS_NOT_BIND (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "UnbindAccountNotBind" );
                    }
                    break;
                    case 36007: {
                        UjLog.LogErr( "STATUS_ALREADY_BIND_OTHER (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AlreadyBindOther" );
                    }
                    break;
                    case 36011: {
                        UjLog.LogErr( "STATUS_ACCOUNT_ALREADY_BIND_OTHER_SNS (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AlreadyBindOtherSNS" );
                    }
                    break;
                    case 41005: {
                        String name = "STATUS_GET_UNKNOWN_EXCEPTION";
                        UjLog.LogErr( name + " (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "UnknowError" );
                        break;
                    }
                    case 71004: {
                        String name = "STATUS_PLAYER_ID_NOT_EXISTS";
                        UjLog.LogErr( name + " (code = " + statusCode + ")" );
                        msg = UjTools.GetStringResource( "AccountInvalid" );
                        break;
                    }
                    default:
                        // unknown status: report it without a toast
                        MarsMain.Instance().SendMessage( "1", "2", new String[]{Integer.toString( statusCode )} );
                        // Returning skips the shared toast and the second send, so an unknown code
                        // produces one message, no toast and no log entry.
                        return;
                }
                // Every case that breaks out of the switch has assigned msg before this toast
                // runs.
                UjTools.SafeToast( msg );

                MarsMain.Instance().SendMessage( "1", "2", new String[]{Integer.toString( statusCode )} );
            }
        } catch (final Exception ex) {
            UjLog.printStackTrace( ex );
        }
    }
}
