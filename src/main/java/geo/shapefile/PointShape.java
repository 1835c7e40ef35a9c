/*
 * Reads a plain Point record through SinglePointShape, and rejects it unless its declared length
 * is exactly that of type plus x and y.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;
import records.ValidationMessages;

public class PointShape extends SinglePointShape {

    public PointShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options) throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // 10 words equal 20 bytes: a 4-byte shape type plus two 8-byte coordinates.
            final int expectedLength = 5 * (4 / 2);
            if (header.getRecordLength() != expectedLength) {
                throw new ShapeException("Invalid Point shape header's content length. Expected " + expectedLength
                        + " 16-bit words but found " + header.getRecordLength() + ". " + ValidationMessages.VALIDATION_HINT);
            }
        }
    }
}
