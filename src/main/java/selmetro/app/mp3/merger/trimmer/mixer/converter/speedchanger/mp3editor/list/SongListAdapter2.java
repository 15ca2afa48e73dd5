/*
 * Shows a list of songs as rows with title, duration and artist, album art and a fast-scroll
 * letter, and offers per-song actions. A row tap either passes the song to an optional selection
 * callback or opens a playback dialog. The row's menu button opens an action dialog whose entries
 * play the song, set it as ringtone, notification or alarm sound, delete it after confirmation, or
 * share it. On Android 6.0 and later, setting a sound first checks the write-system-settings
 * permission and, if it is missing, leads the user to that settings screen. Deletion removes the
 * track through AppUtils, then drops it from the shared songs list and rebinds every row.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.PlaybackDialogFragment;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SectionedAdapter so FastScrollRecyclerView can ask getSectionName for the label of
 * the row under the scroll thumb.
 */
public final class SongListAdapter2 extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * When non-null, row taps go here instead of opening playback; the field is public so the host
     * can set it after construction.
     */
    public SongSelectListener callback;
    /**
     * Cast to FragmentActivity by the playback handlers, so it needs to be one for playback to
     * open; also used for Glide, dialogs, resources and assets.
     */
    Context context;
    /**
     * Holds the list passed to the constructor by reference, so a deletion here also changes the
     * caller's list.
     */
    public List<SongModel> songs;

    public SongListAdapter2(Context context, ArrayList<SongModel> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Bound to one row; keeps the model and the adapter position it had when the row was bound.
     */
    final class SongItemClickListener implements View.OnClickListener {
       final SongModel model;
       final int position;

        SongItemClickListener(SongListAdapter2 adapter, SongModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            // A picker screen that set callback gets the song; otherwise the tap plays it.
            if (callback != null) {
                callback.onSongSelected(this.model, this.position);
                return;
            }
            // A context that is not a FragmentActivity makes the cast throw; the catch only logs,
            // so the tap then has no visible effect.
            try {
                PlaybackDialogFragment dialogFragment = PlaybackDialogFragment.newInstance(this.model);
                dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
            } catch (Exception e) {
                Log.e("LOG_TAG", "exception", e);
            }
        }
    }

    /**
     * Builds the per-song action dialog; every nested listener dismisses that dialog first and
     * then acts on this listener's model and position.
     */
    final class SongMenuClickListener implements View.OnClickListener {
        final SongModel model;
        final int position;

        final class PlayClickListener implements View.OnClickListener {
            final Dialog dialog;

            PlayClickListener(SongMenuClickListener listener, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                this.dialog.dismiss();
                try {
                    new PlaybackDialogFragment();
                    // Same playback dialog as a plain row tap, but reached from the menu, so it
                    // opens even when callback is set.
                    PlaybackDialogFragment dialogFragment = PlaybackDialogFragment.newInstance(model);
                    dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
            }
        }

        final class RingtoneClickListener implements View.OnClickListener {
            final Dialog dialog;

            RingtoneClickListener(SongMenuClickListener listener, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                this.dialog.dismiss();
                // Below API 23 no runtime grant is needed, so the sound is set directly at the
                // bottom. From 23 on, canWrite gates the call, and without it the user only gets
                // the permission dialog; the sound is not set after a later grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(context)) {
                        AppUtils.setAsDefaultSound(context, model.getPath(), RingtoneManager.TYPE_RINGTONE);
                        return;
                    } else {
                        requestWriteSettingsPermission(context);
                        return;
                    }
                }
                AppUtils.setAsDefaultSound(context, model.getPath(), RingtoneManager.TYPE_RINGTONE);
            }
        }

        final class NotificationClickListener implements View.OnClickListener {
            final Dialog dialog;

            NotificationClickListener(SongMenuClickListener listener, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                this.dialog.dismiss();
                // Same permission gate as the ringtone entry; only the sound type passed to
                // setAsDefaultSound differs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(context)) {
                        AppUtils.setAsDefaultSound(context, model.getPath(), RingtoneManager.TYPE_NOTIFICATION);
                        return;
                    } else {
                        requestWriteSettingsPermission(context);
                        return;
                    }
                }
                AppUtils.setAsDefaultSound(context, model.getPath(), RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        final class AlarmClickListener implements View.OnClickListener {
            final Dialog dialog;

            AlarmClickListener(SongMenuClickListener listener, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                this.dialog.dismiss();
                // Same permission gate as the ringtone entry, here with TYPE_ALARM.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(context)) {
                        AppUtils.setAsDefaultSound(context, model.getPath(), RingtoneManager.TYPE_ALARM);
                        return;
                    } else {
                        requestWriteSettingsPermission(context);
                        return;
                    }
                }
                AppUtils.setAsDefaultSound(context, model.getPath(), RingtoneManager.TYPE_ALARM);
            }
        }

        final class DeleteClickListener implements View.OnClickListener {
            final Dialog dialog;

            DeleteClickListener(SongMenuClickListener listener, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                this.dialog.dismiss();
                // These locals shadow the enclosing fields, so each one is read through its
                // qualified outer reference.
                SongListAdapter2 adapter = SongListAdapter2.this;
                Context context = adapter.context;
                int position = SongMenuClickListener.this.position;
                SongModel model = SongMenuClickListener.this.model;
                // Asks for confirmation. The message is built as newline, the delete text, the
                // song title, "?" and a newline. Cancel only closes the dialog; the positive
                // button hands the model, context and position to DeleteConfirmListener.
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.delete_song)).setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + " " + model.getTitle() + " " + "?" + "\n").setCancelable(true).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new CancelClickListener(adapter)).setPositiveButton(context.getResources().getString(R.string.delete_label), new DeleteConfirmListener(adapter, model, context, position)).show();
                // Fonts are applied after show(), because the AlertDialog's message, title and
                // button views exist only once the dialog has been shown.
                Typeface regular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
                Button button1 = (Button) dialog.getWindow().findViewById(android.R.id.button1);
                Button button2 = (Button) dialog.getWindow().findViewById(android.R.id.button2);
                textView.setTypeface(light);
                title.setTypeface(regular);
                button2.setTypeface(regular);
                button1.setTypeface(regular);
            }
        }

        final class ShareClickListener implements View.OnClickListener {
            final Dialog dialog;

            ShareClickListener(SongMenuClickListener listener, Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                this.dialog.dismiss();
                // Shares by the track's media id rather than by its file path.
                AppUtils.shareTrack(context, model.id);
            }
        }

        SongMenuClickListener(SongListAdapter2 adapter, SongModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            // A fresh dialog is built on every menu tap, so each one carries listeners for the
            // current model.
            Dialog dialog = new Dialog(context, R.style.Mp3EditorDialog);
            // song_action_dialog has to contain all six text view ids used below; a missing one
            // makes findViewById return null and setOnClickListener throw.
            dialog.setContentView(R.layout.song_action_dialog);
            TextView play = (TextView) dialog.findViewById(R.id.PlaySongTextView);
            TextView ringtone = (TextView) dialog.findViewById(R.id.RingtoneTextView);
            TextView notification = (TextView) dialog.findViewById(R.id.NotificationTextView);
            TextView alarm = (TextView) dialog.findViewById(R.id.AlarmTextView);
            TextView delete = (TextView) dialog.findViewById(R.id.DeleteTextView);
            TextView share = (TextView) dialog.findViewById(R.id.ShareTextView);
            play.setOnClickListener(new PlayClickListener(this, dialog));
            ringtone.setOnClickListener(new RingtoneClickListener(this, dialog));
            notification.setOnClickListener(new NotificationClickListener(this, dialog));
            alarm.setOnClickListener(new AlarmClickListener(this, dialog));
            delete.setOnClickListener(new DeleteClickListener(this, dialog));
            share.setOnClickListener(new ShareClickListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Cancel handler for the delete confirmation; it only closes the dialog.
     */
    final class CancelClickListener implements DialogInterface.OnClickListener {

        CancelClickListener(SongListAdapter2 adapter) {
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

     /**
      * Runs the deletion once the user confirms; keeps the model, context and list position
      * captured when the row was bound.
      */
     final class DeleteConfirmListener implements DialogInterface.OnClickListener {
       final SongModel model;
       final Context context;
       final int position;

        DeleteConfirmListener(SongListAdapter2 adapter, SongModel model, Context context, int position) {
            this.model = model;
            this.context = context;
            this.position = position;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // deleteTracks takes an array of ids, so a single song is wrapped in a one-element
            // array.
            long[] list = new long[]{this.model.id};
            AppUtils.deleteTracks(this.context, list);
            // remove(int) is the index overload, so the captured position picks the entry.
            // notifyDataSetChanged then rebinds every visible row, and the new listeners get
            // updated positions: deleting row 3 of 10 leaves 9 items, and the former row 4 is
            // rebound as row 3.
            songs.remove(this.position);
            notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SongViewHolder.
        SongViewHolder viewHolder = (SongViewHolder) holder;
        SongModel model = songs.get(position);
        viewHolder.titleView.setText(model.getTitle());
        // Subtitle reads as the formatted duration, " - ", then the artist name.
        viewHolder.subtitleView.setText(AppUtils.formatDuration(model.duration) + " - " + model.getArtist());
        // Click listeners are created on each bind, so the captured position matches the row as it
        // is bound now.
        viewHolder.rootLayout.setOnClickListener(new SongItemClickListener(this, model, position));
        // Glide loads the album art URI as a string and shows the default image both while loading
        // and when loading fails.
        Glide.with(this.context).load(AppUtils.getAlbumArtUri(model.id, model.albumId).toString()).placeholder(this.context.getResources().getDrawable(R.drawable.ic_default_image)).error(this.context.getResources().getDrawable(R.drawable.ic_default_image)).into(viewHolder.artView);
        viewHolder.menuButton.setOnClickListener(new SongMenuClickListener(this, model, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent leaves the root's layout_ attributes in item_song
        // unapplied, so RecyclerView gives the row default layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
        return new SongViewHolder(view);
    }


    /**
     * Does nothing below API 23 or when the permission is already granted. Otherwise it shows a
     * dialog the user can't cancel by tapping outside or pressing back; they have to choose one of
     * its two buttons.
     */
    public static void requestWriteSettingsPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.permission_text)).setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n").setCancelable(false).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(context.getResources().getString(R.string.lets_grant), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The action string is the one behind
                        // Settings.ACTION_MANAGE_WRITE_SETTINGS, and the package: URI opens that
                        // screen for this app.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.fromParts("package", context.getPackageName(), null));
                        // Checking first keeps startActivity from throwing
                        // ActivityNotFoundException on devices with no matching settings screen; a
                        // toast is shown instead.
                        if (!canResolveIntent(context, intent)) {
                            Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            context.startActivity(intent);
                        }
                    }
                    // Runs in every branch, so the dialog closes whether the settings screen
                    // opened or not.
                    dialog.dismiss();
                }
            }).show();
            // Same typeface styling as the delete dialog: Light for the message, Regular for the
            // title and both buttons.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
            Typeface light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
            Button button1 = (Button) dialog.getWindow().findViewById(android.R.id.button1);
            Button button2 = (Button) dialog.getWindow().findViewById(android.R.id.button2);
            textView.setTypeface(light);
            title.setTypeface(regular);
            button2.setTypeface(regular);
            button1.setTypeface(regular);
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs to resolve an implicit intent.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    // First letter of the song title, shown in the fast-scroll bubble
    @Override
    public final String getSectionName(int i) {
        String sectionName = "";
        // Returns "" when the list is null or the title is null or empty; otherwise the first
        // UTF-16 unit of the title, for example "Yesterday" gives "Y".
        return songs != null ? songs.get(i).getTitle() != null ? !songs.get(i).getTitle().isEmpty() ? songs.get(i).getTitle().substring(0, 1) : sectionName : sectionName : sectionName;
    }


    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView subtitleView;
        protected RelativeLayout rootLayout;
        protected ImageView artView;
        protected ImageView menuButton;

         public SongViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.SongListLayout);
            titleView = (TextView) itemView.findViewById(R.id.SongTitleTextView);
            subtitleView = (TextView) itemView.findViewById(R.id.SongSubTitleTextView);
            artView = (ImageView) itemView.findViewById(R.id.SongArtImageView);
            // The overflow icon that opens the action dialog through SongMenuClickListener.
            menuButton = (ImageView) itemView.findViewById(R.id.PopupMenu);
        }
    }

    @Override
    public final int getItemCount() {
        // Reads the live list size, so a deletion shows at the next notify without any other count
        // being kept.
        return songs.size();
    }

}
