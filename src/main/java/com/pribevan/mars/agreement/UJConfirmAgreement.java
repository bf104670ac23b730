/*
 * Keeps one lazily created instance holding the user-rule and privacy update times and URLs. The
 * constructor loads these from the preferences JSON entry "Mars_AGREEMENT_DATA", and update writes
 * them back straight away. The object also holds a state of code, extras and flag, plus an action
 * value, which callers set and read; these stay in memory only and are never stored. toJson emits
 * the four agreement values only when all are set.
 */
package com.pribevan.mars.agreement;

import com.pribevan.mars.core.common.utils.UjLog;

import app.data.PrefsDictionary;

import org.json.JSONException;
import org.json.JSONObject;

public class UJConfirmAgreement {
    public int getCode() {
        return this.code;
    }

    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static UJConfirmAgreement instance = null;
    /**
     * Mirrors the stored preferences entry. saveData puts the four fields into it and stores the
     * whole object, so any other keys loaded with it are written back too.
     */
    private JSONObject agreementData;
    private ActionConfirmAgreement action = ActionConfirmAgreement.ACTION_AGREEMENT_NONE;
    private int code = 0;
    private Object[] extras = null;
    private boolean flag = false;
    private long userUpdateTime = 0;
    private long privacyUpdateTime = 0;
    private String privacyUrl = "";
    private String userRuleUrl = "";

    public enum ActionConfirmAgreement{
        ACTION_AGREEMENT_NONE,
        ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL,
        ACTION_AGREEMENT_LOGIN
    }

    private UJConfirmAgreement(){
        agreementData = new JSONObject();
        setState(0, null, false);
        loadData();
    }

    /**
     * Missing keys fall back to 0 and "", which toJson treats as incomplete data.
     */
    private void loadData(){
        agreementData =  PrefsDictionary.getInstance().getJSONObject("Mars_AGREEMENT_DATA", new JSONObject());
        privacyUpdateTime = agreementData.optLong("ptime", 0);
        userUpdateTime = agreementData.optLong("utime", 0);
        userRuleUrl = agreementData.optString("uURL", "");
        privacyUrl = agreementData.optString("pURL", "");
    }
    public static UJConfirmAgreement getInstance(){

        if (instance == null) {
            instance = new UJConfirmAgreement();
        }

        return instance;
    }
    /**
     * Uses the short storage keys ("ptime", "utime", "uURL", "pURL"), not the longer names that
     * toJson emits. A JSONException from put is logged and nothing is stored.
     */
    private void saveData(){
        try{
            agreementData.put("ptime", privacyUpdateTime);
            agreementData.put("utime", userUpdateTime);

            agreementData.put("uURL", userRuleUrl);
            agreementData.put("pURL", privacyUrl);

            PrefsDictionary.getInstance().putJSONObject("Mars_AGREEMENT_DATA", agreementData);
        }catch (JSONException e){
            UjLog.printStackTrace(e);
        }

    }

    public long getUserUpdateTime() {
        return userUpdateTime;
    }

    public ActionConfirmAgreement getAction(){
        return action;
    }

    /**
     * reset and the constructor both call this with 0, null, false. Of the three values, only code
     * has a getter.
     */
    public void setState(int code, Object[] extras, boolean flag){
        this.code = code;
        this.extras = extras;
        this.flag = flag;
    }

    /**
     * The new values are persisted at once through saveData, replacing the earlier stored values.
     */
    public void update(long userUpdateTime, long privacyUpdateTime, String userRuleUrl, String privacyUrl){
        this.userUpdateTime = userUpdateTime;
        this.privacyUpdateTime = privacyUpdateTime;
        this.userRuleUrl = userRuleUrl;
        this.privacyUrl = privacyUrl;
        this.saveData();
    }

    public void setAction(ActionConfirmAgreement action){
        this.action = action;
    }

    /**
     * Example: with utime 0, the result is "". With both times above 0 and both URLs non-empty,
     * the result is a JSON string with keys userRuleURL, privacyURL, userRuleUpdateTime and
     * privacyUpdateTime.
     */
    public String toJson() {
        // Only a complete set of agreement data is serialized
        if(userUpdateTime <= 0 ||
                privacyUpdateTime <= 0 ||
                userRuleUrl.equals("") ||
                privacyUrl.equals(""))
            return "";

        try {
            JSONObject json = new JSONObject();
            json.put("userRuleURL", userRuleUrl);
            json.put("privacyURL", privacyUrl);
            json.put("userRuleUpdateTime", userUpdateTime);
            json.put("privacyUpdateTime", privacyUpdateTime);
            return json.toString();
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return "";
    }

    public String getUserRuleUrl(){
        return userRuleUrl;
    }

    public long getPrivacyUpdateTime(){
        return privacyUpdateTime;
    }

    public String getPrivacyUrl(){return privacyUrl;}

    public void reset(){
        this.setState(0, null, false);
    }
}
