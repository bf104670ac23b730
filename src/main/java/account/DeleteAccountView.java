/*
 * Fills an existing dialog with a delete-account confirmation. It shows a message with the player
 * ID in bold red, and it enables the delete button only while the typed text matches that ID. A
 * click then opens a danger-styled second alert, and only its positive button requests the account
 * reset and closes the dialog. The constructor calls init after super has stored the root view,
 * which every widget lookup needs.
 */
package account;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

public class DeleteAccountView extends BaseAccountView {

    private final AlertDialog dialog;

    public DeleteAccountView(AlertDialog dialog, View v) {
        super(v);
        this.dialog = dialog;
        init();
    }
    private void setDeleteButtonEnabled(boolean enabled) {
        ((MaterialButton) findViewByResourceName("custom_delete_acc_button")).setEnabled(enabled);
    }

    private void setupPlayerIdInput() {
        TextInputEditText input = ((TextInputEditText) findViewByResourceName("custom_delete_acc_playerid_input"));
        // Custom IME action that fills in the player ID
        input.setImeActionLabel(LoginMgr.Instance().GetPlayerID(), 99);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 99) {
                    // Setting the text fires the TextWatcher, so this shortcut also enables the
                    // delete button.
                    v.setText(LoginMgr.Instance().GetPlayerID());
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit compares the whole current text again, so deleting a character
                // disables the button at once.
                onInputChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void setupMessage() {
        MaterialTextView messageView = (MaterialTextView) findViewByResourceName("custom_delete_acc_message");

        String accountTips = UjTools.GetStringResource("delete_account_page_account_tips");
        String accountId = LoginMgr.Instance().GetPlayerID();
        String rules = UjTools.GetStringResource("delete_account_page_rules");
        String inputTips = UjTools.GetStringResource("delete_account_page_input_tips");
        String fullMessage = String.format(
                "%s %s\n\n%s\n\n%s",
                accountTips,
                accountId,
                rules,
                inputTips
        );

        SpannableString spannablePart = new SpannableString(fullMessage);
        // indexOf finds the first match; for example, with tips "Account:" and ID "1234" the
        // message starts "Account: 1234", giving span 9 to 13.
        int redTextStartIndex = fullMessage.indexOf(accountId);
        int redTextEndIndex = redTextStartIndex + accountId.length();
        spannablePart.setSpan(new ForegroundColorSpan(Color.RED), redTextStartIndex, redTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePart.setSpan(new StyleSpan(Typeface.BOLD), redTextStartIndex, redTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(spannablePart);
    }

    private void setupDeleteButton() {
        ((MaterialButton) findViewByResourceName("custom_delete_acc_button")).setOnClickListener((v) -> {
            UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType button) {
                    // Only the positive button resets the account; the neutral button just closes
                    // the alert and leaves the dialog open.
                    if (button == UjMaterialAlertDialog.ButtonType.Positive) {
                        LoginMgr.Instance().RequestResetAccount();
                        dialog.dismiss();
                    }
                }
            };

            UjMaterialAlertDialog.getInstance()
                    .createAlert(
                            UjTools.GetStringResource("title_delete_acc"),
                            UjTools.GetStringResource("delete_account_warning_content"),
                            "MarsWidget.Light.Dialog.Danger",
                            alertEvent
                    )
                    .setPositiveButton(UjTools.GetStringResource("delete_account_button_title"))
                    .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                    .show();
        });
    }

    private void onInputChanged(String input) {
        // equals is an exact, case-sensitive match with no trimming, so a trailing space keeps the
        // button disabled.
        setDeleteButtonEnabled(LoginMgr.Instance().GetPlayerID().equals(input));
    }

    public void init() {
        // The message is set first, then the input, then the button handler; no step reads
        // another's result.
        setupMessage();
        setupPlayerIdInput();
        setupDeleteButton();
    }

}
