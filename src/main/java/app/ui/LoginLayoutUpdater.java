/*
 * Reskins login screens for one brand by swapping drawables on views that are found by resource
 * name inside a given FrameLayout. switchLayout is the entry point: it picks an apply method by
 * layout name and does nothing for brand "uj" or for any brand other than "up". It only logs when
 * the layout name is unknown. Every apply method sets the "up_logo" image on the logo view and
 * "up_"-prefixed backgrounds on that screen's buttons. A view id absent from the layout makes
 * findViewById return null, and the next call then throws NullPointerException.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class LoginLayoutUpdater {
    /**
     * Holds no state; getInstance only avoids allocating a new updater on each call.
     */
    private static LoginLayoutUpdater instance;

    public static LoginLayoutUpdater getInstance() {
        if (instance == null) {
            instance = new LoginLayoutUpdater();
        }
        return instance;
    }

    /**
     * Ids and drawables pair by name except btn_login_uj, which gets up_btn_login_email; the local
     * variable names do not match the ids they look up.
     */
    public void applyMainLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnFacebook = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        btnFacebook.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));

        ImageView btnEmail = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btnEmail.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        ImageView btnMobile = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btnMobile.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        ImageView btnLogin = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btnLogin.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * Used for "login_bind_facebook": sets the logo plus the start-game and change-account
     * buttons.
     */
    public void applyBindFacebookLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnStartGame = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btnStartGame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        ImageView btnChangeAcc = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        btnChangeAcc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }

    /**
     * Matching is case-sensitive on both strings, and a null layoutName or brand throws
     * NullPointerException. Example: ("up", "login_quick") reaches applyQuickLoginLayout, while
     * ("uj", "login_quick") and ("xx", "login_quick") leave the layout untouched and log nothing.
     */
    public void switchLayout(FrameLayout frameLayout, String brand, String layoutName) {
        switch (layoutName) {
            case "login_main":
                // This break has the same effect as a non-matching brand in the "up" test: the
                // layout keeps its existing drawables.
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyMainLayout(frameLayout);
                break;
            case "login_bind_facebook":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyBindFacebookLayout(frameLayout);
                break;
            case "login_input":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyInputLayout(frameLayout);
                break;
            case "login_quick":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyQuickLoginLayout(frameLayout);
                break;
            case "login_success":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applySuccessLayout(frameLayout);
                break;
            case "login_clearinfo_alert":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyClearInfoAlertLayout(frameLayout);
                break;
            case "login_change_account":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyChangeAccountLayout(frameLayout);
                break;
            case "login_input_quick_modifypassword":
                if (brand.equals("uj")) break;
                if (brand.equals("up")) applyModifyPasswordLayout(frameLayout);
                break;
            // Only unknown layout names are logged; an unknown brand for a known layout passes
            // silently.
            default:
                UjLog.LogInfo("layout name:" + layoutName + " , not define for Switch UI Language");
                break;
        }
    }

    /**
     * Sets the logo image plus the confirm and cancel button backgrounds.
     */
    public void applyClearInfoAlertLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnConfirm = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        btnConfirm.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));

        ImageView btnChange = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_cancel"));
        btnChange.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }

    /**
     * The success screen reuses the start-game drawable that the quick-login and bind screens also
     * use.
     */
    public void applySuccessLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnStartGame = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btnStartGame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }

    /**
     * btn_login here is a separate id from the btn_login_* ids used by the main layout.
     */
    public void applyInputLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnLogin = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login"));
        btnLogin.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }

    /**
     * The button id carries a uj_ prefix while its drawable is up_btn_send_confirm.
     */
    public void applyModifyPasswordLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnLogin = frameLayout.findViewById(UjTools.GetResourceId("id", "uj_btn_send_confirm"));
        btnLogin.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_send_confirm"));
    }

    /**
     * Uses the same start-game and change-account drawables as applyBindFacebookLayout, plus the
     * quick password-change button.
     */
    public void applyQuickLoginLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnStartGame = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        btnStartGame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        ImageView btnChangeAccount = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        btnChangeAccount.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));

        ImageView btnModify = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_modifypwd_quick"));
        btnModify.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_modifypwd_quick"));
    }

    /**
     * Like applyMainLayout without btn_login_oc and with btn_new_quick_login added; btn_login_uj
     * again gets up_btn_login_email.
     */
    public void applyChangeAccountLayout(FrameLayout frameLayout) {
        ImageView logo = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));

        ImageView btnFacebook = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btnFacebook.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        ImageView btnEmail = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btnEmail.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        ImageView btnQuick = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        btnQuick.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));

        ImageView btnUj = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btnUj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

}
