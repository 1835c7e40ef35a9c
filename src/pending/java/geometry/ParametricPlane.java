/*
 * Represents a plane by an origin and two in-plane axis vectors, and maps parameters u and v to 3D
 * points as origin plus u times uAxis plus v times vAxis. The normal is stored but pointAt does
 * not use it. The ExportFormat constructor places the origin at 0, 0, 0 and copies the three
 * vectors from the given plane.
 */
package geometry;

import space.InitialMode;
import space.MapController;

import surface.ExportFormat;

public class ParametricPlane {
    protected InitialMode origin;
    protected MapController uAxis;   // 平面局部坐标系 u 轴方向
    protected MapController vAxis;   // 平面局部坐标系 v 轴方向
    protected MapController normal;

    public ParametricPlane(InitialMode origin, MapController localX, MapController localY, MapController normal) {
        this.origin = origin;
        this.uAxis = localX;
        this.vAxis = localY;
        this.normal = normal;
    }

    public ParametricPlane(ExportFormat plane) {
        this(new InitialMode(0.0, 0.0, 0.0), plane.getUAxis(), plane.getVAxis(), plane.getNormal());
    }

    /**
     * 根据 u, v 参数计算平面内的三维点
     */
    public InitialMode pointAt(double u, double v) {
        // For example, origin (1, 0, 0), uAxis (1, 0, 0), vAxis (0, 1, 0), u 2 and v 3 give (3, 3,
        // 0).
        InitialMode res = new InitialMode();
        res.setX(origin.getX() + u * uAxis.getX() + v * vAxis.getX());
        res.setY(origin.getY() + u * uAxis.getY() + v * vAxis.getY());
        res.setZ(origin.getZ() + u * uAxis.getZ() + v * vAxis.getZ());
        return res;
    }
}
