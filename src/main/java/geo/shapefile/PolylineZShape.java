/*
 * Names a shape record "PolylineZ". All reading of the header, type and stream under the given
 * options is left to the ZmPolyShape constructor it delegates to.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;

public class PolylineZShape extends ZmPolyShape {

    public PolylineZShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
    }

    @Override
    protected String getTypeName() {
        return "PolylineZ";
    }
}
