/*
 * Extends PartedShape with one extra double per point. It checks the declared length, then reads a
 * zMin and zMax range followed by one value per point from the stream.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;
import records.ValidationMessages;
import io.ShapeStreamReader;

public abstract class ZPolyShape extends PartedShape {

    private double zMin;

    private double zMax;

    private double zValues[];

    public ZPolyShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // There are 2 words per part and 12 per point (x, y and a third double), plus 30 fixed
            // words that include the extra range. One part with four points gives 2 + 30 + 48 =
            // 80.
            final int expectedLength = numParts * 4 / 2 + 30 + numPoints * 24 / 2;
            if (header.getRecordLength() != expectedLength)
                throw new ShapeException("Invalid " + getTypeName() + " shape header's content length. Expected " + expectedLength
                        + " 16-bit words (for " + numParts + " parts and " + numPoints + " points) but found " + header.getRecordLength() + ". "
                        + ValidationMessages.VALIDATION_HINT);
        }
        // The range comes before the per-point values, and the array is sized by numPoints, so a
        // count of zero reads only the two range doubles.
        zMin = ShapeStreamReader.readDouble(shapeBuffer);
        zMax = ShapeStreamReader.readDouble(shapeBuffer);
        zValues = new double[numPoints];
        for (int i = 0; i < numPoints; i++)
            zValues[i] = ShapeStreamReader.readDouble(shapeBuffer);
    }
}
