/*
 * A Layer that holds a TextView and gathers text, style, border and typeface settings through
 * setters, which take effect only when addToLayer runs. addToLayer sizes the TextView to the
 * Frame, moves the layer to the Frame's position and adds the TextView, so setmFrame must be
 * called first. The constructor sets a default text size scaled from the screen height.
 */
package com.velbevel.activities.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextBox extends Layer {
    private boolean hasAppearEffect;
    private Frame  mFrame;
    String  text;
    String mFontType = null;
    int mFontSize = -1;
    String mTextColor = null;
    Context mContext;
    private Drawable borderDrawable;
    private int mBackgroundType = 0x001;
    private boolean mIsBold = false, mIsItalic = false, mIsUnderline =false;
    private int gravity = Gravity.CENTER;
    private Typeface mTypeface;
    public TextBox(Context context) {
        super(context);

        mContext = context;
        mTextBox = new TextView(context);
        // Height in dp divided by 15: a 1920-pixel screen at density 3.0 gives 640 / 15, about
        // 42.7 sp.
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int screenWidth  = mContext.getResources().getDisplayMetrics().widthPixels;
        float density = mContext.getResources().getDisplayMetrics().density;
        float universalTextSize = screenHeight/density;

        mTextBox.setTextSize(universalTextSize/15F);
    }

    public TextView mTextBox;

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
        // Also updates the TextView right away, and addToLayer sets the same text again.
        if(mTextBox != null)
        mTextBox.setText(text);

    }

    public Frame getmFrame() {
        return mFrame;
    }

    public void setmFrame(Frame mFrame) {
        this.mFrame = mFrame;
    }


    public void addToLayer() {
        if(mTextBox!= null) {
            mTextBox.setText(text);
            mTextBox.setTextColor(Color.WHITE);
            mTextBox.setGravity(gravity);

            // Bold and italic together give Typeface.BOLD | Typeface.ITALIC, which is the same as
            // BOLD_ITALIC.
            int style = (mIsBold ? Typeface.BOLD : 0) | (mIsItalic ? Typeface.ITALIC : 0);
            mTextBox.setTypeface(mTypeface, style);
            if (mIsUnderline)
                mTextBox.setPaintFlags(mTextBox.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Only a positive size replaces the constructor's screen-scaled default, and -1 means
            // no size was set.
            if (mFontSize > 0)
                mTextBox.setTextSize(mFontSize);
            if (borderDrawable != null)
                mTextBox.setBackgroundDrawable(borderDrawable);

            // mFrame must already be set, or this line throws a NullPointerException.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mFrame.getFrameSizeX(), mFrame.getFrameSizeY());
            mTextBox.setLayoutParams(lp);
            setPosition(mFrame.getFramePositionX(), mFrame.getFramePositionY());
            addView(mTextBox);
        }
    }

    public void setFontType(String mFontType) {
        this.mFontType = mFontType;
    }

    public void setFontSize(int mFontSize) {
        this.mFontSize = mFontSize;

    }

    public void setTextColor(String mTextColor) {
        this.mTextColor = mTextColor;
    }

    public TextView getTextView(){
        return  mTextBox;
    }

    public void setTextBold(int value){
        // Only 1 turns the style on, and any other value turns it off.
        mIsBold = (value == 1) ? true : false;
    }

    public void setTextItalics(int value){
        mIsItalic = (value == 1) ? true : false;
    }
    public void setTextUnderline(int value){
        mIsUnderline = (value == 1) ? true : false;
    }

    public void setBorderColor(Drawable drawable) {
        this.borderDrawable = drawable;
    }

    public void setTypeFace(Typeface typeFace) {

        mTypeface  = typeFace;

    }


    /**
     * The value is kept for the TextView and not passed to the superclass; it takes effect in
     * addToLayer.
     */
    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
