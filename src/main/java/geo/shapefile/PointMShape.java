/*
 * Reads a PointM record: the x and y from SinglePointShape, then one measure double, after
 * checking the declared length.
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

public class PointMShape extends SinglePointShape {

    private double measure;

    public PointMShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // The 14 words are 28 bytes: shape type, x, y and one measure. The check runs before
            // the measure read, so a bad length throws without consuming those 8 bytes.
            final int expectedLength = 7 * (4 / 2);
            if (header.getRecordLength() != expectedLength)
                throw new ShapeException("Invalid PointM shape header's content length. Expected " + expectedLength
                        + " 16-bit words but found " + header.getRecordLength() + ". " + ValidationMessages.VALIDATION_HINT);
        }
        measure = ShapeStreamReader.readDouble(shapeBuffer);
    }
}
