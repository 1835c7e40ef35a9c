/*
 * Gives PolyShape's layout the name Polygon. All reading and length checking happen in PolyShape's
 * constructor.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;

public class PolygonShape extends PolyShape {

    public PolygonShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
    }

    @Override
    protected String getTypeName() {
        // Used in PolyShape's length-error message, and called during superclass construction.
        return "Polygon";
    }
}
