/*
 * Holds the player's server ID, character ID and name in a shared singleton and reports each set
 * attempt as a status on message channel "21". updateCharacter checks the three values. If nothing
 * changed it calls onSetCharacterReply with 0 at once; otherwise it sends a set-character request
 * through NetworkAgentMgr. onSetCharacterReply stores or clears the fields and posts an event "1"
 * message carrying the status. V_doMessageProcess turns an event "1" message into a
 * PlayerCharactorBridge callback, and restoreCharacter fills the fields with no request or
 * message.
 */
package character;

import com.pribevan.mars.core.MarsMessageProcess;

import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.util.ArrayList;
import java.util.Map;

public class PlayerCharactor extends MarsMessageProcess {

	private String characterId;
	private String serverId;
	private String characterName;
	private Map extraData = null;

	private static PlayerCharactor instance = new PlayerCharactor();
	private boolean initialized = false;

	public interface ResultListener {

	}

	public PlayerCharactor() {
		super("21");
	}

	/**
	 * Results reach the game only through the static PlayerCharactorBridge.Callback. With none
	 * set, the result is dropped after a warning, and an exception from the callback is logged
	 * instead of reaching the message loop.
	 */
	private void notifyDataSetResult(int status, String[] extra) {
		try {
			PlayerCharactorBridge.ICallbackEvent callback = PlayerCharactorBridge.Callback;
			if (callback == null) {
				UjLog.LogWarn("[Interface not implement exception] Please implement an instance for PlayerCharactorBridge.Callback doEventPlayerCharacterDataSetResult");
				return;
			}
			callback.doEventPlayerCharacterDataSetResult(status, extra);
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}

	public static PlayerCharactor getInstance() {
		synchronized (PlayerCharactor.class) {
			if (instance == null) {
				instance = new PlayerCharactor();
			}
		}
		return instance;
	}

	private int setCharacterData(String serverId, String characterId, String characterName) {
		UjLog.LogDebug("svrSetCharacterData serverId: " + serverId + ", characterId: " + characterId + ", characterName: " + characterName);
		// A mark ID of -1 means the agent did not take the request and is reported as 41009. Any
		// other mark ID returns 0, and the outcome arrives later as a reply.
		int markID = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_SET_CHARACTER,
			new String[]{serverId, characterId, characterName});
		if (markID == -1) {
			return 41009;
		}
		return 0;
	}

	@Override
	protected PlayerCharactor V_Self() {
		return this;
	}

	@Override
	protected void V_doMessageProcess(String event, String[] data) {
		try {
			// data[0] is the status and every later element becomes an extra, so {"0","a","b"}
			// gives status 0 and extras {"a","b"}. A missing or non-numeric data[0] ends in the
			// warning below, and events other than "1" are parsed but ignored.
			int errorCode = Integer.parseInt(data[0]);
			ArrayList<String> extra = new ArrayList<>();
			for (int i = 1; i < data.length; i++) {
				extra.add(data[i]);
			}
			if (event.equals("1")) {
				notifyDataSetResult(errorCode, extra.toArray(new String[0]));
			}
		} catch (Exception e) {
			UjLog.LogWarn("PlayerCharactor.V_NotifyMessageProcess exception: " + e.getMessage());
		}
	}

	public String getCharacterName() {
		return characterName;
	}

	/**
	 * Returns 67026 for invalid values, 0 when the data is unchanged or the request was sent,
	 * 41009 when sending failed, and 41005 on an exception. The 41005 is also posted as an event
	 * "1" message.
	 */
	public int updateCharacter(String serverId, String characterId, String characterName, ResultListener resultListener) {
		try {
			if (!isValidCharacterInfo(serverId, characterId, characterName)) {
				return 67026;
			}
			if (!isChanged(serverId, characterId, characterName)) {
				UjLog.LogDebug("character data is not change");
				onSetCharacterReply(0, serverId, characterId, characterName);
				return 0;
			}
			return setCharacterData(serverId, characterId, characterName);
		} catch (Exception exception) {
			UjLog.printStackTrace(exception);
			postMessage("1", new String[]{String.valueOf(41005)});
			return 41005;
		}
	}

	// Either all fields empty, all set, or at least the character name set
	public boolean isValidCharacterInfo(String serverId, String characterId, String characterName) {
		if (serverId.equals("") && characterId.equals("") && characterName.equals("")) {
			return true;
		}
		// ("", "", "") and ("s1", "", "Bob") pass, while ("s1", "c1", "") fails, because an empty
		// name fails only when another field is set. Null arguments throw here.
		if (serverId.equals("") || characterId.equals("") || characterName.equals("")) {
			if (characterName.equals("")) {
				UjLog.LogWarn("miss some character info");
				return false;
			}
			return true;
		}
		return true;
	}

	public void onSetCharacterReply(int errorCode, String serverId, String characterId, String characterName) {
		UjLog.LogDebug("onSvrSetCharacterDataReply status: " + errorCode);
		if (errorCode == 0) {
			initialized = true;
			this.characterId = characterId;
			this.serverId = serverId;
			this.characterName = characterName;
		} else {
			reset();
		}
		postMessage("1", new String[]{String.valueOf(errorCode)});
	}

	public String getCharacterId() {
		return characterId;
	}

	public boolean restoreCharacter(String serverId, String characterId, String characterName) {
		if (!isValidCharacterInfo(serverId, characterId, characterName)) {
			return false;
		}
		this.characterId = characterId;
		this.serverId = serverId;
		this.characterName = characterName;
		initialized = true;
		return true;
	}

	public String getServerId() {
		return serverId;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isChanged(String serverId, String characterId, String characterName) {
		// Before the first successful set or restore every input counts as changed, so
		// updateCharacter always sends a request then.
		if (!isInitialized()) {
			return true;
		}
		return !this.serverId.equals(serverId) || !this.characterId.equals(characterId) || !this.characterName.equals(characterName);
	}

	public void reset() {
		initialized = false;
		characterId = null;
		serverId = null;
		characterName = null;
	}

	@Override
	public String toString() {
		return "PlayerCharactor{" +
			"characterId='" + characterId + '\'' +
			", characterServerId='" + serverId + '\'' +
			", characterName='" + characterName + '\'' +
			", isInit=" + initialized +
			'}';
	}
}
