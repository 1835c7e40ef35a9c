/*
 * Accepts a Null shape record, whose content must be exactly its shape type unless the options
 * skip the length check.
 */
package geo.shapefile;

import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.BaseRecord;
import records.RecordHeader;
import shapefile.ShapeType;
import records.ValidationMessages;

public class NullShape extends BaseRecord {

    public NullShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options) throws ShapeException {
        super(recordHeader, type, shapeBuffer, options);
        if (!options.isSkipLengthCheck()) {
            // The 4-byte shape type alone is 2 words, so any other declared length is rejected.
            final int expectedLength = 1 * (4 / 2);
            if (header.getRecordLength() != expectedLength)
                throw new ShapeException("Invalid Null shape header's content length. Expected " + expectedLength + " 16-bit words but found "
                        + header.getRecordLength() + ". " + ValidationMessages.VALIDATION_HINT);
        }
    }
}
