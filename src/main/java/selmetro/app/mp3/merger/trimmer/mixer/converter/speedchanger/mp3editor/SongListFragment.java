/*
 * Shows a scrollable list of songs. newInstance stores a filter string under "WHAT" in the
 * fragment arguments, and onCreateView reads it back into what. onCreateView then starts
 * LoadSongsTask, which passes that string to SongLoader. The loaded adapter is built on a
 * background thread and attached to the RecyclerView afterwards, and songAdapter is the field the
 * two steps share.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.list.SongListAdapter2;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener.SongSelectListener;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

@SuppressLint("ValidFragment")
public final class SongListFragment extends Fragment {

    private String what;
    private RecyclerView recyclerView;
    private SongListAdapter2 songAdapter;

    /**
     * Use this factory rather than the constructor, because onCreateView reads the filter only
     * from the arguments bundle under the same "WHAT" key.
     */
    public static SongListFragment newInstance(String what) {
        SongListFragment songListFragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("WHAT",what);
        songListFragment.setArguments(args);
        return songListFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, group, false);

        if (getArguments() != null) {
            // Without arguments, what stays null and is passed to SongLoader as null.
            this.what = getArguments().getString("WHAT");
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The "" argument is never read; doInBackground takes everything it needs from the
        // fragment's fields.
        new LoadSongsTask().execute("");
        return rootView;
    }


    final class LoadSongsTask extends AsyncTask {

        protected final Object doInBackground(Object[] objArr) {
            // The activity is read once, so a detach during the load cannot turn it null halfway.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity != null){
                // The songs are loaded here, off the main thread. When no activity is attached, no
                // new adapter is built and songAdapter keeps its earlier value.
                songAdapter = new SongListAdapter2(activity, SongLoader.loadSongs(activity, what));
            }
            return "Executed";
        }
        /**
         * This runs on the main thread after doInBackground, so the RecyclerView may only be
         * touched here and not in the background step.
         */
        protected final void onPostExecute(Object str) {
            recyclerView.setAdapter(songAdapter);
            if(getActivity() != null){
                // The divider is added once per task run, and each onCreateView starts exactly one
                // run.
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            }
        }
    }
}
