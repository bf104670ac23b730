/*
 * Fetches the current user's Facebook friends with an asynchronous Graph API call to /me/friends
 * and caches the result in static state: an id-to-name map, an ordered id list and the summary
 * total count. Entries add up across calls and are never cleared, and ids already seen are
 * skipped. If the response has no Graph error, MarsMain always gets a type "1" report with code 0,
 * even when parsing fails. On a Graph error it shows a toast and sends a type "3" report with the
 * error code. The getters read the cache, so they only reflect responses that have already
 * completed.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendList
{
	private static Map friendNames = new HashMap();
	
	private static List friendIds = new ArrayList();
	
	/**
	 * Taken from summary.total_count, so it can exceed the cached ids; with a total of 50 and 12
	 * cached ids, NotInGameFriendsCount returns 38.
	 */
	private static int totalFriendCount = 0;
	
	public static List<String> GetFriendList()
	{
		// Hands out the live static list itself, so callers see ids added by later responses.
		return friendIds;
	}
	
	public static String GetFriendName( String userID )
	{
		// HashMap.get returns null for an id that no completed response has supplied.
		return (String) friendNames.get( userID );
	}
	
	public static int InGameFriendCount()
	{
		return GetFriendList().size();
	}
	
	public static int NotInGameFriendsCount()
	{
		return TotalFriends() - InGameFriendCount();
	}

	public static void RequestFriendList()
	{
		Bundle parameters = new Bundle();
        parameters.putString( "fields", "id" );
        parameters.putString( "fields", "name" );
        new GraphRequest( AccessToken.getCurrentAccessToken(), "/me/friends", parameters, HttpMethod.GET,
			new GraphRequest.Callback()
			{
				@Override
				public void onCompleted( GraphResponse response )
				{
					if( response.getError() == null )
					{
						try
						{	
							// If "summary" or "data" is missing, JSONException skips the loop, but
							// the finally block still reports success.
							totalFriendCount = response.getJSONObject().getJSONObject("summary").getInt("total_count");
							
					        JSONArray friendsArray = response.getJSONObject().getJSONArray( "data" );
					        
					        UjLog.LogInfo( "[Total Friends : " + TotalFriends() + "]" );
					        
					        for( int i = 0; i < friendsArray.length(); i++ )
					        {
					        	// The name and the id are stored independently, each only when
					        	// that id is absent, so repeated requests never duplicate entries.
					        	if( !friendNames.containsKey( friendsArray.getJSONObject( i ).getString( "id" ) ) )
					        	{	
							        friendNames.put ( friendsArray.getJSONObject( i ).getString( "id" ), 
							        				  friendsArray.getJSONObject( i ).getString( "name" ) );
					        	}
					        	
					        	if( !friendIds.contains( friendsArray.getJSONObject( i ).getString( "id" ) ) )
					        	{	
					        		friendIds.add( friendsArray.getJSONObject( i ).getString( "id" ) );
					        	}
					        }
					        
						}catch (JSONException e)
						{
							UjLog.printStackTrace( e );
						}	
						finally
						{
							// Runs after both a parse and a JSONException, so the client cannot
							// tell a parse failure from a success.
							MarsMain.Instance().SendMessage("4", 
														            "1", 
														            new String[] 
														            {
														                FacebookPlatform.FRIENDLIST_API,
														                Integer.toString( 0 )
														            });
						}
					}
					else
					{
						UjTools.SafeToast( 
								UjTools.GetStringResource ("FailErrorCode" )
								+ Integer.toString( response.getError().getErrorCode() ) );
						
						MarsMain.Instance().SendMessage("4", 
															"3", 
															new String[] 
															{
																FacebookPlatform.FRIENDLIST_API,
																Integer.toString( response.getError().getErrorCode() )
															});
					}
				}
			}
		).executeAsync();
	}
	
	public static int TotalFriends()
	{
		return totalFriendCount; 
	}
}
