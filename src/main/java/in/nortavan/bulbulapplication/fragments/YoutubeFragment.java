/*
 * Plays a YouTube video full screen inside the YouTube player support fragment, for a Favourite
 * passed in the arguments under "DATA". Initialization starts from onCreate only when arguments
 * exist. When it succeeds, playback events send analytics events carrying the title, category and
 * duration, and the end of the video is forwarded to the host's OnEventListener with the
 * favourite. The player is released in onDestroy.
 */
package in.nortavan.bulbulapplication.fragments;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.utils.Utils;

public class YoutubeFragment extends YouTubePlayerSupportFragment {

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private String url, categoryName;
    private String currentVideoID = "video_id";
    private YouTubePlayer activePlayer;
    private OnEventListener onEventListener;
    private Favourite favourite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // OnEventListener.
        onEventListener = (OnEventListener) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryName = bundle.getString("fables");
            favourite = (Favourite) bundle.getSerializable("DATA");
            // The favourite's video link is what loadVideo later receives as the video to play.
            url = favourite.getVideo_link();
            init();
        }
    }

    private void init() {
        try {
            // Initialization is asynchronous; the result arrives in one of the two callbacks
            // below.
            this.initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                    YouTubePlayer player,
                                                    boolean wasRestored) {
                    // Every player is kept and given listeners. A restored player keeps its
                    // video, so only a new one loads the url.
                    activePlayer = player;
                    activePlayer.setPlayerStateChangeListener(playerStateChangeListener);
                    activePlayer.setPlaybackEventListener(playbackEventListener);
                    if (!wasRestored) {
                        activePlayer.setFullscreen(true);
                        activePlayer.loadVideo(url);
                        activePlayer.play();
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                    YouTubeInitializationResult errorReason) {
                    // The fragment may already be detached when the callback runs, so the toast is
                    // shown only with a live activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.youtube_error_message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.youtube_error_message, Toast.LENGTH_SHORT).show();
            }
        }

    }


    private YouTubePlayer.PlaybackEventListener playbackEventListener = new
            YouTubePlayer.PlaybackEventListener() {

                // One Bundle is shared by all events; each callback overwrites the same three keys
                // before sending.
                Bundle parameters = new Bundle();

                @Override
                public void onPaused() {
                    parameters.putString("Video_Name", favourite.getTitle());
                    parameters.putString("Category_Name", categoryName);
                    parameters.putString("duration", favourite.getDuration());
                    // The event name comes from a string resource; Utils sends it together with
                    // the parameters.
                    Utils.setAnalyticsBundleParameters(getActivity(), getResources().getString(R.string.pause_tapped), parameters);
                }

                @Override
                public void onPlaying() {
                    parameters.putString("Video_Name", favourite.getTitle());
                    parameters.putString("Category_Name", categoryName);
                    parameters.putString("duration", favourite.getDuration());
                    Utils.setAnalyticsBundleParameters(getActivity(), getResources().getString(R.string.video_played), parameters);

                }

                @Override
                public void onStopped() {
                    parameters.putString("Video_Name", favourite.getTitle());
                    parameters.putString("Category_Name", categoryName);
                    parameters.putString("duration", favourite.getDuration());
                    Utils.setAnalyticsBundleParameters(getActivity(), getResources().getString(R.string.exit_tapped), parameters);


                }

                @Override
                public void onBuffering(boolean b) {

                }

                @Override
                public void onSeekTo(int i) {

                }
            };
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {


        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
            // Sends the next-button id with the finished favourite, so the host decides what plays
            // next.
            onEventListener.onEventListener(R.id.nextButton, favourite);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            Log.d("", "");
        }


    };

    @Override
    public void onDestroy() {
        // activePlayer stays null if initialization never succeeded or never started.
        if (activePlayer != null) {
            activePlayer.release();
        }
        super.onDestroy();
    }
}
