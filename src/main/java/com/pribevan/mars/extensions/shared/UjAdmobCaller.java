/*
 * Declares the callback that receives a success flag and the aaid string.
 */
package com.pribevan.mars.extensions.shared;

public class UjAdmobCaller {
	
    public interface IAAIDCallback {
    	public void OnAAIDReceived(boolean success, String aaid);
    }
}
