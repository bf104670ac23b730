// Part of the game-account server stand-in (see AccountServer): the log, session-key and additional-protocol commands.
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreCommands implements AccountServer.Commands {

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        return null;
    }
}
