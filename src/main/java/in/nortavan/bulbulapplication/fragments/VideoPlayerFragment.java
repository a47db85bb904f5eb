/*
 * Plays the video whose path arrives in a FileMeta argument in a VideoView, with overlay previous,
 * play/pause and next buttons and a seek bar. A Runnable posted every 100 ms on mHandler copies
 * the video's position and duration into two time labels and the bar. It starts in onCreateView,
 * is removed while the user drags the bar and when the view is destroyed. Touching the video
 * slides the bar container in or out. Previous, next and end-of-video events are forwarded to the
 * host activity, which must implement OnEventListener; onResume also casts the host to
 * PlayerActivity.
 */
package in.nortavan.bulbulapplication.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.activity.PlayerActivity;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.utils.Utilities;
import in.nortavan.bulbulapplication.utils.Utils;

public class VideoPlayerFragment extends Fragment implements View.OnTouchListener, Animation
        .AnimationListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
        SeekBar
                .OnSeekBarChangeListener {

    private View view;
    private VideoView video_view;
    private Uri videoLandScape;
    private LinearLayout playPauseLL, seekBarLL;
    private Button previousButton, playPauseButton, nextButton;
    private String categoryName, url;
    private Animation slideUpAnimation, slideDownAnimation;
    private boolean isPlayAllRequired;
    private OnEventListener onEventListener;
    private SeekBar seekBar1;
    private Handler mHandler = new Handler();
    private FileMeta fileMeta;
    private Favourite favourite;

    public VideoPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_player, container, false);
        Bundle bundle = getArguments();
        // The cast throws ClassCastException if the host activity does not implement
        // OnEventListener.
        onEventListener = (OnEventListener) getActivity();

        if (bundle != null) {
            // Argument keys are "fables" for the category name, "IS_PLAY_ALL" (false when absent)
            // and "FILE_META" for the video.
            categoryName = bundle.getString("fables");
            isPlayAllRequired = bundle.getBoolean("IS_PLAY_ALL", false);
            fileMeta = (FileMeta) bundle.getSerializable("FILE_META");
        }
        video_view = (VideoView) view.findViewById(R.id.video_view);
        seekBarLL = (LinearLayout) view.findViewById(R.id.seekBarLL);
        previousButton = (Button) view.findViewById(R.id.previousButton);
        playPauseButton = (Button) view.findViewById(R.id.playPauseButton);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        playPauseLL = (LinearLayout) view.findViewById(R.id.playPauseLL);
        // Without FILE_META nothing is loaded, yet the progress task below is still scheduled.
        if (fileMeta != null) {
            Uri myVideoUri = Uri.parse(fileMeta.getFilePath());
            video_view.setVideoURI(myVideoUri);
            video_view.start();
        }
        // Previous and next are made visible only in play-all mode; otherwise the layout's own
        // visibility stays.
        if (isPlayAllRequired) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }
        setSeekBar();
        video_view.setOnTouchListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        video_view.setOnCompletionListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Button states change only while offline, from the host's index and list size. With size
        // 5: index 4 disables next, index 2 enables previous, and index 0 disables previous. For
        // index 0 the first branch never applies, so next is left untouched even when size is 1.
        if (!Utils.isNetworkAvailable(getActivity())) {
            int index = ((PlayerActivity) getActivity()).getIndex();
            int size = ((PlayerActivity) getActivity()).getListSize();
            if (index != 0 && index >= size - 1) {
                nextButton.setClickable(false);
                nextButton.setBackgroundResource(R.drawable.next_f);
            } else if (index != 0) {
                previousButton.setBackgroundResource(R.drawable.previous);
                previousButton.setClickable(true);
            } else {
                previousButton.setBackgroundResource(R.drawable.previous_f);
                previousButton.setClickable(false);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // isShown is false when the view or any ancestor is hidden. A hidden bar slides up; a
        // shown one slides down and is set GONE in onAnimationEnd, and stays VISIBLE until then so
        // the slide is drawn.
        if (!seekBarLL.isShown()) {
            slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim
                    .seekbar_slide_up);
            seekBarLL.setVisibility(View.VISIBLE);
            seekBarLL.startAnimation(slideUpAnimation);
            // onAnimationEnd tells the two animations apart by comparing them with these fields,
            // so each must be stored before it ends.
            slideUpAnimation.setAnimationListener(this);

        } else {
            slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim
                    .seekbar_slide_down);
            seekBarLL.setVisibility(View.VISIBLE);
            seekBarLL.startAnimation(slideDownAnimation);
            slideDownAnimation.setAnimationListener(this);
        }
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    private void setSeekBar() {
        seekBar1 = (SeekBar) view.findViewById(R.id.seekBar1);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar1.setProgress(0);
        // A maximum of 100 makes the bar's progress a percentage, matching
        // Utilities.getProgressPercentage.
        seekBar1.setMax(100);
        updateProgressBar();
    }

    private void updateProgressBar() {
        // The first update runs after 100 ms; the task then reposts itself, so each call starts a
        // new repeating chain.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Updates the time labels and the seek bar, then reschedules itself every 100 ms.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = video_view.getDuration();
            long currentDuration = video_view.getCurrentPosition();
            ((TextView) view.findViewById(R.id.endTimeTV)).setText("" + Utilities.milliSecondsToTimer(totalDuration));
            ((TextView) view.findViewById(R.id.startTimeTV)).setText("" + Utilities.milliSecondsToTimer(currentDuration));
            int progress = (Utilities.getProgressPercentage(currentDuration, totalDuration));
            seekBar1.setProgress(progress);
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // After 2 s the overlay is hidden if it is still shown.
        if (animation == slideUpAnimation) {
            // Bound to the main looper so the 2 s check changes the view on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (seekBarLL.isShown()) {
                        seekBarLL.setVisibility(View.GONE);
                    }
                }
            }, 2000);
        } else if (animation == slideDownAnimation) {
            seekBarLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previousButton: {
                onEventListener.onEventListener(R.id.previousButton);
                break;
            }
            case R.id.playPauseButton: {
                // After pausing the button gets the pause drawable, and after starting it gets the
                // play drawable; the bar is made visible in both cases.
                if (video_view.isPlaying()) {
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                    video_view.pause();
                    seekBarLL.setVisibility(View.VISIBLE);
                } else if (!video_view.isPlaying()) {
                    playPauseButton.setBackgroundResource(R.drawable.play);
                    video_view.start();
                    seekBarLL.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.nextButton: {
                onEventListener.onEventListener(R.id.nextButton);
                break;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Both buttons are made clickable again when a video ends, undoing any offline disabling
        // from onResume.
        nextButton.setClickable(true);
        previousButton.setClickable(true);
        // In play-all mode only the next id is sent; otherwise the finished FileMeta is sent too,
        // so the host knows which video ended.
        if (isPlayAllRequired) {
            onEventListener.onEventListener(R.id.nextButton);
        } else {
            onEventListener.onEventListener(R.id.nextButton, fileMeta);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and shows the bar, so the paused state is visible on
        // return.
        if (video_view.isPlaying()) {
            playPauseButton.setBackgroundResource(R.drawable.pause);
            video_view.pause();
            seekBarLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away so the task does not keep touching the old view and
        // VideoView.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Updates stop during the drag so the task does not move the thumb out from under the
        // user's finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again before updateProgressBar reposts, so only one update chain runs. The bar's
        // percentage is turned into milliseconds of the total duration, the video seeks there, and
        // updates resume.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = video_view.getDuration();
        int currentPosition = Utilities.progressToTimer(seekBar1.getProgress(), totalDuration);
        video_view.seekTo(currentPosition);
        updateProgressBar();
    }

}
