/*
 * Builds square colour buttons from a key-to-colour map, sizes them from the screen height and
 * adds them to a layout. A tap passes the colour on to the activity's static previousColor and to
 * its colorGFX paint. The calls must run as calculateButtonSize, createButtons, then addToView,
 * because addToView reads both buttonSize and the buttons list.
 */
package quamerex.util;

import quamerex.ui.MyNewColorActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbevel.activities.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One column of colour buttons for the colouring screen, in the order of their keys "1", "2", ...
 * Tapping a button makes its colour the paint colour; the chosen button is drawn larger.
 */
public class ColorPalette {
    private final MyNewColorActivity context;
    private final HashMap<String, Integer> colors;
    private final List<ImageView> buttons = new ArrayList<>();
    private int selectedColor;
    /**
     * Set when selectedColor holds a real choice; without it, a fresh palette's 0 would be taken
     * as a colour.
     */
    private boolean hasSelection;
    private int buttonSize;

    public ColorPalette(MyNewColorActivity context, HashMap<String, Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * A palette restored from a saved colouring keeps its chosen colour.
     */
    public ColorPalette(MyNewColorActivity context, HashMap<String, Integer> colors, boolean isSavedState,
                        int selectedColor) {
        this(context, colors);
        this.hasSelection = isSavedState;
        this.selectedColor = selectedColor;
    }

    /**
     * Fits all the buttons, with a gap of one button, into the screen height.
     */
    public void calculateButtonSize() {
        // With 7 colours on a 1600-pixel-high screen, each button is 1600 / 8 = 200 pixels;
        // integer division drops any remainder.
        buttonSize = Utility.getScreenHeight() / (colors.size() + 1);
    }

    public void createButtons() {
        buttons.clear();
        // Keys are read as "1" up to the map size and a missing key is skipped, so with keys "1",
        // "2" and "5" the size is 3 and colour "5" is never shown.
        for (int i = 1; i <= colors.size(); i++) {
            Integer color = colors.get(String.valueOf(i));
            if (color == null) continue;
            final ImageView button = new ImageView(context);
            button.setBackgroundColor(color);
            button.setTag(color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select((Integer) v.getTag());
                }
            });
            buttons.add(button);
        }
        // Reapplied only after every button exists, so the saved colour's button gets the larger
        // scale.
        if (hasSelection) {
            select(selectedColor);
        }
    }

    public void addToView(LinearLayout layout) {
        for (ImageView button : buttons) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            params.setMargins(0, buttonSize / 10, 0, buttonSize / 10);
            layout.addView(button, params);
        }
    }

    private void select(int color) {
        selectedColor = color;
        hasSelection = true;
        MyNewColorActivity.previousColor = color;
        if (context.colorGFX != null) {
            context.colorGFX.selectedColor = color;
            if (context.colorGFX.paint != null) {
                context.colorGFX.paint.setColor(color);
            }
        }
        for (ImageView button : buttons) {
            // Tags are compared by value after unboxing, so every button whose colour equals the
            // choice is enlarged and all others reset to 1.
            float scale = ((Integer) button.getTag()) == color ? 1.3f : 1f;
            button.setScaleX(scale);
            button.setScaleY(scale);
        }
    }
}
