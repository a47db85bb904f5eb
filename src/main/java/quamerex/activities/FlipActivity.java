/*
 * Builds a flip-book screen in which a picture is split into three segments, head, body and tail,
 * each showing one of several source images. startPuzzle groups the source image paths by segment
 * into flipValues and shows the first image of each segment. It then wires each segment's
 * container so a tap swaps in a different random image and records that image's 1-based index in
 * headValue, bodyValue or tailValue. The colour-it button plays a success sound and then opens
 * MyNewColorActivity with the destination image whose path equals the three indices joined as
 * text. Because the click handlers and the sound's completion callback share the index fields, the
 * image chosen is the combination showing when the sound ends.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Title;
import quamerex.ui.ActivitiesHomeActivity;
import quamerex.ui.MyNewColorActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velbevel.activities.R;
import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * One instance holds the state of a single flip puzzle, and startPuzzle must run before any tap
 * handler can fire.
 */
public class FlipActivity extends BaseActivity {

    private List<DestinationObject> destinationObjectList;
    private List<SourceObject> sourceObjectList;
    private ActivityPage activityPage;
    private ImageView colorItIV;
    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    public static final String VIBRATE = "vibrate";
    /**
     * Views bound from the flip_screen layout in startPuzzle; they are null until then.
     */
    LinearLayout flipMainLL;
    ImageView iv1, iv2, iv3;
    RelativeLayout rl1, rl2, rl3;


    /**
     * Needs the context to be an ActivitiesHomeActivity, since it is cast without a check. Each of
     * segments 1, 2 and 3 needs at least one source image for the first display, and three for the
     * tap handlers, which index up to 3.
     */
    public void startPuzzle(final PageProperties pageProperties, final List<SourceObject> sourceObjectList, final List<DestinationObject> destinationObjectList) {
        ((ActivitiesHomeActivity) pageProperties.getContext()).isFromFlipActivity = true;
        new ArrayList<>();
        // Reset so the completion flag shared through BaseActivity starts false for this puzzle.
        isOnPuzzleCompletionFinished = false;
        final List<String> sourceList = new ArrayList<>();

        this.destinationObjectList = destinationObjectList;
        this.sourceObjectList = sourceObjectList;
        this.pageProperties = pageProperties;

        final Activity context = pageProperties.getContext();

        // The page model is looked up by page number and stored before the background and load
        // events are set up, because both read it.
        this.activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());

        final Page page = pageProperties.getPage();
        final int pageNo = pageProperties.getPageNo();
        final File destinationFile = pageProperties.getDestinationFile();
        final MediaManager mediaManager = pageProperties.getMediaManager();

        addPuzzleBackground(destinationFile, page);

        // Activity loaded events should play after the background.
        playOnLoadEvents(pageProperties, context, pageNo);


        // Screen size in pixels, used only to place the colour-it button.
        DisplayMetrics metrics = new DisplayMetrics();
        pageProperties.getContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;


        // Groups image paths by segment number in the order of sourceObjectList; for example,
        // sources (1,a), (2,b), (1,c) give {1: [a, c], 2: [b]}. The map is not cleared, so calling
        // startPuzzle twice on one instance appends to the same lists.
        for (SourceObject s : sourceObjectList) {
            List<String> list = flipValues.get(s.getSegment());
            if (list != null && !list.isEmpty()) {
                list.add(s.getImageSrc());
                flipValues.remove(s.getSegment());
                flipValues.put(s.getSegment(), list);
            } else {
                List<String> initialList = new ArrayList<>();
                initialList.add(s.getImageSrc());
                flipValues.put(s.getSegment(), initialList);
            }
        }


        View addingView = pageProperties.getContext().getLayoutInflater().inflate(R.layout.flip_screen, null);
        flipMainLL = (LinearLayout)addingView.findViewById(R.id.flipMainLLID);
         iv1 = (ImageView) addingView.findViewById(R.id.headPartIV);
         iv2 = (ImageView) addingView.findViewById(R.id.bodyPartIV);
         iv3 = (ImageView) addingView.findViewById(R.id.tailPartIV);

        rl1 = (RelativeLayout) addingView.findViewById(R.id.headPartRLID);
        rl2 = (RelativeLayout) addingView.findViewById(R.id.bodyPartRLID);
        rl3 = (RelativeLayout) addingView.findViewById(R.id.tailPartRLID);


        page.addView(addingView);

        // The first image of each segment matches the initial index 1 held in headValue, bodyValue
        // and tailValue.
        List<String> list1 = flipValues.get(1);
        Bitmap bm1 = BitmapUtil.decodeFile(new File(destinationFile, list1.get(0)), 768);
        iv1.setImageBitmap(bm1);

        List<String> list2 = flipValues.get(2);
        Bitmap bm2 = BitmapUtil.decodeFile(new File(destinationFile, list2.get(0)), 768);
        iv2.setImageBitmap(bm2);

        List<String> list3 = flipValues.get(3);
        Bitmap bm3 = BitmapUtil.decodeFile(new File(destinationFile, list3.get(0)), 768);
        iv3.setImageBitmap(bm3);


        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses an index different from the one showing and converts it to a 0-based
                // list position; for example, headValue 2 leads to index 1 or 3, which is list
                // position 0 or 2.
                List<String> list = flipValues.get(1);
                int value = getRandomValue(headValue, 1);
                Bitmap bm = BitmapUtil.decodeFile(new File(destinationFile, list.get(value - 1)), 768);
                iv1.setImageBitmap(bm);
                Log.v("FLIP_DEST_IMG_VALUE", "" + headValue + bodyValue + tailValue);
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = flipValues.get(2);
                int value = getRandomValue(bodyValue, 2);
                Bitmap bm = BitmapUtil.decodeFile(new File(destinationFile, list.get(value - 1)), 768);
                iv2.setImageBitmap(bm);
                Log.v("FLIP_DEST_IMG_VALUE", "" + headValue + bodyValue + tailValue);

            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = flipValues.get(3);
                int value = getRandomValue(tailValue, 3);
                Bitmap bm = BitmapUtil.decodeFile(new File(destinationFile, list.get(value - 1)), 768);
                iv3.setImageBitmap(bm);
                Log.v("FLIP_DEST_IMG_VALUE", "" + headValue + bodyValue + tailValue);

            }
        });

        // A 150 by 80 button placed 205 px left of the right edge and halfway down; on a 1920 by
        // 1080 screen its top-left is at (1715, 540).
        colorItIV = new ImageView(pageProperties.getContext());
        colorItIV.setImageResource(R.drawable.colourit_icon);
        colorItIV.setLayoutParams(new FrameLayout.LayoutParams(150, 80));
        page.addView(colorItIV);

        final FrameLayout.LayoutParams colorItLayoutParam = (FrameLayout.LayoutParams) colorItIV.getLayoutParams();
        colorItLayoutParam.leftMargin = width - 205;
        colorItLayoutParam.topMargin = height / 2;
        colorItIV.setLayoutParams(colorItLayoutParam);

        colorItIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the clip PuzzleUtil tracked so it does not overlap the success sound.
                stopPreviousAudio(mediaManager);
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    // Read from the app's assets, not from destinationFile.
                    String path = "dino_success.mp3";
                    AssetFileDescriptor afd = pageProperties.getContext().getAssets().openFd(path);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Everything that uses the chosen images runs only when the sound finishes.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releases this player, since a new one is created on every tap.
                            mp.release();
                            String destImgPath = "";
                            // Joins the three indices into a key (head 2, body 1, tail 3 give
                            // "213") and takes the first destination whose path equals it,
                            // ignoring case. With no match the path stays empty, and the colouring
                            // screen is still opened.
                            String value = "" + headValue + bodyValue + tailValue;
                            for (DestinationObject dest : destinationObjectList) {
                                if (dest.getPath().equalsIgnoreCase(value)) {
                                    destImgPath = new File(destinationFile, dest.getImageSrc()).getAbsolutePath();
                                    break;
                                }
                            }

                            Intent intent = new Intent(pageProperties.getContext(), MyNewColorActivity.class);
                            intent.putExtra("FROM_FLIP", true);
                            intent.putExtra("FLIP_FILE_PATH", destImgPath);
                            pageProperties.getContext().startActivity(intent);

                            Log.v("FLIP_DEST_IMG_VALUE", "" + headValue + bodyValue + tailValue);

                        }
                    });

                } catch (IOException e) {
                    // If the sound cannot be opened, the player is released and the colouring
                    // screen is not opened.
                    mediaPlayer.release();
                    e.printStackTrace();
                }

            }
        });


    }


    private void setPuzzleBackground(final File destinationFile) {
        try {
            Bitmap image = BitmapUtil.decodeFile(new File(destinationFile, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768);
            flipMainLL.setBackgroundDrawable(new BitmapDrawable(image));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inclusive range of indices that getRandomValue draws from; it must not exceed the number of
     * images in each segment.
     */
    int max = 3;
    int min = 1;
    //randomly generated value
    // segment = 1 -> head, 2-> body, 3 -> tail
    int headValue = 1, bodyValue = 1, tailValue = 1;

    /**
     * Draws from min to max (nextInt(3) + 1 gives 1 to 3) and draws again while the result equals
     * currentValue, so the shown image always changes. The new value is stored in the field for
     * the given segment. It needs max greater than min, or the redraw never ends.
     */
    private int getRandomValue(int currentValue, int segment) {
        int value = new Random().nextInt((max - min) + 1) + min;
        if (currentValue == value) {
            return getRandomValue(currentValue, segment);
        } else {
            if (segment == 1) {
                headValue = value;
            } else if (segment == 2) {
                bodyValue = value;
            } else if (segment == 3) {
                tailValue = value;
            }

            return value;
        }

    }

    /**
     * Maps each segment number to its image paths in source order; it is sorted by segment and
     * filled in startPuzzle.
     */
    TreeMap<Integer, List<String>> flipValues = new TreeMap<>();
    MediaPlayer.OnCompletionListener listener = null;

    /**
     * Registers the page's load interaction with the host under this page number; if the context
     * is not an ActivitiesHomeActivity, nothing is registered.
     */
    private void playOnLoadEvents(PageProperties pageProperties, Activity context, int pageNo) {
        Interaction event = new PuzzleUtil().pageLoadEvents(activityPage);
        if (context instanceof ActivitiesHomeActivity) {
            OnLoadBean onLoadBean = new OnLoadBean(pageProperties, event, null);
            ((ActivitiesHomeActivity) context).addLoadEvents(pageNo, onLoadBean);
        }
    }


    private void addTitleBackground(File destinationFile, Activity context, Page page) {
        try {
            Title mTitle = activityPage.getPuzzle().getTitle();
            Bitmap titleOriginal = BitmapUtil.decodeFile(new File(destinationFile, mTitle.getImageSrc()), 768);
            ImageBox titleIB = new ImageBox(context);
            titleIB.loadImage(titleOriginal, Float.valueOf(mTitle.getWidth()), Float.valueOf(mTitle.getHeight()),
                    Float.valueOf(mTitle.getXPos()), Float.valueOf(mTitle.getYPos()));
            page.addView(titleIB);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Bitmap decodeImageFromFile(String path) {
        DisplayMetrics metrics = new DisplayMetrics();
        pageProperties.getContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int scale = 1;
        //decode resolution
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        if (imageWidth > width || imageHeight > height) {
            scale = imageHeight / height;
        }


        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap scaldedBitm = BitmapFactory.decodeFile(path, options);
        return Bitmap.createScaledBitmap(scaldedBitm, (int) (width / 1.45), (int) (height / 1.1), true);
    }


    /**
     * Sets the puzzle background image as the page's background. Any exception, such as a missing
     * puzzle or background entry, is printed, and the page keeps its current background.
     */
    private void addPuzzleBackground(File destinationFile, Page page) {
        try {
            Bitmap puzzleBgOriginal = BitmapUtil.decodeFile(new File(destinationFile, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768);
            page.setBackgroundDrawable(new BitmapDrawable(puzzleBgOriginal));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
