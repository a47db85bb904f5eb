package in.nortavan.bulbulapplication.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video from DATA, or plays a list from FAV_LIST one after another when IS_PLAY_ALL is
 * set. Play, pause and exit events are logged.
 */
public class YouTubeActivity extends AppCompatActivity {

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private String url;
    private YouTubePlayer player;
    private boolean onBackPress;
    private Favourite favourite;
    private String categoryName;
    private List<Favourite> favouriteList = new ArrayList<>();
    private boolean isPlayAllRequired;
    private int index = 0;

    // Built in onCreate, once the activity can read its preferences, and reused. Each event
    // overwrites the same three keys before logging.
    private Bundle parameters;

    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
            parameters.putString("Video_Name", favourite.getTitle());
            parameters.putString("Category_Name", categoryName);
            parameters.putString("duration", favourite.getDuration());
            Utils.setAnalyticsBundleParameters(YouTubeActivity.this, getResources().getString(R.string.video_played), parameters);
        }

        @Override
        public void onPaused() {
            // After back is pressed, the pause that follows is not logged, so leaving counts only
            // as an exit.
            if (!onBackPress) {
                parameters.putString("Video_Name", favourite.getTitle());
                parameters.putString("Category_Name", categoryName);
                parameters.putString("duration", favourite.getDuration());
                Utils.setAnalyticsBundleParameters(YouTubeActivity.this, getResources().getString(R.string.pause_tapped), parameters);
            }
        }

        @Override
        public void onStopped() {
            // Also invoked directly when the user presses back.
            parameters.putString("Video_Name", favourite.getTitle());
            parameters.putString("Category_Name", categoryName);
            parameters.putString("duration", favourite.getDuration());
            Utils.setAnalyticsBundleParameters(YouTubeActivity.this, getResources().getString(R.string.exit_tapped), parameters);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            // Called when buffering starts or ends.
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // Called when a jump in playback position occurs, either
            // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
        }
    };

    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            // Called when the player is loading a video
            // At this point, it's not ready to accept commands affecting playback such as play() or pause()
        }

        @Override
        public void onLoaded(String videoId) {
            // Called when a video is done loading.
            // Playback methods such as play(), pause() or seekToMillis(int) may be called after this callback.
        }

        @Override
        public void onAdStarted() {
            // Called when playback of an advertisement starts.
        }

        @Override
        public void onVideoStarted() {
            // Called when playback of the video starts.

        }

        @Override
        public void onVideoEnded() {
            // Called when the video reaches its end.
            index = index + 1;
            // The index moves first. With three videos in play-all mode, indexes 1 and 2 are
            // loaded in turn; after the third ends the index is 3 and the activity finishes.
            // Without play-all, it finishes after the first video.
            if (isPlayAllRequired) {
                if (favouriteList.size() > 0 && index <=  favouriteList.size()-1) {
                    favourite = favouriteList.get(index);
                    url = favourite.getVideo_link();
                    player.loadVideo(url);
                    player.play();
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            // Called when an error occurs.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameters = Utils.getCommonUserDetails(this);
        onBackPress = false;
        setContentView(R.layout.activity_you_tube);
        favourite = (Favourite) getIntent().getSerializableExtra("DATA");
        // A single DATA video takes precedence over FAV_LIST. A list starts at its first entry.
        if (favourite != null) {
            url = favourite.getVideo_link();
            categoryName = getIntent().getStringExtra("fables");
        } else {
            favouriteList = (List<Favourite>) getIntent().getSerializableExtra("FAV_LIST");
            if (favouriteList.size() > 0) {
                favourite = favouriteList.get(index);
                url = favourite.getVideo_link();
                categoryName = getIntent().getStringExtra("fables");
            }
        }
        isPlayAllRequired = getIntent().getBooleanExtra("IS_PLAY_ALL", false);

        YouTubePlayerSupportFragment youTubePlayerSupportFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerSupportFragment.initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean bool) {
                // The flag is the player's restored state. Every player gets the listeners, while
                // only a fresh one loads the video; a restored one goes on with its own.
                player = youTubePlayer;
                player.setFullscreen(true);
                player.setPlayerStateChangeListener(playerStateChangeListener);
                player.setPlaybackEventListener(playbackEventListener);
                if (!bool) {
                    player.loadVideo(url);
                    player.play();
                }

            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });

    }


    @Override
    public void onDestroy() {
        // Releases the player before the base teardown.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Set before anything else, so an onPaused raised while leaving logs nothing. onStopped is
        // called here so the exit is logged before the activity goes.
        onBackPress = true;
        playbackEventListener.onStopped();
        super.onBackPressed();
    }
}
