/*
 * Shows the progress of one audio command and then opens its result. Another screen fills the
 * static fields (command, outputPath, durationMillis, saveAsType) and then starts this activity.
 * onCreate runs the command at once or, when an interstitial ad is loaded, after that ad closes.
 * While ffmpeg runs, the time= value in each output line becomes an elapsed time and a percentage
 * of durationMillis. When the run ends, the output file is media-scanned, loaded as a SongModel
 * and passed to SongPreviewActivity with saveAsType, and this screen finishes.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.ProcessCallbacks;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

import java.io.Serializable;
import java.util.Scanner;
import java.util.regex.Pattern;

public class PerformCommand extends AppCompatActivity {
    /**
     * Denominator of the percentage and upper bound for the elapsed time shown; the launching
     * screen sets it before starting this activity.
     */
    public static long durationMillis;
    /**
     * File that is media-scanned when the command ends; the path from the scan result is then
     * loaded as the song to preview.
     */
    public static String outputPath;
    public static String title = "";
    /**
     * Passed unchanged to SongPreviewActivity as the "saveastype" extra.
     */
    public static int saveAsType = 0;
    /**
     * Executed by startCommand each time this screen starts a run.
     */
    public static Command command;
    TextView progressText, percentageText;
    private TextView totalText;
    private AdView adView;
    private LinearLayout topAdLayout, bottomAdLayout;
    /**
     * Records whether an interstitial was ready in onCreate. When true, onAdClosed starts the
     * command and onCreate does not, so the two paths do not both start it.
     */
    private boolean interstitialLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(PerformCommand.this);
        // The screen stays on while this activity is shown, so it does not time out during a long
        // run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        interstitialLoaded = AppInitializer.interstitialAd != null && AppInitializer.interstitialAd.isLoaded();
        if (interstitialLoaded) {
            // The command starts once the interstitial has been closed.
            com.google.android.gms.ads.AdListener listener = new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    startCommand();
                }
            };
            if (AppInitializer.interstitialAd != null && AppInitializer.interstitialAd.isLoaded()) {
                AppInitializer.interstitialAd.setAdListener(listener);
                AppInitializer.interstitialAd.show();
            }
        }
        setContentView(R.layout.activity_perform_command);
        progressText = (TextView) findViewById(R.id.ProgressTextView);
        percentageText = (TextView) findViewById(R.id.PercentageTextView);
        totalText = (TextView) findViewById(R.id.TotalTextView);
        topAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomAdLayout = (LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        if (AppUtils.isNetworkAvailable(PerformCommand.this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                // The banner counter's parity puts the banner at the top when even and at the
                // bottom when odd.
                if (AdHelper.getBannerCounter() % 2 == 0) {
                    topAdLayout.addView(adView);
                } else {
                    bottomAdLayout.addView(adView);
                }
            }
            // Ads are created and reloaded only when a network is available; otherwise adView
            // stays null.
            AppInitializer.loadAds(this);
        }
        progressText.setText("00:00:00.00");
        // The total is shown once, from durationMillis; only the elapsed time and percentage
        // change later.
        totalText.setText("" + AppUtils.formatMillis(durationMillis));
        // Without a ready interstitial, the command starts here, after the views it updates have
        // been found.
        if (!interstitialLoaded) {
            startCommand();
        }
    }

    private void startCommand() {
        // ffmpeg.execute is called from the AsyncTask's background thread, not from the main
        // thread; its listener then drives the progress views and the scan.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Mp3EditorApplication.ffmpeg.execute(command, new ProcessCallbacks.ProcessListener() {
                        @Override
                        public void onOutput(final String s) {
                            int progress = -1;
                            double totalTime = durationMillis;
                            String resultString = null;
                            // Reads the current position from the "time=" field of the output line.
                            Scanner scanner = new Scanner(s);
                            // The lookbehind matches the run of non-space characters after
                            // "time=". For example, "size= 512kB time=00:01:05.32 bitrate=..."
                            // yields "00:01:05.32", and a line without "time=" yields null.
                            resultString = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
                            if (resultString != null) {
                                resultString = resultString.trim().replace(" ", "");
                                // totalTime is a double, so the division is not integer division,
                                // which would give 0 until the end. If the parse gives 65320 and
                                // durationMillis is 130640, progress is 50. If durationMillis is
                                // 0, a positive time divides to infinity, casts to
                                // Integer.MAX_VALUE and is capped to 100.
                                progress = (int) ((AppUtils.parseTimeToMillis("HH:mm:ss.SS", resultString) / totalTime) * 100);
                                if (progress > 100) {
                                    progress = 100;
                                }
                            }
                            // Final copies let the Runnable below read the values.
                            final int finalProgress = progress;
                            final String finalResultString = resultString;
                            // runOnUiThread posts the view updates to the main thread, or runs
                            // them at once if already there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // -1 means the line had no time= value, so the last percentage
                                    // stays on screen.
                                    if (finalProgress != -1) {
                                        percentageText.setText(finalProgress + "%");
                                    }
                                    // The elapsed text changes only while it is below the total,
                                    // so it never shows a time past the length given by the
                                    // launching screen.
                                    if (finalResultString != null && (AppUtils.parseTimeToMillis("HH:mm:ss.SS", finalResultString) < durationMillis)) {
                                        progressText.setText("" + finalResultString);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onEnd() {
                            // The scan's callback, scanClient, continues the flow once the file at
                            // outputPath is indexed.
                            AppUtils.scanMediaFile(PerformCommand.this, outputPath, scanClient);
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // The command could not run, so there is no song to preview: the screen closes,
                    // as after a run that made none.
                    finish();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Created with the activity, before onCreate, so it exists whenever onEnd passes it to the
     * scan.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Looks up the scanned path as a song for the preview.
            SongModel songModel = SongLoader.loadSong(path, PerformCommand.this);
            // A failed run leaves no song at path, and the preview cannot open without one.
            if (songModel == null) {
                finish();
                return;
            }
            Intent intent = new Intent(PerformCommand.this, SongPreviewActivity.class);
            // The cast selects the Serializable overload of putExtra.
            intent.putExtra("songmodel", (Serializable) songModel);
            intent.putExtra("saveastype", saveAsType);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Left empty so Back does nothing; the screen closes only through finish() in the failure or
     * scan-completed paths.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView is null when there was no network or no banner was created, hence the checks in
        // each lifecycle method.
        if (adView != null) adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
