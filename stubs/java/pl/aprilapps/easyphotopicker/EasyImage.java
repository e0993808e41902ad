// Stand-in for EasyImage (pl.aprilapps.easyphotopicker; com.github.jkwiecien:EasyImage is not served):
// the gallery half the app calls. openGallery asks the system for images (ACTION_GET_CONTENT,
// image/*); handleActivityResult copies the returned content into files under the app's cache and
// hands them to the callbacks. The camera is a device: nothing here takes pictures.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {

    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** The request code of the gallery pick; the caller's type travels beside it. */
    static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x2e6a;

    private static String folderName = "EasyImage";
    private static boolean allowMultiple;
    private static int lastType;

    private EasyImage() { }

    public static Configuration configuration(Context context) { return new Configuration(); }

    public static final class Configuration {
        public Configuration setImagesFolderName(String name) {
            folderName = name;
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allow) {
            allowMultiple = allow;
            return this;
        }
    }

    public static void openGallery(Fragment fragment, int type) {
        lastType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        fragment.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** Nothing is ever taken by a camera here, so there is no cancelled photo to return. */
    public static File lastlyTakenButCanceledPhoto(Context context) { return null; }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if ((requestCode & 0xffff) != REQ_PICK_PICTURE_FROM_GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, lastType);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            if (uris.isEmpty()) throw new IOException("No image was picked.");
            File dir = new File(activity.getCacheDir(), folderName);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            List<File> files = new ArrayList<>();
            for (Uri uri : uris) files.add(copy(activity, uri, dir));
            callbacks.onImagesPicked(files, ImageSource.GALLERY, lastType);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, lastType);
        }
    }

    private static File copy(Context context, Uri uri, File dir) throws IOException {
        File out = File.createTempFile("picked_", ".jpg", dir);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        }
        return out;
    }
}
