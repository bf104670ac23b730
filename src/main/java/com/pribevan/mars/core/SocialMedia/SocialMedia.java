/*
 * Keeps one shared list of social links, fills it from a JSON object whose values each carry Name,
 * ID and URL, and saves it as a Gson array through PrefsStore so restoreEntries can rebuild it
 * later. loadLinks or restoreEntries must run before getLinks or findLink, or both see only the
 * empty starting list. openLink builds a link's URL and opens it with a view intent on the main
 * activity.
 */
package com.pribevan.mars.core.SocialMedia;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.Iterator;

import app.social.SocialLink;

import app.prefs.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMedia {
    private static SocialMedia instance;
    private ArrayList<SocialLink> links = new ArrayList<>();

    /**
     * Any exception, from buildUrl, parsing or startActivity, retries with the label as the URI;
     * an exception in that retry is not caught.
     */
    public static void openLink(SocialLink link) {
        try {
            String url;
            url = link.buildUrl();
            Uri uri;
            // An empty built URL, e.g. when buildUrl returns "", means the label itself is opened.
            if(url.equals(""))
                uri = Uri.parse(link.label);
            else
                uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(intent);
        }catch (Exception err){
            Uri uri = Uri.parse(link.label);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(intent);
        }
    }

    /**
     * Created on the first call; later calls return that same object.
     */
    public static SocialMedia getInstance() {
        if (instance == null) {
            instance = new SocialMedia();
        }
        return instance;
    }

    public ArrayList<SocialLink> getLinks(){
        return links;
    }

    /**
     * Exact, case-sensitive name match; with duplicate names the earliest loaded wins, and null
     * means no match.
     */
    public SocialLink findLink(String name) {
        for (SocialLink link : links) {
            if (link.name.equals(name)) {
                return link;
            }
        }
        return null;
    }

    /**
     * The old list is dropped first, and saving only happens after every key parses. getJSONObject
     * throws if a value is not an object, leaving a partial list unsaved. optString gives "" for a
     * missing field.
     */
    public void loadLinks(JSONObject jsonObject) throws JSONException {
        links = new ArrayList<>();

        Iterator<String> itr = jsonObject.keys();
        while(itr.hasNext()) {
            String key  = itr.next();
            SocialLink link = new SocialLink(jsonObject.getJSONObject(key).optString("Name"), jsonObject.getJSONObject(key).optString("ID"), jsonObject.getJSONObject(key).optString("URL"));
            links.add(link);
        }

        Gson gson = new Gson();
        String json = gson.toJson(links);
        PrefsStore.getInstance().saveSocialMediaJson(json);
    }

    public void restoreEntries()
    {
        String json = PrefsStore.getInstance().getSocialMediaJson();

        links = new ArrayList<>();
        Gson gson = new Gson();
        links = gson.fromJson(json, new TypeToken<ArrayList<SocialLink>>(){}.getType());
    }
}
