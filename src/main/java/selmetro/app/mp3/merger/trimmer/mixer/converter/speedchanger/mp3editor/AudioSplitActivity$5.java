package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK button of the success alert; returns to the dashboard.
 */
final class AudioSplitActivity$5 implements DialogInterface.OnClickListener {
    final AudioSplitActivity activity;

    AudioSplitActivity$5(final AudioSplitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final Intent homeIntent = new Intent(this.activity, DashboardActivity.class);
        // If a DashboardActivity is already in the task, CLEAR_TOP closes every activity above it,
        // this one included.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(homeIntent);
    }
}
