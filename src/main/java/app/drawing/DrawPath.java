/*
 * Keeps one editable map drawing, either an open line (type 1) or a closed polygon (type 2), as
 * GeoPoint vertices plus serializable style fields. Once a polygon has three vertices, its points
 * list interleaves each vertex with the midpoint of the edge to the next vertex, and the last
 * midpoint closes back to the first. Logical indexes therefore address only the even slots. Edits
 * by logical index work on a vertex-only copy and then rebuild the midpoints from it.
 * Simplification thins vertices by minimum spacing, then by Douglas-Peucker in a local metre
 * plane, and writes back only when vertex positions change; length, area and coordinate lists read
 * the raw list, midpoints included.
 */
package app.drawing;

import com.amap.api.maps.model.LatLng;

import app.map.util.CoordinateCodec;
import geo.CoordConverter;
import geo.GaussKruger;
import geo.GeoDistance;
import geo.GeoUtils;
import geo.PlanePoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawPath implements Serializable {

    /**
     * 1 means open line and 2 means polygon; for any other value addPoint and removeLastPoint do
     * nothing, both simplify methods return false, and the logical-index methods treat the list as
     * plain vertices.
     */
    private int type;

    private int fillColor = MapDefaults.DEFAULT_FILL_COLOR;

    private String name;

    private long timestamp;

    private String description;

    private int strokeWidth = MapDefaults.DEFAULT_STROKE_WIDTH;

    private int strokeColor = MapDefaults.DEFAULT_STROKE_COLOR;

    private int smoothLevel = 2;

    /**
     * A polygon with at least three vertices holds 2n entries in vertex, midpoint order, so code
     * writing here directly must keep that layout or the even-slot lookups pick up midpoints;
     * below three vertices it holds vertices only.
     */
    public List points = new ArrayList();
    private List backupPoints = new ArrayList();

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

	public void setName(String name) {
		this.name = name;
	}

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns true only when the line's points were replaced by a simplified set; a non-line
     * drawing or a line with fewer than three points is left alone and returns false.
     */
    public boolean simplifyLine(double epsilon, double minDistance) {
        if (1 != this.type || points.size() < 3) {
            return false;
        }
        List current = copyPoints();
        // If spacing leaves fewer than three points, the unfiltered copy is used instead, so
        // Douglas-Peucker still gets an interior point to judge.
        List prefiltered = simplifyByDistance(current, minDistance);
        if (prefiltered.size() < 3) {
            prefiltered = current;
        }
        List simplified = simplifyPoints(prefiltered, epsilon);
        if (simplified.size() < 2) {
            return false;
        }
        // Compares exact positions against the original; an unchanged result returns false and
        // leaves the stored objects and their selected flags untouched.
        if (samePoints(simplified, current)) {
            return false;
        }
        points.clear();
        for (int i = 0; i < simplified.size(); i++) {
            GeoPoint point = (GeoPoint) simplified.get(i);
            points.add(copyPoint(point));
        }
        return true;
    }

    /**
     * Runs the same pipeline as simplifyLine on polygon vertices, but it needs at least three
     * vertices in the result and writes them back with fresh midpoints. The vertices are
     * simplified as an open path from the first to the last vertex, so both of those are always
     * kept and the closing edge is not tested.
     */
    public boolean simplifyPolygon(double epsilon, double minDistance) {
        if (2 != this.type) {
            return false;
        }
        List current = copyPoints();
        // Three vertices is already the smallest polygon, so at least four are needed before
        // anything can be removed.
        if (current.size() < 4) {
            return false;
        }
        List prefiltered = simplifyByDistance(current, minDistance);
        if (prefiltered.size() < 3) {
            prefiltered = current;
        }
        List simplified = simplifyPoints(prefiltered, epsilon);
        if (simplified.size() < 3) {
            return false;
        }
        if (samePoints(simplified, current)) {
            return false;
        }
        // Every stored object, vertices included, is replaced by a new copy.
        rebuildWithMidpoints(simplified);
        return true;
    }

    /**
     * Moves the vertex at a logical index in place and ignores an out-of-range index. On an
     * expanded polygon, all midpoints are then recomputed, which swaps every stored point for a
     * copy; a caller's reference to the moved GeoPoint is then no longer in the list.
     */
    public void movePoint(int logicalIndex, double latitude, double longitude) {
        GeoPoint point = getPoint(logicalIndex);
        if (point == null) {
            return;
        }
        point.setLatitude(latitude);
        point.setLongitude(longitude);
        if (2 == this.type && this.points.size() >= 6) {
            List current = copyPoints();
            rebuildWithMidpoints(current);
        }
    }

	/**
	 * A polygon stores its first two vertices plainly and expands to the six-entry interleaved
	 * form when the third arrives. After that, each new vertex is inserted before the closing
	 * midpoint.
	 */
	public void addPoint(GeoPoint p) {
		switch (this.type) {
		case 1:
            this.points.add(p);
			break;
		case 2:
			if (this.points.size() < 3) {
				this.points.add(p);
			}
			if (this.points.size() > 3) {
				this.points.add(this.points.size() - 1, p);
				// The index argument is evaluated before the midpoint argument, so
				// [v0,m01,v1,m12,v2,v3,m20] gets midpoint(v3,v2) at index 5; the next line turns
				// the old closing midpoint into midpoint(v3,v0), giving eight entries.
				this.points.add(this.points.size() - 2, midPoint((GeoPoint) this.points.get(getLastIndex() - 1), (GeoPoint) this.points.get(getLastIndex() - 2)));
				this.points.set(this.points.size() - 1, midPoint((GeoPoint) this.points.get(getLastIndex() - 1), (GeoPoint) this.points.get(0)));
			} else if (this.points.size() == 3) {
				// [v0,v1,v2] becomes [v0,m01,v1,m12,v2,m20]; each insert shifts the entries after
				// it, which is why the indexes are 1, 3, then the end.
				this.points.add(1, midPoint((GeoPoint) this.points.get(0), (GeoPoint) this.points.get(1)));
				this.points.add(3, midPoint((GeoPoint) this.points.get(2), (GeoPoint) this.points.get(3)));
				this.points.add(midPoint((GeoPoint) this.points.get(4), (GeoPoint) this.points.get(0)));
			}
			break;
		}
	}

    /**
     * Plain average of latitudes and longitudes, e.g. (30, 120) and (32, 122) give (31, 121); the
     * new point keeps default selected and type values.
     */
    public GeoPoint midPoint(GeoPoint p1, GeoPoint p2) {
        GeoPoint p = new GeoPoint();
        p.setLatitude((p1.getLatitude() + p2.getLatitude()) / 2);
        p.setLongitude((p1.getLongitude() + p2.getLongitude()) / 2);
        return p;
    }

	/**
	 * Undoes the last vertex added, following addPoint's layouts; an empty list is left unchanged.
	 */
	public void removeLastPoint() {
		switch (this.type) {
		case 1:
			if (this.points.size() > 0) {
				this.points.remove(getLastIndex());
			}
			break;
		case 2:
			// With eight or more entries, it drops the last vertex and the midpoint before it,
			// then recomputes the closing midpoint against v0.
			if (this.points.size() > 6) {
				this.points.remove(getLastIndex() - 1);
				this.points.remove(getLastIndex() - 1);
				this.points.set(this.points.size() - 1, midPoint((GeoPoint) this.points.get(getLastIndex() - 1), (GeoPoint) this.points.get(0)));
			} else if (this.points.size() == 1) {
                 this.points.remove(0);
            } else if (this.points.size() == 6) {
                this.points.remove(getLastIndex());
                this.points.remove(getLastIndex());
                this.points.remove(getLastIndex());
                this.points.remove(getLastIndex() - 1);
            } else if (this.points.size() == 2) {
                this.points.remove(getLastIndex());
            }
            break;
		}
	}
	public void clear() {
		this.points.clear();
	}

    /**
     * The index is logical (a vertex position), and an out-of-range index returns false. A polygon
     * left with fewer than three vertices is stored without midpoints.
     */
    public boolean removePointAt(int index) {
        List current = copyPoints();
        if (index < 0 || index >= current.size()) {
            return false;
        }
        current.remove(index);
        if (2 == this.type) {
            rebuildWithMidpoints(current);
        } else {
            points.clear();
            for (int i = 0; i < current.size(); i++) {
                GeoPoint point = (GeoPoint) current.get(i);
                points.add(copyPoint(point));
            }
        }
        return true;
    }

    /**
     * Projects every raw entry, midpoints included, with GaussKruger, passing the first point's
     * longitude as the origin argument, then hands the plane points to GeoUtils.area. An empty
     * list makes points.get(0) throw IndexOutOfBoundsException.
     */
    public double computeArea() {
        List planePoints = new ArrayList();
        double origin = ((GeoPoint) points.get(0)).getLongitude();
        for (int i = 0; i < points.size(); i++) {
            PlanePoint planePoint = new PlanePoint();
            double[] plane = GaussKruger.project(
                    ((GeoPoint) points.get(i)).getLatitude(),
                    ((GeoPoint) points.get(i)).getLongitude(),
                    origin);
            planePoint.setX(plane[0]);
            planePoint.setY(plane[1]);
            planePoints.add(planePoint);
        }
        return GeoUtils.area(planePoints);
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public int getSmoothLevel() {
        return smoothLevel;
    }

    /**
     * Raw coordinates of every entry, midpoints included, without the conversion that
     * getLatLngList applies.
     */
    public List getLatLngs() {
        List list = new ArrayList();
        for (int i = 0; i < this.points.size(); i++) {
            list.add(new LatLng(((GeoPoint) this.points.get(i)).getLatitude(),
                    ((GeoPoint) this.points.get(i)).getLongitude()));
        }
        return list;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Sums haversine distances between consecutive getLatLngList entries, so it uses the same
     * conversion. For a polygon, the walk passes through the midpoints and stops at the closing
     * midpoint, with no segment back to v0; zero or one point gives 0.
     */
    public double getLength() {
        List list = this.getLatLngList();
        double length = 0;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                length += GeoDistance.haversineDistance(
                        ((LatLng) list.get(i)).latitude, ((LatLng) list.get(i)).longitude,
                        ((LatLng) list.get(i - 1)).latitude,
                        ((LatLng) list.get(i - 1)).longitude);
            }
        }
        return length;
    }

	public int getFillColor() {
		return this.fillColor;
	}

    /**
     * One LatLng per raw entry, midpoints included, in list order.
     */
    public List getLatLngList() {
        List list = new ArrayList();
        for (int i = 0; i < this.points.size(); i++) {
            LatLng latLng = new LatLng(((GeoPoint) this.points.get(i)).getLatitude(),
                    ((GeoPoint) this.points.get(i)).getLongitude());
            if (smoothLevel == 0) {
                latLng = CoordConverter.toGcj02(((GeoPoint) this.points.get(i)).getLatitude(),
                        ((GeoPoint) this.points.get(i)).getLongitude(), 0);
            }
            list.add(latLng);
        }
        return list;
    }

	public long getTimestamp() {
		return timestamp;
	}

    public int getLastIndex() {
        return this.points.size() - 1;
    }

	public int getStrokeColor() {
		return this.strokeColor;
	}

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Vertex count: half the raw size once a polygon is expanded (six entries give 3), otherwise
     * the raw size.
     */
    public int getPointCount() {
        if (2 == this.type && this.points.size() >= 6) {
            return this.points.size() / 2;
        }
        return this.points.size();
    }

	/**
	 * Returns the live stored object, not a copy, or null when the index is negative or past the
	 * last vertex.
	 */
	public GeoPoint getPoint(int logicalIndex) {
        if (logicalIndex < 0) {
            return null;
        }
        if (2 == this.type && this.points.size() >= 6) {
            // Vertices sit at even raw slots, so logical index 3 reads slot 6.
            int rawIndex = logicalIndex * 2;
            if (rawIndex >= this.points.size()) {
                return null;
            }
            return (GeoPoint) this.points.get(rawIndex);
        }
        if (logicalIndex >= this.points.size()) {
            return null;
        }
		return (GeoPoint) this.points.get(logicalIndex);
	}

    /**
     * Detached copies of the vertices only, with midpoints skipped; every rebuilding edit starts
     * from this list.
     */
    public List copyPoints() {
        List list = new ArrayList();
        if (2 == this.type && this.points.size() >= 6) {
            for (int i = 0; i < this.points.size(); i += 2) {
                list.add(copyPoint((GeoPoint) this.points.get(i)));
            }
        } else {
            for (int i = 0; i < this.points.size(); i++) {
                list.add(copyPoint((GeoPoint) this.points.get(i)));
            }
        }
        return list;
    }

    /**
     * The stored form of the path: its vertices only (no midpoints), converted as getLatLngList
     * converts them (to GCJ-02 only when smoothLevel is 0).
     */
    public String formatVertices() {
        return CoordinateCodec.formatPoints(copyPoints(), smoothLevel == 0 ? 0 : 2);
    }

    /**
     * Returns the index where the copy of point was placed, or -1 for a null point.
     */
    public int insertPoint(int afterLogicalIndex, GeoPoint point) {
        if (point == null) {
            return -1;
        }
        List current = copyPoints();
        // The index is clamped: -1 or lower places the point first, and with four vertices any
        // index of 3 or more appends it at 4.
        int insertIndex = Math.max(0, Math.min(afterLogicalIndex + 1, current.size()));
        current.add(insertIndex, copyPoint(point));
        if (2 == this.type) {
            rebuildWithMidpoints(current);
        } else {
            points.clear();
            for (int i = 0; i < current.size(); i++) {
                GeoPoint p = (GeoPoint) current.get(i);
                points.add(copyPoint(p));
            }
        }
        return insertIndex;
    }

    /**
     * Null gives an empty list, and fewer than three points or a non-positive epsilon return
     * copies of everything. Otherwise it returns copies of the kept points in order, with epsilon
     * measured in metres of the local plane.
     */
    private List simplifyPoints(List input, double epsilon) {
        List result = new ArrayList();
        if (input == null || input.size() < 3 || epsilon <= 0) {
            if (input != null) {
                for (int i = 0; i < input.size(); i++) {
                    GeoPoint point = (GeoPoint) input.get(i);
                    result.add(copyPoint(point));
                }
            }
            return result;
        }
        boolean[] keep = new boolean[input.size()];
        keep[0] = true;
        keep[input.size() - 1] = true;
        // The tolerance is squared because distances are compared squared, which avoids a square
        // root per point.
        douglasPeucker(input, 0, input.size() - 1, epsilon * epsilon, keep);
        for (int i = 0; i < input.size(); i++) {
            if (keep[i]) {
                result.add(copyPoint((GeoPoint) input.get(i)));
            }
        }
        return result;
    }

    /**
     * Marks the interior point farthest from the segment from start to end, then recurses on both
     * halves; a span with no interior point stops, and recursion depth can grow with the number of
     * points.
     */
    private void douglasPeucker(List input, int start, int end, double epsilonSq, boolean[] keep) {
        if (end <= start + 1) {
            return;
        }
        GeoPoint startPoint = (GeoPoint) input.get(start);
        GeoPoint endPoint = (GeoPoint) input.get(end);
        double maxDistance = -1;
        int index = -1;
        for (int i = start + 1; i < end; i++) {
            double distance = perpendicularDistanceSq((GeoPoint) input.get(i), startPoint, endPoint);
            if (distance > maxDistance) {
                maxDistance = distance;
                index = i;
            }
        }
        // Uses strictly greater than: a point exactly at the tolerance is dropped. A NaN distance
        // also stops the split, because every comparison with NaN is false.
        if (index < 0 || !(maxDistance > epsilonSq)) {
            return;
        }
        keep[index] = true;
        douglasPeucker(input, start, index, epsilonSq, keep);
        douglasPeucker(input, index, end, epsilonSq, keep);
    }

    /**
     * Squared distance in metres from point to the segment (not the infinite line), in a flat
     * plane centred on the segment's midpoint.
     */
    private double perpendicularDistanceSq(GeoPoint point, GeoPoint start, GeoPoint end) {
        double originLat = (start.getLatitude() + end.getLatitude()) / 2;
        double originLng = (start.getLongitude() + end.getLongitude()) / 2;
        double[] a = projectToMeters(start, originLat, originLng);
        double[] b = projectToMeters(end, originLat, originLng);
        double[] p = projectToMeters(point, originLat, originLng);
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        if (dx == 0 && dy == 0) {
            return squaredDistance(a[0], a[1], p[0], p[1]);
        }
        // t is the foot of the perpendicular along the segment, 0 at start and 1 at end; for
        // a=(0,0), b=(10,0), p=(15,3), t is 1.5, so the distance is taken to b: 25 + 9 = 34.
        double t = ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / (dx * dx + dy * dy);
        if (t < 0) {
            return squaredDistance(a[0], a[1], p[0], p[1]);
        }
        if (t > 1) {
            return squaredDistance(b[0], b[1], p[0], p[1]);
        }
        return squaredDistance(a[0] + dx * t, a[1] + dy * t, p[0], p[1]);
    }

    /**
     * Equirectangular approximation: 111320 m per degree of latitude, and that times
     * cos(originLat) per degree of longitude, e.g. 55660 m at 60 degrees. Returns {east, north}
     * offsets from the origin.
     */
    private double[] projectToMeters(GeoPoint point, double originLat, double originLng) {
        double metersPerLat = 111320;
        double metersPerLng = metersPerLat * Math.cos(Math.toRadians(originLat));
        return new double[]{
                (point.getLongitude() - originLng) * metersPerLng,
                (point.getLatitude() - originLat) * metersPerLat
        };
    }

    private double squaredDistance(double ax, double ay, double bx, double by) {
        double dx = bx - ax;
        double dy = by - ay;
        return dx * dx + dy * dy;
    }

    /**
     * Copies position, selected and type; null stays null.
     */
    private GeoPoint copyPoint(GeoPoint point) {
        if (point == null) {
            return null;
        }
        GeoPoint copy = new GeoPoint();
        copy.setLatitude(point.getLatitude());
        copy.setLongitude(point.getLongitude());
        copy.setSelected(point.isSelected());
        copy.setType(point.getType());
        return copy;
    }

    /**
     * Keeps the first point, then each interior point at least minDistance metres from the last
     * kept one, and always ends on the last input point unless it sits exactly on the last kept
     * position. With minDistance 5 and points at 0, 3, 6, 8 and 10 m along a line, the result is
     * 0, 6, 10; a non-positive minDistance copies everything.
     */
    private List simplifyByDistance(List input, double minDistance) {
        List result = new ArrayList();
        if (input == null || input.isEmpty()) {
            return result;
        }
        result.add(copyPoint((GeoPoint) input.get(0)));
        if (minDistance <= 0) {
            for (int i = 1; i < input.size(); i++) {
                result.add(copyPoint((GeoPoint) input.get(i)));
            }
            return result;
        }
        double minSq = minDistance * minDistance;
        GeoPoint previous = (GeoPoint) input.get(0);
        // Stops before the last index, which is appended below whatever its spacing.
        for (int i = 1; i < input.size() - 1; i++) {
            GeoPoint current = (GeoPoint) input.get(i);
            if (projectedDistanceSq(previous, current) >= minSq) {
                result.add(copyPoint(current));
                previous = current;
            }
        }
        GeoPoint last = (GeoPoint) input.get(input.size() - 1);
        if (!equalsPosition((GeoPoint) result.get(result.size() - 1), last)) {
            result.add(copyPoint(last));
        }
        return result;
    }

    private double projectedDistanceSq(GeoPoint a, GeoPoint b) {
        double originLat = (a.getLatitude() + b.getLatitude()) / 2;
        double originLng = (a.getLongitude() + b.getLongitude()) / 2;
        double[] pa = projectToMeters(a, originLat, originLng);
        double[] pb = projectToMeters(b, originLat, originLng);
        return squaredDistance(pa[0], pa[1], pb[0], pb[1]);
    }

    /**
     * True only for equal sizes with exactly equal coordinates at every position; Double.compare
     * makes NaN match NaN.
     */
    private boolean samePoints(List a, List b) {
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!equalsPosition((GeoPoint) a.get(i), (GeoPoint) b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes with the midpoint of the last and first vertex, so n vertices become 2n entries.
     * Fewer than three vertices are stored plainly, and null leaves the list empty.
     */
    private void rebuildWithMidpoints(List access) {
        // points is cleared before access is read, so the argument must be a separate list; every
        // caller here passes a copy.
        points.clear();
        if (access == null) {
            return;
        }
        if (access.size() < 3) {
            for (int i = 0; i < access.size(); i++) {
                GeoPoint point = (GeoPoint) access.get(i);
                points.add(copyPoint(point));
            }
            return;
        }
        for (int i = 0; i < access.size(); i++) {
            GeoPoint current = copyPoint((GeoPoint) access.get(i));
            GeoPoint next = copyPoint((GeoPoint) access.get((i + 1) % access.size()));
            points.add(current);
            points.add(midPoint(current, next));
        }
    }

    /**
     * Two nulls count as equal, and one null counts as different.
     */
    private boolean equalsPosition(GeoPoint a, GeoPoint b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Double.compare(a.getLatitude(), b.getLatitude()) == 0
                && Double.compare(a.getLongitude(), b.getLongitude()) == 0;
    }

	/**
	 * 为0时 getLatLngList 会转换坐标
	 */
	public void setSmoothLevel(int smoothLevel) {
		// Only the value 0 changes any output here, and all other values, including the default 2,
		// behave alike.
		this.smoothLevel = smoothLevel;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
