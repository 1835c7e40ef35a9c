/*
 * Gives ZPolyShape's layout the name PolygonM. All reading and length checking happen in
 * ZPolyShape's constructor.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import exceptions.ShapeException;
import records.RecordHeader;
import shapefile.ShapeType;

public class PolygonMShape extends ZPolyShape {

    public PolygonMShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options) throws IOException, ShapeException {
        super(recordHeader, type, shapeBuffer, options);
    }

    @Override
    protected String getTypeName() {
        // Used in ZPolyShape's length-error message, and called during superclass construction.
        return "PolygonM";
    }
}
