/*
 * Lets the user pick a video from device storage and opens VideoToAudioActivity with it. onCreate
 * builds the views, gets storage permission and starts VideoLoadTask. That task queries MediaStore
 * for videos on a worker thread, maps the rows into videos, builds the adapter, and attaches it to
 * the RecyclerView on the main thread. Text typed into the search box filters videos by title into
 * temp_videos and swaps the adapter's list. A banner ad, when one is created, goes in the top or
 * bottom slot and is paused, resumed and destroyed along with the activity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongClickListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.data.VideoCursorMapper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list.SongListAdapter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioItem;

import java.util.ArrayList;

public class ChooseVideoActivity extends AppCompatActivity implements SongClickListener {

    private TextView titleTextview;
    private ImageView backImageView;
    private RecyclerView videoRecyclerView;
    /**
     * Full result of the last query; search results are always taken from this list.
     */
    private ArrayList<AudioItem> videos;
    /**
     * Holds the titles that match a non-empty search; the adapter shows this list while the search
     * box has text.
     */
    private ArrayList<AudioItem> temp_videos;
    /**
     * Stays null until VideoLoadTask has run, so every use below checks it first.
     */
    private SongListAdapter videoAdapter;
    private EditText search_EditText;    private LinearLayout TopLayout;
    private LinearLayout BottomLayout;    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before setContentView, so the layout is inflated after the locale call.
        Mp3EditorApplication.applyLocale(this);
        AppInitializer.initialize();
        setContentView(R.layout.activity_choose_video);


        titleTextview = findViewById(R.id.ActivityTitleTextview);
        backImageView = findViewById(R.id.ToolbarBackImageView);
        videoRecyclerView = findViewById(R.id.VideoRecyclerView);
        // Created before loading starts, so a task that finishes at once keeps its list.
        temp_videos = new ArrayList<>();
        videos = new ArrayList<>();

        // Runtime permission checks exist only from API 23 (M); on older versions the list loads
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list loads here only if both storage permissions are already granted. Otherwise
            // both are requested with code 101, and the list loads in onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);

            } else {
                // The empty-string argument is passed through but doInBackground never reads it.
                new VideoLoadTask().execute("");
            }
        } else {
            new VideoLoadTask().execute("");
        }
        titleTextview.setText(getResources().getString(R.string.choose_video_hint));
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        search_EditText = findViewById(R.id.SearchEditText);
        TopLayout = findViewById(R.id.TopBannerAdLayout);
        BottomLayout =  findViewById(R.id.BottomBannerAdLayout);

        // Without a network no ad is made and adView stays null, which the lifecycle methods below
        // check.
        if(AppUtils.isNetworkAvailable(this)){
            adView = AdHelper.createBannerAd(this);
            if(adView != null){
                // Alternate the banner between the top and bottom slots
                if(AdHelper.getBannerCounter() % 2 == 0){
                    TopLayout.addView(adView);
                }else{
                    BottomLayout.addView(adView);
                }

            }

        }
        search_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matching is a case-insensitive substring test on the title, so typing "CAT"
                // keeps "My cat video". Clearing the box points the adapter back at the full
                // videos list.
                String searchString = editable.toString();
                temp_videos.clear();
                if (!searchString.isEmpty()) {
                    if (temp_videos == null) {
                        temp_videos = new ArrayList<AudioItem>();
                    }
                    if (videoAdapter != null) {
                        // The adapter gets the same list object that the loop below fills, so the
                        // matches show once notifyDataSetChanged runs.
                        videoAdapter.setSongs(temp_videos);
                    }
                    if (videos != null) {
                        for (int i = 0; i < videos.size(); i++) {
                            AudioItem song = videos.get(i);
                            if (song.title.toLowerCase().contains(searchString.toLowerCase())) {
                                temp_videos.add(song);
                            }
                        }
                    }
                } else {
                    if (videoAdapter != null) {
                        videoAdapter.setSongs(videos);
                    }
                }
                // If the search runs before loading finishes, only temp_videos changes and nothing
                // is redrawn.
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 is the request sent from onCreate. Once it is granted, the list is loaded.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new VideoLoadTask().execute("");
        }
    }

    @Override
    public void onSongClick(AudioItem audioItem) {
        // The chosen item goes through a static field that is set before the activity starts, not
        // through the Intent.
        VideoToAudioActivity.mediaInfo = audioItem;
        Intent i2 = new Intent(this, VideoToAudioActivity.class);
        startActivity(i2);
        // Passing 0 for both animations turns off the transition.
        overridePendingTransition(0,0);
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so view changes
     * wait for onPostExecute.
     */
    private final class VideoLoadTask extends AsyncTask {
        private VideoLoadTask() {
        }
        protected final Object doInBackground(Object[] array) {
            final ChooseVideoActivity activity = ChooseVideoActivity.this;
            final Context context = ChooseVideoActivity.this;
            // The query's selection (WHERE clause) drops rows whose display name or title is empty.
            // Sorting comes from the "title" argument.
            String selection = "_display_name != '' AND title != ''";
            if (!TextUtils.isEmpty(null)) {
                final StringBuilder append = new StringBuilder().append(selection).append(" AND ");
                selection = append.append((String)null).toString();
            }
            System.gc();
            // The projection asks for id, file path, title, size and duration, and the rows come
            // back sorted ascending by title.
            final Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "title", "_size", "duration"}, selection, null, "title");
            // This replaces the videos list, so later searches filter the newly loaded items.
            activity.videos = VideoCursorMapper.toVideoList(cursor);
            // The adapter is built here but only attached to the RecyclerView in onPostExecute, on
            // the main thread.
            ChooseVideoActivity.this.videoAdapter = new SongListAdapter(ChooseVideoActivity.this, ChooseVideoActivity.this.videos);
            ChooseVideoActivity.this.videoAdapter.songClickListener = ChooseVideoActivity.this;
            return "Executed";
        }

        protected final void onPostExecute(final Object o) {
            // The cast succeeds because doInBackground always returns the string "Executed".
            super.onPostExecute((String)o);
            // The adapter, a vertical linear layout and divider lines between rows are all set
            // once loading ends.
            ChooseVideoActivity.this.videoRecyclerView.setAdapter(ChooseVideoActivity.this.videoAdapter);
            ChooseVideoActivity.this.videoRecyclerView.setLayoutManager(new LinearLayoutManager(ChooseVideoActivity.this));
            ChooseVideoActivity.this.videoRecyclerView.addItemDecoration(new DividerItemDecoration(ChooseVideoActivity.this, DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused with the activity and resumed in onResume.
        if(adView != null)
            adView.pause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is released when the activity is destroyed.
        if(adView != null)
            adView.destroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null)
            adView.resume();

    }

}
