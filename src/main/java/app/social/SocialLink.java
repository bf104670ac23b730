package app.social;

/**
 * One fan page / social media link of the server's "socialMedia" list ("Name", "ID", "URL").
 * Kept as a Gson list, so plain fields.
 */
public class SocialLink {
    public String name;
    public String platformName;
    public String id;
    public String title;
    public String label;

    public SocialLink(String name, String id, String url) {
        this.name = name;
        this.platformName = name;
        this.id = id;
        this.title = (id == null || id.equals("")) ? name : id;
        this.label = url;
    }

    /**
     * The link that opens the page in the platform's own app, or "" when there is none (the
     * caller then opens the URL in label).
     */
    public String buildUrl() {
        if (id == null || id.equals("") || platformName == null) return "";
        switch (platformName) {
            case "Facebook":
                return "fb://page/" + id;
            case "Twitter":
                return "twitter://user?screen_name=" + id;
        }
        return "";
    }
}
