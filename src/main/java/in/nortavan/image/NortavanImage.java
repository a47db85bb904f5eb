package in.nortavan.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Image loading for the app: sets up Universal Image Loader, builds its display options, and
 * picks an image from the gallery or the camera.
 */
public class NortavanImage {

    public static final int SELECT_FILE = 1001;
    public static final int TAKE_PICTURE = 1002;
    public static final int REQUEST_EXTERNAL_STORAGE = 1003;

    private static NortavanImage instance;

    public static NortavanImage getInstance() {
        if (instance == null) {
            instance = new NortavanImage();
        }
        return instance;
    }

    public void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(getDisplayImageOption(context, 0, "", "")).build());
        }
    }

    /**
     * Options that show the placeholder (0 for none) while loading, for an empty address and on
     * failure, and cache in memory and on disk.
     */
    public DisplayImageOptions getDisplayImageOption(Context context, int placeholder, String loadingText, String failText) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        if (placeholder != 0) {
            builder.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        }
        return builder.build();
    }

    /**
     * Opens the gallery; the picked image comes back to onActivityResult with SELECT_FILE.
     */
    public String captureImageFromSdCard(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, SELECT_FILE);
        return null;
    }

    /**
     * Opens the camera to write a new picture file, whose path is returned; it comes back to
     * onActivityResult with TAKE_PICTURE.
     */
    public String captureImageFromCamera(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PICTURE);
        return file.getAbsolutePath();
    }

    /**
     * Hands the listener the picked image's file (gallery) or the picture's path (camera).
     */
    public void saveOnActivityResult(Activity activity, NortavanImageListener listener, String path,
                                     int requestType, Intent data) throws URISyntaxException {
        if (requestType == SELECT_FILE) {
            listener.onEvent(requestType, data == null ? null : getFile(activity, data.getData()));
        } else if (requestType == TAKE_PICTURE) {
            listener.onEvent(requestType, path);
        }
    }

    /**
     * The file behind a gallery's content:// address, which the callers upload; any other address
     * as it is.
     */
    public Object getFile(Context context, Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme())) {
            return uri;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            return path != null ? path : uri;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks for storage access when it is not granted; false means the request was sent.
     */
    public boolean verifyStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        return false;
    }
}
