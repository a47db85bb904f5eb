/*
 * Builds and styles a TextView layer for a page, and can play a story's narration while
 * highlighting each spoken word in turn. An instance is created from JSON or from an asset id,
 * configured through its setters, and then addToLayer applies size, color, gravity, typeface,
 * bold, italic, underline, border and frame size before adding the view at the frame position. For
 * narration, startVoiceSyncing loads one sentence's audio into a shared MediaPlayer. onPrepared
 * splits that sentence into words and starts a CountDownTimer that moves an animated rainbow span
 * from word to word, and onCompletion loads the next sentence until the list runs out. These
 * callbacks share the sentence index, the word index and a working copy of the text.
 */
package com.velbevel.bulbul.util.factory;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.text.style.UpdateAppearance;
import android.util.Property;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import quamerex.util.GlobalClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBox extends Layer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    //FIELDS
    public TextView mTextBox;
    Context mContext;
    /**
     * Supplies the layer's position and size. addToLayer reads it without a null check, so it must
     * be set from JSON or through setmFrame before that call. setBackgroundType does nothing while
     * it is null.
     */
    private Frame mFrame;
    String text;

    String mFontType = null;
    /**
     * -1 means unset; addToLayer then uses a base size of 16 before scaling.
     */
    int mFontSize = -1;

    /**
     * Passed to Color.parseColor when the layer is added; null gives black.
     */
    String mTextColor = null;
    private Drawable borderDrawable;
    /**
     * Stores the last type passed to setBackgroundType; no method in this class reads it back.
     */
    private int mBackgroundType = 1;
    private boolean mIsBold = false;
    private boolean mIsItalic = false;
    private boolean mIsUnderline = false;
    /**
     * When set through setTypeFace, this takes precedence over any typeface loaded from a font
     * file in apply_Bold_Italic_Underline.
     */
    private Typeface mTypeface;

    private int gravity=Gravity.LEFT;

    /**
     * Only stored and returned here; no code in this class reads it.
     */
    private boolean hasAppearEffect;

    public boolean hasAppearEffect() {
        return hasAppearEffect;
    }

    public void setHasAppearEffect(boolean hasAppearEffect) {
        this.hasAppearEffect = hasAppearEffect;
    }

    /**
     * Reads the "Frame" object and the "Text" string. If either key is missing, the JSONException
     * is only printed, leaving mFrame or text null. A null object skips parsing entirely.
     */
    public TextBox(Context context, int whichPage, JSONObject object) {
        super(context, whichPage);
        this.mContext = context;
        mTextBox = new TextView(mContext);
        if (object != null) {
            try {
                System.out.println("IN FRAME " + object);
                mFrame = new Frame(
                        object.getJSONObject("Frame"));
                this.text = object.getString("Text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TextBox(Context context,String assetId) {
        super(context);
        setPageId(assetId);
        this.mContext = context;
        mTextBox = new TextView(mContext);
        System.out.println("scalling factor is " + GlobalClass.getScallingFactor());
        // Scales the default size of 16 by the global factor divided by 1.18. A factor of 1.18
        // gives 16 * 1 - 1 = 15, and a factor of 2.36 gives 16 * 2 - 1 = 31.
        float textSize = (float) (GlobalClass.getScallingFactor() / 1.18);
        mTextBox.setTextSize(16 * textSize - 1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Frame getmFrame() {
        return mFrame;
    }

    public void setmFrame(Frame mFrame) {
        this.mFrame = mFrame;
    }

    /**
     * Applies all stored styling to the TextView, sizes it to the frame, positions the layer and
     * adds the view. Setters therefore only take effect if they are called before this method.
     */
    public void addToLayer() {
        if (mTextBox != null) {
            //setting font size, type, color
            if (text != null) {
                mTextBox.setText(text);
                float textSize =(float) (GlobalClass.getScallingFactor() / 1.18);
                if (mFontSize > 0) {
                    // Uses the same scaling as the asset constructor, so font size 20 at factor
                    // 1.18 becomes 19.
                    mTextBox.setTextSize(mFontSize * textSize-1);
                } else {
                    mTextBox.setTextSize(16 * textSize-1);
                }
                if (mTextColor != null)
                    mTextBox.setTextColor(Color.parseColor(mTextColor));
                else
                    mTextBox.setTextColor(Color.BLACK);
                mTextBox.setGravity(gravity);
                if (mFontType != null) {
                    // The font name is appended directly to the download root. If no such file
                    // exists, apply_Bold_Italic_Underline is skipped, so bold, italic and
                    // underline are not applied either.
                    File fontFile = new File(GlobalClass.DOWNLOAD_ROOT
                            + mFontType);
                    if (fontFile.exists()) {
                        try {
                            Typeface mTypeface = Typeface.createFromFile(fontFile);
                            apply_Bold_Italic_Underline(mTypeface);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    apply_Bold_Italic_Underline(null);
                }
            }
            // setBackground exists only from API 16, so older devices use the deprecated setter.
            // In both cases this replaces any background that setBackgroundType applied earlier.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mTextBox.setBackground(borderDrawable);
            } else {
                mTextBox.setBackgroundDrawable(borderDrawable);
            }
            // The frame's width and height become the view's exact layout size in pixels.
            mTextBox.setLayoutParams(new RelativeLayout.LayoutParams(
                    mFrame.frameSize_X, mFrame.frameSize_Y));

        }
        setPosition(mFrame.framePosition_X, mFrame.framePosition_Y);
        addView(mTextBox);

    }

    public void setFontType(String fontType) {
        mFontType = fontType;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    public TextView getTextView() {
        return mTextBox;
    }

    /**
     * Only the value 1 enables bold; 0 and every other value disable it. The italic and underline
     * setters below follow the same rule.
     */
    public void setTextBold(int bold) {
        if (bold == 1)
            mIsBold = true;
        else
            mIsBold = false;
    }

    public void setTextItalics(int italic) {
        if (italic == 1)
            mIsItalic = true;
        else
            mIsItalic = false;
    }

    public void setTextUnderline(int underline) {
        if (underline == 1)
            mIsUnderline = true;
        else
            mIsUnderline = false;
    }

    public void setBorderColor(Drawable border) {
        borderDrawable = border;
    }

    public void setTypeFace(Typeface typeFace) {
        mTypeface = typeFace;
    }

    @Override
    public void setGravity(int gravity){
        this.gravity=gravity;
    }

    /*
        1-no bg
    * */
    public void setBackgroundType(int type) {
        // Sets a background drawable and padding scaled to the frame, so the text sits inside the
        // drawable's shape. It acts only once both the view and the frame exist.
        mBackgroundType = type;
        if (mTextBox != null && mFrame != null) {
            int left = 0, top = 0, bottom = 0;
            switch (type) {
                case 2:
                    mTextBox.setBackgroundResource(R.drawable.type2);
                    // For example, with a 400 by 200 frame and type 3, the padding is left 8, top
                    // 10 and bottom 60.
                    left = (int) (mFrame.frameSize_X * 0.02);
                    top = (int) (mFrame.frameSize_Y * 0.05);
                    bottom = 0;
                    break;
                case 3:
                    mTextBox.setBackgroundResource(R.drawable.type3);
                    left = (int) (mFrame.frameSize_X * 0.02);
                    top = (int) (mFrame.frameSize_Y * 0.05);
                    bottom = (int) (mFrame.frameSize_Y * 0.30);
                    break;
                case 4:
                    mTextBox.setBackgroundResource(R.drawable.type4);
                    left = (int) (mFrame.frameSize_X * 0.02);
                    top = (int) (mFrame.frameSize_Y * 0.05);
                    bottom = (int) (mFrame.frameSize_Y * 0.35);
                    break;
                case 5:
                    mTextBox.setBackgroundResource(R.drawable.type5);
                    left = (int) (mFrame.frameSize_X * 0.02);
                    top = (int) (mFrame.frameSize_Y * 0.30);
                    bottom = (int) (mFrame.frameSize_Y * 0.05);
                    break;
                case 6:
                    mTextBox.setBackgroundResource(R.drawable.type6);
                    left = (int) (mFrame.frameSize_X * 0.02);
                    top = (int) (mFrame.frameSize_Y * 0.30);
                    bottom = (int) (mFrame.frameSize_Y * 0.05);
                    break;
                case 7:
                    mTextBox.setBackgroundResource(R.drawable.type7);
                    left = 0;
                    top = (int) (mFrame.frameSize_Y * 0.07);
                    bottom = (int) (mFrame.frameSize_Y * 0.30);
                    break;
                case 8:
                    mTextBox.setBackgroundResource(R.drawable.type8);
                    left = 0;
                    top = (int) (mFrame.frameSize_Y * 0.07);
                    bottom = (int) (mFrame.frameSize_Y * 0.30);
                    break;
                case 9:
                    mTextBox.setBackgroundResource(R.drawable.type9);
                    left = 0;
                    top = (int) (mFrame.frameSize_Y * 0.30);
                    bottom = (int) (mFrame.frameSize_Y * 0.07);
                    break;
                case 10:
                    mTextBox.setBackgroundResource(R.drawable.type10);
                    left = 0;
                    top = (int) (mFrame.frameSize_Y * 0.27);
                    bottom = (int) (mFrame.frameSize_Y * 0.09);
                    break;
            }
            // Right padding is always 0. Type 1 or any unlisted type leaves all three values at 0,
            // which clears the padding and keeps the current background.
            mTextBox.setPadding(left, top, 0, bottom);
        }
    }

    /**
     * Underlines the whole text with a span, picks a style from the bold and italic flags, and
     * sets the typeface. The parameter is used only when no typeface was given through
     * setTypeFace.
     */
    private void apply_Bold_Italic_Underline(Typeface typeFace) {
        if (mTextBox != null) {
            // Empty text is skipped, so setSpan is never given a zero-length range.
            if (mIsUnderline && text != null) {
                if (text.length() > 0) {
                    SpannableString content = new SpannableString(this.text);
                    content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                    mTextBox.setText(content);
                }
            }
            // Bold and italic together give BOLD_ITALIC; one flag alone gives that style; neither
            // gives NORMAL.
            int style = Typeface.NORMAL;
            if (mIsBold && mIsItalic)
                style = Typeface.BOLD_ITALIC;
            else if (mIsBold)
                style = Typeface.BOLD;
            else if (mIsItalic)
                style = Typeface.ITALIC;

            if (mTypeface != null) {
                mTextBox.setTypeface(mTypeface, style);
            } else {
                mTextBox.setTypeface(typeFace, style);
            }

        }
    }

    StringBuffer buffer=new StringBuffer();

    private MediaPlayer mediaPlayer;
    private int mediaFileLengthInMilliseconds;

    /**
     * These two lists run in parallel: the sentence at index i is spoken by the audio asset at the
     * same index.
     */
    private List<String> voiceSyncTextsList=new ArrayList<>();
    private List<String> voiceSyncAudiosList=new ArrayList<>();
    /**
     * The sentence currently playing, shared by startVoiceSyncing, onPrepared and onCompletion.
     */
    private int currentIndex=0;
    String[] listOfWords;
    List<String> list;
    String myText;
    /**
     * Working copy of the full text. Each highlighted word is overwritten with spaces of equal
     * length, so indexes still line up with myText and the next search finds the following
     * occurrence.
     */
    String tempText;

    /**
     * The next word to highlight within the current sentence; onPrepared resets it for each new
     * sentence.
     */
    int wordIndex=0;
    String completeText="";
    private CountDownTimer wordTimer;

    /**
     * Resets all sync state, fills the sentence and audio lists for story 0 or 1, and plays the
     * first clip. Any other index clears the lists and plays nothing. The player must be in a
     * state that accepts setDataSource.
     */
    public void startVoiceSyncing(int storyIndex,MediaPlayer mp) throws IOException {
        mediaPlayer=mp;
        voiceSyncTextsList.clear();
        voiceSyncAudiosList.clear();
        currentIndex=0;wordIndex=0;
        if (storyIndex==0) {
            completeText="Soon, Krishna got up from his sleep feeling hungry. He sat up on the swing and his large and beautiful eyes searched for his mom.";
            voiceSyncTextsList.add(" Soon, Krishna got up from his sleep feeling hungry.");
            voiceSyncTextsList.add(" He sat up on the swing and his large and beautiful eyes searched for his mom.");

            voiceSyncAudiosList.add("krishna_story_voice_1_1.mp3");
            voiceSyncAudiosList.add("krishna_story_voice_1_2.mp3");

            // The leading space lets the first word match the space-prefixed search used in
            // animateText.
            myText=" "+completeText;
            tempText=" "+completeText;

            // The asset descriptor gives an offset and length inside the APK, so only that slice
            // of the file is handed to the player.
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(voiceSyncAudiosList.get(currentIndex));
            long start = descriptor.getStartOffset();
            long end = descriptor.getLength();

            mediaPlayer.setOnPreparedListener(this);

            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, end);
            descriptor.close();
            // Preparation runs synchronously here; the player then calls onPrepared, which starts
            // the word timer for the first sentence.
            mediaPlayer.prepare();

            mediaPlayer.start();
        } else if (storyIndex==1) {
            completeText="Krishna was only half fed and he was still hungry. He looked around and found a pot of butter. He tried to grab the pot and the pot fell on the floor, spilling butter all over.";
            voiceSyncTextsList.add(" Krishna was only half fed and he was still hungry.");
            voiceSyncTextsList.add(" He looked around and found a pot of butter.");
            voiceSyncTextsList.add(" He tried to grab the pot and the pot fell on the floor, spilling butter all over.");

            voiceSyncAudiosList.add("krishna_story_voice_2_1.mp3");
            voiceSyncAudiosList.add("krishna_story_voice_2_2.mp3");
            voiceSyncAudiosList.add("krishna_story_voice_2_3.mp3");

            myText=" "+completeText;
            tempText=" "+completeText;

            AssetFileDescriptor descriptor = mContext.getAssets().openFd(voiceSyncAudiosList.get(currentIndex));
            long start = descriptor.getStartOffset();
            long end = descriptor.getLength();

            mediaPlayer.setOnPreparedListener(this);

            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, end);
            descriptor.close();
            mediaPlayer.prepare();

            mediaPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        wordIndex=0;
        // Splits on runs of whitespace after trimming, so the leading space in each sentence does
        // not produce an empty word.
        listOfWords = voiceSyncTextsList.get(currentIndex).trim().split("\\s+");
        list = Arrays.asList(listOfWords);
        // Spreads the clip evenly across its words using integer division. A 4000 ms clip with 8
        // words gives 500 ms per word, so the timer runs for 4500 ms and ticks every 450 ms,
        // slightly ahead of the audio.
        int seconds=mp.getDuration()/list.size();
        animateText(mp.getDuration()+500,seconds-50);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // reset returns the player to its idle state, which setDataSource requires before the next
        // clip can be loaded.
        mp.reset();
        currentIndex++;
        // play the next sentence's audio, if any
        if (voiceSyncTextsList.size()>currentIndex) {
            try {
                AssetFileDescriptor descriptor = mContext.getAssets().openFd(voiceSyncAudiosList.get(currentIndex));
                long start = descriptor.getStartOffset();
                long end = descriptor.getLength();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, end);
                descriptor.close();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier timer and runs its onFinish so the old highlight is cleared. It then
     * highlights one word of the current sentence on each tick, searching tempText and drawing on
     * myText.
     */
    private void animateText(final int totalDuration,final int interval) {
        final AnimatedColorSpan span = new AnimatedColorSpan(mContext);

        if (wordTimer != null) {
            wordTimer.cancel();
            wordTimer.onFinish();
        }
        wordTimer = new CountDownTimer(totalDuration,interval) {
            ObjectAnimator objectAnimator;
            SpannableString spannableString;

            @Override
            public void onTick(long millisUntilFinished) {
                // Extra ticks after the last word do nothing except advance the index.
                if (wordIndex==list.size()) {

                } else if (wordIndex<list.size()) {
                    spannableString = new SpannableString(myText);
                    String currentWord = " "+list.get(wordIndex);
                    // Searching for the word with a leading space avoids matching it inside a
                    // longer word. For " He sat", the word "He" becomes " He", found at 0 with end
                    // index 3.
                    int searchStartIndex = tempText.indexOf(currentWord);
                    int searchEndIndex = searchStartIndex + currentWord.length();
                    spannableString.setSpan(span, searchStartIndex, searchEndIndex, 0);

                    // blank out the highlighted word so the next search finds the following occurrence
                    char[] blankArray=new char[currentWord.length()];
                    Arrays.fill(blankArray,' ');
                    tempText=tempText.replaceFirst(currentWord,new String(blankArray));

                    // Only one animator runs at a time, so the previous word's animation is
                    // stopped before the new one starts.
                    if (objectAnimator != null) {
                        objectAnimator.cancel();
                    }
                    // Moving the span's percentage from 0 to 100 scrolls its gradient. Each update
                    // resets the text so the span is drawn again with its new offset.
                    objectAnimator = ObjectAnimator.ofFloat(span, ANIMATED_COLOR_SPAN_FLOAT_PROPERTY, 0.0f, 100.0f);
                    objectAnimator.setEvaluator(new FloatEvaluator());
                    objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mTextBox.setText(spannableString);
                        }
                    });
                    objectAnimator.setInterpolator(new LinearInterpolator());
                    // The long duration with one repeat keeps the colors moving for the whole time
                    // a word is highlighted, since the next tick cancels the animator well before
                    // it ends.
                    objectAnimator.setDuration(180000);
                    objectAnimator.setRepeatCount(1);
                    objectAnimator.start();
                }
                wordIndex++;
            }

            @Override
            public void onFinish() {
                // Removes the span, restores the plain text and detaches the update listener, so
                // an animator that is still running stops rewriting the view.
                spannableString.removeSpan(span);
                mTextBox.setText(myText);
                objectAnimator.removeAllUpdateListeners();
            }
        }.start();
    }

    /**
     * Links ObjectAnimator to the span's gradient offset by wrapping its getter and setter.
     */
    private static final Property<AnimatedColorSpan, Float>
            ANIMATED_COLOR_SPAN_FLOAT_PROPERTY
            = new Property<AnimatedColorSpan, Float>(Float.class, "ANIMATED_COLOR_SPAN_FLOAT_PROPERTY") {

        @Override
        public void set(AnimatedColorSpan object, Float value) {
            object.setTranslateXPercentage(value);
        }

        @Override
        public Float get(AnimatedColorSpan object) {
            return object.getTranslateXPercentage();
        }
    };

    /**
     * Paints the text it covers in bold with a horizontal rainbow gradient whose offset can be
     * animated. UpdateAppearance makes a text change redraw it without a new layout.
     */
    private static class AnimatedColorSpan extends CharacterStyle implements UpdateAppearance {

        private Shader shader = null;
        private Matrix matrix = new Matrix();
        private float translateXPercentage = 0;
        private final int[] colors;

        public AnimatedColorSpan(Context context) {
            // The gradient colors come from the rainbow array resource; their count sets the
            // gradient length.
            colors = context.getResources().getIntArray(R.array.rainbow);
        }

        public void setTranslateXPercentage(float percentage) {
            translateXPercentage = percentage;
        }

        public float getTranslateXPercentage() {
            return translateXPercentage;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The gradient is one text size per color: at 50 px, 7 colors give
            // 350 px per pass.
            float width = textPaint.getTextSize() * colors.length;
            if (shader == null) {
                // The shader is built once, at the first draw, from the text size at that moment.
                // MIRROR tiling reflects the colors beyond the gradient's end instead of leaving a
                // flat edge.
                shader = new LinearGradient(0, 0, 0, width, colors, null, Shader.TileMode.MIRROR);
            }

            matrix.reset();
            // The gradient is defined along the y axis, so the 90 degree rotation turns it to run
            // across the text.
            matrix.setRotate(90);
            // The percentage multiplies the full gradient width, so a value of 2 shifts it by two
            // widths; the animator's range of 0 to 100 keeps the colors moving across the text.
            matrix.postTranslate(width * translateXPercentage, 0);
            shader.setLocalMatrix(matrix);
            textPaint.setShader(shader);
        }
    }
}
