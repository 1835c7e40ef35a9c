/*
 * Abstract NodeOwner that subclasses complete by accepting input events, a subcompose scope and a
 * paragraph layout, and by supplying a Modifier2.
 */
package app.style;

import app.input.InputEvent;
import app.modifier.Modifier2;
import app.node.NodeOwner;
import app.paragraph.ParagraphLayout;

import subcompose.SubcomposeScope;

public abstract class TextNodeBase implements NodeOwner {
    public abstract void applyInput(InputEvent event);

    public abstract Modifier2 getModifier();

    public abstract void applyScope(SubcomposeScope scope);

    public abstract void applyLayout(ParagraphLayout layout);
}
