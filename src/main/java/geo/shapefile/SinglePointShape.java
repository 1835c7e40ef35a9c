/*
 * Base for single-point records: after BaseRecord's constructor, it reads x and then y as doubles,
 * and subclasses read any later values.
 */
package geo.shapefile;

import java.io.IOException;
import java.io.InputStream;

import options.ReadOptions;
import records.BaseRecord;
import records.RecordHeader;
import shapefile.ShapeType;
import io.ShapeStreamReader;

public abstract class SinglePointShape extends BaseRecord {

    private double x;

    private double y;

    public SinglePointShape(final RecordHeader recordHeader, final ShapeType type, final InputStream shapeBuffer, final ReadOptions options)
            throws IOException {
        super(recordHeader, type, shapeBuffer, options);
        // The x is read before y, and subclasses depend on the stream sitting just past both
        // values when their own constructors continue.
        x = ShapeStreamReader.readDouble(shapeBuffer);
        y = ShapeStreamReader.readDouble(shapeBuffer);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
