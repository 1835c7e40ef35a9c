/*
 * Reads an XML resource parser into an ImageVector and wraps it in an ImageVectorCache entry. It
 * wraps the parser, obtains an ImageVector.Builder, then steps through the XML, handing each
 * position to XmlVectorParser_androidKt.g until XmlVectorParser_androidKt.d returns true, passing
 * a depth counter from one call to the next. The entry gets the built vector and the wrapper's a()
 * value ORed with the caller's i.
 */
package app.resources;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.compat.AndroidVectorParser;
import androidx.compose.ui.graphics.vector.compat.XmlVectorParser_androidKt;

public abstract class XmlColorParserKt {
    public static final ImageVectorCache.ImageVectorEntry loadComplexColor(Resources.Theme theme, Resources resources, XmlResourceParser xmlResourceParser, int i) {
        // Any Throwable, including the checked exceptions that XmlResourceParser.next declares, is
        // rethrown unchanged through sneakyThrow, so callers see the original type although no
        // throws clause names it.
        try {
            AttributeSet attributeSet = Xml.asAttributeSet(xmlResourceParser);
            AndroidVectorParser vectorParser = new AndroidVectorParser(xmlResourceParser, 0, 2, null);
            ImageVector.Builder builder = XmlVectorParser_androidKt.a(vectorParser, resources, theme, attributeSet);
            int depth = 0;
            while (!XmlVectorParser_androidKt.d(xmlResourceParser)) {
                depth = XmlVectorParser_androidKt.g(vectorParser, resources, attributeSet, theme, builder, depth);
                xmlResourceParser.next();
            }
            return new ImageVectorCache.ImageVectorEntry(builder.f(), vectorParser.a() | i);
        } catch (Throwable thrown) {
            // The throw is never reached because sneakyThrow throws first; it only ends the branch
            // for the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked parser exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
