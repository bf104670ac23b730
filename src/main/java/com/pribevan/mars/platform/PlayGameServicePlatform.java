/*
 * Bridges the game to Google Play Games Services through the PlayGameService singleton: each
 * public request method forwards one call to it, and results come back as string-tagged messages
 * that private handlers pass on to the static Callback. One lazily created instance is kept, and
 * its constructor calls the inherited RegisterMessageProcessWithTags, since nothing in this class
 * calls the tagged handlers directly. Each handler first checks that Callback is set; if not, it
 * logs an error naming the missing method and drops the message. Tag constants and error-code
 * constants reuse the same values, so a value only has meaning together with its context.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.common.utils.UjLog;

import google.signin.PlayGameService;

public class PlayGameServicePlatform extends BasePlatform<PlayGameServicePlatform> {
    /**
     * Error-code strings; none of the ERROR constants is used as a MarsMessageProcessTag in this
     * class.
     */
    public static final String GOOGLE_PGS_ERROR_CODE_NOT_SUPPORTED = "1";
    public static final String GOOGLE_PGS_ERROR_CODE_NOT_AUTHENTICATED = "2";
    public static final String GOOGLE_PGS_ERROR_CODE_REQUEST_SERVER_SIDE_ACCESS_TOKEN_FAILED = "3";

    /**
     * Tag values for the handlers below; across all fifteen handlers no two tags share a value.
     */
    public static final String GOOGLE_PGS_SYNC_DATA_RESULT = "1";
    public static final String GOOGLE_PGS_AUTHENTICATE_RESULT = "5";
    public static final String GOOGLE_PGS_SHOW_UI = "4";

    /**
     * Each tag here shares its value with the error code on the next line ("21", then "22"), so
     * tags and error codes must be read in separate contexts.
     */
    public static final String GOOGLE_PGS_SAVED_GAMES_REQUEST_NEW_SAVE = "21";
    public static final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_OPEN_UI_FAIL = "21";

    public static final String GOOGLE_PGS_SAVED_GAMES_REQUEST_LOAD = "22";
    public static final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_COMMIT_CLOSE_FAIL = "22";

    /**
     * Tags "24", "23" and "25" each equal the error code declared beside them; SAVED_GAMES_LOAD is
     * also passed to the base constructor.
     */
    public static final String GOOGLE_PGS_SAVED_GAMES_LOAD = "24";
    public static final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_LOAD_IO_NULL = "24";
    public static final String GOOGLE_PGS_SAVED_GAMES_SAVE = "23";
    public static final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_LOAD_SNAPSHOT_NULL = "23";
    public static final String GOOGLE_PGS_SAVED_GAMES_DELETE = "25";
    public static final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_LOAD_OPEN_NULL = "25";

    public static final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_SAVE_OPEN_FAIL = "33";


    public static final String GOOGLE_PGS_LEADERBOARD_SUBMIT_SCORE = "31";
    public static final String GOOGLE_PGS_ERROR_LEADERBOARD_SUBMIT_FAIL = "31";
    public static final String GOOGLE_PGS_EVENT_SUBMIT = "41";
    public static final String GOOGLE_PGS_ERROR_EVENTS_LOAD_FAIL = "41";
    public static final String GOOGLE_PGS_ERROR_LEADERBOARD_OPEN_UI_FAIL = "32";


    public static final String GOOGLE_PGS_EVENT_LOAD_EVENTS = "42";
    public static final String GOOGLE_PGS_FRIEND_GET_FRIENDS_DATA = "51";


    /**
     * Achievement tags "11" to "13" overlap achievement error codes in value but not in meaning:
     * the unlock tag is "12" while the unlock-failed error is "11".
     */
    public static final String GOOGLE_PGS_ACHIEVEMENT_GET_ALL_STATUS = "11";

    public static final String GOOGLE_PGS_ACHIEVEMENT_UNLOCK = "12";
    public static final String GOOGLE_PGS_ERROR_CODE_ACHIEVEMENT_UNLOCK_FAILED = "11";
    public static final String GOOGLE_PGS_ACHIEVEMENT_INCREMENT = "13";
    public static final String GOOGLE_PGS_ERROR_CODE_ACHIEVEMENT_ANNOTATED_DATA_NULL = "14";
    public static final String GOOGLE_PGS_ERROR_CODE_ACHIEVEMENT_INCREMENT_FAILED = "12";
    public static final String GOOGLE_PGS_ERROR_CODE_ACHIEVEMENT_OPEN_UI_FAILED = "13";
    public static final String GOOGLE_PGS_ERROR_CODE_ACHIEVEMENT_ANNOTATED_BUFFER_NULL = "15";
    public static final String GOOGLE_PGS_ERROR_CODE_ACHIEVEMENT_GET_FAIL = "16";

    /**
     * Friend error codes run "51" to "56"; "51" also equals the friend-data tag.
     */
    public static final String GOOGLE_PGS_ERROR_FRIEND_LOAD_BUFFER_NULL = "51";
    public static final String GOOGLE_PGS_ERROR_FRIEND_LOAD_ACTIVITY_BUFFER_NULL = "52";
    public static final String GOOGLE_PGS_ERROR_FRIEND_LOAD_START_INTENT_FAIL = "53";
    public static final String GOOGLE_PGS_ERROR_FRIEND_LOAD_FAIL = "54";
    public static final String GOOGLE_PGS_ERROR_FRIEND_LOAD_ACTIVITY_FAIL = "55";
    public static final String GOOGLE_PGS_ERROR_FRIEND_LOAD_ACTIVITY_CANCEL = "56";

    /**
     * Delete error codes "26" to "29" sit beside the saved-game tags "23" to "25" without
     * equalling any of them.
     */
    public static  final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_DELETE_NOT_FOUND_NAME = "28" ;
    public static  final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_DELETE_LOAD_FAIL = "29" ;

    public static  final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_DELETE_BUFFER_NULL = "26" ;
    public static  final String GOOGLE_PGS_ERROR_CODE_SAVED_GAMES_DELETE_FAIL = "27" ;


    /**
     * Set on the first Instance() call and returned by every later one.
     */
    private static PlayGameServicePlatform instance;
    public static PlayGameServicePlatform Instance(){
        if(instance == null)
            instance = new PlayGameServicePlatform();
        return instance;
    }

    /**
     * Static, so it is shared by all instances and read by every handler when its message arrives;
     * while it is null, messages are logged and dropped, not queued.
     */
    public static  MessageProcess Callback;
    /**
     * Every method has an empty default body, so an implementer overrides only the results it
     * needs; each receives its message's param array as the handler got it.
     */
    public interface MessageProcess {
        default void doEventPGSShowUI(String[] param) {}
        default void doEventPGSSyncResult(String[] param) {}
        default void doEventPGSAuthenticateResult(String[] param) {}

        default void doEventPGSSavedGameRequestNewSave(String[] param) {}
        default void doEventPGSSavedGameRequestLoad(String[] param) {}
        default void doEventPGSSavedGameLoad(String[] param) {}
        default void doEventPGSSavedGameSave(String[] param) {}
        default void doEventPGSSavedGameDelete(String[] param) {}
        default void doEventPGSLeaderboardSubmitScore(String[] param) {}
        default void doEventPGSEventSubmit(String[] param) {}
        default void doEventPGSEventLoadEvents(String[] param) {}

        default void doEventPGSFriendGetFriendData(String[] param) {}
        default void doEventPGSAchievementGetAllStatus(String[] param) {}
        default void doEventPGSAchievementUnlock(String[] param) {}
        default void doEventPGSAchievementIncrement(String[] param) {}
    }

    /**
     * Passes the saved-games load tag and 28 to the base, then calls
     * RegisterMessageProcessWithTags; the private tagged handlers have no other link to this
     * class's callers.
     */
    public  PlayGameServicePlatform(){
        super(GOOGLE_PGS_SAVED_GAMES_LOAD,28);
        RegisterMessageProcessWithTags();
    }

    /**
     * Like the other request methods it returns nothing; within this class, outcomes reach the
     * game only through the tagged handlers and Callback.
     */
    public void SyncPGSData(){
        PlayGameService.getInstance().initSupport();
    }

    public void Authenticate(){
        PlayGameService.getInstance().checkAuthentication(true);
    }

    /**
     * Unlike the request methods, this reads state synchronously and returns it directly.
     */
    public boolean IsAuthenticated(){
        return PlayGameService.getInstance().isAuthenticatedState();
    }

    public  void ShowSavedGamesUI(boolean  createNew, boolean allowDelete){
        PlayGameService.getInstance().showSavedGames(createNew,allowDelete);
    }

    /**
     * saveSnapshot takes data before description, the reverse of this method's order, so the two
     * arguments are swapped on purpose here.
     */
    public void SaveGame(String saveName,String description, String data) {
        PlayGameService.getInstance().saveSnapshot(saveName,data,description);
    }

    /**
     * Same swapped order as the plain overload, with the image bytes passed last.
     */
    public void SaveGame(String saveName,String description, String data, byte[] image) {
        PlayGameService.getInstance().saveSnapshotWithImage(saveName,data,description,image);
    }

    public void LoadGame(String saveName) {
        PlayGameService.getInstance().openSnapshot(saveName);
    }

    public void DeleteSave(String saveName) {
        PlayGameService.getInstance().loadSnapshot(saveName);
    }

    public void SubmitLeaderboardSource(String lederBoardID, int score){
        PlayGameService.getInstance().submitScore(lederBoardID,score);
    }

    public void OpenLeaderboard(String lederBoardID){
        PlayGameService.getInstance().showLeaderboard(lederBoardID);
    }

    public void SubmitEvent(String eventID, int increaseNum) {
        PlayGameService.getInstance().incrementEvent(eventID,increaseNum);
    }

    public void LoadEvents() {
        PlayGameService.getInstance().loadEvents();
    }

    public void LoadFriends() {
        PlayGameService.getInstance().loadFriends();
    }

    public void GetAchievements() {
        PlayGameService.getInstance().showAchievements();
    }

    public void OpenAchievements() {
        PlayGameService.getInstance().showAchievementsUi();
    }

    public void AchievementsIncrement(String achievementID,int steps){
        PlayGameService.getInstance().incrementAchievement(achievementID,steps);
    }

    public void AchievementsLock(String achievementID){
        PlayGameService.getInstance().unlockAchievement(achievementID);
    }

    /**
     * Pattern repeated by every handler below: the annotation value selects the message,
     * checkCallbackSet guards against a null Callback, and the name string is used only in the log
     * text, so a mismatch there changes the message but not the dispatch.
     */
    @MarsMessageProcessTag(GOOGLE_PGS_SYNC_DATA_RESULT)
    private void MsgProcessSyncPGSDataResult(String[] param) {
        if(checkCallbackSet("doEventPGSSyncResult"))
            Callback.doEventPGSSyncResult(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_AUTHENTICATE_RESULT)
    private void MsgPGSAuthenticateResult(String[] param) {
        if(checkCallbackSet("doEventPGSAuthenticateResult"))
            Callback.doEventPGSAuthenticateResult(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_SHOW_UI)
    private void MsgPGSShowUI(String[] param) {
        if(checkCallbackSet("doEventPGSShowUI"))
            Callback.doEventPGSShowUI(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_SAVED_GAMES_REQUEST_LOAD)
    private void MsgPGSSavedGameRequestLoad(String[] param) {
        if(checkCallbackSet("doEventPGSSavedGameRequestLoad"))
            Callback.doEventPGSSavedGameRequestLoad(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_SAVED_GAMES_REQUEST_NEW_SAVE)
    private void MsgPGSSavedGameRequestNewSave(String[] param) {
        if(checkCallbackSet("doEventPGSSavedGameRequestNewSave"))
            Callback.doEventPGSSavedGameRequestNewSave(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_SAVED_GAMES_LOAD)
    private void MsgPGSSavedGameLoad(String[] param) {
        if(checkCallbackSet("doEventPGSSavedGameLoad"))
            Callback.doEventPGSSavedGameLoad(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_SAVED_GAMES_SAVE)
    private void MsgPGSSavedGameSave(String[] param) {
        if(checkCallbackSet("doEventPGSSavedGameSave"))
            Callback.doEventPGSSavedGameSave(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_SAVED_GAMES_DELETE)
    private void MsgPGSSavedGameDelete(String[] param) {
        if(checkCallbackSet("doEventPGSSavedGameDelete"))
            Callback.doEventPGSSavedGameDelete(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_LEADERBOARD_SUBMIT_SCORE)
    private void MsgPGSLeaderboardSubmitScore(String[] param) {
        if(checkCallbackSet("doEventPGSLeaderboardSubmitScore"))
            Callback.doEventPGSLeaderboardSubmitScore(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_EVENT_SUBMIT)
    private void MsgPGSEventSubmit(String[] param) {
        if(checkCallbackSet("doEventPGSEventSubmit"))
            Callback.doEventPGSEventSubmit(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_EVENT_LOAD_EVENTS)
    private void MsgPGSEventLoadEvents(String[] param) {
        if(checkCallbackSet("doEventPGSEventLoadEvents"))
            Callback.doEventPGSEventLoadEvents(param);
    }
    @MarsMessageProcessTag(GOOGLE_PGS_FRIEND_GET_FRIENDS_DATA)
    private void MsgPGSFriendGetFriendData(String[] param) {
        if(checkCallbackSet("doEventPGSFriendGetFriendData"))
            Callback.doEventPGSFriendGetFriendData(param);
    }
    @MarsMessageProcessTag(GOOGLE_PGS_ACHIEVEMENT_GET_ALL_STATUS)
    private void MsgPGSAchievementGetAllStatus(String[] param) {
        if(checkCallbackSet("doEventPGSAchievementGetAllStatus"))
            Callback.doEventPGSAchievementGetAllStatus(param);
    }

    @MarsMessageProcessTag(GOOGLE_PGS_ACHIEVEMENT_UNLOCK)
    private void MsgPGSAchievementUnlock(String[] param) {
        if(checkCallbackSet("doEventPGSAchievementUnlock"))
            Callback.doEventPGSAchievementUnlock(param);
    }
    @MarsMessageProcessTag(GOOGLE_PGS_ACHIEVEMENT_INCREMENT)
    private void MsgPGSAchievementIncrement(String[] param) {
        if(checkCallbackSet("doEventPGSAchievementIncrement"))
            Callback.doEventPGSAchievementIncrement(param);
    }
    /**
     * Returns true when Callback is set; otherwise it logs the fixed text with callbackName
     * appended, e.g. ending in "Callback doEventPGSSyncResult", and returns false so the caller
     * skips the call instead of throwing a NullPointerException.
     */
    private boolean checkCallbackSet(String callbackName){
        if(PlayGameServicePlatform.Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback " + callbackName);
            return false;
        }
        return true;
    }

    /**
     * Does no initialization work and always reports false to the base class.
     */
    @Override
    protected boolean DoInitialize(Object[] objects) {
        return false;
    }

    /**
     * Does no login work and always reports false to the base class.
     */
    @Override
    protected boolean DoLogin(Object[] objects) {
        return false;
    }

    /**
     * Gives the generic base its concrete type, matching BasePlatform<PlayGameServicePlatform>.
     */
    @Override
    protected PlayGameServicePlatform V_Self() {
        return this;
    }
}
