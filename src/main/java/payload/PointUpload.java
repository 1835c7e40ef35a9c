/*
 * Bundles what one point upload needs into a single object. The id is a primitive long, while
 * paths is an untyped List, so the compiler does not check its element type.
 */
package payload;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;

import java.util.List;

/**
 * A stored point ready for upload to an online map: its row id, its geometry and the paths of its
 * pictures that still exist on disk.
 */
public class PointUpload {
    public long id;
    public MapGeometryBean geometry;
    public List paths;

    public PointUpload(long id, MapGeometryBean geometry, List paths) {
        this.id = id;
        this.geometry = geometry;
        this.paths = paths;
    }
}
