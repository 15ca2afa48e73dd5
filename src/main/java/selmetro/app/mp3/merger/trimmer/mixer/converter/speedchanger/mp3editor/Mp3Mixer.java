/*
 * Lets the user pick two tracks from the device's music library and sends them to the mixing
 * preview screen. Storage permission is checked first, and a background task then loads the
 * library and builds the list adapter. Row taps from that adapter come back through
 * onSongSelected. That method, and the file picker result, fill two one-track slots. A track goes
 * into the first slot whose label is empty, so the label text also serves as the slot's state.
 * Tapping mix adds both slots to mixerList and starts PreviewMixing once it holds at least two
 * tracks, then resets the slots. The search box switches the adapter's list between the full
 * library and a filtered list.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list.SongListAdapter2;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;

import java.util.ArrayList;

public class Mp3Mixer extends AppCompatActivity implements SongSelectListener {

    /**
     * Created in LoadSongsTask over the full library and null until that task runs, so every
     * listener checks it before use.
     */
    private SongListAdapter2 adapter;
    /**
     * Full library from SongLoader. The search filters from it and points the adapter back at it
     * when the key is empty.
     */
    private ArrayList<SongModel> songs;
    private TextView firstAudioName, secondAudioName, titleTextView;
    private RecyclerView mixSongRecyclerView;
    /**
     * firstSelected and secondSelected each hold zero or one track, one per slot. mixerList is
     * built from them when mix is tapped and is cleared after each attempt. filteredSongs is the
     * search result list that the adapter shows while a key is typed.
     */
    private ArrayList<SongModel> mixerList, firstSelected, secondSelected, filteredSongs;
    private ImageView mixNowImageView, settingImageView, firstCancelImageView, secondCancelImageView, backImageView;
    private EditText searchEditText;
    private LinearLayout topBannerAdLayout;
    /**
     * Stays null when there is no network or AdHelper returns no banner, which is why the
     * lifecycle methods below check it.
     */
    private AdView adView;
    private LinearLayout bottomBannerAdLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        AppInitializer.initialize();
        setContentView(R.layout.activity_mp3_mixer);

        titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleTextView.setText(getResources().getString(R.string.mix_text));

        mixSongRecyclerView = (RecyclerView) findViewById(R.id.MixSongRecyclerView);
        firstAudioName = (TextView) findViewById(R.id.FirstAudioname);
        secondAudioName = (TextView) findViewById(R.id.SecondAudioname);
        settingImageView = (ImageView) findViewById(R.id.AppSettingImageView);
        firstCancelImageView = (ImageView) findViewById(R.id.FirstCancelImageView);
        secondCancelImageView = (ImageView) findViewById(R.id.SecondCancelImageView);
        mixNowImageView = (ImageView) findViewById(R.id.MixNowImageView);
        // The slots exist before any song can be picked, so onSongSelected can clear and fill them
        // directly.
        firstSelected = new ArrayList<>();
        secondSelected = new ArrayList<>();

        topBannerAdLayout=(LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomBannerAdLayout=(LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        // The banner is added only with a network. An even counter puts it in the top layout and
        // an odd one in the bottom, e.g. 4 goes on top and 5 below.
        if(AppUtils.isNetworkAvailable(this)){
            adView = AdHelper.createBannerAd(this);
            if(adView!=null){
                if(AdHelper.getBannerCounter()%2==0){
                    topBannerAdLayout.addView(adView);
                }else {
                    bottomBannerAdLayout.addView(adView);
                }
            }

        }

        // Search results use their own list, so filtering never changes the full library held in
        // songs.
        searchEditText = (EditText) findViewById(R.id.SearchEditText);
        filteredSongs = new ArrayList<>();


        mixerList = new ArrayList<>();

        // Either starts loading now or requests permission, in which case loading waits for
        // onRequestPermissionsResult.
        checkPermissionsAndLoad();


        firstCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the slot's track out of mixerList by matching id, then empties the slot
                // and its label so onSongSelected treats the slot as free again. It does nothing
                // if the slot is already empty.
                if(firstSelected.size()!=0){
                    for(int i=0;i<mixerList.size();i++){
                        if((firstSelected.get(0)).id == mixerList.get(i).id){
                            mixerList.remove(i);
                        }
                    }
                    if(firstSelected!=null){
                        firstSelected.clear();
                    }
                    firstAudioName.setText("");
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchKey = s.toString().toLowerCase();
                // The adapter is given this same list object, so clearing it here and filling it
                // below changes what the list shows. notifyDataSetChanged at the end then redraws
                // it.
                filteredSongs.clear();
                if (!searchKey.isEmpty()) {
                    if(filteredSongs==null){
                        filteredSongs = new ArrayList<>();
                    }
                    if(adapter!=null){
                        adapter.songs=filteredSongs;
                    }
                    if(songs!=null){
                        for(int i=0;i<songs.size();i++){
                            SongModel song = songs.get(i);
                            // A track matches when the lowercased key is contained in its lowercased
                            // name, album or artist.
                            if(song.getName().toLowerCase().contains(searchKey) || song.getAlbum().toLowerCase().contains(searchKey) || song.getArtist().toLowerCase().contains(searchKey)){
                                filteredSongs.add(song);
                            }
                        }
                    }
                } else {
                    // An empty key, e.g. after deleting the last letter, points the adapter back
                    // at the full library.
                    if(adapter!=null){
                        adapter.songs=songs;
                    }
                }

                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Same as the first cancel, for the second slot. Setting null gives an empty label, which
        // is what onSongSelected tests.
        secondCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(secondSelected.size()!=0){
                    for(int i=0;i<mixerList.size();i++){
                        if((secondSelected.get(0)).id == mixerList.get(i).id){
                            mixerList.remove(i);
                        }
                    }
                    if(secondSelected!=null){
                        secondSelected.clear();
                    }
                    secondAudioName.setText(null);
                }
            }
        });

        // Opens the file picker. Request code 978 ties its answer to the case in onActivityResult.
        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mp3Mixer.this,Mp3FilePickerActivity.class);
                startActivityForResult(intent, 978);
            }
        });

        mixNowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mixerList!=null){
                    if(firstSelected!=null && firstSelected.size()!=0 && mixerList!=null){
                        mixerList.addAll(firstSelected);
                    }

                    if(secondSelected!=null && secondSelected.size()!=0 && mixerList!=null){
                        mixerList.addAll(secondSelected);
                    }
                    // E.g. both slots filled with mixerList empty gives 2 and launches the
                    // preview. Only one slot filled gives 1, and the warning is shown.
                    if(mixerList.size()>=2){
                        Intent intent = new Intent(Mp3Mixer.this,PreviewMixing.class);
                        // PreviewMixing receives the tracks under the key MixerList. This extra
                        // requires SongModel to be Parcelable.
                        intent.putParcelableArrayListExtra("MixerList", mixerList);
                        startActivity(intent);
                        // Labels and slots are reset after launching so the next pick goes into
                        // the first slot again. onSongSelected reads the labels to find a free
                        // slot.
                        firstAudioName.setText("");
                        secondAudioName.setText("");
                        if(mixerList!=null){
                            mixerList.clear();
                        }
                        if(firstSelected!=null)
                            firstSelected.clear();
                        if(secondSelected!=null)
                            secondSelected.clear();
                    }else{
                        // Emptied so the next tap rebuilds the list from the slots alone.
                        mixerList.clear();
                        AppUtils.showWarningDialog(Mp3Mixer.this,getResources().getString(R.string.minimun_track_error_mix));
                    }
                }else{
                    AppUtils.showWarningDialog(Mp3Mixer.this,getResources().getString(R.string.minimun_track_error_mix));
                }
            }
        });

        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles the answer to the storage request. Only the first result, the write permission,
     * decides whether loading starts.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 101: {
                // Code 101 is the one sent by checkPermissionsAndLoad. On denial, a dialog that
                // cannot be cancelled asks again, so songs load only after the permission is
                // granted. Once the user has refused it for good, Android no longer asks, so the
                // button opens this app's settings page instead and closes this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Granted", "hurray");
                    new LoadSongsTask().execute("");
                }else{
                    final boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                            .setTitle(getResources().getString(R.string.permission_text))
                            .setMessage("\n"+getResources().getString(R.string.permission_message_text)+"\n")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.lets_grant),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if(canAskAgain){
                                // Requests both permissions again, and the answer comes back to
                                // this method.
                                checkPermissionsAndLoad();
                            }else{
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                                finish();
                            }
                        }
                    }).show();
                }
                break;
            }
        }


    }

    /**
     * Loads the library off the main thread and attaches it on the main thread. doInBackground
     * writes the songs and adapter fields that the rest of the activity reads. onPostExecute sets
     * up the list only when at least one song was found, so an empty library leaves the view
     * without an adapter.
     */
    private final class LoadSongsTask extends AsyncTask {

        @Override
        protected final Object doInBackground(final Object[] params) {
            // Load the songs from the music library within this thread.
            songs = SongLoader.getAllSongs(Mp3Mixer.this);
            // Built with the loaded list. The search watcher later replaces its songs field.
            adapter = new SongListAdapter2(Mp3Mixer.this,songs);
            return "Executed";
        }

        @Override
        protected final void onPostExecute(final Object result) {
            if (songs.size() > 0) {
                mixSongRecyclerView.setAdapter(adapter);
                // Routes row taps to onSongSelected.
                adapter.callback = Mp3Mixer.this;
                mixSongRecyclerView.setLayoutManager(new LinearLayoutManager(Mp3Mixer.this));
                mixSongRecyclerView.addItemDecoration(new DividerItemDecoration(Mp3Mixer.this, DividerItemDecoration.VERTICAL));
            }
        }
    }

    /**
     * From Android 6.0, if either storage permission is missing, both are requested together with
     * code 101 and loading waits for the answer. On older versions permissions are granted at
     * install, so songs load at once.
     */
    private void checkPermissionsAndLoad() {



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            }else{
                new LoadSongsTask().execute("");
            }
        }else {
            new LoadSongsTask().execute("");
        }
    }
    /**
     * position is not used. A track goes into the first slot whose label is empty, otherwise into
     * the second. If both labels show names, a maximum-tracks warning appears. Each slot is
     * cleared before the add, so it never holds more than one track. For example, picking A then B
     * fills both slots, and picking C then shows the warning.
     */
    @Override
    public final void onSongSelected(SongModel paramAudio, int position) {
        if(mixerList==null){
            mixerList = new ArrayList<>();
        }

        if(mixerList.size()<2){
            String firstName = firstAudioName.getText().toString();
            String lastName = secondAudioName.getText().toString();
            if(firstName.isEmpty()){
                firstSelected.clear();
                firstSelected.add(paramAudio);
                firstAudioName.setText(paramAudio.getName());
            }else if(lastName.isEmpty()){
                secondSelected.clear();
                secondSelected.add(paramAudio);
                secondAudioName.setText(paramAudio.getName());
            }else {
                AppUtils.showWarningDialog(Mp3Mixer.this,getResources().getString(R.string.maximun_track_error_mix));
            }
        }else{
            AppUtils.showWarningDialog(Mp3Mixer.this,getResources().getString(R.string.maximun_track_error_mix));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply is handled, so a cancelled picker leaves the slots unchanged.
        if(resultCode== RESULT_OK){
            switch (requestCode){
                case 978:
                    // The picker returns its track under "selectedtrack". It is passed through
                    // onSongSelected so the same two-slot rules apply.
                    SongModel tempAudio = data.getParcelableExtra("selectedtrack");
                    onSongSelected(tempAudio,0);
                    break;
            }
        }
    }

    /**
     * Pause, resume and destroy are passed on to the banner so it follows the activity's
     * lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(adView!=null){
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView!=null){
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView!=null){
            adView.resume();
        }
    }
}
