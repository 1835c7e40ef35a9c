/*
 * Builds the intent for the photo preview screen in fluent steps and starts it, optionally for a
 * result. The defaults are no photos, item 0 and the delete button shown.
 */
package preview;

import android.app.Activity;
import android.content.Intent;

import com.zalronex.coordinatemap.PhotoPicker.PhotoPreviewComposeActivity;

import java.util.ArrayList;

/** Builder that opens the photo preview with its extras (photos, current_item, show_delete). */
public final class PhotoViewer {

    private final ArrayList<String> photos = new ArrayList<>();
    private int currentItem;
    private boolean showDelete = true;

    private PhotoViewer() {
    }

    public static PhotoViewer builder() {
        return new PhotoViewer();
    }

    /**
     * Replaces the list rather than appending to it, and copies the paths, so later changes to the
     * caller's list do not reach the intent.
     */
    public PhotoViewer setPhotos(ArrayList<String> paths) {
        photos.clear();
        photos.addAll(paths);
        return this;
    }

    public PhotoViewer setCurrentItem(int index) {
        currentItem = index;
        return this;
    }

    public PhotoViewer setShowDeleteButton(boolean show) {
        showDelete = show;
        return this;
    }

    /**
     * Built again on every start, so the builder can be reused after a setting changes; the extra
     * keys have to match what the preview screen reads.
     */
    private Intent intent(Activity activity) {
        return new Intent(activity, PhotoPreviewComposeActivity.class)
                .putStringArrayListExtra("photos", photos)
                .putExtra("current_item", currentItem)
                .putExtra("show_delete", showDelete);
    }

    public void start(Activity activity) {
        activity.startActivity(intent(activity));
    }

    /**
     * The preview's result comes back to the activity's onActivityResult under requestCode.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }
}
