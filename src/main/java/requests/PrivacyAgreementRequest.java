/*
 * Reuses the user-rule request and reply handling. After the superclass has stored the new terms,
 * it sends the agreement state to MarsMain as JSON under "26".
 */
package requests;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.MarsMain;

public class PrivacyAgreementRequest extends UserRuleRequestBase {

    public PrivacyAgreementRequest(int cmd) {
        super(cmd);
    }

    @Override
    public void handleResponse() {
        super.handleResponse();
        MarsMain.Instance().SendMessage("1", "26" , new String[]{UJConfirmAgreement.getInstance().toJson()});
    }
}
