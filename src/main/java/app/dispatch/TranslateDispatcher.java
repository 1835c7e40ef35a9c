/*
 * Mediates between the path editor and the map's stored shapes. prepare hides the shape when an
 * edit begins, and save redraws it from the edited points when the edit ends; both use the path's
 * type and timestamp as the key. Both methods return early for null paths and unsaved paths, so
 * callers need no checks of their own; savePoints has no such guard and passes any id through.
 */
package app.dispatch;

import java.util.List;

import app.drawing.DrawPath;
import app.map.MapOverlayManager;

/**
 * Hands edited line and area geometry over to the stored shapes on the map. The shape id is the
 * path's timestamp (the stored geometry id); type 1 is a line, any other type an area, as in
 * MapOverlayManager. Paths without a stored id (timestamp 0) are new drawings and have no stored
 * shape to change.
 */
public final class TranslateDispatcher {
    private final MapOverlayManager overlays;

    public TranslateDispatcher(MapOverlayManager overlays) {
        this.overlays = overlays;
    }

    /** Editing starts: the stored shape is hidden so only the edit overlay shows. */
    public void prepare(DrawPath path) {
        if (path == null || path.getTimestamp() <= 0L) {
            return;
        }
        overlays.setShapeVisible(path.getType(), path.getTimestamp(), false);
    }

    /** Editing ends: the stored shape is shown again with the path's points. */
    public void save(DrawPath path) {
        if (path == null || path.getTimestamp() <= 0L) {
            return;
        }
        savePoints(path.getType(), path.getTimestamp(), path.getLatLngs(), null);
    }

    /** Redraws the stored shape with these points, then runs onSaved (if any). */
    public void savePoints(int type, long geometryId, List points, Runnable onSaved) {
        // The shape is redrawn before onSaved runs, so the callback already sees the updated map.
        overlays.drawShape(type, geometryId, points);
        if (onSaved != null) {
            onSaved.run();
        }
    }
}
