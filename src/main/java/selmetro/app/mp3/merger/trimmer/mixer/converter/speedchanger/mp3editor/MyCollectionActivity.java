/*
 * Shows the app's saved output files in a tabbed pager, with one SongListFragment per StoragePaths
 * folder and tab titles taken from string resources. On Android 6.0 and later, onCreate first
 * checks both storage permissions. If either is missing, it requests them and returns, and
 * onRequestPermissionsResult builds the tabs when the answer arrives. Otherwise the tabs are built
 * at once and a banner ad goes into the top or bottom layout depending on the ad counter.
 * TabPagerAdapter keeps the fragments and titles in two parallel lists, in the order they are
 * added.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout topBannerAdLayout;
    private AdView adView;
    private LinearLayout bottomBannerAdLayout;
    private TextView titleTextView;
    private ImageView backImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        AppInitializer.initialize();
        setContentView(R.layout.activity_my_collection);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
                // Returning here also skips the banner setup below, so no banner is added on a run
                // where permission had to be requested.
                return;
            }else{
                setupTabs();
            }
        }else{
            setupTabs();
        }

        topBannerAdLayout=(LinearLayout) findViewById(R.id.TopBannerAdLayout);
        bottomBannerAdLayout=(LinearLayout) findViewById(R.id.BottomBannerAdLayout);
        // The banner is added only with a network. An even counter, e.g. 2, puts it on top, and an
        // odd one puts it below.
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

    }

    /**
     * Called from onCreate or from onRequestPermissionsResult, and it looks up every view it uses
     * itself.
     */
    private void setupTabs(){
        titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleTextView.setText(getResources().getString(R.string.collection_text));
        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.CollectionViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.CollectionTabLayout);
        // The tab labels come from the pager adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        if (viewPager != null) {
            // This local name refers to the same pager as the field.
            ViewPager viewPager = this.viewPager;
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager());
            // Each call adds one tab, and the order of these nine calls is the tab order. Each
            // fragment is given one StoragePaths folder to list.
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.trimmedSongDir), getResources().getString(R.string.cut_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.mixedSongDir), getResources().getString(R.string.mix_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.mergedSongDir), getResources().getString(R.string.merge_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.converterDir), getResources().getString(R.string.convert_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.muteDir), getResources().getString(R.string.mute_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.splitMp3Dir), getResources().getString(R.string.split_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.reverserDir), getResources().getString(R.string.reverse_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.speedDir), getResources().getString(R.string.speed_text));
            pagerAdapter.addFragment(SongListFragment.newInstance(StoragePaths.videoToAudioDir), getResources().getString(R.string.video_audio));
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to two pages on each side of the visible one alive, so nearby tabs are not
            // rebuilt while swiping.
            this.viewPager.setOffscreenPageLimit(2);
        }

        // Apply the custom font to every tab title
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        // Relies on TabLayout's view tree. Its first child holds one view per tab, and each
        // TextView inside a tab view gets the typeface loaded from the asset Regular.ttf.
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(), "Regular.ttf"));
                }
            }
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 101: {

                // For code 101 the tabs are built whatever the user answered, since grantResults
                // is not read.
                setupTabs();
                break;
            }
        }

    }

    /**
     * Banner lifecycle calls. adView is null when no banner was created, including on a run that
     * returned early for permission.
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

    /**
     * Pager adapter over two parallel lists. addFragment appends to both, so index i gives the
     * fragment and the title of tab i, and getCount follows the number of added fragments.
     */
    static final class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
