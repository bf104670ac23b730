// Part of the game-account server stand-in (see AccountServer): the mobile-mail account commands.
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

public class MailCommands implements AccountServer.Commands {

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        return null;
    }
}
