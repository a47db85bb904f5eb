/*
 * Builds one book page as a FrameLayout of Layer views from a page JSON object. The constructor
 * runs getPageBean, which turns the text, audio text, image, hotspot, YoutubeBox, video and audio
 * entries into Layer objects held in a PageBean. sortLayers then rebuilds that bean in ascending
 * zIndex order, and addViewsToPage adds the layers as children so higher zIndex values are drawn
 * on top. While parsing, getBounceEffect chooses plain, float, bounce or sprite handling for image
 * and YoutubeBox entries and records audio effect JSON in audioUrl and voiceUrls; shake-driven
 * layers go into the static ShakeEventListener.views list, which is cleared at the start of every
 * parse. startAnim, hasEffect and clearElements later work on the stored, sorted pageBean.
 */
package com.velbevel.bulbul.util.factory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.activity.PageActivity;
import com.velbevel.bulbul.listener.CustomEventListener;
import com.velbevel.bulbul.listener.ShakeEventListener;
import com.velbevel.bulbul.util.bean.AudioTextBoxUtils;
import com.velbevel.bulbul.util.bean.PageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page extends FrameLayout {
    /**
     * Classification codes returned by getBounceEffect and matched in the switches of getPageBean;
     * FLOAT and BOUNCE are also the identifiers getSimulateBox accepts. DEFAULT means a plain box
     * built by the entry's own builder.
     */
    private final int DEFAULT = -1;
    private final int FLOAT = 0;
    private final int BOUNCE = 1;
    private final int SPRITE = 2;
    String data = null;
    /**
     * Holds the serialized touchfx object of an image or YoutubeBox entry whose tap action is
     * audio. It is overwritten on each match, so after parsing it reflects the last such entry in
     * parse order, or stays null if there is none.
     */
    String audioUrl;
    /**
     * Serialized pagefx objects whose onload action is audio, appended in parse order, one per
     * matching image or YoutubeBox entry. It is created in the constructor before parsing because
     * getBounceEffect appends to it.
     */
    ArrayList<String> voiceUrls;
    int x;

    /**
     * Raw JSON text of the page's quiz. getPageBean fills at most one of the two and sets the
     * other to null; both stay null when the page has no quiz key. No layer is built for quizzes
     * here.
     */
    private String quizArrayString, quizBoxString;

    private String pageNo;

    private static final String TAG = "Page";
    private PageBean pageBean = null;

    /**
     * The activity passed to every layer constructor and used for assets, animations and system
     * services.
     */
    private PageActivity context;

    private String bookID;

    /**
     * Order matters here: voiceUrls must exist before getPageBean because classification appends
     * to it, and sorting must happen before addViewsToPage because child order decides drawing
     * order. A null jsonObject yields a null pageBean, so the page stays empty and startAnim,
     * hasEffect and clearElements do nothing.
     */
    public Page(PageActivity context, JSONObject jsonObject, String bookID) {
        super(context);
        this.context = context;
        this.bookID = bookID;
        this.voiceUrls = new ArrayList<String>();
        pageBean = getPageBean(jsonObject);
        // Only the id and the layer list are carried into the sorted bean; anything else the
        // parsed bean holds is not copied.
        pageBean = sortLayers(pageBean);
        addViewsToPage(pageBean);
    }

    /**
     * Rebuilds the bean with layers in ascending zIndex order. It collects every layer's zIndex
     * into an array, sorts that array with bubble_srt, then for each sorted value asks the old
     * bean for the layer with that zIndex and appends it. For example, layers with zIndex 3, 0 and
     * 1 give the sorted array [0, 1, 3], and the new list holds those three layers in that order.
     * A value for which getLayerWithZindex returns null adds nothing. A null bean returns null.
     */
    private PageBean sortLayers(PageBean pageBean) {
        PageBean sortedPageBean = null;
        if (pageBean != null) {
            sortedPageBean = new PageBean();
            sortedPageBean.setId(pageBean.getId());
            // One slot per layer, so every layer's zIndex takes part in the sort.
            int[] zIndex = new int[pageBean.layers.size()];
            System.out.println("zIndex before Sorting ");
            for (int i = 0; i < pageBean.layers.size(); i++) {
                zIndex[i] = pageBean.layers.get(i).getzIndex();
                System.out.println("layer number " + zIndex[i]);
            }
            // bubble_srt sorts in place and returns the same array, so the reassignment keeps the
            // same object.
            zIndex = bubble_srt(zIndex, zIndex.length);
            for (int i = 0; i < zIndex.length; i++) {
                System.out.println("getting layer with zIndex " + zIndex[i]);
                // The lookup is by zIndex value, not by position, which is how the sorted values
                // are mapped back to layers.
                Layer layer = pageBean.getLayerWithZindex(zIndex[i]);
                if (layer != null) {
                    sortedPageBean.layers.add(layer);
                }
            }
        }
        return sortedPageBean;
    }

    /**
     * Sorts the first n elements of array into ascending order in place and returns the same
     * array. Each outer pass i walks adjacent pairs up to n - i and swaps any out-of-order pair,
     * which carries the largest remaining value to position n - 1 - i, so the next pass can stop
     * one step earlier. Example: in its first pass [3, 0, 1] becomes [0, 3, 1] and then [0, 1, 3],
     * and later passes leave it unchanged. Equal values are never swapped because the test is
     * strict. With n of 0 or 1 nothing happens; n must not exceed array.length.
     */
    public static int[] bubble_srt(int array[], int n) {
        int i, j, t = 0;
        for (i = 0; i < n; i++) {
            for (j = 1; j < (n - i); j++) {
                if (array[j - 1] > array[j]) {
                    t = array[j - 1];
                    array[j - 1] = array[j];
                    array[j] = t;
                }
            }
        }
        return array;
    }

    /**
     * Clears existing children first so a repeated call does not add layers twice, then adds the
     * layers in list order. In a FrameLayout later children draw over earlier ones, so the zIndex
     * sort decides the stacking. A null bean leaves the page empty.
     */
    private void addViewsToPage(PageBean pageBean) {
        removeAllViews();
        if (pageBean != null) {
            System.out.println("layer size is " + pageBean.layers.size());
            for (int i = 0; i < pageBean.layers.size(); i++) {
                addView(pageBean.layers.get(i));
            }
        }
    }

    /**
     * Parses the page JSON into a new PageBean one family of keys at a time: text, audio text,
     * image, hotspot, YoutubeBox, video, quiz and audio. Each family catches its own
     * JSONException, so a bad entry stops only that family while later families still parse.
     * Layers are appended in this family order, and their final order comes from sortLayers. The
     * page id is read first because every builder receives it. Returns null for a null jsonObject.
     */
    private PageBean getPageBean(JSONObject jsonObject) {
        // The static shake list is emptied before any builder runs, because getSimulateBox and
        // both text box builders add to it; views registered by a previously built page are
        // dropped here.
        ShakeEventListener.views.clear();
        PageBean pageBean = null;
        if (jsonObject != null) {
            pageBean = new PageBean();

            // If id is missing or unreadable, the bean keeps its default id, and that value is
            // what every builder below receives.
            if (jsonObject.has("id")) {
                Log.i(TAG, "detected id ");
                try {
                    pageBean.setId(jsonObject.getString("id"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The single-object key wins: when TextBox and TextBoxArray both exist, the array is
            // ignored. The image, hotspot, YoutubeBox, video, quiz and audio families follow the
            // same rule through their else-if branches.
            if (jsonObject.has("TextBox")) {
                try {
                    TextBox textBox = (TextBox) getTextBox(pageBean.getId(), jsonObject.getJSONObject("TextBox"));
                    pageBean.layers.add(textBox);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("TextBoxArray")) {
                try {
                    // An error on one array entry keeps the layers added before it and drops that
                    // entry and all later ones.
                    JSONArray texTBoxesArray = jsonObject.getJSONArray("TextBoxArray");
                    for (int i = 0; i < texTBoxesArray.length(); i++) {
                        // Each array entry is passed to getTextBox with the page id, in array
                        // order.
                        pageBean.layers.add(getTextBox(pageBean.getId(), texTBoxesArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Audio text has only a single-object form here. A null result, for example when its
            // zIndex cannot be read, is not added.
            if (jsonObject.has("AudioTextBox")) {
                try {
                    AudioTextBox textBox = (AudioTextBox) getAudioTextBox(pageBean.getId(), jsonObject.getJSONObject("AudioTextBox"));
                    if (textBox != null) pageBean.layers.add(textBox);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject.has("ImageBox")) {
                try {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("ImageBox");
                    // getBounceEffect both classifies the entry and may record audio effects, so
                    // it runs once per entry before a builder is chosen. A float or bounce entry
                    // becomes a GravityBox, a sprite entry a SpriteImageBox, and anything else an
                    // ImageBox.
                    switch (getBounceEffect(jsonObject2)) {
                        case DEFAULT:
                            pageBean.layers.add(getImageBox(pageBean.getId(), jsonObject2));
                            break;
                        case FLOAT:
                            pageBean.layers.add(getSimulateBox(pageBean.getId(), jsonObject2, FLOAT));
                            break;
                        case BOUNCE:
                            pageBean.layers.add(getSimulateBox(pageBean.getId(), jsonObject2, BOUNCE));
                            break;
                        case SPRITE:
                            pageBean.layers.add(getSpriteBox(pageBean.getId(), jsonObject2));
                            break;
                        // getBounceEffect returns only the four codes, so this branch adds
                        // nothing.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("ImageBoxArray")) {
                try {
                    JSONArray imageBoxesArray = jsonObject.getJSONArray("ImageBoxArray");
                    Log.e("&&&&&&&&&&&&&&&&&", "" + imageBoxesArray);
                    for (int i = 0; i < imageBoxesArray.length(); i++) {
                        // Same classification as the single ImageBox case, applied to each array
                        // entry in turn.
                        switch (getBounceEffect(imageBoxesArray.getJSONObject(i))) {
                            case DEFAULT:
                                pageBean.layers.add(getImageBox(pageBean.getId(), imageBoxesArray.getJSONObject(i)));
                                break;
                            case FLOAT:
                                pageBean.layers.add(getSimulateBox(pageBean.getId(), imageBoxesArray.getJSONObject(i), FLOAT));
                                break;
                            case BOUNCE:
                                pageBean.layers.add(getSimulateBox(pageBean.getId(), imageBoxesArray.getJSONObject(i), BOUNCE));
                                break;
                            case SPRITE:
                                System.out.println("SPRITE r added");
                                pageBean.layers.add(getSpriteBox(pageBean.getId(), imageBoxesArray.getJSONObject(i)));
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (jsonObject.has("HotspotBox")) {
                try {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("HotspotBox");
                    pageBean.layers.add(getHotspotBox(pageBean.getId(), jsonObject2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("HotspotBoxArray")) {
                try {
                    JSONArray hotspotBoxesArray = jsonObject.getJSONArray("HotspotBoxArray");
                    for (int i = 0; i < hotspotBoxesArray.length(); i++) {
                        pageBean.layers.add(getHotspotBox(pageBean.getId(), hotspotBoxesArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject.has("YoutubeBox")) {
                try {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("YoutubeBox");
                    // YoutubeBox entries have no SPRITE case, so an entry classified as sprite
                    // falls to default and produces no layer.
                    switch (getBounceEffect(jsonObject2)) {
                        case DEFAULT:
                            pageBean.layers.add(getYoutubeBox(pageBean.getId(), jsonObject2));
                            break;
                        case FLOAT:
                            pageBean.layers.add(getSimulateBox(pageBean.getId(), jsonObject2, FLOAT));
                            break;
                        case BOUNCE:
                            pageBean.layers.add(getSimulateBox(pageBean.getId(), jsonObject2, BOUNCE));
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("YoutubeBoxArray")) {
                try {
                    JSONArray imageBoxesArray = jsonObject.getJSONArray("YoutubeBoxArray");
                    for (int i = 0; i < imageBoxesArray.length(); i++) {
                        switch (getBounceEffect(imageBoxesArray.getJSONObject(i))) {
                            case DEFAULT:
                                pageBean.layers.add(getYoutubeBox(pageBean.getId(), imageBoxesArray.getJSONObject(i)));
                                break;
                            case FLOAT:
                                pageBean.layers.add(getSimulateBox(pageBean.getId(), imageBoxesArray.getJSONObject(i), FLOAT));
                                break;
                            case BOUNCE:
                                pageBean.layers.add(getSimulateBox(pageBean.getId(), imageBoxesArray.getJSONObject(i), BOUNCE));
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject.has("VideoBox")) {
                try {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("VideoBox");
                    pageBean.layers.add(getVideoBox(pageBean.getId(), jsonObject2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("VideoBoxArray")) {
                try {
                    JSONArray videoBoxesArray = jsonObject.getJSONArray("VideoBoxArray");
                    for (int i = 0; i < videoBoxesArray.length(); i++) {
                        pageBean.layers.add(getVideoBox(pageBean.getId(), videoBoxesArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Quiz data is kept only as JSON text; the other quiz field is set to null so just one
            // form is held at a time.
            if (jsonObject.has("QuizBox")) {
                try {
                    JSONObject jsObject = jsonObject.getJSONObject("QuizBox");
                    quizBoxString = jsObject.toString();
                    quizArrayString = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("QuizBoxArray")) {
                try {
                    // Only the text of the whole array is kept; its entries are not examined here.
                    JSONArray array = jsonObject.getJSONArray("QuizBoxArray");
                    quizArrayString = array.toString();
                    quizBoxString = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // The AudioBox receives a reference to the live layers list, which at this point holds
            // every layer parsed above plus any AudioBox appended earlier from the same array, but
            // not the AudioBox being built.
            if (jsonObject.has("AudioBox")) {
                try {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("AudioBox");
                    pageBean.layers.add(getAudioBox(pageBean.getId(), jsonObject2, pageBean.layers));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObject.has("AudioBoxArray")) {
                try {
                    JSONArray audioBoxesArray = jsonObject.getJSONArray("AudioBoxArray");
                    for (int i = 0; i < audioBoxesArray.length(); i++) {
                        // Every AudioBox in the array gets the same list, so a later one is given
                        // a list that already contains the earlier ones.
                        pageBean.layers.add(getAudioBox(pageBean.getId(), audioBoxesArray.getJSONObject(i), pageBean.layers));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pageBean;
    }


    public PageBean getPageBean() {
        return pageBean;
    }

    // Maps the element's effect action to DEFAULT, FLOAT, BOUNCE or SPRITE; audio effects are collected on the way.
    private int getBounceEffect(JSONObject jsonObject) {
        try {
            // An accelerometerfx object takes precedence: when present, pagefx and touchfx are not
            // examined, and only a shake action of float or bounce changes the result. Sprite is
            // never returned from this branch.
            if (jsonObject.has("accelerometerfx")) {
                JSONObject accelerometerfx = jsonObject.getJSONObject("accelerometerfx");
                System.out.println("Shake event set for image");
                if (accelerometerfx.has("shake")) {
                    JSONObject shakeObject = accelerometerfx.getJSONObject("shake");
                    if (shakeObject.has("action")) {
                        String touchfxaction = shakeObject.getString("action");
                        if (touchfxaction.equals("float"))
                            return FLOAT;
                        if (touchfxaction.equals("bounce"))
                            return BOUNCE;
                    }

                }
            } else if (jsonObject.has("pagefx") || jsonObject.has("touchfx")) {
                // action starts empty, so an entry without a usable action ends as DEFAULT. When
                // both pagefx and touchfx exist, the tap action overwrites the onload action, so
                // touchfx decides the result. Example: onload bounce with tap audio leaves action
                // as audio, so audioUrl is set, nothing goes into voiceUrls, and DEFAULT is
                // returned.
                String action = "";
                if (jsonObject.has("pagefx")) {
                    JSONObject pagefx = jsonObject.getJSONObject("pagefx");
                    if (pagefx != null && pagefx.has("onload")) {
                        JSONObject onload = pagefx.getJSONObject("onload");
                        if (onload.has("action")) {
                            action = onload.getString("action");
                            if (action.equals("audio")) {
                                // The whole pagefx object is stored as text, not only its onload
                                // part.
                                voiceUrls.add(pagefx.toString());
                            }
                        }
                    }
                }
                if (jsonObject.has("touchfx")) {
                    JSONObject touchfx = jsonObject.getJSONObject("touchfx");
                    if (touchfx != null && touchfx.has("tap")) {
                        JSONObject tap = touchfx.getJSONObject("tap");
                        if (tap.has("action")) {
                            action = tap.getString("action");
                            if (action.equals("audio")) {
                                // The whole touchfx object is stored as text; a later matching
                                // entry overwrites it.
                                audioUrl = touchfx.toString();
                            }
                        }
                    }
                }
                if (action.equals("float")) {
                    return FLOAT;
                }
                if (action.equals("bounce")) {
                    return BOUNCE;
                }
                if (action.equals("sprite")) {
                    return SPRITE;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached when no effect matched or after any exception above, including a malformed
        // effect object, so such entries are built as plain boxes.
        return DEFAULT;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }

    public ArrayList<String> getVoiceUrls() {
        return voiceUrls;
    }

    /**
     * Replaces the list reference; entries gathered while parsing stay in the old list, which this
     * page no longer refers to.
     */
    public void setVoiceUrl(ArrayList<String> voiceUrls) {
        this.voiceUrls = voiceUrls;
    }

    /**
     * Builds an ImageBox and sets its zIndex from additionalInfo.zIndex, read with getString and
     * parsed with Integer.parseInt. A missing additionalInfo, a missing key or non-numeric text
     * lands in the catch and gives 0, so such a box sorts below any layer with a positive zIndex.
     * The hotspot, video, audio, YoutubeBox, sprite and simulate builders use the same fallback.
     */
    private Layer getImageBox(String pageId, JSONObject jsonObject) {
        Layer imageBox = new ImageBox(context, jsonObject, bookID, pageId);
        try {
            imageBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
        } catch (Exception e) {
            e.printStackTrace();
            imageBox.setzIndex(0);
        }
        return imageBox;
    }

    /**
     * Same zIndex handling as getImageBox, except that the failure is not printed.
     */
    private Layer getSpriteBox(String pageId, JSONObject jsonObject) {
        Layer spriteImageBox = new SpriteImageBox(context, jsonObject, bookID, pageId);
        if (spriteImageBox != null) {
            try {
                spriteImageBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
            } catch (Exception e) {
                spriteImageBox.setzIndex(0);
            }
        }
        return spriteImageBox;
    }

    private Layer getHotspotBox(String pageId, JSONObject jsonObject) {
        Layer hotspotBox = new HotspotBox(context, jsonObject, bookID, pageId);
        try {
            hotspotBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
        } catch (Exception e) {
            e.printStackTrace();
            hotspotBox.setzIndex(0);
        }
        return hotspotBox;
    }

    private Layer getVideoBox(String pageId, JSONObject jsonObject) {
        Layer videoBox = new VideoBox(context, jsonObject, bookID, pageId);
        try {
            videoBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
        } catch (Exception e) {
            e.printStackTrace();
            videoBox.setzIndex(0);
        }
        return videoBox;
    }

    /**
     * The layers argument is the page's live list, passed on to the AudioBox constructor.
     */
    private Layer getAudioBox(String pageId, JSONObject jsonObject, ArrayList<Layer> layers) {
        AudioBox audioBox = new AudioBox(context, jsonObject, bookID, pageId, layers);
        try {
            audioBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
        } catch (Exception e) {
            e.printStackTrace();
            audioBox.setzIndex(0);
        }
        return audioBox;
    }

    private Layer getYoutubeBox(String pageId, JSONObject jsonObject) {
        Layer youtubeBox = new YoutubeBox(context, jsonObject, bookID, pageId);
        try {
            youtubeBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
        } catch (Exception e) {
            e.printStackTrace();
            youtubeBox.setzIndex(0);
        }
        return youtubeBox;
    }

    /**
     * Builds a GravityBox around a sensor-driven view: FLOAT uses a SimulateView given the sensor
     * manager and the default display, and BOUNCE uses a BounceView that also receives the entry
     * JSON. getPageBean calls this only with FLOAT or BOUNCE, so a box is built in both uses, and
     * its zIndex falls back to 0 as in getImageBox. The result is added to
     * ShakeEventListener.views whichever effect key produced the classification, so a pagefx float
     * entry is registered too.
     */
    private Layer getSimulateBox(String pageId, JSONObject jsonObject, int identifier) {
        // The default display is handed to whichever physics view is built below.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        GravityBox simulateBox = null;
        switch (identifier) {
            case FLOAT:
                SimulateView simulateView = new SimulateView(context, (SensorManager) context.getSystemService(Context.SENSOR_SERVICE), display);
                simulateBox = new GravityBox(context, jsonObject, simulateView, bookID, pageId);
                break;
            case BOUNCE:
                BounceView bounceView = new BounceView(context, (SensorManager) context.getSystemService(Context.SENSOR_SERVICE), display, jsonObject);
                simulateBox = new GravityBox(context, jsonObject, bounceView, bookID, pageId);
                break;
            default:
                break;
        }
        if (simulateBox != null) {
            try {
                simulateBox.setzIndex(Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex")));
            } catch (Exception e) {
                simulateBox.setzIndex(0);
            }
        }

        ShakeEventListener.views.add(simulateBox);
        return simulateBox;
    }

    /**
     * Builds and styles a TextBox from one entry in stages: styling from data (font, colour, text,
     * padding, border), then Frame, zIndex and Type, then tap and shake behaviour, and finally
     * addToLayer. Each optional field is applied only when its key is present and not JSON null,
     * so absent keys leave the TextBox defaults. Only JSONException is caught; it ends
     * configuration early and returns the box as built so far, without addToLayer. A null entry
     * returns null.
     */
    private Layer getTextBox(String pageId, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        TextBox textBox = null;
        if (context != null) {
            textBox = new TextBox(context, pageId);
        }

        Log.i(TAG, "Detected Textbox");
        try {
            if (textBox != null) {

                if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    if (dataObject.has("font") && !dataObject.isNull("font")) {
                        JSONObject fontObject = dataObject.getJSONObject("font");
                        if (fontObject.has("size") && !fontObject.isNull("size")) {
                            textBox.setFontSize(fontObject.getInt("size"));
                        }
                        // A flag is passed as 1 only when it is true; false or absent leaves the
                        // default, so nothing here turns a style off.
                        if (fontObject.has("bold") && !fontObject.isNull("bold")
                                && fontObject.getBoolean("bold")) {
                            textBox.setTextBold(1);
                        }
                        if (fontObject.has("underline") && !fontObject.isNull("underline")
                                && fontObject.getBoolean("underline")) {
                            textBox.setTextUnderline(1);
                        }
                        if (fontObject.has("italic") && !fontObject.isNull("italic")
                                && fontObject.getBoolean("italic")) {
                            textBox.setTextItalics(1);
                        }
                        if (fontObject.has("align") && !fontObject.isNull("align")) {
                            // Alignment is matched case-insensitively; values other than center,
                            // left or right leave the gravity unchanged.
                            switch (fontObject.getString("align").toLowerCase()) {
                                case "center":
                                    textBox.setGravity(Gravity.CENTER);
                                    break;
                                case "left":
                                    textBox.setGravity(Gravity.LEFT);
                                    break;
                                case "right":
                                    textBox.setGravity(Gravity.RIGHT);
                                    break;
                            }
                        }
                        if (fontObject.has("family") && !fontObject.isNull("family")) {

                            // Family names must match exactly, including case. Each known name
                            // loads a font file from the app assets, and any other name keeps the
                            // default typeface.
                            switch (fontObject.getString("family")) {
                                case "ariali":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/arial.ttf"));
                                    break;
                                case "georgia":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/georgia.ttf"));
                                    break;
                                case "CourierNew":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/courier.ttf"));
                                    break;
                                case "Tahoma":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/tahoma.ttf"));
                                    break;
                                case "times":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/times_new_roman.ttf"));
                                    break;
                                case "TrebuchetMS":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/trebuchet.ttf"));
                                    break;
                                case "TahomaBold":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/tahoma_bold.ttf"));
                                    break;
                                case "LucidaConsole":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/lucida_console.ttf"));
                                    break;
                            }
                        }
                    }

                    // The background colour is held until the border step because it is applied
                    // only as the fill of the border drawable; without a border object it is not
                    // used.
                    String backgroundColor = null;
                    if (dataObject.has("color") && !dataObject.isNull("color")) {
                        JSONObject colorObject = dataObject.getJSONObject("color");
                        if (colorObject.has("foreground") && !colorObject.isNull("foreground")) {
                            textBox.setTextColor(colorObject.getString("foreground"));
                        }
                        if (colorObject.has("background") && !colorObject.isNull("background")) {
                            backgroundColor = colorObject.getString("background");
                        }
                    }
                    // The first entry whose type is ENGLISH, ignoring case, is chosen. If none
                    // matches, the loop ends on the last entry and its text is used: types A then
                    // B show B's text. An empty array leaves languageObject null, and no text is
                    // set.
                    if (dataObject.has("languages") && !dataObject.isNull("languages")) {
                        JSONArray languages = dataObject.getJSONArray("languages");
                        JSONObject languageObject = null;
                        for (int index = 0; index < languages.length(); index++) {
                            languageObject = languages.getJSONObject(index);
                            if (languageObject.has("type") && !languageObject.isNull("type")
                                    && ("ENGLISH".equalsIgnoreCase(languageObject.getString("type")))) {
                                break;
                            }
                        }
                        if (languageObject != null && languageObject.has("text") && !languageObject.isNull("text")) {
                            textBox.setText(languageObject.getString("text"));
                        }
                    }

                    // Missing sides start at 0, then every side is raised to at least 15 while
                    // larger values are kept. Example: top 5 and left 20, with right and bottom
                    // absent, give left 20, top 15, right 15 and bottom 15.
                    if (dataObject.has("padding") && !dataObject.isNull("padding")) {
                        JSONObject paddingObject = dataObject.getJSONObject("padding");
                        int top = 0;
                        int left = 0;
                        int right = 0;
                        int bottom = 0;
                        if (paddingObject.has("top") && !paddingObject.isNull("top")) {
                            top = paddingObject.getInt("top");
                        }
                        if (paddingObject.has("left") && !paddingObject.isNull("left")) {
                            left = paddingObject.getInt("left");
                        }
                        if (paddingObject.has("right") && !paddingObject.isNull("right")) {
                            right = paddingObject.getInt("right");
                        }
                        if (paddingObject.has("bottom") && !paddingObject.isNull("bottom")) {
                            bottom = paddingObject.getInt("bottom");
                        }
                        if (left < 15) {
                            left = 15;
                        }
                        if (top < 15) {
                            top = 15;
                        }
                        if (right < 15) {
                            right = 15;
                        }
                        if (bottom < 15) {
                            bottom = 15;
                        }
                        textBox.setPadding(left, top, right, bottom);
                    }

                    // Builds the background drawable. The corner radius is 25 unless radius is
                    // given, and a stroke needs a non-empty colour. DOTTED draws width 10 with
                    // dash 10 and gap 8, DASHED width 8 with dash and gap 16, SOLID and unknown
                    // styles a solid width 8, and DOUBLE a solid width 16; HIDDEN, NONE and an
                    // absent style draw no stroke. The fill is the background colour if one was
                    // given, otherwise transparent.
                    if (dataObject.has("border") && !dataObject.isNull("border")) {
                        JSONObject borderObject = dataObject.getJSONObject("border");
                        GradientDrawable drawable = new GradientDrawable();
                        if (borderObject.has("width") && !borderObject.isNull("width")) {
                            borderObject.getInt("width");
                        }
                        float radius = 25.0F;
                        if (borderObject.has("radius") && !borderObject.isNull("radius")) {
                            radius = Float.parseFloat(borderObject.getString("radius"));
                        }
                        if (borderObject.has("style") && !borderObject.isNull("style")) {
                            switch (borderObject.getString("style")) {
                                case "DOTTED":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(10, Color.parseColor(color), 10.0F, 8.0F);
                                        }
                                    }
                                    break;
                                case "DASHED":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(8, Color.parseColor(color), 16.0F, 16.0F);
                                        }
                                    }
                                    break;
                                case "SOLID":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(8, Color.parseColor(color));
                                        }
                                    }
                                    break;
                                case "DOUBLE":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(16, Color.parseColor(color));
                                        }
                                    }
                                    break;
                                case "HIDDEN":
                                    break;
                                case "NONE":
                                    break;
                                default:
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(8, Color.parseColor(color));
                                        }
                                    }
                            }
                        }
                        drawable.setCornerRadius(radius);
                        if (backgroundColor != null && !TextUtils.isEmpty(backgroundColor)) {
                            drawable.setColor(Color.parseColor(backgroundColor));
                        } else {
                            drawable.setColor(Color.TRANSPARENT);
                        }
                        textBox.setBorderColor(drawable);
                    }
                }
                if (jsonObject.has("Frame")) {
                    // The Frame is built from the entry's own Frame object.
                    textBox.setmFrame(new Frame(jsonObject.getJSONObject("Frame")));
                }
                if (jsonObject.has("additionalInfo")) {
                    JSONObject infoObject = jsonObject.getJSONObject("additionalInfo");
                    if (infoObject.has("zIndex")) {
                        // zIndex is set only when additionalInfo has the key; unlike the image
                        // builders, this method does not set 0 itself.
                        textBox.setzIndex(Integer.parseInt(infoObject.getString("zIndex")));
                    }
                }
                if (jsonObject.has("Type")) {
                    // Type is read with getString and parsed with Integer.parseInt before being
                    // used as the background type.
                    textBox.setBackgroundType(Integer.parseInt(jsonObject.getString("Type")));
                }
            }


            // A touchfx key marks the box as having an effect even when there is no tap. A tap
            // action of appear applies R.anim.gone to the inner text view with fill-after, so the
            // view stays in that animation's end state, and setHasAppearEffect makes startAnim
            // pass over this box. Any tap action attaches a CustomEventListener to the inner text
            // view, carrying the tap type, action, data, activity and page id.
            if (jsonObject.has("touchfx")) {
                textBox.isEffect(true);
                JSONObject touchFxObject = jsonObject.getJSONObject("touchfx");
                if (touchFxObject.has("tap")) {
                    JSONObject tapObject = touchFxObject.getJSONObject("tap");
                    String effect = null;
                    if (tapObject.has("type")) {
                        effect = tapObject.getString("type");
                    }
                    String action = null;
                    if (tapObject.has("action")) {
                        action = tapObject.getString("action");
                        if (action.equals("appear")) {
                            Animation animAnimation = AnimationUtils.loadAnimation(context, R.anim.gone);
                            animAnimation.setFillEnabled(true);
                            animAnimation.setFillAfter(true);
                            textBox.getTextView().startAnimation(animAnimation);
                            textBox.setHasAppearEffect(true);
                        }
                    }
                    String data = null;
                    if (tapObject.has("data")) {
                        data = tapObject.getString("data");
                    }
                    if (action != null) {
                        textBox.setAction(action);
                        CustomEventListener customEventListener = new CustomEventListener(effect, action, data, context, pageId);
                        if (textBox != null) {
                            textBox.getTextView().setOnTouchListener(customEventListener);
                        }
                        Log.e("CustomeEventListener", "Added CustomeEventListener listener");
                    }
                }
            }
            // For shake, appear animates the whole box rather than the inner text view, and any
            // shake action adds the box to ShakeEventListener.views.
            if (jsonObject.has("accelerometerfx")) {
                textBox.isEffect(true);
                JSONObject accelerometerfx = jsonObject.getJSONObject("accelerometerfx");
                if (accelerometerfx.has("shake")) {
                    JSONObject shakeObject = accelerometerfx.getJSONObject("shake");
                    String action = null;
                    if (shakeObject.has("action")) {
                        action = shakeObject.getString("action");
                        if (action.equals("appear")) {
                            Animation animAnimation = AnimationUtils.loadAnimation(context, R.anim.gone);
                            animAnimation.setFillEnabled(true);
                            animAnimation.setFillAfter(true);
                            textBox.startAnimation(animAnimation);
                            textBox.setHasAppearEffect(true);
                        }
                    }
                    if (action != null) {
                        textBox.setAction(action);
                        System.out.println("Shake event set for textbox");
                        ShakeEventListener.views.add(textBox);
                        Log.e("CustomeEventListener", "Added CustomeEventListener listener");
                    }

                }
            }
            // addToLayer runs only after every setting above has been applied.
            if (textBox != null) {
                textBox.addToLayer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textBox;
    }

    /**
     * Builds an AudioTextBox with the same styling, tap and shake rules as getTextBox, plus a
     * sentence list for voice sync. Here the zIndex is needed at construction: if
     * additionalInfo.zIndex cannot be read as JSON, the JSONException skips all configuration and
     * null is returned, which getPageBean then drops. Unlike getTextBox, the touchfx step also
     * requires that key to be non-null.
     */
    private Layer getAudioTextBox(String pageId, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AudioTextBox textBox = null;
        try {
            if (context != null) {
                // Read before construction because the AudioTextBox constructor takes the zIndex.
                int zIndex = Integer.parseInt(jsonObject.getJSONObject("additionalInfo").getString("zIndex"));
                textBox = new AudioTextBox(context, zIndex, jsonObject, bookID);
                textBox.setPageId(pageId);
            }

            Log.i(TAG, "Detected Textbox");
            if (textBox != null) {

                if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    if (dataObject.has("font") && !dataObject.isNull("font")) {
                        JSONObject fontObject = dataObject.getJSONObject("font");
                        if (fontObject.has("size") && !fontObject.isNull("size")) {
                            textBox.setFontSize(fontObject.getInt("size"));
                        }
                        if (fontObject.has("bold") && !fontObject.isNull("bold")
                                && fontObject.getBoolean("bold")) {
                            textBox.setTextBold(1);
                        }
                        if (fontObject.has("underline") && !fontObject.isNull("underline")
                                && fontObject.getBoolean("underline")) {
                            textBox.setTextUnderline(1);
                        }
                        if (fontObject.has("italic") && !fontObject.isNull("italic")
                                && fontObject.getBoolean("italic")) {
                            textBox.setTextItalics(1);
                        }
                        if (fontObject.has("align") && !fontObject.isNull("align")) {
                            switch (fontObject.getString("align").toLowerCase()) {
                                case "center":
                                    textBox.setGravity(Gravity.CENTER);
                                    break;
                                case "left":
                                    textBox.setGravity(Gravity.LEFT);
                                    break;
                                case "right":
                                    textBox.setGravity(Gravity.RIGHT);
                                    break;
                            }
                        }
                        if (fontObject.has("family") && !fontObject.isNull("family")) {

                            switch (fontObject.getString("family")) {
                                case "ariali":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/arial.ttf"));
                                    break;
                                case "georgia":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/georgia.ttf"));
                                    break;
                                case "CourierNew":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/courier.ttf"));
                                    break;
                                case "Tahoma":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/tahoma.ttf"));
                                    break;
                                case "times":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/times_new_roman.ttf"));
                                    break;
                                case "TrebuchetMS":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/trebuchet.ttf"));
                                    break;
                                case "TahomaBold":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/tahoma_bold.ttf"));
                                    break;
                                case "LucidaConsole":
                                    textBox.setTypeFace(Typeface.createFromAsset(context.getAssets(), "fabulafonts/lucida_console.ttf"));
                                    break;
                            }
                        }
                    }

                    String backgroundColor = null;
                    if (dataObject.has("color") && !dataObject.isNull("color")) {
                        JSONObject colorObject = dataObject.getJSONObject("color");
                        if (colorObject.has("foreground") && !colorObject.isNull("foreground")) {
                            textBox.setTextColor(colorObject.getString("foreground"));
                        }
                        if (colorObject.has("background") && !colorObject.isNull("background")) {
                            backgroundColor = colorObject.getString("background");
                        }
                    }
                    if (dataObject.has("languages") && !dataObject.isNull("languages")) {
                        JSONArray languages = dataObject.getJSONArray("languages");
                        JSONObject languageObject = null;
                        for (int index = 0; index < languages.length(); index++) {
                            languageObject = languages.getJSONObject(index);
                            if (languageObject.has("type") && !languageObject.isNull("type")
                                    && ("ENGLISH".equalsIgnoreCase(languageObject.getString("type")))) {
                                break;
                            }
                        }
                        if (languageObject != null && languageObject.has("text") && !languageObject.isNull("text")) {
                            textBox.setText(languageObject.getString("text"));
                        }
                    }

                    if (dataObject.has("padding") && !dataObject.isNull("padding")) {
                        JSONObject paddingObject = dataObject.getJSONObject("padding");
                        int top = 0;
                        int left = 0;
                        int right = 0;
                        int bottom = 0;
                        if (paddingObject.has("top") && !paddingObject.isNull("top")) {
                            top = paddingObject.getInt("top");
                        }
                        if (paddingObject.has("left") && !paddingObject.isNull("left")) {
                            left = paddingObject.getInt("left");
                        }
                        if (paddingObject.has("right") && !paddingObject.isNull("right")) {
                            right = paddingObject.getInt("right");
                        }
                        if (paddingObject.has("bottom") && !paddingObject.isNull("bottom")) {
                            bottom = paddingObject.getInt("bottom");
                        }
                        if (left < 15) {
                            left = 15;
                        }
                        if (top < 15) {
                            top = 15;
                        }
                        if (right < 15) {
                            right = 15;
                        }
                        if (bottom < 15) {
                            bottom = 15;
                        }
                        textBox.setPadding(left, top, right, bottom);
                    }

                    if (dataObject.has("border") && !dataObject.isNull("border")) {
                        JSONObject borderObject = dataObject.getJSONObject("border");
                        GradientDrawable drawable = new GradientDrawable();
                        if (borderObject.has("width") && !borderObject.isNull("width")) {
                            borderObject.getInt("width");
                        }
                        float radius = 25.0F;
                        if (borderObject.has("radius") && !borderObject.isNull("radius")) {
                            radius = Float.parseFloat(borderObject.getString("radius"));
                        }
                        if (borderObject.has("style") && !borderObject.isNull("style")) {
                            switch (borderObject.getString("style")) {
                                case "DOTTED":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(10, Color.parseColor(color), 10.0F, 8.0F);
                                        }
                                    }
                                    break;
                                case "DASHED":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(8, Color.parseColor(color), 16.0F, 16.0F);
                                        }
                                    }
                                    break;
                                case "SOLID":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(8, Color.parseColor(color));
                                        }
                                    }
                                    break;
                                case "DOUBLE":
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(16, Color.parseColor(color));
                                        }
                                    }
                                    break;
                                case "HIDDEN":
                                    break;
                                case "NONE":
                                    break;
                                default:
                                    if (borderObject.has("color") && !borderObject.isNull("color")) {
                                        String color = borderObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            drawable.setStroke(8, Color.parseColor(color));
                                        }
                                    }
                            }
                        }
                        drawable.setCornerRadius(radius);
                        if (backgroundColor != null && !TextUtils.isEmpty(backgroundColor)) {
                            drawable.setColor(Color.parseColor(backgroundColor));
                        } else {
                            drawable.setColor(Color.TRANSPARENT);
                        }
                        textBox.setBorderColor(drawable);
                    }
                }

                // Each sentence becomes an AudioTextBoxUtils with optional text, audio, url,
                // audioType and seqNo, where seqNo is read with getString and parsed as an int.
                // The list is sorted by seqNo and handed to the box, and the texts are joined with
                // ". " after each one. Example: seqNo 2 World and seqNo 1 Hello give the list
                // Hello, World and the sync text "Hello. World. ".
                if (jsonObject.has("sentences") && !jsonObject.isNull("sentences")) {
                    JSONArray sentences = jsonObject.getJSONArray("sentences");
                    List<AudioTextBoxUtils> voiceSynList = new ArrayList<>();
                    for (int index = 0; index < sentences.length(); index++) {
                        JSONObject sentence = sentences.getJSONObject(index);
                        AudioTextBoxUtils tempBoxUtils = new AudioTextBoxUtils();
                        if (sentence.has("text") && !sentence.isNull("text")) {
                            tempBoxUtils.setText(sentence.getString("text"));
                        }
                        if (sentence.has("audio") && !sentence.isNull("audio")) {
                            tempBoxUtils.setAudio(sentence.getString("audio"));
                        }
                        if (sentence.has("url") && !sentence.isNull("url")) {
                            tempBoxUtils.setUrl(sentence.getString("url"));
                        }
                        if (sentence.has("audioType") && !sentence.isNull("audioType")) {
                            tempBoxUtils.setAudioType(sentence.getString("audioType"));
                        }
                        if (sentence.has("seqNo") && !sentence.isNull("seqNo")) {
                            tempBoxUtils.setSeqNo(Integer.parseInt(sentence.getString("seqNo")));
                        }
                        voiceSynList.add(tempBoxUtils);

                    }
                    // Ascending by seqNo. Equal values compare as 0, and Collections.sort is
                    // stable, so such sentences keep their JSON order.
                    Collections.sort(voiceSynList, new Comparator<AudioTextBoxUtils>() {
                        @Override
                        public int compare(AudioTextBoxUtils lhs, AudioTextBoxUtils rhs) {
                            if (lhs.getSeqNo() > rhs.getSeqNo()) {
                                return 1;
                            } else if (lhs.getSeqNo() < rhs.getSeqNo()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    textBox.setVoiceSynsUtilsList(voiceSynList);

                    // Built after sorting, so the joined text follows seqNo order.
                    StringBuffer voiceSyncText = new StringBuffer();
                    for (AudioTextBoxUtils tempAudioTextBoxUtils : voiceSynList) {
                        voiceSyncText.append(tempAudioTextBoxUtils.getText() + ". ");
                    }
                    textBox.setVoiceSyncText(voiceSyncText.toString());
                }


                if (jsonObject.has("Frame")) {
                    textBox.setmFrame(new Frame(jsonObject.getJSONObject("Frame")));
                }
                if (jsonObject.has("additionalInfo")) {
                    JSONObject infoObject = jsonObject.getJSONObject("additionalInfo");
                    if (infoObject.has("zIndex")) {
                        textBox.setzIndex(Integer.parseInt(infoObject.getString("zIndex")));
                    }
                }
                if (jsonObject.has("Type")) {
                    textBox.setBackgroundType(Integer.parseInt(jsonObject.getString("Type")));
                }
            }


            if (jsonObject.has("touchfx") && !jsonObject.isNull("touchfx")) {
                textBox.isEffect(true);
                JSONObject touchFxObject = jsonObject.getJSONObject("touchfx");
                if (touchFxObject.has("tap")) {
                    JSONObject tapObject = touchFxObject.getJSONObject("tap");
                    String effect = null;
                    if (tapObject.has("type")) {
                        effect = tapObject.getString("type");
                    }
                    String action = null;
                    if (tapObject.has("action")) {
                        action = tapObject.getString("action");
                        if (action.equals("appear")) {
                            Animation animAnimation = AnimationUtils.loadAnimation(context, R.anim.gone);
                            animAnimation.setFillEnabled(true);
                            animAnimation.setFillAfter(true);
                            textBox.getTextView().startAnimation(animAnimation);
                            textBox.setHasAppearEffect(true);
                        }
                    }
                    String data = null;
                    if (tapObject.has("data")) {
                        data = tapObject.getString("data");
                    }
                    if (action != null) {
                        textBox.setAction(action);
                        CustomEventListener customEventListener = new CustomEventListener(effect, action, data, context, pageId);
                        if (textBox != null) {
                            textBox.getTextView().setOnTouchListener(customEventListener);
                        }
                        Log.e("CustomeEventListener", "Added CustomeEventListener listener");
                    }
                }
            }

            if (jsonObject.has("accelerometerfx")) {
                textBox.isEffect(true);
                JSONObject accelerometerfx = jsonObject.getJSONObject("accelerometerfx");
                if (accelerometerfx.has("shake")) {
                    JSONObject shakeObject = accelerometerfx.getJSONObject("shake");
                    String action = null;
                    if (shakeObject.has("action")) {
                        action = shakeObject.getString("action");
                        if (action.equals("appear")) {
                            Animation animAnimation = AnimationUtils.loadAnimation(context, R.anim.gone);
                            animAnimation.setFillEnabled(true);
                            animAnimation.setFillAfter(true);
                            textBox.startAnimation(animAnimation);
                            textBox.setHasAppearEffect(true);
                        }
                    }
                    if (action != null) {
                        textBox.setAction(action);
                        System.out.println("Shake event set for textbox");
                        ShakeEventListener.views.add(textBox);
                        Log.e("CustomeEventListener", "Added CustomeEventListener listener");
                    }

                }
            }
            if (textBox != null) {
                textBox.addToLayer();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return textBox;
    }


    /**
     * Animates every TextBox layer without an appear effect using one shared AnimationSet: the
     * resource animation id plus a 1000 ms translation from a random offset to the layer's
     * position. Each offset is minus nextInt(100), so x and y each start between -99 and 0 pixels;
     * offsets of -40 and -7 slide the layers 40 right and 7 down into place. The offsets are drawn
     * once per call, so all animated layers move the same way. Nothing is animated when pageBean
     * is null.
     */
    public void startAnim(int id) {
        // Passing true makes the animations in the set share the set's interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = AnimationUtils.loadAnimation(context, id);
        set.addAnimation(animation);
        TranslateAnimation animation2 = new TranslateAnimation(
                Animation.ABSOLUTE, -new Random().nextInt(100), Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -new Random().nextInt(100), Animation.ABSOLUTE, 0);
        animation2.setDuration(1000);
        animation2.setStartOffset(0);
        set.addAnimation(animation2);

        if(pageBean != null) {
            for (int i = 0; i < pageBean.layers.size(); i++) {
                if (pageBean.layers.get(i) instanceof TextBox && !((TextBox) pageBean.layers.get(i)).hasAppearEffect()) {
                    pageBean.layers.get(i).startAnimation(set);
                }
            }
        }
    }

    /**
     * True as soon as any layer reports an effect; false for an empty list or a null bean.
     */
    public boolean hasEffect() {
        if(pageBean != null) {
            for (int i = 0; i < pageBean.layers.size(); i++) {
                if (pageBean.layers.get(i).hasEffect()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets sprite, image and hotspot layers run their own clearElements; other layer types and
     * null entries are passed over. Nothing happens when the bean or its list is null.
     */
    public void clearElements() {
        if (pageBean == null || pageBean.layers == null) {
            return;
        }
        List<Layer> layers = pageBean.layers;
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            if (layer == null) {
                continue;
            }
            // SpriteImageBox is tested before ImageBox, so a sprite layer takes its own branch
            // even if it would also pass the ImageBox test.
            if (layer instanceof SpriteImageBox) {
                ((SpriteImageBox) layer).clearElements();
            } else if (layer instanceof ImageBox) {
                ((ImageBox) layer).clearElements();
            } else if (layer instanceof HotspotBox) {
                ((HotspotBox) layer).clearElements();
            }

        }
    }
}
