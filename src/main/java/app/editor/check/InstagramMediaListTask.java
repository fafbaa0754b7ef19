/*
 * Collects the ids of all media items on the account's Instagram profile, one page at a time, and
 * gives the whole list to the listener once no next page remains. execute requests the first page
 * of the /me/media endpoint with only the id field. Each response adds its entries to the shared
 * mediaList and stores the paging "next" URL in nextUrl. fetchNextPage keeps following that URL
 * until it is empty, so pages load strictly one after another. The host is the Graph API default
 * unless the "tintint.instagram" system property overrides it.
 */
package app.editor.check;

import android.app.Activity;

import app.auth.AppConfig;
import app.http.WebServiceClient;
import app.net.JsonObjectHandler;
import app.task.Task2;
import app.util2.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramMediaListTask
        extends Task2<Activity> {

    private Activity activity;
    private OnMediaListLoadedListener listener;
    /**
     * Grows across every page, and the listener receives this same list, so entries stay in page
     * order.
     */
    private ArrayList<InstagramMediaTask.InstagramMedia> mediaList = new ArrayList<>();
    /**
     * Null until a response carries a paging object; an empty or null-string value ends the page
     * walk.
     */
    private String nextUrl;



    public InstagramMediaListTask(Activity activity, OnMediaListLoadedListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }






    public interface OnMediaListLoadedListener {
        void onLoaded(ArrayList<InstagramMediaTask.InstagramMedia> list);
    }






    @Override
    public void execute() {
        String accessToken = AppConfig.instagramAccessToken;
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("tintint.instagram", "https://graph.instagram.com")).append("/me/media?fields=id&").append("access_token=").append(accessToken);
        WebServiceClient.getInstance().get2(sb.toString(), new JsonObjectHandler(activity) {
            @Override
            public void onResult(int statusCode, String status, String statusMessage, JSONObject res) {
                JSONArray data = res.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item != null) {
                            String id = item.optString("id", "");
                            if (!AppUtils.isNullOrNullString(id)) {
                                InstagramMediaTask.InstagramMedia media = new InstagramMediaTask.InstagramMedia();
                                // index is the entry's position in this page's data array, not in
                                // mediaList. Entries with an empty id are skipped and leave a gap:
                                // if entry 1 is bad, the kept items get indexes 0 and 2.
                                media.index = i;
                                media.id = id;
                                mediaList.add(media);
                            }
                        }
                    }
                }

                JSONObject paging = res.optJSONObject("paging");
                if (paging != null) {
                    // Stays unchanged when the response has no paging object; because nextUrl
                    // starts null, a single page without paging ends the walk at once.
                    nextUrl = paging.optString("next", "");
                }

                if (AppUtils.isNullOrNullString(nextUrl)) {
                    listener.onLoaded(mediaList);
                }
                else {
                    fetchNextPage();
                }
            }
        });
    }




    /**
     * Fetches the page at nextUrl and, from that response, calls itself again while a next URL
     * remains. The listener therefore fires once, after the final page.
     */
    private void fetchNextPage() {
        WebServiceClient.getInstance().get2(nextUrl, new JsonObjectHandler(activity) {
            @Override
            public void onResult(int statusCode, String status, String statusMessage, JSONObject res) {
                // Taken before this page is added. For example, with 25 entries held, sizeIndex is
                // 25, so this page's items get indexes 25, 26 and so on.
                int sizeIndex = mediaList.size();
                JSONArray data = res.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item != null) {
                            String id = item.optString("id", "");
                            if (!AppUtils.isNullOrNullString(id)) {
                                InstagramMediaTask.InstagramMedia media = new InstagramMediaTask.InstagramMedia();
                                media.index = i + sizeIndex;
                                media.id = id;
                                mediaList.add(media);
                            }
                        }
                    }
                }

                JSONObject paging = res.optJSONObject("paging");
                // A missing paging object clears nextUrl here, so the previous page's URL can't be
                // requested a second time.
                nextUrl = paging != null ? paging.optString("next", "") : "";

                if (AppUtils.isNullOrNullString(nextUrl)) {
                    listener.onLoaded(mediaList);
                }
                else {
                    fetchNextPage();
                }
            }
        });
    }

}
