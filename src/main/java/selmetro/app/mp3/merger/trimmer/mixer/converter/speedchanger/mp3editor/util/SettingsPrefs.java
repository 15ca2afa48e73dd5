/*
 * Keeps app settings in the private "settings" SharedPreferences: the last folder, a language code
 * with a screen-refresh flag, and two click counters, one of which decides when an interstitial is
 * due. The preferences object is static and is set by the constructor. getInstance (or the
 * constructor) must therefore run before any static accessor, or prefs is still null.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public final class SettingsPrefs {
	

    private static SharedPreferences prefs;
    public static String clickCountKey = "user_click_count";
    public static String bannerClickCountKey = "user_banner_click_count";
    
    public static SettingsPrefs instance;

    public static final SettingsPrefs getInstance(Context mContext) {
        if (instance == null) {
            instance = new SettingsPrefs(mContext.getApplicationContext());
        }
        return instance;
    }

    public SettingsPrefs(Context mContext) {
        prefs = mContext.getSharedPreferences("settings",Context.MODE_PRIVATE);
    }
    
    
    

    public static String getLastFolder() {
        // Falls back to the external storage root when no folder has been saved.
        return prefs.getString("last_folder", Environment.getExternalStorageDirectory().getPath());
    }
    
    public static String getLanguage() {
        return prefs.getString("mstudio_language", "");
    }
    
    /**
     * Both counters start at 1 when nothing is stored yet.
     */
    private static int getClickCount() {
        return prefs.getInt(clickCountKey, 1);
    }
    
    /**
     * True on every fifth count: starting from the default of 1, four calls to incrementClickCount
     * reach 5.
     */
    public static boolean shouldShowInterstitial() {
        int clickCount = getClickCount();
        return clickCount % 5 == 0;
    }
    
    public static void incrementClickCount() {
        int clickCount = getClickCount();
        clickCount++;
        // commit writes synchronously, so the new count is stored before this method returns.
        prefs.edit().putInt(clickCountKey, clickCount).commit();
    }

   

    public static void incrementBannerClickCount() {
        int bannerClickCount = prefs.getInt(bannerClickCountKey, 1);
        bannerClickCount++;
        prefs.edit().putInt(bannerClickCountKey, bannerClickCount).commit();
    }
    
    public static void saveLanguage(String langCode) {
    	SharedPreferences.Editor editor =prefs.edit();
        editor.putString("mstudio_language", langCode);
        // Saving a language also raises the update flag, which isUpdateScreenPending reports until
        // clearUpdateScreenFlag lowers it.
        editor.putBoolean("mstudio_update_screen", true);
        editor.apply();
        editor.commit();
        
    }
    
	public static void clearUpdateScreenFlag() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("mstudio_update_screen", false);
		editor.apply();
		editor.commit();
	}
	
	public static boolean isUpdateScreenPending() {
		return prefs.getBoolean("mstudio_update_screen", false);
	}
}
