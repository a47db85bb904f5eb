/*
 * Places a FavouriteFragment built from the intent's "data" and "asset_ids" extras, keeping a
 * reference to it across recreation. Play-all reads the list the fragment has loaded and passes a
 * copy to PlayerActivity, with the category name as fables. Every other click goes to the base
 * class.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.fragments.FavouriteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A category's videos: hosts FavouriteFragment (extras "data" = category name, "asset_ids") and
 * handles its play-all, which plays the loaded list in PlayerActivity.
 */
public class VideosByCategoryActivity extends BaseActivity {

    private FavouriteFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videos_by_category;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_bulbul_tv_kids;
    }

    @Override
    public String getHeaderTitle() {
        // The header text is read as a string extra despite its key name.
        return getIntent().getStringExtra("title_res_id");
    }

    @Override
    protected String getScreenName() {
        return "VideoByCategory";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation adds the fragment; after recreation the fragment manager restores
        // it, and the lookup below refills the field.
        if (savedInstanceState == null) {
            fragment = new FavouriteFragment();
            Bundle args = new Bundle();
            // The category name is passed to the fragment under the key "DATA", not "data".
            args.putString("DATA", getIntent().getStringExtra("data"));
            args.putString("asset_ids", getIntent().getStringExtra("asset_ids"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (FavouriteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.txt_play_all) {
            super.onClick(v);
            return;
        }
        // The list can still be null or empty before the fragment has loaded it, and then play-all
        // does nothing.
        List<Favourite> list = fragment.getFavouriteList();
        if (list == null || list.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("IS_PLAY_ALL", true);
        intent.putExtra("FAV_LIST", new ArrayList<>(list));
        // The category name from "data" becomes the fables extra for the player.
        intent.putExtra("fables", getIntent().getStringExtra("data"));
        startActivity(intent);
    }
}
