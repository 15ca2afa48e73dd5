package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.AsyncTask;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.ProcessCallbacks;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

/**
 * Runs the split command. When ffmpeg ends, both output files are handed to the media scanner.
 */
final class AudioSplitActivity$2 extends AsyncTask<Void, Void, Void> {
    final AudioSplitActivity activity;
    final Command command;
    final String audioPath1;
    final String audioPath2;

    AudioSplitActivity$2(final AudioSplitActivity activity, final Command command, final String audioPath1, final String audioPath2) {
        super();
        this.activity = activity;
        this.command = command;
        this.audioPath1 = audioPath1;
        this.audioPath2 = audioPath2;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        try {
            // ffmpeg's output lines are ignored.
            Mp3EditorApplication.ffmpeg.execute(this.command, new ProcessCallbacks.ProcessListener() {
                @Override
                public void onOutput(final String output) {
                }

                @Override
                public void onEnd() {
                    // The first file gets the silent client. Only the second file's scan
                    // completion shows the success dialog.
                    AppUtils.scanMediaFile(AudioSplitActivity$2.this.activity, AudioSplitActivity$2.this.audioPath1, activity.silentScanClient);
                    AppUtils.scanMediaFile(AudioSplitActivity$2.this.activity, AudioSplitActivity$2.this.audioPath2, activity.scanCompletionClient);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // No scan follows to close the loading dialog, so it is closed here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressDialog.dismiss();
                }
            });
        }
        return null;
    }
}
