/*
 * Base for records that are a bounding box followed by a point list. The constructor reads four
 * doubles for the box, then an int count, then count pairs of x and y doubles, all from the same
 * stream in that fixed order. Subclasses then run their own length checks on numPoints and read
 * any trailing values.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.BaseRecord;
import records.RecordHeader;
import shapefile.ShapePoint;
import shapefile.ShapeType;
import records.ValidationMessages;
import io.ShapeStreamReader;

public abstract class PointBasedShape extends BaseRecord {

    protected double xMin;

    protected double yMin;

    protected double xMax;

    protected double yMax;

    protected int numPoints;

    /**
     * Holds one ShapePoint per counted point, in stream order.
     */
    protected ShapePoint points[];

    public PointBasedShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        xMin = ShapeStreamReader.readDouble(shapeBuffer);
        yMin = ShapeStreamReader.readDouble(shapeBuffer);
        xMax = ShapeStreamReader.readDouble(shapeBuffer);
        yMax = ShapeStreamReader.readDouble(shapeBuffer);
        numPoints = ShapeStreamReader.readInt(shapeBuffer);
        // A negative count is rejected before the array is allocated, because the array size comes
        // from numPoints.
        if (numPoints < 0)
            throw new ShapeException("Invalid " + getTypeName() + " shape number of points. Expected a non-negative number of points but found "
                    + numPoints + ". " + ValidationMessages.VALIDATION_HINT);
        // The count is limited to options.getMaxPoints() unless isAllowMorePoints is set, which
        // bounds the allocation below for an untrusted count.
        if (!options.isAllowMorePoints() && numPoints > options.getMaxPoints())
            throw new ShapeException("Invalid " + getTypeName() + " shape number of points. The allowed maximum number of points was "
                    + options.getMaxPoints() + " but found " + numPoints + ". " + ValidationMessages.VALIDATION_HINT);
        points = new ShapePoint[numPoints];
        for (int i = 0; i < numPoints; i++) {
            final double x = ShapeStreamReader.readDouble(shapeBuffer);
            final double y = ShapeStreamReader.readDouble(shapeBuffer);
            points[i] = new ShapePoint(x, y);
        }
    }

    /**
     * Called while the base constructor runs, before subclass fields are set, so an implementation
     * must not depend on subclass state.
     */
    protected abstract String getTypeName();
}
