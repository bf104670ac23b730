/*
 * Restyles the login screens for the "up" application variant by swapping the logo and button
 * drawables in an already-inflated frame. showLayoutByName is the entry point: it picks a setup
 * method from the layout name and the API string. Each setup method resolves view IDs and drawable
 * IDs by resource name through UjTools.GetResourceId, then applies them. Every drawable name
 * carries the "up_" prefix. The class holds no state apart from its lazily created shared
 * instance.
 */
package app.login.layout;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Stateless, so the single shared instance can style any number of frames one after another.
 */
public class LoginButtonStyler {

    private static LoginButtonStyler instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LoginButtonStyler getInstance() {
        if (instance == null) {
            instance = new LoginButtonStyler();
        }
        return instance;
    }

    /**
     * Does nothing when applicationAPI is "uj" or any value other than "up". For "up", the name
     * picks one setup method, which then restyles frameView in place. For example, ("login_quick",
     * "up") goes to setupQuickLoginButtons.
     */
    public void showLayoutByName(FrameLayout frameView, String applicationAPI, String name) {
        // A Java switch on a String throws NullPointerException when name is null, so callers must
        // pass a non-null layout name.
        switch (name) {
            case "login_main":
                // In each matched case applicationAPI is dereferenced with equals, so a null API
                // string throws there. Only the default branch never touches it.
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupLoginMainButtons(frameView);
                }
                break;
            case "login_input":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupLoginInputButtons(frameView);
                }
                break;

            case "login_success":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupLoginSuccessButtons(frameView);
                }
                break;
            case "login_change_account":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupChangeAccountButtons(frameView);
                }
                break;
            case "login_quick":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupQuickLoginButtons(frameView);
                }
                break;
            // The Facebook-binding layout reuses the start-game styling, so that frame must
            // contain the logo, btn_startgame and btn_change_acc views.
            case "login_bind_facebook":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupStartGameButtons(frameView);
                }
                break;

            case "login_clearinfo_alert":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupConfirmButtons(frameView);
                }
                break;
            case "login_input_quick_modifypassword":
                if (applicationAPI.equals("uj")) {
                } else if (applicationAPI.equals("up")) {
                    setupModifyPasswordButtons(frameView);
                }
                break;

            // Unknown layout names are only logged, and the frame keeps its current look.
            default:
                UjLog.LogInfo("layout name:" + name + " , not define for Switch UI Language");
                break;
        }
    }

    /**
     * Each findViewById result is used without a null check. If the frame lacks any of these five
     * IDs, the matching setter call throws NullPointerException.
     */
    public void setupLoginMainButtons(FrameLayout frameView) {
        ImageView logoIcon = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView oc_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        ImageView fb_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        ImageView pwd_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        ImageView email_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));

        // The logo gets its image through setImageResource, while the buttons only get a new
        // background.
        logoIcon.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        oc_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));
        fb_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));
        pwd_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));
        email_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * Styles a frame that holds a logo, a start-game button and a change-account button, using the
     * same drawables that setupQuickLoginButtons uses for those two buttons.
     */
    public void setupStartGameButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView start_game_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        ImageView change_account_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        start_game_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
        change_account_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));

    }

    /**
     * Used for the clear-info alert layout. The confirm and cancel buttons each get their own
     * "up_" background.
     */
    public void setupConfirmButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView confirm_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        ImageView cancel_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_cancel"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        confirm_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));
        cancel_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }

    /**
     * Needs only the logo and the btn_startgame view, and reuses the start-game drawable from the
     * other start-game screens.
     */
    public void setupLoginSuccessButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_startgame"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }

    /**
     * The input screen's btn_login button gets the plain up_btn_login drawable, which differs from
     * the per-method login drawables on the main screen.
     */
    public void setupLoginInputButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }

    /**
     * The view ID keeps the "uj_" prefix while the drawable uses "up_", so the layout must still
     * declare uj_btn_send_confirm.
     */
    public void setupModifyPasswordButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView login_btn = frameView.findViewById(UjTools.GetResourceId("id", "uj_btn_send_confirm"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_send_confirm"));
    }

    /**
     * The quick-login screen combines the start-game and change-account styling with an extra
     * modify-password button, four lookups in total.
     */
    public void setupQuickLoginButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView login_gamebtn = frameView.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        ImageView change_acc_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        ImageView modify_pwd_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_modifypwd_quick"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        login_gamebtn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
        change_acc_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
        modify_pwd_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_modifypwd_quick"));
    }

    /**
     * Matches setupLoginMainButtons except that btn_login_oc is replaced by btn_new_quick_login.
     * Each of the five IDs must exist in the frame.
     */
    public void setupChangeAccountButtons(FrameLayout frameView) {
        ImageView logoImage = frameView.findViewById(UjTools.GetResourceId("id", "logo"));
        ImageView fb_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        ImageView pwd_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        ImageView new_quick_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        ImageView email_login_btn = frameView.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));

        logoImage.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        fb_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));
        pwd_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));
        new_quick_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));
        email_login_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }


}
