/*
 * Wraps one private SharedPreferences file that holds the last chosen channel: its stream URL,
 * image, title and list position. Setters use apply, which updates the in-memory values at once
 * and writes to disk in the background, so a getter called right after a setter already sees the
 * new value.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
    private static MyPreference instance;
    private final SharedPreferences prefs;

    private MyPreference(Context context) {
        prefs = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
    }

    public static synchronized MyPreference getInstance(Context context) {
        // The application context is kept rather than the caller's, so the process-wide instance
        // does not hold on to an activity.
        if (instance == null)
            instance = new MyPreference(context.getApplicationContext());
        return instance;
    }

    public String getLastAlbumURL() {
        // Returns an empty string when no channel has been saved yet.
        return prefs.getString("last_album_url", "");
    }

    public void setLastAlbumURL(String url) {
        prefs.edit().putString("last_album_url", url).apply();
    }

    public void setLastAlbumURLImage(String image) {
        prefs.edit().putString("last_album_image", image).apply();
    }

    public void setLastAlbumURLTitle(String title) {
        prefs.edit().putString("last_album_title", title).apply();
    }

    public int getLastAlbumItemPos() {
        // Defaults to 0, the first entry of the channel list.
        return prefs.getInt("last_album_item_pos", 0);
    }

    public void setLastAlbumItemPos(int position) {
        prefs.edit().putInt("last_album_item_pos", position).apply();
    }
}
