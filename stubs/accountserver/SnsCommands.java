// Part of the game-account server stand-in (see AccountServer): the Play Games link and passkey commands.
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsCommands implements AccountServer.Commands {

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        return null;
    }
}
