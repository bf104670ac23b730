/*
 * Shows the gift code form. A redeem tap clears the old error, trims the typed code and hands it
 * to GiftCodeManager.redeemCode, then puts the matching error text on the field only for results
 * 61009 and 41009. showContent and onArgsReceived both rerun onCreateView, which refetches the
 * layout, its edit text and the button and rebinds the listener; the constructor args are not read
 * here.
 */
package app.frame;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewDefine;

import giftcode.GiftCodeManager;
import pribevan.marssdk.ujcast.BaseFrame;

/**
 * Gift code frame (ViewDefine.FRAME_ID_GIFT_CODE). Takes a code and redeems it for the character
 * that GiftCodeManager.initCharacterData stored before opening this frame.
 */
public class ExtraFrameView extends BaseFrame {
    private TextInputLayout giftCodeInputLayout;
    private TextInputEditText giftCodeEditText;
    private MaterialButton redeemButton;

    private View.OnClickListener redeemClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared first, so an error from an earlier tap does not stay on screen after this
            // code is accepted.
            giftCodeInputLayout.setError(null);
            // Leading and trailing spaces are cut, so " ABC " is redeemed as "ABC".
            String code = giftCodeEditText.getText().toString().trim();
            int result = GiftCodeManager.getInstance().redeemCode(code);
            // 67026 and 61007 are already shown as a toast by the manager; the result of a sent
            // request arrives later through GiftCodeManager.onRedeemResult.
            if (result == 61009 || result == 41009) {
                giftCodeInputLayout.setError(GiftCodeManager.getInstance().getErrorMessage(result));
            }
        }
    });

    public ExtraFrameView(Object[] parameter) {
        super(ViewDefine.VIEW_GIFT_CODE, parameter);
        // Runs after redeemClickListener is initialized, because the constructor body follows the
        // field initializers.
        show();
    }

    @Override
    protected void showContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] parameter) {
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        giftCodeInputLayout = (TextInputLayout) findView("giftCodeInputLayout");
        giftCodeEditText = (TextInputEditText) giftCodeInputLayout.getEditText();
        redeemButton = (MaterialButton) findView("btnRedeemGiftCode");

        setTitle(UjTools.GetStringResource("title_gift_code"));

        redeemButton.setOnClickListener(redeemClickListener);
    }
}
