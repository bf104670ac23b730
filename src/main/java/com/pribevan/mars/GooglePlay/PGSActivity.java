/*
 * Runs one Play Games UI flow, chosen by the "do" extra, and reports results to MarsMain in
 * message group "24". In the saved-games flow, showSavedGames fetches the picker intent and
 * startSavedGamesActivity reports 24/4 and launches it. onActivityResult then sends the picked
 * save's name (24/22), or, when a new save is chosen, loads all snapshots and sends their names
 * (24/21). In the friends flow, startFriendRequest launches the permission IntentSender; on
 * RESULT_OK the friend list is loaded and sent as JSON (24/51). Every payload built by the helpers
 * starts with a status code and a message, which are "0" and "" on success.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerRelationshipInfo;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.pribevan.mars.core.MarsMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGSActivity extends Activity {
	/**
	 * Cleared in onDestroy only when it still refers to the instance being destroyed, so a newer
	 * instance's reference survives.
	 */
	private static PGSActivity current;
    /**
     * onActivityResult only finishes for this code.
     */
    public static final int RC_LEADERBOARD_UI = 9004;
    public static final int RC_SAVED_GAMES = 9009;
    public static final int RC_FRIEND = 9010;

	@NonNull
	public static String[] CreateErrorStrings(String error_code, String error_message, String... outputInfo) {
		// Example: CreateErrorStrings("53", "msg", "x") gives ["53", "msg", "x"].
		return ArrayUtils.concat(new String[][]{{error_code, error_message},outputInfo});
	}

	@NonNull
	public static String[] CreateSuccessStrings(String... outputInfo) {
		return ArrayUtils.concat(new String[][]{{"0", ""},outputInfo});
	}
	
	private void startSavedGamesActivity(Intent intent) {
		MarsMain.Instance().SendMessage("24", "4",
				CreateSuccessStrings()
        );
		// Success is reported before the picker is launched, so it means the picker opened, not
		// that a save was chosen.
		startActivityForResult(intent, RC_SAVED_GAMES);
	}
	private void startFriendRequest(IntentSender request) {
		try {
			// On success the activity stays open for onActivityResult; a send failure reports code
			// 53 and finishes.
			startIntentSenderForResult(request,RC_FRIEND,null,0,0,0,null);
		} catch (IntentSender.SendIntentException e) {
			MarsMain.Instance().SendMessage("24", "51",
					CreateErrorStrings("53",e.toString())
			);
			finish();
		}
	}



	/**
	 * Names are joined with a trailing comma: saves "a" and "b" give "a,b,", and no saves give "".
	 * The buffer is released after the text is built.
	 */
	private void sendSnapshotNames(AnnotatedData<SnapshotMetadataBuffer> data) {
		SnapshotMetadataBuffer buffer = data.get();
		StringBuilder sb = new StringBuilder();
		for(SnapshotMetadata meta : buffer) {
			sb.append(meta.getUniqueName()).append(",");
		}
		MarsMain.Instance().SendMessage("24", "21", new String[] {sb.toString()});
		buffer.release();
		finish();
	}

	/**
	 * Handles both a failure to get the picker intent and a failure to load snapshots, reporting
	 * each under 24/4 with code 21.
	 */
	private void sendSavedGamesError(Exception e) {
		MarsMain.Instance().SendMessage(
				"24",
				"4",
				CreateErrorStrings("21", e.toString()));
		finish();
	}


	private void showSavedGames(boolean allowAdd, boolean allowDelete) {
		PGSActivity activity = this;
		SnapshotsClient client = PlayGames.getSnapshotsClient(this);
		// The picker is titled "My Saves" and shows at most 5 snapshots.
		client.getSelectSnapshotIntent("My Saves", allowAdd, allowDelete, 5)
				.addOnSuccessListener(activity::startSavedGamesActivity)
				.addOnFailureListener(activity::sendSavedGamesError);
	}


	/**
	 * Sends code 55 without finishing, because onActivityResult has already finished the activity.
	 */
	private static void sendFriendsLoadError(Exception e) {
		MarsMain.Instance().SendMessage("24","51",CreateErrorStrings("55",e.toString()));
	}

	private void sendFriendList(AnnotatedData<PlayerBuffer> dataBuffer) {
		PlayerBuffer data = dataBuffer.get();
		if( data == null ) {
			MarsMain.Instance().SendMessage("24","51",CreateErrorStrings("52","Player Buffer Is Null"));
			finish();
			return;
		}
		JSONArray array = new JSONArray();
		// A player whose fields fail to go into JSON is skipped while the rest are still sent.
		// Image URIs are reduced to their path, and missing values become "".
		for (Player player : data) {
			JSONObject playerData = new JSONObject();
			try {
				Uri iconUri = player.getIconImageUri();
				Uri hudResUri = player.getHiResImageUri();
				PlayerRelationshipInfo relationshipInfo = player.getRelationshipInfo();
				playerData.put("playerId",player.getPlayerId());
				playerData.put("playerName", player.getDisplayName());
				playerData.put("iconUri",iconUri ==null ? "" : iconUri.getPath());
				playerData.put("hiResUri",hudResUri==null ? "" : hudResUri.getPath());
				playerData.put("friendStatus",relationshipInfo==null?"":relationshipInfo.getFriendStatus());
				array.put(playerData);
			} catch (JSONException ignored) {

			}
		}
		// Success carries the JSON array as the third string; the buffer is released afterwards.
		MarsMain.Instance().SendMessage("24","51",CreateSuccessStrings(array.toString()));

		data.release();
	}

	private void finishOnError(Exception e) {
		sendSavedGamesError(e);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RC_SAVED_GAMES) {
			// No result data means the activity finishes without a message.
			if(data == null) {
				finish();
				return;
			}
			if(data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
				SnapshotMetadata meta = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
				String uniqueName = meta.getUniqueName();
				MarsMain.Instance().SendMessage("24", "22", new String[] {uniqueName});
			} else if(data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
				SnapshotsClient client = PlayGames.getSnapshotsClient(this);
				PGSActivity activity = this;
				// the activity is finished by the load callbacks
				client.load(true)
						.addOnSuccessListener(activity::sendSnapshotNames)
						.addOnFailureListener(activity::finishOnError);
				return;
			} else {
				finish();
				return;
			}
		} else if(requestCode == RC_LEADERBOARD_UI) {

		} else if(requestCode == RC_FRIEND) {
			if(resultCode == RESULT_OK) {
				// Loads up to 10 friends with a forced reload, using MarsMain's activity rather
				// than this one, which finishes at the end of this method before the load
				// completes.
				PlayGames.getPlayersClient(MarsMain.Instance().GetActivity()).loadFriends(10,true)
						.addOnSuccessListener(this::sendFriendList)
						.addOnFailureListener(PGSActivity::sendFriendsLoadError);
			} else {
				// Any result other than RESULT_OK is reported as a cancel with code 56.
				MarsMain.Instance().SendMessage("24","51",CreateErrorStrings("56","Player Cancel"));
			}
		}
		// Reached for leaderboard results, friend results, a chosen existing save and unknown
		// request codes.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		String command = getIntent().getStringExtra("do");
		// A missing command finishes at once, but an unknown command leaves the activity open
		// doing nothing.
		if(command == null) {
			finish();
		} else if(command.equals("ShowSavedGames")) {
			boolean add = getIntent().getBooleanExtra("canAdd",false);
			boolean canDel = getIntent().getBooleanExtra("canDelete",false);
			showSavedGames(add,canDel);
		} else if(command.equals("ShowRequestFriendPermission")) {
			IntentSender is = getIntent().getParcelableExtra("intentSender");
			// A missing sender finishes without sending any message.
			if(is == null) {
				finish();
				return;
			}
			startFriendRequest(is);
		}
	}

	@Override
	protected void onDestroy() {
		if(current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
