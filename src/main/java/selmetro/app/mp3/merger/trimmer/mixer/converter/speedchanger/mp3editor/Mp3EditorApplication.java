/*
 * Prepares shared services when the process starts: it stores the singleton, creates the ad,
 * initializer and settings helpers from the application context, and keeps one FFmpeg runner in
 * the static ffmpeg field. It then applies the saved language, and the activities here call
 * applyLocale again in their own onCreate so their resources follow the same setting.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.u.securekeys.SecureEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Mp3EditorApplication extends Application {

	private static Mp3EditorApplication instance;
	public static FfmpegRunner ffmpeg;
	public static boolean ready = false;

	 @Override
	public void onCreate() {
		 super.onCreate();
		 instance = this;

		// AdHelper
		 new AdHelper(getApplicationContext());

		 new AppInitializer(getApplicationContext());

		 // Initialize SettingsPrefs
		 new SettingsPrefs(getApplicationContext());

		 // Reuse the FFmpeg runner unless its binary is missing
		 try {
			 // A new runner is built when none exists, when it has no binary path, or when the
			 // file at that path is gone; otherwise the existing runner is reused.
			 if (FfmpegRunner.instance == null || FfmpegRunner.instance.binaryPath == null
					 || !new File(FfmpegRunner.instance.binaryPath).exists()) {
				 FfmpegRunner.instance = new FfmpegRunner(instance);
			 }
			 ffmpeg = FfmpegRunner.instance;
		 } catch (IOException e) {
			 e.printStackTrace();
		 }

		 // Apply saved language on app start
		 applyLocale(getApplicationContext());
	 }


	public static SharedPreferences getPreferences(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Apply the saved language to the given context.
	 */
	public static void applyLocale(Context context) {
		// getInstance is called for this context before getLanguage is read.
		SettingsPrefs.getInstance(context);
		String language = SettingsPrefs.getLanguage();
		// An empty saved language leaves the current locale untouched.
		if (!language.isEmpty()) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
    }

    /**
     * Get a secured key from the SecureKeys library.
     */
    public static String getSecureKey(String keyName) {
        return SecureEnvironment.a(keyName);
    }
}
