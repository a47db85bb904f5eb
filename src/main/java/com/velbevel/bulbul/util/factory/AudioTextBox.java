/*
 * Shows a framed block of text styled from page data and, once started, plays a page's audio clips
 * one after another while highlighting each spoken word with a sliding rainbow gradient. The
 * styling setters only store values, and addToLayer applies them to the TextView, sizes it from
 * the frame and adds it to the layer. Voice sync needs setVoiceSynsUtilsList and setVoiceSyncText
 * before startVoiceSyncing. After that, the player calls back onPrepared, which paces a
 * CountDownTimer over the clip's words, and onCompletion, which loads the next clip. myText holds
 * the displayed text, while tempText is a copy of it in which words already highlighted are
 * blanked out.
 */
package com.velbevel.bulbul.util.factory;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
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
import com.velbevel.bulbul.util.bean.AudioTextBoxUtils;
import quamerex.util.GlobalClass;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioTextBox extends Layer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    String mFontType = null;
    int mFontSize = -1;
    String mTextColor = null;
    /**
     * The default 1 matches no case in setBackgroundType, so it sets no background resource and
     * gives zero padding.
     */
    private int mBackgroundType = 1;
    private boolean mIsBold = false;
    private boolean mIsItalic = false;
    private boolean mIsUnderline = false;
    public TextView mTextBox;
    private Typeface mTypeface;
    private Drawable borderDrawable;
    private int gravity = Gravity.LEFT;
    private boolean hasAppearEffect;
    private Frame mFrame;
    private String bookID;
    String text;
    Context mContext;
    private MediaPlayer mediaPlayer;

    private List<AudioTextBoxUtils> voiceSynsUtilsList;
    /**
     * Index into voiceSynsUtilsList of the clip being played; startVoiceSyncing sets it to 0 and
     * onCompletion advances it.
     */
    private int currentIndex = 0;
    StringBuffer buffer = new StringBuffer();
    /**
     * Position in the current clip's word list; onPrepared resets it for each clip and every timer
     * tick advances it.
     */
    int wordIndex = 0;
    String completeText = "";
    private int mediaFileLengthInMilliseconds;

    public AudioTextBox(Context con, String pageId) {
        super(con);
        this.setPageId(pageId);
        this.mContext = con;
        mTextBox = new TextView(mContext);

        System.out.println("scalling factor is "+GlobalClass.getScallingFactor());

        // The scaling factor is divided by 1.18 and the size is scale*16-1, so a factor of 1.18
        // gives 15 and 2.36 gives 31 (setTextSize(float) takes sp units).
        float scfactor=(float)(GlobalClass.getScallingFactor()/1.18);


        mTextBox.setTextSize((scfactor)*16-1);
    }

    public AudioTextBox(Context con, int pageIndex, JSONObject jsonObject, String bid) {
        super(con, pageIndex);
        this.mContext = con;

        this.bookID = bid;
        mTextBox = new TextView(mContext);

        if (jsonObject != null) {
            try {
                System.out.println("IN FRAME " + jsonObject);
                // A JSONException is only printed; because Frame is read before Text, a missing or
                // malformed Frame leaves both mFrame and text null.
                mFrame = new Frame(jsonObject.getJSONObject("Frame"));
                text = jsonObject.getString("Text");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasAppearEffect() {
        return hasAppearEffect;
    }

    public void setHasAppearEffect(boolean hasAppearEffect) {
        this.hasAppearEffect = hasAppearEffect;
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
     * mFrame is read outside the null checks, so a frame must be set, by the JSON constructor or
     * setmFrame, before this call. When text is null, styling is skipped but the background, frame
     * size and position still apply.
     */
    public void addToLayer() {
        if (mTextBox != null) {
            if (text != null) {
                mTextBox.setText(text);
                float scfactor=(float)(GlobalClass.getScallingFactor()/1.18);
                if (mFontSize > 0) {

                    mTextBox.setTextSize(scfactor*mFontSize-1);
                } else {
                    mTextBox.setTextSize(scfactor*16-1);
                }
                if (mTextColor != null) {
                    mTextBox.setTextColor(Color.parseColor(mTextColor));
                } else {
                    mTextBox.setTextColor(Color.BLACK);
                }

                mTextBox.setGravity(this.gravity);

                // If a font name is set but the file is absent under DOWNLOAD_ROOT or fails to
                // load, apply_Bold_Italic_Underline is never called, so no style, no underline and
                // no typeface from setTypeFace is applied.
                if (mFontType != null) {
                    File f = new File(GlobalClass.DOWNLOAD_ROOT + mFontType);
                    if (f.exists()) {
                        try {
                            Typeface myTypeFace = Typeface.createFromFile(f);
                            apply_Bold_Italic_Underline(myTypeFace);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    apply_Bold_Italic_Underline(null);

                }
            }

            // This replaces any background resource set by setBackgroundType, so the order of the
            // two calls decides which background shows.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                mTextBox.setBackground(borderDrawable);
            } else {
                mTextBox.setBackgroundDrawable(borderDrawable);
            }

            int fX = mFrame.frameSize_X;
            int fY = mFrame.frameSize_Y;
            mTextBox.setLayoutParams(new RelativeLayout.LayoutParams(fX, fY));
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

    public void setTextBold(int value) {
        // Only the value 1 turns the style on; any other value turns it off.
        mIsBold = (value == 1) ? true : false;
    }

    public void setTextItalics(int value) {
        mIsItalic = (value == 1) ? true : false;
    }

    public void setTextUnderline(int value) {
        mIsUnderline = (value == 1) ? true : false;
    }

    public void setBorderColor(Drawable borderColor) {
        borderDrawable = borderColor;
    }

    public void setTypeFace(Typeface typeface) {
        mTypeface = typeface;
    }


    @Override
    public void setGravity(int gravity) {
        // Stores the gravity for the inner TextView, applied in addToLayer, instead of passing it
        // on to the layer itself.
        this.gravity = gravity;
    }

    /**
     * Padding is a fraction of the frame size and right padding is always zero; with a 400x200
     * frame, type 3 gives left 8, top 10 and bottom 60 px. The view is left untouched unless
     * mTextBox and mFrame are already set.
     */
    public void setBackgroundType(int backgroundType) {
        mBackgroundType = backgroundType;
        if (mTextBox != null && mFrame != null) {
            int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
            switch (mBackgroundType) {
                case 2:
                    mTextBox.setBackgroundResource(R.drawable.type2);
                    paddingLeft = (int) (mFrame.frameSize_X * 0.02);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.05);
                    paddingBottom = 0;
                    break;

                case 3:
                    mTextBox.setBackgroundResource(R.drawable.type3);
                    paddingLeft = (int) (mFrame.frameSize_X * 0.02);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.05);
                    paddingBottom = (int) (mFrame.frameSize_Y * 0.3);
                    break;

                case 4:
                    mTextBox.setBackgroundResource(R.drawable.type4);
                    paddingLeft = (int) (mFrame.frameSize_X * 0.02);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.05);
                    paddingBottom = (int) (mFrame.frameSize_Y * 0.35);
                    break;

                case 5:
                    mTextBox.setBackgroundResource(R.drawable.type5);
                    paddingLeft = (int) (mFrame.frameSize_X * 0.02);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.30);
                    paddingBottom = (int) (mFrame.frameSize_Y*0.05);
                    break;

                case 6:
                    mTextBox.setBackgroundResource(R.drawable.type6);
                    paddingLeft = (int) (mFrame.frameSize_X * 0.02);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.30);
                    paddingBottom = (int) (mFrame.frameSize_Y*0.05);
                    break;

                case 7:
                    mTextBox.setBackgroundResource(R.drawable.type7);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.07);
                    paddingBottom = (int) (mFrame.frameSize_Y * 0.3);

                    break;

                case 8:
                    mTextBox.setBackgroundResource(R.drawable.type8);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.07);
                    paddingBottom = (int) (mFrame.frameSize_Y * 0.3);
                    break;

                case 9:
                    mTextBox.setBackgroundResource(R.drawable.type9);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.3);
                    paddingBottom = (int) (mFrame.frameSize_Y * 0.07);
                    break;

                case 10:
                    mTextBox.setBackgroundResource(R.drawable.type10);
                    paddingTop = (int) (mFrame.frameSize_Y * 0.27);
                    paddingBottom = (int) (mFrame.frameSize_Y * 0.09);
                    break;
            }
            mTextBox.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        }
    }


    /**
     * The underline span covers the whole text and replaces the plain text set by addToLayer with
     * a spanned copy. A typeface given through setTypeFace takes precedence over the one loaded
     * from the font file.
     */
    private void apply_Bold_Italic_Underline(Typeface myTypeFace) {
        if (mTextBox != null) {
            if (mIsUnderline) {
                if (text != null) {
                    if (text.length() > 0) {
                        SpannableString content = new SpannableString(text);
                        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                        mTextBox.setText(content);
                    }
                }
            }
            int typeface = Typeface.NORMAL;
            if (mIsBold && mIsItalic) {
                typeface = Typeface.BOLD_ITALIC;
            } else if (mIsBold) {
                typeface = Typeface.BOLD;
            } else if (mIsItalic) {
                typeface = Typeface.ITALIC;
            }

            if (mTypeface != null) {
                mTextBox.setTypeface(mTypeface, typeface);
            } else {
                mTextBox.setTypeface(myTypeFace, typeface);
            }
        }
    }


    public void startVoiceSyncing(int pageNumber, MediaPlayer mediaPlayer) throws IOException {
        this.mediaPlayer = mediaPlayer;
        // Resets to the first clip and primes both texts with a leading space, so every word, the
        // first included, can be found as " word". The list must be non-empty and completeText set
        // before the call.
        currentIndex = 0;
        wordIndex = 0;
        myText = " " + completeText;
        tempText = " " + completeText;
        // Clip path is DOWNLOAD_ROOT, then the page id as a folder, then the clip's audio name.
        String url = String.format("%s%s/%s", GlobalClass.DOWNLOAD_ROOT, this.getPageId(), voiceSynsUtilsList.get(currentIndex).getAudio());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare(); // might take long! (for buffering, etc)
        mediaPlayer.start();
    }

    /**
     * Span that paints its characters bold with a horizontal rainbow gradient from
     * R.array.rainbow, shifted by translateXPercentage. ObjectAnimator changes that value through
     * the property below, and each redraw picks up the new value.
     */
    private static class AnimatedColorSpan extends CharacterStyle implements UpdateAppearance {
        private final int[] colors;
        private Shader shader = null;
        private Matrix matrix = new Matrix();
        private float translateXPercentage = 0.0f;

        public AnimatedColorSpan(Context context) {
            colors = context.getResources().getIntArray(R.array.rainbow);
        }

        public void setTranslateXPercentage(float percentage) {
            translateXPercentage = percentage;
        }

        public float getTranslateXPercentage() {
            return translateXPercentage;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setStyle(Paint.Style.FILL);

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // The gradient width is the text size times the colour count: 350 px for 7 colours at
            // 50 px.

            float gradientWidth = paint.getTextSize() * colors.length;

            // The shader is built once, from the text size of the first draw; later draws only
            // move it through the matrix.
            if (shader == null) {
                shader = new LinearGradient(0, 0, 0, gradientWidth, colors, null, Shader.TileMode.MIRROR);
            }

            matrix.reset();
            // The gradient is defined along the y axis, so a quarter turn lays the colours along
            // x. The translation then slides them by the percentage times the gradient width, so
            // 2.5 moves a 350 px gradient by 875 px, and MIRROR tiling fills the rest.
            matrix.setRotate(90);
            matrix.postTranslate(gradientWidth * (translateXPercentage), 0);
            shader.setLocalMatrix(matrix);

            paint.setShader(shader);
        }
    }

    /**
     * Lets ObjectAnimator get and set the span's offset directly as a Float.
     */
    private static final Property<AnimatedColorSpan, Float> ANIMATED_COLOR_SPAN_FLOAT_PROPERTY = new Property<AnimatedColorSpan, Float>(
            Float.class, "ANIMATED_COLOR_SPAN_FLOAT_PROPERTY") {
        @Override
        public void set(AnimatedColorSpan span, Float value) {
            span.setTranslateXPercentage(value);
        }

        @Override
        public Float get(AnimatedColorSpan object) {
            return object.getTranslateXPercentage();
        }
    };

    @Override
    public void onPrepared(final MediaPlayer mp) {
        wordIndex = 0;
        // Words are split on runs of whitespace after trimming; an empty clip text still yields
        // one empty word, so the division below never divides by zero.
        listOfWords = voiceSynsUtilsList.get(currentIndex).getText().trim().split("\\s+");
        list = Arrays.asList(listOfWords);
        // Ticks share the clip evenly: a 3000 ms clip of 6 words gives 500 ms per word, so the
        // timer runs 3500 ms and ticks every 450 ms, outlasting the clip with ticks a little
        // faster than the even share.
        int avgTimeInterval = mp.getDuration() / list.size();
        animateText(mp.getDuration() + 500, avgTimeInterval - 50);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // reset returns the player to idle so a new data source can be set; after the last clip
        // the player stays reset with nothing loaded.
        mp.reset();
        currentIndex++;
        if (voiceSynsUtilsList.size() > currentIndex) {
            String url = null;
            try {
                url = String.format("%s%s/%s", GlobalClass.DOWNLOAD_ROOT, this.getPageId(), voiceSynsUtilsList.get(currentIndex).getAudio());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare(); // might take long! (for buffering, etc)
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    String myText;
    String tempText;
    String[] listOfWords;
    List<String> list;
    private CountDownTimer wordTimer;


    public void setVoiceSyncText(String text) {
        // The text shown and searched during voice sync; it must hold the words of every clip, in
        // clip order, for each word to be highlighted.
        completeText = text;
    }

    /**
     * Only one word timer runs at a time: a running one is cancelled and its onFinish is called
     * directly to clear its highlight before the new clip's timer starts.
     */
    private void animateText(int duration, int interval) {
        final AnimatedColorSpan span = new AnimatedColorSpan(mContext);
        if (wordTimer != null) {
            wordTimer.cancel();
            wordTimer.onFinish();
        }
        wordTimer = new CountDownTimer(duration, interval) {
            ObjectAnimator objectAnimator;
            SpannableString spannableString;

            @Override
            public void onTick(long millisUntilFinished) {
                // After the last word, further ticks only advance wordIndex, and the last word
                // stays highlighted until onFinish.
                if (wordIndex < list.size()) {

                    // The spannable is rebuilt each tick from the unchanged myText, so only the
                    // current word carries the span.
                    spannableString = new SpannableString(myText);
                    String wordToSearch = " " + list.get(wordIndex);

                    // A clip word that no longer occurs, preceded by a space, in tempText is
                    // skipped, so clip words must appear in completeText in the same order.
                    int spanStart = tempText.indexOf(wordToSearch);
                    // On a skipped word nothing new is highlighted, and the previous word's span
                    // and animator keep running until the next tick.
                    if (spanStart < 0) {
                        wordIndex++;
                        return;
                    }
                    // Blanking keeps tempText the same length as myText, so an index found in
                    // tempText is valid in myText, and the span includes the leading space. For "
                    // the cat the", the first " the" spans 0 to 4, " cat" spans 4 to 8, and the
                    // second " the" is then found at 8.
                    int spanEnd = spanStart + wordToSearch.length();
                    spannableString.setSpan(span, spanStart, spanEnd, 0);

                    // Blank out the highlighted word so the next search finds the following occurrence
                    char[] chars = new char[wordToSearch.length()];
                    Arrays.fill(chars, ' ');
                    tempText = tempText.substring(0, spanStart) + new String(chars) + tempText.substring(spanEnd);
                    // Cancelling the previous word's animator stops its update listener from
                    // setting an older spannable over the new one.
                    if (objectAnimator != null) {
                        objectAnimator.cancel();
                    }
                    // The offset runs from 0 to 100 gradient widths over 180 s and repeats once,
                    // far longer than a word lasts; each update sets the spannable again so the
                    // text redraws with the moved gradient.
                    objectAnimator = ObjectAnimator.ofFloat(span, ANIMATED_COLOR_SPAN_FLOAT_PROPERTY, 0.0f, 100.0f);
                    objectAnimator.setEvaluator(new FloatEvaluator());
                    objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mTextBox.setText(spannableString);
                        }
                    });
                    objectAnimator.setInterpolator(new LinearInterpolator());
                    objectAnimator.setDuration(180000);
                    objectAnimator.setRepeatCount(1);
                    objectAnimator.start();

                }
                wordIndex++;
            }

            @Override
            public void onFinish() {
                // Restores the plain text without any highlight and stops the last animator, so it
                // no longer sets the spanned text back.
                spannableString.removeSpan(span);
                mTextBox.setText(myText);
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                    objectAnimator.removeAllUpdateListeners();
                }
            }
        };
        wordTimer.start();


    }

    /**
     * Each item supplies an audio file name under the page folder and the text spoken in it; items
     * are read by index as clips start.
     */
    public void setVoiceSynsUtilsList(List<AudioTextBoxUtils> voiceSynsUtilsList) {
        this.voiceSynsUtilsList = voiceSynsUtilsList;
    }
}
