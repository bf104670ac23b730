/*
 * Refreshes the agreement data through the base handler and then sends its JSON form to MarsMain
 * as message "26"; failures fall back to the base agreement-or-login step.
 */
package mars.action;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.MarsMain;

public class ConfirmAgreementAction extends AskUserRuleBaseAction
{
	public ConfirmAgreementAction(int inputReplyID)
	{
		super(inputReplyID);
	}

  @Override
  public void handleResponse()
  {
    super.handleResponse();

    MarsMain.Instance().SendMessage("1", "26", new String[] { UJConfirmAgreement.getInstance().toJson() });
  }
}
