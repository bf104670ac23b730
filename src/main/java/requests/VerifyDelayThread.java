/*
 * Shows an "Authing" progress message, waits the given delay, then switches to the mobile or email
 * verification view that matches the action and dismisses the progress. It must be launched with
 * start() so the wait runs off the caller's thread.
 */
package requests;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

public class VerifyDelayThread extends Thread {
    private long delayMillis;
    private LoginMgr.ActionAfterLogin action;

    public VerifyDelayThread(LoginMgr.ActionAfterLogin action, long delayMillis) {
        this.delayMillis = delayMillis;
        this.action = action;
    }

    @Override
    public void run() {
        super.run();
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
        try {
            Thread.sleep(this.delayMillis);
        } catch (InterruptedException e) {
            // An interrupt is only logged and ends the wait early; the view switch still happens.
            UjLog.printStackTrace(e);
        }
        // Any other action switches no view, but the progress is still dismissed.
        switch (this.action) {
            case ACTION_VERTIFY_MOBILE:
                TelephoneVerify.Instance().SwitchToView();
                break;
            case ACTION_VERIFY_EMAIL:
                MailVerify.Instance().SwitchToView();
                break;
            case ACTION_MOJOY_VERIFY_EMAIL:
                MoJoyMailVerify.Instance().SwitchToView();
                break;
        }
        WaitProgressManager.Instance().Dismiss(0);
    }
}
