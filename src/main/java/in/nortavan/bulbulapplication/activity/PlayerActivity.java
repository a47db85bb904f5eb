/*
 * Hosts one playback fragment in R.id.frameLayout, chosen from intent extras. A FileMeta entry
 * goes to VideoPlayerFragment, while a Favourite goes to YoutubeFragment, or to the local player
 * when it is offline and downloaded. In play-all mode an index walks FILE_LIST or FAV_LIST, and
 * next/previous events from the fragment replace it with the neighbouring entry. setFavList only
 * fills the shared bundle and fragment fields, and its callers attach and commit them. Elapsed
 * viewing time is reported to an optional ResultReceiver on stop and sent as duration analytics on
 * destroy.
 */
package in.nortavan.bulbulapplication.activity;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.fragments.VideoPlayerFragment;
import in.nortavan.bulbulapplication.fragments.YoutubeFragment;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends BaseActivity implements OnEventListener {
    private int listSize;
    /**
     * Position in whichever list play-all is walking; it starts at the first entry.
     */
    private int index =0;
    private String categoryName;
    private boolean isPlayAllRequired;
    private List<FileMeta> fileMetaList = new ArrayList<>();
    private List<Favourite> favouriteList = new ArrayList<>();
    /**
     * Written by setFavList and by onCreate, and left null when no playable entry is found;
     * onCreate and setPlayForOnline treat null as a reason to finish.
     */
    private Fragment fragment = null;
    private Bundle bundle = new Bundle();
    private Favourite favourite;
    private FileMeta fileMeta;
    private ResultReceiver resultReceiver;
    /**
     * Set once in onCreate, so both onStop and onDestroy measure from activity creation.
     */
    protected long startTime;
    protected long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        startTime = System.currentTimeMillis();

        if (getIntent() != null) {
            // Optional; onStop reports only when a receiver was passed in.
            resultReceiver = getIntent().getParcelableExtra("receiver");
        }

        favourite = (Favourite) getIntent().getSerializableExtra("DATA");
        fileMeta = (FileMeta) getIntent().getSerializableExtra("FILE_META");
        categoryName = getIntent().getStringExtra("fables");
        isPlayAllRequired = getIntent().getBooleanExtra("IS_PLAY_ALL", false);
        favouriteList = (List<Favourite>) getIntent().getSerializableExtra("FAV_LIST");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        bundle.putString("fables", categoryName);
        // In play-all mode FILE_LIST takes priority; FAV_LIST is used only when the file list is
        // missing or empty.
        if(isPlayAllRequired == true) {
            fileMetaList = (List<FileMeta>) getIntent().getSerializableExtra("FILE_LIST");
            if(fileMetaList != null && fileMetaList.size() > 0) {
                bundle.putSerializable("FILE_META", fileMetaList.get(index));
                bundle.putBoolean("IS_PLAY_ALL", isPlayAllRequired);
                bundle.putSerializable("FILE_META", fileMetaList.get(index));
                fragment = new VideoPlayerFragment();
            }else if(favouriteList != null && favouriteList.size() >0){
                setFavList(favouriteList.get(index));
            }
        }else{
            // For a single item, a FileMeta means local playback; otherwise the Favourite goes to
            // the YouTube player.
            if (fileMeta != null) {
                bundle.putSerializable("FILE_META", fileMeta);
                fragment = new VideoPlayerFragment();
            } else {
                bundle.putSerializable("DATA", favourite);
                fragment = new YoutubeFragment();
            }
        }

        // Reached when play-all had no usable entry or an offline favourite was not downloaded;
        // returning here keeps setArguments from being called on null.
        if(fragment == null){
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Picks a player for one favourite. A link without an http prefix, such as "abc123", goes to
     * YoutubeFragment. An http link marked offline is looked up in the database by the favourite's
     * id and plays locally, or gives a toast and a null fragment when not found. An online
     * favourite with a URL also goes to YoutubeFragment.
     */
    private void setFavList(Favourite f) {
        String link = f.getVideo_link();
        if (link != null && !link.startsWith("http") && !link.startsWith("https")) {
            bundle.putSerializable("DATA", f);
            fragment = new YoutubeFragment();
        } else if (f.isOffline() == true ) {
            FileMeta fileMeta = DbManager.getInstance(PlayerActivity.this).getFileMetaById(f.getId());
            if (fileMeta != null) {
                bundle.putSerializable("FILE_META", fileMeta);
                fragment = new VideoPlayerFragment();
            } else {
                MyDialog.makeToast(PlayerActivity.this, getResources().getString(R.string.file_not_downloaded));
                fragment = null;
            }
        }else if(f.isOffline() == false){
            bundle.putSerializable("DATA", f);
            fragment = new YoutubeFragment();
        }else{
            finish();
        }
    }

    @Override
    public void onEventListener(int which) {
        // Maps the fragment's button ids to moving through FILE_LIST.
        if (which == R.id.nextButton) {
            playNext();
        } else if (which == R.id.previousButton) {
            playPrevious();
        }
    }

    /**
     * Mirror of playNext moving one entry back; the index is decremented before the bounds check,
     * so after a finish it stays moved.
     */
    private void playPrevious() {
        Bundle bundle = new Bundle();
        bundle.putString("fables",categoryName);
        index = index - 1;
        if(index <=0 ||fileMetaList.size() <= 0 ){
            finish();
            return;
        }
        bundle.putSerializable("FILE_META", fileMetaList.get(index));
        bundle.putBoolean("IS_PLAY_ALL", true);
        Fragment fragmentClass = new VideoPlayerFragment();
        fragmentClass.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragmentClass);
        fragmentTransaction.commit();
    }

    /**
     * Uses a local bundle that shadows the field, so the field bundle from onCreate is untouched.
     * For a three-entry list at index 2, index becomes 3, which is past the last entry at 2, and
     * the activity finishes.
     */
    private void playNext() {
        Bundle bundle = new Bundle();
        bundle.putString("fables",categoryName);
        index = index + 1;
        if(fileMetaList.size() <= 0 || index > fileMetaList.size()-1){
            finish();
            return;
        }
        bundle.putSerializable("FILE_META", fileMetaList.get(index));
        bundle.putBoolean("IS_PLAY_ALL", true);
        Fragment fragmentClass = new VideoPlayerFragment();
        fragmentClass.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragmentClass);
        fragmentTransaction.commit();
    }

    @Override
    public void onEventListener(int responseCode, Object result) {
        // In play-all mode, Next from this two-argument event advances through the favourites
        // list; every other code closes the player.
        if(responseCode == R.id.nextButton){
            if(isPlayAllRequired ==true){
                setPlayForOnline();
                return;
            }else {
              finish();
            }
        }else {
            finish();
        }
    }

    public int getIndex() {
        return index;
    }

    public int getListSize() {
        // Reflects only FILE_LIST, not the favourites list.
        return fileMetaList.size();
    }
    private void setPlayForOnline(){
        if(isPlayAllRequired) {
            // A fresh field bundle is needed because setFavList writes into the field, not into a
            // local.
            bundle = new Bundle();
            bundle.putString("fables", categoryName);
            index = index +1;
            if(index ==0||index > favouriteList.size()-1){
                finish();
                return;
            }
            setFavList(favouriteList.get(index));
            // A null fragment here means an offline favourite was not downloaded, so play-all
            // stops instead of skipping ahead.
            if(fragment != null) {
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
            }else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Bundle bundle = Utils.getCommonUserDetails(this);
        // Duration analytics are sent only when the caller passed an analytics_data bundle. The
        // event is named from event_name plus "_Duration"; for example, "Play" becomes
        // "Play_Duration".
        Bundle bundle1 = getIntent().getBundleExtra("analytics_data");
        if(bundle1 != null){
            String name = getIntent().getStringExtra("event_name");
            bundle.putString("VideoName",bundle1.getString("VideoName"));
            bundle.putString("CategoryName",bundle1.getString("CategoryName"));
            endTime = System.currentTimeMillis();
            bundle.putString("Time",Utils.getSessionTime(endTime-startTime));
            setAnalyticsText(name+"_Duration", bundle);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(resultReceiver != null){
            endTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("TIME", Long.toString(endTime - startTime));
            if(favourite != null){
                bundle.putString("ActivityName",favourite.getTitle());
                bundle.putString("book_id",favourite.getId());
            }
            bundle.putString("book_type","VIDEO");
            resultReceiver.send(200, bundle);
        }
    }

    @Override
    protected String getScreenName() {
        return "VideoContent";
    }
}
