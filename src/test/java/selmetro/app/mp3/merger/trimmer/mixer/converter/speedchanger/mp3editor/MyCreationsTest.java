/*
 * Builds MyCollectionActivity over songs in four places: the trimmed folder, the video-to-audio
 * folder, the general Music folder and a subfolder of the trimmed folder. It then reads the titles
 * shown in single tabs of its ViewPager. Tab 0 must show only the file directly in the trimmed
 * folder, tab 1 nothing, and tab 8 only the video-to-audio file. So neither Music songs nor files
 * in subfolders may reach a tab.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My creations: each output folder's files appear in its own tab, and nothing else does. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    @Test
    public void eachTabListsTheSongsOfItsOutputFolder() {
        TestMedia.install();
        TestMedia.addSong(TestMedia.audio(new File(StoragePaths.trimmedSongDir), "cut.mp3", 1), "Cut", "Me");
        TestMedia.addSong(TestMedia.audio(new File(StoragePaths.videoToAudioDir), "voice.mp3", 1), "Voice", "Me");
        TestMedia.addSong(TestMedia.audio(new File(Environment.getExternalStorageDirectory(), "Music"), "other.mp3", 1), "Other", "Me");
        // One level below trimmedSongDir; its absence from tab 0 shows that only the folder itself
        // is matched, not its subfolders.
        TestMedia.addSong(TestMedia.audio(new File(StoragePaths.trimmedSongDir, "sub"), "deep.mp3", 1), "Deep", "Me");

        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        TestMedia.idle();
        ViewPager pager = collection.findViewById(R.id.CollectionViewPager);
        TabLayout tabs = collection.findViewById(R.id.CollectionTabLayout);
        assertEquals(collection.getString(R.string.cut_text), tabs.getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("Cut"), titles(pager, 0));
        assertEquals(new ArrayList<String>(), titles(pager, 1));

        // Tab 8 is selected and idled so its page exists before its view is read.
        tabs.getTabAt(8).select();
        TestMedia.idle();
        assertEquals(collection.getString(R.string.video_audio), tabs.getTabAt(8).getText().toString());
        assertEquals(Arrays.asList("Voice"), titles(pager, 8));
    }

    /** The titles shown in the rows of the given tab. */
    private static List<String> titles(ViewPager pager, int tab) {
        // Takes the page's fragment from the adapter's getItem and casts its root view, so each
        // tab's view must be the RecyclerView itself.
        RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        TestMedia.layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.SongTitleTextView)).getText().toString());
        }
        return titles;
    }
}
