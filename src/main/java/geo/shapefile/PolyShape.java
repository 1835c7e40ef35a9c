/*
 * Adds a content-length check to PartedShape for two-dimensional parted records, using the part
 * and point counts already read into numParts and numPoints.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;
import records.ValidationMessages;

public abstract class PolyShape extends PartedShape {

    public PolyShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // There are 2 words per part index and 8 per point, plus 22 words for shape type, box
            // and both counts. One part with five points gives 2 + 22 + 40 = 64.
            final int expectedLength = numParts * 4 / 2 + 22 + numPoints * 16 / 2;
            if (header.getRecordLength() != expectedLength)
                throw new ShapeException("Invalid " + getTypeName() + " shape header's content length. Expected " + expectedLength
                        + " 16-bit words (for " + numParts + " parts and " + numPoints + " points) but found " + header.getRecordLength() + ". "
                        + ValidationMessages.VALIDATION_HINT);
        }
    }
}
