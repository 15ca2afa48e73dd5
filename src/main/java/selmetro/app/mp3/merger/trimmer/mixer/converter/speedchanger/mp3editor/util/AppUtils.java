/*
 * Static helpers for an Android audio editor. They build MediaStore and album-art URIs, apply
 * asset fonts to text and dialogs, and blur or convert images. They launch store, web, share and
 * email intents, flag audio files as ringtone, notification or alarm in MediaStore, delete or
 * share tracks and videos, ask the media scanner to index a file, and format times and sizes. The
 * class keeps no mutable state; its only field is a constant base URI. The MediaStore methods
 * follow one pattern: find the row by file path or id through the ContentResolver, act on it, then
 * close the cursor, with updateMediaFlags and deleteVideoFile then calling scanMediaFile.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.CustomTypefaceSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class AppUtils {
    /**
     * Base URI for per-album art, to which getAlbumArtUri appends an album id.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * For a negative albumId the URI is built from the song row instead, so song 42 gives
     * .../audio/media/42/albumart; otherwise album 7 gives this base URI with /7 appended.
     */
    public static Uri getAlbumArtUri(long songId, long albumId) {
        if (albumId < 0)
            return Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        return ContentUris.withAppendedId(albumArtUri, albumId);
    }

    /**
     * The font is loaded from assets on every call and spans the whole text;
     * SPAN_INCLUSIVE_INCLUSIVE makes characters later inserted at either end take the same font.
     */
    public static SpannableString applyCustomFont(Context context, String text) {
        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        SpannableString s = new SpannableString(text);
        s.setSpan(new CustomTypefaceSpan("", regularTypeface), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * show() has to come before the findViewById calls, because the dialog's views exist only once
     * it has been shown, and looking them up earlier yields null. The message gets the light font,
     * and the title and both buttons get the regular one. Since the dialog is not cancelable, back
     * presses and outside taps do nothing, and only the ok button closes it.
     */
    public static void showWarningDialog(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle("Warning")
                .setMessage("\n" + message)
                .setCancelable(false)
                .setPositiveButton("ok", (dialog, which) -> dialog.dismiss())
                .show();

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
        TextView alertText = alertDialog.findViewById(android.R.id.message);
        TextView title = alertDialog.findViewById(R.id.alertTitle);
        Button positive = alertDialog.getWindow().findViewById(android.R.id.button1);
        Button negative = alertDialog.getWindow().findViewById(android.R.id.button2);
        alertText.setTypeface(typefaceLight);
        title.setTypeface(typeface);
        negative.setTypeface(typeface);
        positive.setTypeface(typeface);
    }

    /**
     * Scales by the screen's horizontal physical density against the 160 dpi baseline and rounds,
     * so with an xdpi of 320, 16 dp gives 32 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / 160.0F));
    }

    /**
     * Opens the store listing for this app's package name. If no activity can handle that view
     * intent, the general store page is opened instead, and a failure of that second launch is not
     * caught.
     */
    public static void openAppStorePage(Context context) {
        Uri appStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName());
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, appStoreUri);
        try {
            context.startActivity(storeIntent);
            return;
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
        }
    }

    /**
     * The bitmap is round-tripped through JPEG at quality 100 so it can be decoded again with
     * inSampleSize 2. That halves each side, so a 400x300 source becomes 200x150 and there are
     * fewer pixels to blur. The decoded copy is both the blur input and the returned image, and
     * the caller's bitmap is left unchanged.
     */
    public static Drawable blurBitmap(Bitmap bitmap, Context context) {
        RenderScript rs = RenderScript.create(context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        byte[] b = bytes.toByteArray();
        Bitmap out = BitmapFactory.decodeStream(new ByteArrayInputStream(b), null, options);

        Allocation input = Allocation.createFromBitmap(rs, out);
        // The output allocation copies the input's type, so the blurred pixels fit back into out
        // exactly.
        Allocation output = Allocation.createTyped(rs, input.getType());

        // U8_4 means four 8-bit channels per pixel, matching the ARGB_8888 bitmaps that
        // BitmapFactory decodes by default.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur takes radii above 0 up to 25; a radius of 2 keeps the blur light.
        float blurRadius = 2;
        script.setRadius(blurRadius);
        script.setInput(input);
        script.forEach(output);

        // The result has to be copied into out before the allocations and the RenderScript context
        // are destroyed, because destroyed allocations can no longer be read.
        output.copyTo(out);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return new BitmapDrawable(context.getResources(), out);
    }

    /**
     * A BitmapDrawable hands back its own bitmap without any drawing. Any other drawable is drawn
     * onto a new ARGB_8888 bitmap, sized from its bounds or, when the bounds are empty, from its
     * intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = !drawable.getBounds().isEmpty() ? drawable.getBounds().width() : drawable.getIntrinsicWidth();
            int height = !drawable.getBounds().isEmpty() ? drawable.getBounds().height() : drawable.getIntrinsicHeight();

            // Sizes of zero or less are raised to 1 because createBitmap rejects them. A drawable
            // with no intrinsic size (-1) and empty bounds therefore gives a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This overwrites the caller's drawable bounds with the bitmap size so it fills the
            // whole canvas, and the new bounds stay on the drawable afterwards.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Uses the same fallback as openAppStorePage: if no activity can view the site, the general
     * store page opens instead.
     */
    public static void openDeveloperWebsite(Context context) {
        Uri uri = Uri.parse("https://www.developer-site.example/home");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException activityNotFoundException) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
        }
    }

    /**
     * The timestamp uses the device locale and local time down to the second. Two names built
     * within the same second from the same prefix and tag therefore come out equal.
     */
    public static String buildTimestampedName(String prefix, String tag) {
        return prefix
                + " BE"
                + tag
                + " "
                + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
    }

    /**
     * The promotional text and this package's store link are sent as plain text through a chooser
     * titled with the app name.
     */
    public static void shareApp(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Cut the best Part,Create  mashups , Merge unlimited tracks, Change Formats & Bitrate of audio,Change Speed of audio sound .Download amazing Best mp3 editor.  "+"https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.app_name)));
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, and the
     * subject is prefilled.
     */
    public static void sendFeedbackEmail(Context context) {
        Uri uri = Uri.fromParts("mailto", "feedback@mail.example", null);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Mp3 Editor Feedback");
        context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    /**
     * Flags an audio file that already has a MediaStore row as a ringtone, notification or alarm
     * sound, matching type against the RingtoneManager constants. Any other type updates only
     * path, MIME type and size. A null path does nothing, and a file with no row is neither
     * updated nor scanned.
     */
    public static void updateMediaFlags(Context context, String path, int type)
    {
        if (path != null) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            // getContentUriForPath picks the internal or the external audio table depending on
            // where the path lies.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor cursor = context.getContentResolver().query(contentUri, null,
                    "_data=?", new String[]{path}, null);
            // The query only checks that a row with this _data path exists; the update then finds
            // the same row again by that path.
            if (cursor != null)
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                cursor.getString(0);
                if (type == RingtoneManager.TYPE_RINGTONE) {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                }
                if (type == RingtoneManager.TYPE_NOTIFICATION) {
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                }
                if (type == RingtoneManager.TYPE_ALARM) {
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                }
                context.getContentResolver().update(contentUri, values,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                // After the update the file is rescanned, and the scanner client only logs the
                // scanned path and URI once the scan completes.
                scanMediaFile(context, path, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String scannedPath, Uri scannedUri) {
                        Log.i("ExternalStorage", "Scanned " + scannedPath);
                        Log.i("ExternalStorage", "-> uri=" + scannedUri);
                    }
                });
                cursor.close();
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Does the same flagging as updateMediaFlags, then makes that row the system default sound for
     * type. The value in the row's first column is appended to the table URI to form the URI
     * handed to RingtoneManager; a value of 42 gives the table URI with /42 appended.
     */
    public static void setAsDefaultSound(Context context, String path, int type)
    {
        if (path != null) {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor cursor = context.getContentResolver().query(contentUri, null,
                    "_data=?", new String[]{path}, null);
            if (cursor != null)
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String id = cursor.getString(0);
                if (type == RingtoneManager.TYPE_RINGTONE) {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                }
                if (type == RingtoneManager.TYPE_NOTIFICATION) {
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                }
                if (type == RingtoneManager.TYPE_ALARM) {
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                }
                context.getContentResolver().update(contentUri, values,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                Uri soundUri = ContentUris.withAppendedId(contentUri, Long.valueOf(id));
                // Any throwable from setting the default is printed and swallowed, so the cursor
                // below is still closed.
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, soundUri);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                cursor.close();
            } else {
                cursor.close();
            }
            // The success toast is chosen by type alone once the cursor work is done, and a type
            // other than the three constants shows no toast.
            if (type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.default_ringtone_success_message),
                        Toast.LENGTH_SHORT).show();
            }
            if (type == RingtoneManager.TYPE_NOTIFICATION) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.default_notitone_success_message),
                        Toast.LENGTH_SHORT).show();
            }
            if (type == RingtoneManager.TYPE_ALARM) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.default_alarm_success_message),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void deleteTracks(Context context, long[] trackIds) {
        // Column 1 of this projection is the file path read in the loop below.
        String[] projection = {MediaStore.Audio.Media._ID, "_data", "album_id"};
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Audio.Media._ID);
        selection.append(" IN (");
        // One ? per id, and each id goes in as a parameter.
        String[] selectionArgs = new String[trackIds.length];
        for (int i = 0; i < trackIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            selectionArgs[i] = String.valueOf(trackIds[i]);
        }
        selection.append(")");
        // The paths are read from this cursor, which is queried before the rows are deleted.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), selectionArgs, null);
        if (cursor != null) {
            context.getContentResolver().delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    selection.toString(), selectionArgs);
            cursor.moveToFirst();
            // Each file is deleted in turn. A failed delete is only logged and a SecurityException
            // skips that file, so one bad path does not stop the rest.
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(1);
                File file = new File(path);
                try {
                    if (!file.delete())
                        Log.e("MusicUtils", "Failed to delete file " + path);
                    cursor.moveToNext();
                } catch (SecurityException securityException) {
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // The toast and the change notification run even when the query returns null.
        Toast.makeText(context, context.getResources().getString(R.string.song_was_deleted_message),
                Toast.LENGTH_SHORT).show();
        // Notifying on the media root tells observers of any media URI that its data changed.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
    }

    /**
     * The long track id is written straight into the IN clause, so the query needs no selection
     * args. Any exception, including one from an empty cursor, is printed, the cursor is closed,
     * and nothing is shown to the user.
     */
    public static void shareTrack(Context context, long trackId) {
        String[] projection = {MediaStore.Audio.Media._ID, "_data", "album_id"};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media._ID + " IN (" + trackId + ")", null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                String path = cursor.getString(1);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                // Below Android N a plain file URI is shared. From N on, a FileProvider content
                // URI under this app's authority is used, since file URIs may not be passed to
                // other apps there.
                Uri streamUri = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
                        ? Uri.fromFile(new File(path))
                        : FileProvider.getUriForFile(context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider", new File(path));
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                context.startActivity(Intent.createChooser(intent,
                        "Share"));
                cursor.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                cursor.close();
            }
        }
    }

    /**
     * The file is deleted first. Its row in the external video table is then found by absolute
     * path, removed by id, and the path rescanned. When no row matches, the table is left alone.
     */
    public static void deleteVideoFile(Context context, AudioItem audioItem) {
        File file = new File(audioItem.path);
        file.delete();

        String absolutePath = file.getAbsolutePath();

        String[] projection = { MediaStore.Video.Media._ID };
        String where = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { absolutePath };

        Uri filesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(filesUri, projection, where, selectionArgs, null);
        if (c.moveToFirst()) {
            long videoId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
            contentResolver.delete(deleteUri, null, null);
            scanMediaFile(context, absolutePath, null);
        }
        c.close();


    }

    /**
     * Below KitKat, a scan-file broadcast with a file URI is sent. From KitKat on, the broadcast
     * carries a FileProvider content URI. MediaScannerConnection.scanFile is also called with the
     * path, so scannerClient, which may be null, hears when the scan finishes.
     */
    public static void scanMediaFile(Context context, String filename, MediaScannerConnection.MediaScannerConnectionClient scannerClient) {
        if (Build.VERSION
                .SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filename)));
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(FileProvider.getUriForFile(context, "selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fileprovider",
                    new File(filename)));
            context.sendBroadcast(intent);
            MediaScannerConnection.scanFile(context, new String[]{filename}, null, scannerClient);
        }
    }

    /**
     * From KitKat on, a hidden SubtitleController is built by reflection with a null time provider
     * and listener. Its private handler is set to a new Handler, and it is attached through
     * setSubtitleAnchor with a null anchor. new Handler() binds to the calling thread's looper, so
     * the controller is attached only when the caller's thread has one. Any failure is swallowed
     * and the player is returned anyway.
     */
    public static MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
                Class subtitleControllerClass = Class.forName("android.media.SubtitleController");
                Class anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                Class listenerClass = Class.forName("android.media.SubtitleController$Listener");

                Constructor constructor = subtitleControllerClass.getConstructor(new Class[]{Context.class, mediaTimeProviderClass, listenerClass});
                Object subtitleController = constructor.newInstance(new Object[]{context, null, null});
                Field handlerField = subtitleControllerClass.getDeclaredField("mHandler");
                handlerField.setAccessible(true);
                try {
                    handlerField.set(subtitleController, new Handler());
                } catch (IllegalAccessException illegalAccessException) {
                    // If the field cannot be written, the player is returned without a controller
                    // attached, and the finally block still resets accessibility.
                    return mediaPlayer;
                } finally {
                    handlerField.setAccessible(false);
                }
                Method setAnchorMethod = mediaPlayer.getClass().getMethod("setSubtitleAnchor",
                        new Class[]{subtitleControllerClass, anchorClass});
                setAnchorMethod.invoke(mediaPlayer, new Object[]{subtitleController, null});
            } catch (Exception exception) {
            }
        }
        return mediaPlayer;
    }

    /**
     * Subtracting the default zone's raw offset cancels the local shift SimpleDateFormat applies,
     * so the value prints as elapsed time. HH wraps at 24 hours, and SS prints the full
     * millisecond count padded to two digits: 65123 gives "00:01:05.123" and 65005 gives
     * "00:01:05.05". The result is null only if formatting throws.
     */
    public static String formatMillis(long millis) {
        String str = null;
        try {
            str = new SimpleDateFormat("HH:mm:ss.SS", Locale.ENGLISH)
                    .format(millis - TimeZone.getDefault().getRawOffset());
            return str;
        } catch (Exception exception) {
        }
        return str;
    }

    /**
     * The time is parsed as a moment on 1970-01-01 in UTC, so the result is the time of day in
     * milliseconds. With pattern "HH:mm:ss", "00:01:05" gives 65000, and an unparsable time
     * returns -1.
     */
    public static long parseTimeToMillis(String timePattern, String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd " + timePattern, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long l = -1L;
        try {
            l = dateFormat.parse("1970-01-01 " + time).getTime();
            return l;
        } catch (ParseException parseException) {
        }
        return l;
    }

    public static String formatFileSize(int size) {
        if (size <= 0)
            return "0";
        String[] suffix = new String[]{
                "B", "KB", "MB", "GB", "TB"
        };
        // The unit index is the floor of log base 1024 of size. For 1536 that is 1, giving "1.5
        // KB"; for 1000 it is 0, giving "1,000 B" in an English locale.
        int selectedSuffixIndex = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one decimal and groups thousands using the default locale's
        // symbols.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format((double) size / Math.pow(1024, selectedSuffixIndex)) + " " +
                suffix[selectedSuffixIndex];
    }

    /**
     * Shows mm:ss under one hour and hh:mm:ss above it, and hours wrap at 24. For example, 65000
     * gives "01:05" and 3725000 gives "01:02:05".
     */
    public static String formatDuration(long millis) {
        int sec = (int) (millis / 1000) % 60;
        int min = (int) ((millis / (1000 * 60)) % 60);
        int hour = (int) ((millis / (1000 * 60 * 60)) % 24);

        if (hour == 0) {
            return String.format("%02d:%02d", min, sec);
        } else {
            if (hour != 0) {
                return String.format("%02d:%02d:%02d", hour, min, sec);
            } else {
                return "";
            }
        }
    }

    /**
     * Mobile data is checked first, and true is returned as soon as it is connected; only
     * otherwise does the Wi-Fi state decide. No other network type is looked at. Any exception is
     * printed and reported as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileInfo == null) || (mobileInfo.getState() != NetworkInfo.State.CONNECTED)) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isAvailable = (wifiInfo != null) && (wifiInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            isAvailable = false;
        }
        return isAvailable;
    }
}
