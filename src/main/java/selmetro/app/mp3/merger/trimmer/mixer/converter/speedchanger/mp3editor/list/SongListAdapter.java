/*
 * Shows a list of AudioItem media files, each row with its title, a subtitle built from duration,
 * size and extension, and a thumbnail Glide takes from a video frame. A row's menu icon opens a
 * dialog offering play, delete and share. Play and share hand the file to other apps through
 * intents, and delete confirms before removing the file and its row. A tap on the row goes to
 * songClickListener. The list given to the constructor or setSongs is kept as the same object, so
 * deletes also remove items from the caller's list.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongClickListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public final class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    public SongClickListener songClickListener;
    /**
     * Held by reference: removing a deleted item here also changes the list the caller passed in.
     */
    ArrayList<AudioItem> songs;

    public final class SongViewHolder extends RecyclerView.ViewHolder {
        protected ImageView artView;
        protected ImageView menuView;
        protected RelativeLayout layout;
        protected TextView subtitleView;
        protected TextView titleView;

        public SongViewHolder(View v) {
            super(v);
            this.layout = (RelativeLayout) v.findViewById(R.id.SongListLayout);
            this.titleView = (TextView) v.findViewById(R.id.SongTitleTextView);
            this.subtitleView = (TextView) v.findViewById(R.id.SongSubTitleTextView);
            this.artView = (ImageView) v.findViewById(R.id.SongArtImageView);
            this.menuView = (ImageView) v.findViewById(R.id.PopupMenu);
        }
    }

    public SongListAdapter(Context context, ArrayList<AudioItem> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String subTitle;
        String displayDuration;
        String displaySize;
        String displayFormat;
        final int pos = position;
        final SongViewHolder songHolder = (SongViewHolder) holder;
        // The final locals are captured by the click listeners created below for this bound row.
        final AudioItem song = this.songs.get(position);
        songHolder.titleView.setText(song.title);

        try {
            // Falls back to "00:00" when the stored duration can't be read as a number.
            displayDuration = AppUtils.formatDuration(song.duration);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
            displayDuration = "00:00";
        }

        try {
            // Takes everything after the last dot, e.g. "/m/clip.mp4" gives "mp4"; with no dot,
            // lastIndexOf returns -1 and the whole path is used.
            displayFormat = song.path.substring(song.path.lastIndexOf(".") + 1, song.path.length());
        } catch (IndexOutOfBoundsException e3) {
            e3.printStackTrace();
            displayFormat = "";
        }
        try {
            // size is text parsed as an int, so a value above Integer.MAX_VALUE (about 2 GB in
            // bytes) or a non-number leaves the size blank.
            displaySize = AppUtils.formatFileSize(Integer.parseInt(song.size));
        } catch (NumberFormatException e4) {
            e4.printStackTrace();
            displaySize = "";
        }
        subTitle = "";
        // Duration is shown only together with the size; if the size is blank the subtitle starts
        // with the separator, e.g. "   -   mp4".
        if (!displaySize.isEmpty()) {
            subTitle = subTitle + displayDuration + "   -   " + displaySize;
        }
        if (!displayFormat.isEmpty()) {
            subTitle = subTitle + "   -   " + displayFormat;
        }
        songHolder.subtitleView.setText(subTitle);

        // Thumbnail is decoded from a frame of the video file
        BitmapPool bitmapPool = Glide.get(this.context).getBitmapPool();
        VideoBitmapDecoder frameDecoder =
                new VideoBitmapDecoder();
        // Wraps the frame decoder so Glide reads the file by descriptor, reusing bitmaps from its
        // shared pool in ARGB_8888.
        FileDescriptorBitmapDecoder videoBitmapDecoder =
                new FileDescriptorBitmapDecoder(frameDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);
        Glide.with(this.context).load(song.path).asBitmap()
                .placeholder(this.context.getResources().getDrawable(R.drawable.ic_default_image))
                .error(this.context.getResources().getDrawable(R.drawable.ic_default_image))
                .videoDecoder(videoBitmapDecoder).into(songHolder.artView);

        songHolder.menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One dialog is built per tap on the menu icon, and each of its actions dismisses
                // it before acting.
                final Dialog dialog = new Dialog(context, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.video_action_dialog);

                TextView play = (TextView) dialog.findViewById(R.id.PlaySongTextView);
                TextView delete = (TextView) dialog.findViewById(R.id.DeleteTextView);
                TextView share = (TextView) dialog.findViewById(R.id.ShareTextView);

                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        try {
                            Uri soundUri;
                            Intent playIntent;
                            // From API 24 on, files are handed out as content URIs
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                soundUri = Uri.fromFile(new File(song.path));
                            } else {
                                // The authority string must match a FileProvider declared by the
                                // app, and the path must fall in its configured roots; otherwise
                                // getUriForFile throws and the catch only logs.
                                soundUri = FileProvider.getUriForFile(context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(song.path));
                            }
                            playIntent = new Intent(Intent.ACTION_VIEW);
                            playIntent.setDataAndType(soundUri, "video/*");
                            // Lets the receiving app read the content URI without its own storage
                            // access.
                            playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(playIntent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        final Context context = SongListAdapter.this.context;
                        Dialog alertDialog = (new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)).setTitle(context.getResources()
                                .getString(R.string.delete_song))
                                .setMessage("\n" + context.getResources()
                                        .getString(R.string.delete_song_message) + " " + song.title + " ?\n")
                                .setCancelable(true)
                                .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(context.getResources().getString(R.string.delete_label), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Deletes the file first, then removes the row at the
                                        // position captured when this row was bound and redraws
                                        // the whole list.
                                        AppUtils.deleteVideoFile(context, song);
                                        songs.remove(pos);
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                        // The fonts are applied after show(), because the dialog's title, message
                        // and button views exist only once it is shown.
                        Typeface tfRegular = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");

                        Typeface tfLight = Typeface.createFromAsset(context.getAssets(), "Light.ttf");

                        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
                        TextView title = (TextView) alertDialog.findViewById(R.id.alertTitle);
                        // button1 is the positive (delete) button and button2 the negative
                        // (cancel) one.
                        Button btnPositive = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                        Button btnNegative = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);

                        message.setTypeface(tfLight);
                        title.setTypeface(tfRegular);
                        btnNegative.setTypeface(tfRegular);
                        btnPositive.setTypeface(tfRegular);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        Context context = SongListAdapter.this.context;
                        try {
                            Uri soundUri;
                            Intent shareIntent;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                soundUri = Uri.fromFile(new File(song.path));
                            } else {
                                soundUri = FileProvider.getUriForFile(context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(song.path));
                            }
                            // Sends the same URI as an attached stream, labelled as video.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                            shareIntent.setType("video/*");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // A chooser is always shown, titled with the app name, instead of a
                            // default share target.
                            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
        songHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // songClickListener must be assigned before rows are tapped; it receives the
                // AudioItem bound to this row.
                SongListAdapter.this.songClickListener.onSongClick(song);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the RecyclerView adds the row itself while it still gets the
        // parent's layout params.
        return new SongViewHolder(inflater.inflate(R.layout.item_song, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    @Override
    public String getSectionName(int position) {
        String val = "";
        // Blank for a null or empty title; otherwise the bubble shows the title's first character.
        if (this.songs != null && this.songs.get(position).title != null) {
            if (!this.songs.get(position).title.isEmpty()) {
                val = this.songs.get(position).title.substring(0, 1);
            }
        }
        return val;
    }

    /**
     * Swaps in a new list and redraws every row; the adapter keeps this list object, not a copy.
     */
    public void setSongs(ArrayList<AudioItem> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }
}
