package fbhelper;

/**
 * One Facebook app request, as FacebookPlatform.SetFacebookRequestDate reads it from the Graph
 * "apprequests" list: its id, the receiver and sender, and the creation time.
 */
public class FacebookRequestData {
    public String id;
    public String toId;
    public String toName;
    public String fromId;
    public String fromName;
    public String createdTime;
}
