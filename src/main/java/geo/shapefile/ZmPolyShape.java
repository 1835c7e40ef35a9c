/*
 * Extends PartedShape with z and m data. It checks the declared length, then reads the z range and
 * the z values, followed by the m range and the m values, in that fixed stream order.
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

public abstract class ZmPolyShape extends PartedShape {

    private double zMin;

    private double zMax;

    private double zValues[];

    private double mMin;

    private double mMax;

    private double mValues[];

    public ZmPolyShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // There are 2 words per part and 16 per point (x, y, z, m), plus 38 fixed words for
            // type, box, counts and both ranges. Two parts with three points give 4 + 38 + 48 =
            // 90.
            final int numWordsExpected = numParts * 4 / 2 + 38 + numPoints * 32 / 2;
            if (header.getRecordLength() != numWordsExpected)
                throw new ShapeException("Invalid " + getTypeName() + " shape header's content length. Expected " + numWordsExpected
                        + " 16-bit words (for " + numParts + " parts and " + numPoints + " points) but found " + header.getRecordLength() + ". "
                        + ValidationMessages.VALIDATION_HINT);
        }
        zMin = ShapeStreamReader.readDouble(shapeBuffer);
        zMax = ShapeStreamReader.readDouble(shapeBuffer);
        zValues = new double[numPoints];
        for (int i = 0; i < numPoints; i++)
            zValues[i] = ShapeStreamReader.readDouble(shapeBuffer);

        // The m block starts only after all numPoints z values are read. Swapping the two loops
        // would assign z values to the m array and m values to the z array.
        mMin = ShapeStreamReader.readDouble(shapeBuffer);
        mMax = ShapeStreamReader.readDouble(shapeBuffer);
        mValues = new double[numPoints];
        for (int i = 0; i < numPoints; i++)
            mValues[i] = ShapeStreamReader.readDouble(shapeBuffer);
    }
}
