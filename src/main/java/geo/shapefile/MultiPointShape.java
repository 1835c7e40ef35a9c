/*
 * Reads a MultiPoint record through PointBasedShape, then checks the record's declared content
 * length against its point count unless the options skip that check.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;
import records.ValidationMessages;

public class MultiPointShape extends PointBasedShape {

    public MultiPointShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options) throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // The length is counted in 16-bit words. The 20 words are 40 bytes of shape type,
            // bounding box and point count, and each point adds 8 words. Three points give 44.
            final int expectedLength = numPoints * 16 / 2 + 20;
            if (header.getRecordLength() != expectedLength) {
                throw new ShapeException("Invalid " + getTypeName() + " shape header's content length. Expected " + expectedLength
                        + " 16-bit words (for " + numPoints + " points) but found " + header.getRecordLength() + ". "
                        + ValidationMessages.VALIDATION_HINT);
            }
        }
    }

    @Override
    protected String getTypeName() {
        return "MultiPoint";
    }
}
