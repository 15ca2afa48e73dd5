/*
 * Builds a dialog that lists the readable entries under /storage by name and reports the chosen
 * directory to a Listener. The constructor scans the roots once and builds the AlertDialog, so the
 * list stays fixed for the dialog's lifetime; callers set listener and then show dialog. Tapping
 * an entry passes that root, the neutral button passes the external storage directory, and the
 * cancel button closes the dialog without any callback.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.io.File;
import java.io.FileFilter;

public final class StorageChooserDialog implements DialogInterface.OnClickListener {
	private final File [] storageRoots;
	private Context context;
	public final AlertDialog dialog;
	public Listener listener;

    public StorageChooserDialog(final Context context) {
		// Only entries this app can read are kept. This one array fixes both the labels and the
		// indexes onClick uses.
		File [] roots = (new File("/storage")).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.canRead();
			}
		});
		// A /storage that cannot be listed gives null, and then no roots are offered.
		storageRoots = roots != null ? roots : new File[0];

        this.context = context;
        final CharSequence[] paths = new CharSequence[storageRoots.length];
        SpannableString spannableString;

        // Each label is the directory's bare name set in the regular asset font.
        for (int i = 0; i < storageRoots.length; i++) {
            paths[i] = storageRoots[i].getName();
            spannableString = new SpannableString(paths[i]);
            spannableString.setSpan(new BackgroundColorSpan(Color.WHITE), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paths[i] = AppUtils.applyCustomFont(context, spannableString.toString());
        }
        // The adapter forces white item text over the window background set below.
        ArrayAdapter adapter = new ArrayAdapter<CharSequence>(context,R.layout.spinner_view_storage,paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return initView(position, convertView, parent);
            }
            private View initView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(context.getResources().getColor(R.color.white));
                return view;
            }
        };

        dialog = new AlertDialog.Builder(context, R.style.StorageDialogStyle).setAdapter(adapter, this)
		                    .setNegativeButton(AppUtils.applyCustomFont(context,""+ context.getResources().getString(R.string.progress_dialog_cancel)), null)
		                    .setNeutralButton(AppUtils.applyCustomFont(context,""+ context.getResources().getString(R.string.default_storage)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no listener set, the default-storage button just closes the dialog.
					if(listener != null) {
						listener.onFolderSelected(Environment.getExternalStorageDirectory());
					}

				}
			})
		        	.setCancelable(true)
			        .setTitle(AppUtils.applyCustomFont(context,""+ context.getResources().getString(R.string.select_storage)))
			        .create();
		dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row's position, which equals its index in storageRoots. listener
		// must be set before any row is tapped.
		File folder = storageRoots[which];
		listener.onFolderSelected(folder);
	}

	public interface Listener {
		void onFolderSelected(File folder);
	}
}
