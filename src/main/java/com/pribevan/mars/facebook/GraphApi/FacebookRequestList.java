/*
 * Wraps two asynchronous Graph API calls on app requests: one deletes a request by id and the
 * other lists the user's requests. Each reports its outcome to MarsMain as message "4", using type
 * "1" for success and type "3" with the Graph error code and message for failure. The list call
 * also hands the raw JSON to FacebookPlatform before forwarding it.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookRequestList
{
	public static void DeleteRequest( String requestId )
	{
		// The path is "/" plus the request id; with null parameters, only the DELETE verb and the
		// id select what is removed.
		new GraphRequest(
	            AccessToken.getCurrentAccessToken(),
	            "/" + requestId ,
	            null,
	            HttpMethod.DELETE,
	            new GraphRequest.Callback()
	            {
	                @Override
	                public void onCompleted( GraphResponse response )
	                {
	                    /* handle the result */
	                	if( response.getError() == null )
		                {
	                		// The success report carries only the API name; nothing from the
	                		// response body is passed on.
	                		MarsMain.Instance().SendMessage("4", 
															"1", 
															new String[] {FacebookPlatform.DELETE_REQUEST_API});
		                }
		                else
		                {			                	
		                	MarsMain.Instance().SendMessage("4", 
															"3", 
															new String[] {  FacebookPlatform.DELETE_REQUEST_API,
																			Integer.toString( response.getError().getErrorCode() ),
																			response.getError().getErrorMessage() });
		                }
	                }
	            }
	    ).executeAsync();
	}
	
	public static void GetRequestList()
	{
		// Unlike the delete call, this path has no leading slash.
		new GraphRequest(
	            AccessToken.getCurrentAccessToken(),
	            "me/apprequests",
	            null,
	            HttpMethod.GET,
	            new GraphRequest.Callback()
	            {
	                @Override
	                public void onCompleted( GraphResponse response )
	                {
	                    /* handle the result */
	                	if( response.getError() == null )
		                {
	                		// The raw response text is kept unparsed; it is stored in
	                		// FacebookPlatform first and then sent as the second message argument.
	                		String responseStr = response.getRawResponse();
	                		FacebookPlatform.Instance().SetFacebookRequestDate( responseStr );
	                		MarsMain.Instance().SendMessage("4", 
															"1", 
															new String[] {  FacebookPlatform.SEND_REQUEST_DATA_API,
																			responseStr });
		                }
		                else
		                {			                	
		                	// Failure reports carry three arguments (API name, numeric code,
		                	// message), so receivers can tell them from the two-argument success
		                	// report.
		                	MarsMain.Instance().SendMessage("4", 
															"3", 
															new String[] {  FacebookPlatform.SEND_REQUEST_DATA_API,
																			Integer.toString( response.getError().getErrorCode() ),
																			response.getError().getErrorMessage() });
		                }
	                }
	            }
	    ).executeAsync();
	}
}
