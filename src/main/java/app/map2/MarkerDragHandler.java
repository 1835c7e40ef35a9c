/*
 * Lets the user move a route vertex, or pull a new vertex out of an edge handle, by dragging an
 * on-screen DragView that follows a map marker. beginDrag reads the tapped marker's Bundle from
 * markerData and stores the vertex and edge indices, the mode and the marker's LatLng in fields
 * that the DragView listener, the camera listener and the query methods all share. Touch events
 * become LatLng values through the map projection and are written into the host's route. An edge
 * drag first calls insertVertex, which switches the state to vertex mode. setupDragListener must
 * have run before any drag events reach these fields, and deactivate or a successful
 * removeSelectedVertex clears them.
 */
package app.map2;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.zalronex.coordinatemap.widget.DragView;

import app.drawing.DrawPath;
import app.drawing.GeoPoint;

import java.util.Map;

public final class MarkerDragHandler {

    /**
     * Callbacks to the owning screen, which holds the route and draws the selection, highlight and
     * refreshed overlays.
     */
    public interface DragHost {
        DrawPath getRoute();
        void setSelection(int mode, int index);
        void setHighlight(int mode, boolean active);
        void refresh();
        void onDeactivate();
    }

    private final Activity activity;
    private final AMap map;
    private final DragView dragView;
    private final View headerView;
    private final Map<String, Bundle> markerData;
    private final DragHost host;

    private int topOffset;
    private boolean visible;
    /**
     * Starts true and is set false on every deactivation with nothing setting it back, so after
     * the first deactivation setActive(true) leaves the overlay hidden and only the delayed show
     * methods make it visible.
     */
    private boolean showOnActivate = true;

    /**
     * A value of -1 means no selection. vertexIndex holds the stored index as given, while
     * edgeIndex comes from resolveEdge.
     */
    private int vertexIndex = -1;
    private int edgeIndex = -1;
    private int mode = MODE_NONE;

    /**
     * Position of the dragged handle in map coordinates; updateMarkerScreenPosition and onMove
     * read it, and onUp writes it back to dragMarker.
     */
    private Marker dragMarker;
    private LatLng dragLatLng;
    /**
     * Screen distance from the touch point to the handle, so the handle keeps its place under the
     * finger instead of jumping to the touch point.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    private static final int MODE_NONE = 0;
    private static final int MODE_VERTEX = 1;
    private static final int MODE_EDGE = 2;

    /**
     * While a drag is active, each camera move realigns the overlay with the handle's new screen
     * position.
     */
    private final AMap.OnCameraChangeListener cameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            updateMarkerScreenPosition();
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
        }
    };

    public MarkerDragHandler(Activity activity, AMap map, DragView dragView,
                             View headerView, Map<String, Bundle> markerData, DragHost host) {
        this.activity = activity;
        this.map = map;
        this.dragView = dragView;
        this.headerView = headerView;
        this.markerData = markerData;
        this.host = host;
    }

    private void restoreMarkerAlpha() {
        if (dragMarker != null) {
            dragMarker.setAlpha(1.0f);
        }
    }

    /**
     * Deactivation calls host.onDeactivate before the indices are cleared, because deactivate and
     * removeSelectedVertex call reset only after this method.
     */
    private void setActive(boolean active) {
        if (active) {
            if (showOnActivate) {
                dragView.setVisibility(View.VISIBLE);
            }
            map.setOnCameraChangeListener(cameraListener);
            visible = true;
        } else {
            showOnActivate = false;
            host.onDeactivate();
            dragView.setVisibility(View.GONE);
            visible = false;
        }
    }

    /**
     * The projection gives points relative to the map view, so this offset turns them into window
     * coordinates; for example a visible frame top of 60 and a header 120 high give 180 in
     * portrait and 60 in landscape.
     */
    private void updateTopOffset() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // In landscape only the visible frame's top is used; otherwise the header height is added.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topOffset = rect.top;
            return;
        }
        topOffset = rect.top + (headerView == null ? 0 : headerView.getHeight());
    }

    /**
     * Restores the marker's alpha before dragMarker is nulled, because after that the marker can
     * no longer be reached.
     */
    private void reset() {
        restoreMarkerAlpha();
        vertexIndex = -1;
        edgeIndex = -1;
        mode = MODE_NONE;
        dragMarker = null;
        dragLatLng = null;
        host.setSelection(MODE_NONE, -1);
        host.setHighlight(MODE_NONE, false);
    }

    /**
     * Clamps an index into the route's range: with 5 points, type 1 allows 0..3 and other types
     * 0..4, so 7 becomes 3 or 4. It returns -1 when type 1 has fewer than two points or any other
     * type has none.
     */
    private int clampVertex(DrawPath path, int index) {
        int size = path.getPointCount();
        if (path.getType() == 1) {
            size -= 2;
            if (size < 0) {
                return -1;
            }
            return Math.max(0, Math.min(index, size));
        }
        size -= 1;
        if (size < 0) {
            return -1;
        }
        return Math.max(0, Math.min(index, size));
    }

    // Maps a grabbed handle to the edge index it belongs to, or -1 if there is none.
    private int resolveEdge(DrawPath path, int handleType, int vertexIndex, int edgeIndex) {
        // With no route there is no edge to return.
        if (path == null) {
            return -1;
        }
        // An edge handle (role 2) uses its stored edge index, clamped.
        if (handleType == 2) {
            return clampVertex(path, edgeIndex);
        }
        int size = path.getPointCount();
        if (vertexIndex < 0 || size < 2) {
            return -1;
        }
        // For type 1, a vertex at or past the last index maps to the last edge: with 4 points,
        // vertex 3 gives 2, while vertex 1 stays 1.
        if (path.getType() == 1) {
            if (vertexIndex >= size - 1) {
                return Math.max(0, size - 2);
            }
            return vertexIndex;
        }
        return clampVertex(path, vertexIndex);
    }

    /**
     * Returns false, and changes no state, when the marker has no Bundle in markerData or the host
     * has no route. A Bundle missing its keys counts as a vertex handle with both indices -1.
     */
    public boolean beginDrag(Marker marker) {
        Bundle data = markerData.get(marker.getId());
        if (data == null) {
            return false;
        }
        DrawPath route = host.getRoute();
        if (route == null) {
            return false;
        }

        int handleType = data.getInt("handle_role", 1);
        int rawEdge = data.getInt("edge_index", -1);
        int rawVertex = data.getInt("vertex_index", -1);

        // Restores the previously dragged marker before dragMarker is replaced.
        restoreMarkerAlpha();

        vertexIndex = rawVertex;
        edgeIndex = resolveEdge(route, handleType, rawVertex, rawEdge);
        dragMarker = marker;
        dragLatLng = marker.getPosition();

        if (handleType == 2) {
            mode = MODE_EDGE;
            updateTopOffset();
            setActive(true);
            host.setSelection(MODE_EDGE, edgeIndex);
            host.setHighlight(MODE_EDGE, false);
            // The overlay is aligned and shown from the view's message queue at least 5 ms later,
            // after this call has returned.
            dragView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    showAfterEdgeGrab();
                }
            }, 5);
            return true;
        }

        mode = MODE_VERTEX;
        updateTopOffset();
        setActive(true);
        host.setSelection(MODE_VERTEX, edgeIndex);
        host.setHighlight(MODE_VERTEX, false);
        dragView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                showAfterVertexGrab();
            }
        }, 5);
        return true;
    }

    /**
     * Does nothing until a drag has set dragLatLng.
     */
    public void updateMarkerScreenPosition() {
        if (dragLatLng == null) {
            return;
        }
        Projection projection = map.getProjection();
        Point point = projection.toScreenLocation(dragLatLng);
        dragView.alignToWindowPoint(point.x, point.y + topOffset);
    }

    /**
     * Calls setActive(false) before reset, so host.onDeactivate still sees the selection that
     * reset then clears.
     */
    public void deactivate() {
        setActive(false);
        reset();
    }

    /**
     * On failure the selection and overlay stay as they were; only a successful removal tears them
     * down and redraws.
     */
    public boolean removeSelectedVertex() {
        DrawPath route = host.getRoute();
        if (route == null || vertexIndex < 0) {
            return false;
        }
        boolean removed = route.removePointAt(vertexIndex);
        if (removed) {
            setActive(false);
            reset();
            host.refresh();
        }
        return removed;
    }

    /**
     * Reads the route's point at the stored vertex index, or returns null when there is no route
     * or no vertex.
     */
    public GeoPoint getSelectedPoint() {
        DrawPath route = host.getRoute();
        if (route == null || vertexIndex < 0) {
            return null;
        }
        return route.getPoint(vertexIndex);
    }

    public boolean isActive() {
        return mode != 0;
    }

    public boolean isEdgeDragging() {
        return mode == 2 && edgeIndex >= 0;
    }

    public boolean isVertexDragging() {
        return mode == 1 && vertexIndex >= 0;
    }

    /**
     * Succeeds only in edge mode with a valid edge and a drag position. Because it then switches
     * to vertex mode, it can succeed only once per edge grab. If insertPoint returns a negative
     * index, the state stays unchanged.
     */
    public boolean insertVertex() {
        DrawPath route = host.getRoute();
        if (route == null || !isEdgeDragging() || dragLatLng == null) {
            return false;
        }
        // The new vertex is placed at the current drag position, not at the point where the edge
        // handle was grabbed.
        GeoPoint point = new GeoPoint();
        point.setLatitude(dragLatLng.latitude);
        point.setLongitude(dragLatLng.longitude);

        int newIndex = route.insertPoint(edgeIndex, point);
        if (newIndex < 0) {
            return false;
        }

        vertexIndex = newIndex;
        // The new index is resolved as a vertex handle (role 1), giving the edge that belongs to
        // the inserted vertex.
        edgeIndex = resolveEdge(route, 1, newIndex, edgeIndex);
        mode = 1;

        host.setSelection(MODE_VERTEX, edgeIndex);
        host.refresh();
        updateTopOffset();
        setActive(true);
        // Unlike beginDrag, an inserted vertex is highlighted.
        host.setHighlight(MODE_VERTEX, true);
        dragView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                showAfterInsert();
            }
        }, 5);
        return true;
    }

    public void setupDragListener() {
        dragView.setDragListener(new DragView.DragListener() {
            @Override
            public void onMove(int x, int y) {
                // In edge mode the first move inserts a vertex, then moves it to the same
                // position. Later moves take the vertex branch, because insertVertex changed the
                // mode.
                if (mode == 2 && dragLatLng != null) {
                    Projection projection = map.getProjection();
                    int px = x - dragOffsetX;
                    int py = y - dragOffsetY;
                    // With the offsets recorded at touch-down, a finger at (350, 520) with offsets
                    // (10, 30) gives the projection of (340, 490).
                    dragLatLng = projection.fromScreenLocation(new Point(px, py));
                    // Dragging an edge handle first turns it into a new vertex.
                    if (insertVertex()) {
                        DrawPath route = host.getRoute();
                        if (route != null) {
                            route.movePoint(vertexIndex,
                                    dragLatLng.latitude, dragLatLng.longitude);
                            host.refresh();
                        }
                    }
                } else {
                    // A vertex-mode move with no selected vertex is ignored.
                    if (getSelectedPoint() == null) {
                        return;
                    }
                    Projection projection = map.getProjection();
                    int px = x - dragOffsetX;
                    int py = y - dragOffsetY;
                    dragLatLng = projection.fromScreenLocation(new Point(px, py));
                    DrawPath route = host.getRoute();
                    if (route != null) {
                        route.movePoint(vertexIndex,
                                dragLatLng.latitude, dragLatLng.longitude);
                        host.refresh();
                    }
                }
            }

            @Override
            public void onDown(int x, int y) {
                // Remember the distance between the touch and the handle's screen point.
                if (mode == 2 && dragLatLng != null) {
                    Projection projection = map.getProjection();
                    Point mark = projection.toScreenLocation(dragLatLng);
                    dragOffsetX = x - mark.x;
                    dragOffsetY = y - mark.y;
                    return;
                }
                GeoPoint point = getSelectedPoint();
                if (point == null) {
                    return;
                }
                dragLatLng = new LatLng(point.getLatitude(), point.getLongitude());
                Projection projection = map.getProjection();
                Point mark = projection.toScreenLocation(dragLatLng);
                dragOffsetX = x - mark.x;
                dragOffsetY = y - mark.y;
            }

            @Override
            public void onUp(int x, int y) {
                // Only the final position goes back to the marker; during the move only the route
                // changes.
                if (dragMarker == null || dragLatLng == null) {
                    return;
                }
                dragMarker.setPosition(dragLatLng);
            }
        });
    }

    /**
     * Reports the flag set by setActive, which can be true while the view itself is still hidden.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * showAfterInsert, showAfterEdgeGrab and showAfterVertexGrab are identical: each aligns the
     * overlay with the handle first, then makes it visible.
     */
    public void showAfterInsert() {
        updateMarkerScreenPosition();
        dragView.setVisibility(View.VISIBLE);
    }

    public void showAfterEdgeGrab() {
        updateMarkerScreenPosition();
        dragView.setVisibility(View.VISIBLE);
    }

    public void showAfterVertexGrab() {
        updateMarkerScreenPosition();
        dragView.setVisibility(View.VISIBLE);
    }
}
