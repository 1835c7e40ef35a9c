/*
 * Imports a shapefile's point, polyline and polygon records into the floor given by floorId,
 * converting every vertex to latitude/longitude first. readProjection inspects the sibling .prj
 * once, before the .shp stream is opened, and its ProjectionParams is shared by every record. Each
 * vertex goes through projectToLatLon when that projection is convertible; otherwise its X/Y are
 * swapped into {lat, lon}. Each record or part is written through data as soon as it is read, so a
 * failure mid-file leaves earlier records stored. Counts and an optional warning come back in
 * ImportResult.
 */
package shapefile;

import com.zalronex.coordinatemap.Activity.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import geo.GaussKruger;
import app.drawing.GeoPoint;
import payload.PointRecord;
import payload.PolygonRecord;
import payload.PolylineRecord;
import exceptions.ShapeException;
import geo.shapefile.PartedShape;
import geo.shapefile.PointMShape;
import geo.shapefile.PointShape;
import geo.shapefile.PointZShape;
import geo.shapefile.PolygonMShape;
import geo.shapefile.PolygonShape;
import geo.shapefile.PolygonZShape;
import geo.shapefile.PolylineMShape;
import geo.shapefile.PolylineShape;
import geo.shapefile.PolylineZShape;
import geo.shapefile.SinglePointShape;
import options.ReadOptions;
import reader.RecordReader;
import records.BaseRecord;
import app.map.util.CoordinateCodec;

/**
 * Shapefile 导入器：逐条读取 .shp 记录，按同名 .prj 判断坐标系并换算为经纬度后写入数据。
 *
 * 【本类导入策略】
 * 1. 无 .prj 或 .prj 为 GEOGCS → 坐标直接当经纬度
 * 2. PROJCS 含 MERCATOR（非 TRANSVERSE_MERCATOR）且为 WGS84 → Web 墨卡托反算
 * 3. PROJCS 有中央经线且含 GAUSS/TRANSVERSE/TM → 高斯-克吕格反算
 * 4. PROJCS 为 Albers 且参数齐全 → Albers 反算
 * 5. 其他 → UNKNOWN，按原始坐标导入并给出警告
 */
public abstract class ShapefileLoader {

    // ══════════════════════════════════════════════
    // 返回结构
    // ══════════════════════════════════════════════

    public static class ImportResult {
        /**
         * Incremented once per point record of the three point types.
         */
        public int pointCount;
        /**
         * Counts parts, not records: a polyline record with 3 parts adds 3 here.
         */
        public int polylineCount;
        public int polygonCount;
        /**
         * Stays null unless the projection resolved to UNKNOWN.
         */
        public String warning;
    }

    /**
     * Only GK_PROJECTED, WEB_MERCATOR and ALBERS set ProjectionParams.projected; GEOGRAPHIC and
     * UNKNOWN both import coordinates as stored.
     */
    private enum ProjectionType { GEOGRAPHIC, GK_PROJECTED, WEB_MERCATOR, ALBERS, UNKNOWN }

    // ══════════════════════════════════════════════
    // 公开入口
    // ══════════════════════════════════════════════

    public static ImportResult importShapefile(long floorId, File shpFile)
            throws IOException, ShapeException {
        // The only difference from calling importShapefileWithOptions directly is this fresh
        // ReadOptions with setAllowMorePoints(true).
        ReadOptions opts = new ReadOptions();
        opts.setAllowMorePoints(true);
        return importShapefileWithOptions(floorId, shpFile, opts);
    }

    public static ImportResult importShapefileWithOptions(long floorId,
                                                            File shpFile,
                                                            ReadOptions options)
            throws IOException, ShapeException {
        ImportResult result = new ImportResult();
        // Resolving the projection never throws: a missing .prj yields GEOGRAPHIC and an
        // unreadable one yields UNKNOWN.
        ProjectionParams proj = readProjection(shpFile);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(shpFile);
            RecordReader reader = new RecordReader(fis, options);
            BaseRecord record;
            // reader.next() returns null at end of file, which ends the loop.
            while ((record = reader.next()) != null) {
                switch (record.getShapeType()) {
                    case POINT: {
                        // The cast must match getShapeType(); a record whose class disagrees with
                        // its type code would throw ClassCastException here.
                        SinglePointShape s = (PointShape) record;
                        // Shapefile X is easting/longitude and Y is northing/latitude, so the
                        // unprojected branch swaps them: x=116.4, y=39.9 gives {39.9, 116.4}.
                        double[] ll = proj.projected
                                ? projectToLatLon(proj, s.getX(), s.getY())
                                : new double[]{s.getY(), s.getX()};
                        data.createRoomPointData(floorId, createPoint(ll[0], ll[1]));
                        result.pointCount++;
                        break;
                    }
                    case POINT_M: {
                        SinglePointShape s = (PointMShape) record;
                        double[] ll = proj.projected
                                ? projectToLatLon(proj, s.getX(), s.getY())
                                : new double[]{s.getY(), s.getX()};
                        data.createRoomPointData(floorId, createPoint(ll[0], ll[1]));
                        result.pointCount++;
                        break;
                    }
                    case POINT_Z: {
                        SinglePointShape s = (PointZShape) record;
                        double[] ll = proj.projected
                                ? projectToLatLon(proj, s.getX(), s.getY())
                                : new double[]{s.getY(), s.getX()};
                        data.createRoomPointData(floorId, createPoint(ll[0], ll[1]));
                        result.pointCount++;
                        break;
                    }
                    case POLYLINE: {
                        PartedShape s = (PolylineShape) record;
                        // Every part becomes its own polyline; the parts of one record are not
                        // kept together.
                        for (int i = 0; i < s.getNumberOfParts(); i++) {
                            addPolyline(floorId, toPoints(s.getPointsOfPart(i), proj));
                            result.polylineCount++;
                        }
                        break;
                    }
                    case POLYLINE_M: {
                        PartedShape s = (PolylineMShape) record;
                        for (int i = 0; i < s.getNumberOfParts(); i++) {
                            addPolyline(floorId, toPoints(s.getPointsOfPart(i), proj));
                            result.polylineCount++;
                        }
                        break;
                    }
                    case POLYLINE_Z: {
                        PartedShape s = (PolylineZShape) record;
                        for (int i = 0; i < s.getNumberOfParts(); i++) {
                            addPolyline(floorId, toPoints(s.getPointsOfPart(i), proj));
                            result.polylineCount++;
                        }
                        break;
                    }
                    case POLYGON: {
                        PartedShape s = (PolygonShape) record;
                        // Each ring is stored as a separate polygon, so a polygon's inner rings
                        // are not attached to its outer ring.
                        for (int i = 0; i < s.getNumberOfParts(); i++) {
                            addPolygon(floorId, toPoints(s.getPointsOfPart(i), proj));
                            result.polygonCount++;
                        }
                        break;
                    }
                    case POLYGON_M: {
                        PartedShape s = (PolygonMShape) record;
                        for (int i = 0; i < s.getNumberOfParts(); i++) {
                            addPolygon(floorId, toPoints(s.getPointsOfPart(i), proj));
                            result.polygonCount++;
                        }
                        break;
                    }
                    case POLYGON_Z: {
                        PartedShape s = (PolygonZShape) record;
                        for (int i = 0; i < s.getNumberOfParts(); i++) {
                            addPolygon(floorId, toPoints(s.getPointsOfPart(i), proj));
                            result.polygonCount++;
                        }
                        break;
                    }
                    // Any other shape type is skipped and not counted.
                    default:
                        break;
                }
            }
        } finally {
            // A failure while closing is swallowed so it cannot replace an exception already
            // thrown by the loop.
            if (fis != null) try { fis.close(); } catch (Exception ignored) {}
        }
        // The warning depends only on the projection type; a shapefile with no .prj resolves to
        // GEOGRAPHIC and gets none.
        if (proj.type == ProjectionType.UNKNOWN) {
            result.warning = "未识别坐标系（缺少 .prj 或未知投影），已按原始坐标导入，位置可能偏移，请核实。";
        }
        return result;
    }

    // ══════════════════════════════════════════════
    // 数据创建
    // ══════════════════════════════════════════════

    private static PointRecord createPoint(double lat, double lon) {
        PointRecord p = new PointRecord();
        // Coordinates are stored as Double.toString text, e.g. 39.9 becomes "39.9".
        p.wgsLatitude = String.valueOf(lat);
        p.wgsLongitude = String.valueOf(lon);
        return p;
    }

    private static void addPolygon(long floorId, List<GeoPoint> pts) {
        // An empty part is dropped without creating anything, although the caller has already
        // counted it.
        if (pts == null || pts.isEmpty()) return;
        // 首点补到末尾，闭合多边形
        pts.add(pts.get(0));
        PolygonRecord poly = new PolygonRecord();
        poly.step = 5;
        // The formatted point string goes into comment, with step fixed at 5.
        poly.comment = CoordinateCodec.formatPoints(pts, 0);
        data.createPolygon(floorId, poly);
    }

    private static void addPolyline(long floorId, List<GeoPoint> pts) {
        if (pts == null || pts.isEmpty()) return;
        PolylineRecord line = new PolylineRecord();
        line.position = 5;
        // Polylines carry their formatted points in host with position fixed at 5, and are not
        // closed.
        line.host = CoordinateCodec.formatPoints(pts, 0);
        data.createPolyline(floorId, line);
    }

    // ══════════════════════════════════════════════
    // 投影参数
    // ══════════════════════════════════════════════

    private static class ProjectionParams {
        /**
         * Defaults to GEOGRAPHIC so the missing-.prj path needs no further setup; a and eccSq are
         * read only by the Albers math.
         */
        ProjectionType type = ProjectionType.GEOGRAPHIC;
        double a = 6378245;
        double eccSq;
        Double centralMeridian;   // null = WKT 里没写
        /**
         * True exactly when type is one of the three convertible projections; point cases and
         * toPoints branch on it.
         */
        boolean projected;

        // Albers 预计算常量
        double standardParallel1Rad;
        double standardParallel2Rad;
        double originLatRad;
        double albersN;
        double albersC;
        double albersRho0;
        double falseEasting;
        double falseNorthing;
    }

    /**
     * Tries the three key names in order and returns the first that parses; the value is the text
     * between the first comma after the key and the next "]", e.g.
     * PARAMETER["CENTRAL_MERIDIAN",117.0] gives 117.0. An unparsable value moves on to the next
     * key.
     */
    private static Double parseCentralMeridian(String wktUpper) {
        String[] keys = { "CENTRAL_MERIDIAN", "LONGITUDE_OF_ORIGIN", "LONGITUDE_OF_CENTER" };
        for (String key : keys) {
            int idx = wktUpper.indexOf(key);
            if (idx < 0) continue;
            int comma = wktUpper.indexOf(",", idx);
            if (comma < 0) continue;
            int end = wktUpper.indexOf("]", comma);
            // ")" is used only when no "]" follows the comma anywhere in the text.
            if (end < 0) end = wktUpper.indexOf(")", comma);
            if (end < 0) continue;
            try {
                return Double.parseDouble(wktUpper.substring(comma + 1, end).trim());
            } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    /**
     * Same extraction for a single name, using its first occurrence; returns null when the name is
     * absent, no terminator follows, or the value is not a number.
     */
    private static Double parseParameter(String wktUpper, String paramName) {
        int idx = wktUpper.indexOf(paramName);
        if (idx < 0) return null;
        int comma = wktUpper.indexOf(",", idx);
        if (comma < 0) return null;
        int end = wktUpper.indexOf("]", comma);
        if (end < 0) end = wktUpper.indexOf(")", comma);
        if (end < 0) return null;
        try {
            return Double.parseDouble(wktUpper.substring(comma + 1, end).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns a new mutable list with one GeoPoint per input vertex, in input order, converted the
     * same way as single points.
     */
    private static List<GeoPoint> toPoints(ShapePoint[] shapePoints, ProjectionParams proj) {
        List<GeoPoint> result = new ArrayList<>();
        for (ShapePoint sp : shapePoints) {
            double[] ll = proj.projected
                    ? projectToLatLon(proj, sp.getX(), sp.getY())
                    : new double[]{sp.getY(), sp.getX()};
            GeoPoint point = new GeoPoint();
            point.setLatitude(ll[0]);
            point.setLongitude(ll[1]);
            result.add(point);
        }
        return result;
    }

    /**
     * Reads the first SPHEROID: skips the quoted name up to the first comma, then takes semi-major
     * axis and inverse flattening, e.g. SPHEROID["WGS_1984",6378137.0,298.257223563] gives
     * {6378137.0, 298.257223563}. Returns null if a delimiter is missing or a number does not
     * parse.
     */
    private static double[] parseSpheroid(String wktUpper) {
        int sphIdx = wktUpper.indexOf("SPHEROID");
        if (sphIdx < 0) return null;
        int bracket1 = wktUpper.indexOf("[", sphIdx);
        if (bracket1 < 0) return null;
        int quote1 = wktUpper.indexOf(",", bracket1);
        if (quote1 < 0) return null;
        int quote2 = wktUpper.indexOf(",", quote1 + 1);
        if (quote2 < 0) return null;
        int end = wktUpper.indexOf("]", quote2);
        if (end < 0) end = wktUpper.indexOf(")", quote2);
        try {
            double af     = Double.parseDouble(wktUpper.substring(quote1 + 1, quote2).trim());
            // With no closing bracket or parenthesis, the second value runs to the end of the
            // text.
            double invRec = Double.parseDouble(wktUpper.substring(quote2 + 1, end > 0 ? end : wktUpper.length()).trim());
            return new double[]{af, invRec};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns false when the central meridian or either standard parallel is missing, which makes
     * readProjection fall through to UNKNOWN; fields already written are then unused because
     * projected stays false.
     */
    private static boolean parseAlbersParams(String wktUpper, ProjectionParams proj) {
        double[] sph = parseSpheroid(wktUpper);
        if (sph != null) {
            proj.a = sph[0];
            double rec = 1.0 / sph[1];
            // e² = 2f − f² with f = 1/inverse flattening: 298.257223563 gives f ≈ 0.0033528 and e²
            // ≈ 0.0066944.
            proj.eccSq = 2.0 * rec - rec * rec;
        } else {
            proj.eccSq = 0.006693421622965943;
        }
        Double cm = parseParameter(wktUpper, "CENTRAL_MERIDIAN");
        if (cm == null) return false;
        proj.centralMeridian = cm;

        Double sp1 = parseParameter(wktUpper, "STANDARD_PARALLEL_1");
        Double sp2 = parseParameter(wktUpper, "STANDARD_PARALLEL_2");
        if (sp1 == null || sp2 == null) return false;
        proj.standardParallel1Rad = Math.toRadians(sp1.doubleValue());
        proj.standardParallel2Rad = Math.toRadians(sp2.doubleValue());

        Double lat0 = parseParameter(wktUpper, "LATITUDE_OF_ORIGIN");
        // A missing origin latitude or false easting/northing defaults to 0.
        proj.originLatRad = Math.toRadians((lat0 != null ? lat0.doubleValue() : 0));
        Double fe = parseParameter(wktUpper, "FALSE_EASTING");
        Double fn = parseParameter(wktUpper, "FALSE_NORTHING");
        proj.falseEasting = fe != null ? fe.doubleValue() : 0;
        proj.falseNorthing = fn != null ? fn.doubleValue() : 0;
        return true;
    }

    /**
     * Must run after parseAlbersParams. Computes m = cosφ/√(1−e²sin²φ) for both parallels, then n
     * = (m1²−m2²)/(q2−q1), C = m1² + n·q1 and ρ0 = a·√(C − n·q0)/n, which inverseAlbers reuses for
     * every vertex.
     */
    private static void initAlbersConstants(ProjectionParams proj) {
        double eccentricity = Math.sqrt(proj.eccSq);
        double e2 = proj.eccSq;
        double m1 = Math.cos(proj.standardParallel1Rad) /
                Math.sqrt(1 - e2 * Math.sin(proj.standardParallel1Rad) * Math.sin(proj.standardParallel1Rad));
        double m2 = Math.cos(proj.standardParallel2Rad) /
                Math.sqrt(1 - e2 * Math.sin(proj.standardParallel2Rad) * Math.sin(proj.standardParallel2Rad));
        double q0 = albersQ(proj.originLatRad, eccentricity, e2);
        double q1 = albersQ(proj.standardParallel1Rad, eccentricity, e2);
        double q2 = albersQ(proj.standardParallel2Rad, eccentricity, e2);
        proj.albersN = (m1 * m1 - m2 * m2) / (q2 - q1);
        proj.albersC = m1 * m1 + proj.albersN * q1;
        proj.albersRho0 = proj.a * Math.sqrt(proj.albersC - proj.albersN * q0) / proj.albersN;
    }

    /**
     * Albers q(φ) = (1−e²)[sinφ/(1−e²sin²φ) − ln((1−e·sinφ)/(1+e·sinφ))/(2e)]; a near-zero
     * denominator returns 0 instead of dividing.
     */
    private static double albersQ(double lat, double eccentricity, double e2) {
        double sinLat = Math.sin(lat);
        double esin   = eccentricity * sinLat;
        double denom  = 1 - esin * esin;
        if (Math.abs(denom) < 1e-15) return 0;
        return (1 - e2) * (sinLat / denom
                - Math.log((1 - esin) / (1 + esin)) / (2 * eccentricity));
    }

    private static ProjectionParams readProjection(File shpFile) {
        ProjectionParams proj = new ProjectionParams();
        String shpName = shpFile.getName();
        // Replaces the last ".shp", matched case-insensitively: "Roads.SHP" gives "Roads.prj",
        // while a name without ".shp" such as "roads" gives "roads.prj".
        int dot = shpName.toLowerCase().lastIndexOf(".shp");
        String prjName = dot > 0 ? shpName.substring(0, dot) + ".prj" : shpName + ".prj";
        File prjFile = new File(shpFile.getParentFile(), prjName);
        if (!prjFile.exists()) {
            proj.type = ProjectionType.GEOGRAPHIC;
            return proj;
        }
        String wktUpper;
        try (BufferedReader reader = new BufferedReader(new FileReader(prjFile))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line.trim());
            wktUpper = sb.toString().toUpperCase();
        } catch (Exception e) {
            proj.type = ProjectionType.UNKNOWN;
            return proj;
        }
        // PROJCS is tested before GEOGCS because projected WKT also embeds a GEOGCS block.
        if (wktUpper.contains("PROJCS")) {
            proj.centralMeridian = parseCentralMeridian(wktUpper);
            boolean isGK = wktUpper.contains("GAUSS");
            // These are plain substring tests, so isTM is true whenever "TM" occurs anywhere in
            // the text.
            boolean isTM = wktUpper.contains("TRANSVERSE") || wktUpper.contains("TM");
            // Only a non-transverse Mercator on a WGS84 datum becomes WEB_MERCATOR; any other
            // Mercator continues to the later tests.
            if (wktUpper.contains("MERCATOR") && !wktUpper.contains("TRANSVERSE_MERCATOR")) {
                if (wktUpper.contains("WGS_1984")
                        || wktUpper.contains("WGS 84")
                        || wktUpper.contains("WGS84")) {
                    proj.type = ProjectionType.WEB_MERCATOR;
                    proj.projected = true;
                    return proj;
                }
            }
            // 正常的高斯-克吕格投影（有 CM）或 TM
            if (proj.centralMeridian != null && (isGK || isTM)) {
                proj.type = ProjectionType.GK_PROJECTED;
                proj.projected = true;
                return proj;
            }
            // Albers
            if (wktUpper.contains("\"ALBERS\"") || wktUpper.contains("PROJECTION[\"ALBERS")) {
                if (parseAlbersParams(wktUpper, proj)) {
                    initAlbersConstants(proj);
                    proj.type = ProjectionType.ALBERS;
                    proj.projected = true;
                    return proj;
                }
            }
            // PROJCS 但无法识别 → 当 UNKNOWN，importShapefileWithOptions 里会发警告，
            // 坐标按原始数据导入。
            proj.type = ProjectionType.UNKNOWN;
            return proj;
        }
        // GEOGRAPHIC
        if (wktUpper.contains("GEOGCS")) {
            proj.type = ProjectionType.GEOGRAPHIC;
            return proj;
        }
        proj.type = ProjectionType.UNKNOWN;
        return proj;
    }

    // ══════════════════════════════════════════════
    // 坐标变换
    // ══════════════════════════════════════════════

    /**
     * 投影坐标 → 经纬度，返回 {lat, lon}。
     *
     *   高斯-克吕格：按中央经线反算
     *   Web 墨卡托：x/20037508.34*180
     *   Albers：按照 .prj 参数做数学反算。
     */
    private static double[] projectToLatLon(ProjectionParams proj, double x, double y) {
        if (proj.type == ProjectionType.GK_PROJECTED) {
            // 优先用 CM，缺失时用 zoneOf 推算
            double zone = proj.centralMeridian != null
                    ? proj.centralMeridian
                    : GaussKruger.zoneOf(x);
            if (proj.centralMeridian == null && zone <= 0) zone = 117; // 兜底中央经线
            try {
                // GaussKruger.inverseProject takes northing first, then easting, then the central
                // meridian; its first two values are used as {lat, lon}. If it throws, no later
                // type test matches, so the raw {y, x} fallback is returned.
                double[] bl = GaussKruger.inverseProject(y, x, zone);
                return new double[]{bl[0], bl[1]};
            } catch (Exception e) {
                // 反算失败，继续往下
            }
        }
        if (proj.type == ProjectionType.WEB_MERCATOR) {
            double halfEarth = 20037508.34;
            // lat = atan(sinh(π·y/H))·180/π and lon = 180·x/H with H = 20037508.34; x = H/2 gives
            // lon 90 and y = 0 gives lat 0.
            double lat = 180.0 / Math.PI * Math.atan(Math.sinh(Math.PI * y / halfEarth));
            double lon = 180.0 * x / halfEarth;
            return new double[]{lat, lon};
        }
        if (proj.type == ProjectionType.ALBERS) {
            try {
                return inverseAlbers(proj, x, y);
            } catch (Exception e) {
                // 反算失败，继续往下
            }
        }
        // 反算失败：按原始坐标返回
        return new double[]{y, x};
    }

    /**
     * Removes the false offsets, then ρ = √(x² + (ρ0−y)²) and θ = atan2, both sign-flipped when n
     * < 0. q = (C − (ρn/a)²)/n gives a first latitude asin(q/2), which Newton's method refines;
     * lon = central meridian + θ/n. Returns {lat, lon} in degrees.
     */
    private static double[] inverseAlbers(ProjectionParams proj, double x, double y) {
        x -= proj.falseEasting;
        y -= proj.falseNorthing;
        double rho0 = proj.albersRho0;
        double rho  = Math.sqrt(x * x + (rho0 - y) * (rho0 - y));
        if (proj.albersN < 0) rho = -rho;
        double theta = proj.albersN < 0
                ? Math.atan2(-x, -(rho0 - y))
                : Math.atan2(x, rho0 - y);
        double q     = (proj.albersC - Math.pow(rho * proj.albersN / proj.a, 2.0))
                / proj.albersN;
        double lat   = Math.asin(q / 2);
        double eccentricity = Math.sqrt(proj.eccSq);
        for (int i = 0; i < 10; i++) {
            double sinLat = Math.sin(lat);
            double esin   = eccentricity * sinLat;
            double denom  = 1 - esin * esin;
            if (Math.abs(denom) < 1e-15) break;
            double eq  = (1 - proj.eccSq) * (sinLat / denom
                    - Math.log((1 - esin) / (1 + esin)) / (2 * eccentricity));
            // Derivative dq/dφ = 2(1−e²)cosφ/(1−e²sin²φ)², so each pass is the Newton step φ −=
            // (q(φ) − q)/q′(φ), for at most 10 passes and stopping early on a near-zero
            // denominator or slope.
            double eqd = 2 * (1 - proj.eccSq) / (denom * denom) * Math.cos(lat);
            if (Math.abs(eqd) < 1e-15) break;
            lat -= (eq - q) / eqd;
        }
        // Unboxes centralMeridian, which parseAlbersParams has already checked is non-null for
        // ALBERS.
        double lon = Math.toRadians(proj.centralMeridian) + theta / proj.albersN;
        return new double[]{Math.toDegrees(lat), Math.toDegrees(lon)};
    }
}
