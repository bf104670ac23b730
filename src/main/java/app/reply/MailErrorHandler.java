/*
 * Turns a mail API error code into feedback for the user and reports it onward. showError tests
 * errCode against the StatusCodes constants in order. Every branch except Code1 shows a toast.
 * That toast is either a localized string resource or, for codes without a dedicated resource, a
 * generic unresolved-error text with the raw code appended. Those branches then log the revision
 * code, message and error code and forward them through MarsMain with a three-element payload.
 */
package app.reply;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public abstract class MailErrorHandler
{
    /**
     * A null errCode throws on the first equals call and lands in the catch, so nothing is shown
     * or sent.
     */
    public static void showError(String revCode, String errCode)
    {
        try
        {
            String msg;
            if (errCode.equals(StatusCodes.Code1) == true)
            {
                // Code1 is reported with only the revision and error codes and returns early, so
                // it gets no toast, no log line and no second message.
                MarsMain.Instance().SendMessage("9", "1", new String[]{revCode, errCode});
                return;
            }
            else if (errCode.equals(StatusCodes.CodeMinus1) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_OverTime");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus2) == true)
            {
                // For this and the other literal-text branches, msg reaches only the log and the
                // forwarded message. The user sees the generic resource text followed by the raw
                // error code instead.
                msg = "Acme平台DB錯誤";

                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errCode);
            }
            else if (errCode.equals(StatusCodes.CodeMinus3) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_NotAllowIP");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus4) == true)
            {
                msg = "驗證碼錯誤";

                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errCode);
            }
            else if (errCode.equals(StatusCodes.CodeMinus5) == true)
            {
                msg = "遊戲編碼錯誤";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errCode);
            }
            else if (errCode.equals(StatusCodes.CodeMinus6) == true)
            {
                msg = "無此登入管道";
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errCode);
            }
            else if (errCode.equals(StatusCodes.CodeMinus7) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_WrongAccountFormat");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus8) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_AccountNotExist");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus9) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_WrongPassword");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus10) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_AccountLock");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus11) == true)
            {
                msg = "登入管道錯誤";

                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errCode);
            }
            else if (errCode.equals(StatusCodes.CodeMinus12) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_WrongPasswordFormat");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus13) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_AccountExist");
                UjTools.SafeToast(msg);
            }
            else if (errCode.equals(StatusCodes.CodeMinus14) == true)
            {
                msg = UjTools.GetStringResource("MailAPI_SendMailFail");
                UjTools.SafeToast(msg);
            }
            else
            {
                // Unknown codes fall through to here and are treated like the literal-text
                // branches.
                msg = "待解析的錯誤碼";

                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errCode);
            }

            // msg has no initial value, and every path that reaches this line assigns it, as the
            // compiler requires.
            UjLog.LogErr("[" + revCode + "] " + msg + "(code:" + errCode + ')');
            // This payload adds msg as a third element, unlike the two-element Code1 message.
            MarsMain.Instance().SendMessage("9", "2", new String[]{revCode, errCode, msg});
        }
        catch (Exception e)
        {
            // Any exception, including one from a resource lookup or from messaging, is only
            // printed, so the caller never sees a failure.
            UjLog.printStackTrace(e);
        }
    }
}
