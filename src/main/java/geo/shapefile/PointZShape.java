/*
 * Reads a PointZ record: the x and y from SinglePointShape, then z and m doubles in that order,
 * after checking the declared length.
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

public class PointZShape extends SinglePointShape {

    private double z;

    private double m;

    public PointZShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options) throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // The 18 words are 36 bytes: shape type, x, y, z and m. The check precedes the z and m
            // reads.
            final int expectedLength = 9 * (4 / 2);
            if (header.getRecordLength() != expectedLength)
                throw new ShapeException("Invalid PointZ shape header's content length. Expected " + expectedLength
                        + " 16-bit words but found " + header.getRecordLength() + ". " + ValidationMessages.VALIDATION_HINT);
        }
        z = ShapeStreamReader.readDouble(shapeBuffer);
        m = ShapeStreamReader.readDouble(shapeBuffer);
    }
}
