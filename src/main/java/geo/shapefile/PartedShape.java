/*
 * The constructor reads the body in file order, right after BaseRecord's constructor has consumed
 * its own part, so the stream must sit at the record and the fields must be read in exactly this
 * sequence. Counts are checked before any array is allocated. getPointsOfPart slices the flat
 * points array between consecutive part start indices and returns a new array that shares the
 * ShapePoint objects.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import options.ReadOptions;
import exceptions.ShapeException;
import records.BaseRecord;
import records.RecordHeader;
import shapefile.ShapePoint;
import shapefile.ShapeType;
import records.ValidationMessages;
import io.ShapeStreamReader;

/**
 * Record body of polylines and polygons: a bounding box, the part and point counts, the index of
 * each part's first point, then the x/y pairs. Subclasses check the length and read further values.
 */
public abstract class PartedShape extends BaseRecord {

    protected double xMin;
    protected double yMin;
    protected double xMax;
    protected double yMax;
    protected int numParts;
    protected int numPoints;
    protected int parts[];
    protected ShapePoint points[];

    public PartedShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        // The bounding box is kept as stored and is never checked against the points.
        xMin = ShapeStreamReader.readDouble(shapeBuffer);
        yMin = ShapeStreamReader.readDouble(shapeBuffer);
        xMax = ShapeStreamReader.readDouble(shapeBuffer);
        yMax = ShapeStreamReader.readDouble(shapeBuffer);
        numParts = ShapeStreamReader.readInt(shapeBuffer);
        numPoints = ShapeStreamReader.readInt(shapeBuffer);
        // Checked before allocation, where a negative size would otherwise fail with
        // NegativeArraySizeException instead of a ShapeException.
        if (numParts < 0 || numPoints < 0)
            throw new ShapeException("Invalid " + getTypeName() + " shape number of parts or points. Found " + numParts + " parts and "
                    + numPoints + " points. " + ValidationMessages.VALIDATION_HINT);
        // Example: maxPoints 1000 with 1001 points throws unless isAllowMorePoints is true.
        if (!options.isAllowMorePoints() && numPoints > options.getMaxPoints())
            throw new ShapeException("Invalid " + getTypeName() + " shape number of points. The allowed maximum number of points was "
                    + options.getMaxPoints() + " but found " + numPoints + ". " + ValidationMessages.VALIDATION_HINT);
        parts = new int[numParts];
        // Part start indices are read raw here and checked only later, in getPointsOfPart.
        for (int i = 0; i < numParts; i++) {
            parts[i] = ShapeStreamReader.readInt(shapeBuffer);
        }
        points = new ShapePoint[numPoints];
        for (int i = 0; i < numPoints; i++) {
            // Each point is an x then a y double, 16 bytes per point.
            final double x = ShapeStreamReader.readDouble(shapeBuffer);
            final double y = ShapeStreamReader.readDouble(shapeBuffer);
            points[i] = new ShapePoint(x, y);
        }
    }

    public int getNumberOfParts() {
        return numParts;
    }

    /** The points from this part's first index up to the next part's (or the end). */
    public ShapePoint[] getPointsOfPart(int i) throws ShapeException {
        if (i < 0 || i >= numParts)
            throw new ShapeException("Invalid part " + i + ". The " + getTypeName() + " shape has " + numParts + " parts.");
        int from = parts[i];
        // Example: parts [0, 3] with 5 points give part 0 = points 0..2 and part 1 = points 3..4.
        int to = i + 1 < numParts ? parts[i + 1] : numPoints;
        // Rejects indices that are out of order or outside the array, for example parts [4, 2],
        // where part 0 would run from 4 to 2; equal indices give an empty part.
        if (from < 0 || to > numPoints || from > to)
            throw new ShapeException("Invalid part index " + from + " of the " + getTypeName() + " shape.");
        return Arrays.copyOfRange(points, from, to);
    }

    /**
     * Name each subclass supplies for the error messages.
     */
    protected abstract String getTypeName();
}
