package jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;
import testing.GameHarness;

/** The player's hands for the account tests: taps, typing and dialog buttons on what the plug-in shows. */
class Player {
    final GameHarness game;

    Player() throws Exception {
        game = new GameHarness();
        game.startFacebookSdk();
    }

    /** Boots and logs in with a new guest account, as the example game does. */
    static Player loggedIn() throws Exception {
        Player p = new Player();
        LoginMgr.Instance().LoginByOneClickV2();
        p.game.awaitView("btnStartGame").performClick();
        GameHarness.await("1", "1");
        return p;
    }

    AccountServer.Account account() {
        return game.server.accountsByPlayerId.get(LoginMgr.Instance().GetPlayerID());
    }

    /** The frames let one tap through a second: wait that out, then click. */
    View click(String idName) throws Exception {
        GameHarness.idleFor(1100);
        View v = game.awaitView(idName);
        v.performClick();
        return v;
    }

    void type(String idName, String text) throws Exception {
        ((EditText) game.awaitView(idName)).setText(text);
    }

    /** Taps the row of the given menu type (user center, account management) or platform (login list). */
    void tapRow(int type) throws Exception {
        GameHarness.idleFor(1100);
        RecyclerView list = (RecyclerView) game.awaitView("list_menu");
        UJRViewAdapterBase<?> adapter = (UJRViewAdapterBase<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SingleUserCenterItem ? ((SingleUserCenterItem) item).menuType == type
                    : ((SinglePlatformItem) item).platformID == type) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    /** A view of the alert dialog shown last (the delete and restore dialogs). */
    View dialogView(String idName) throws Exception {
        int id = game.game.getResources().getIdentifier(idName, "id", game.game.getPackageName());
        GameHarness.awaitTrue("a dialog with " + idName, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(id);
    }

    /** Presses a button (Dialog.BUTTON_POSITIVE ...) of the alert dialog shown last. */
    void dialogButton(int which) throws Exception {
        GameHarness.awaitTrue("a dialog with button " + which, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    void stop() {
        game.stop();
    }
}
