/*
 * Shows a verification screen after a delay, on its own thread. It shows a progress message,
 * sleeps for the given time, switches to the view that matches the after-login action and then
 * dismisses the progress. The action must be non-null, because switching on a null enum throws
 * before Dismiss is reached.
 */
package mars.action;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

public class VerifyViewThread extends Thread
{
	private LoginMgr.ActionAfterLogin afterLoginAction = null;
	private long delayMillis = 0;
    public VerifyViewThread(LoginMgr.ActionAfterLogin Action, long delay)
    {
    	delayMillis = delay;
    	afterLoginAction = Action;
    }
    
    public void run()
    {
        super.run();
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));

        // 延遲點，再秀view
        try {
          sleep(delayMillis);
        } catch (InterruptedException e) {
          // An interruption is only logged, and the thread then moves straight on to the view.
          UjLog.printStackTrace(e);
        }
        
        // 驗證流程
        switch (afterLoginAction)
        {
        	case ACTION_VERTIFY_MOBILE:
        {
        	TelephoneVerify.Instance().SwitchToView();
        } break;
        case ACTION_VERIFY_EMAIL:
        {
        	MailVerify.Instance().SwitchToView();
        } break;
        case ACTION_MOJOY_VERIFY_EMAIL:
        {
        	MoJoyMailVerify.Instance().SwitchToView();
        } break;
        }

        // Runs after every path through the switch; when no case matches, no view is switched to
        // and the progress is simply dismissed.
        WaitProgressManager.Instance().Dismiss(0);
    }
}
