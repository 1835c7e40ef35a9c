package app.paint;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import geometry.rect.Offset;

import app.graphics.gradient.ShaderBrush;

import k2.LayoutState;
import k2.MutableState;
import k2.MutableStates;

import p4.PaintHelper;

/**
 * A text span that paints its characters with a shader from a ShaderBrush and applies a fixed
 * alpha. The shader is derived state computed from an offset kept in observable state, so
 * setOffset invalidates it and the next updateDrawState gets a rebuilt shader. Until a usable
 * offset is set, the derived value is null.
 */
public final class ShaderTextStyle extends CharacterStyle implements UpdateAppearance {

    private final ShaderBrush brush;
    private final float alpha;

    /**
     * Starts at the unspecified offset, so the first draws get no shader.
     */
    private final MutableState offsetState = MutableStates.mutableStateOf(Offset.box(Offset.values.unspecified()), null, 2, null);

    private final LayoutState shaderState = MutableStates.derivedStateOf(() -> buildShader(this));

    private static final Shader buildShader(final ShaderTextStyle style) {
        final long offset = style.getOffset();

        // no shader while the offset is the unset sentinel or empty
        if (offset != 9205357640488583168L && !Offset.isEmpty(offset)) {
            // The packed offset is read again here rather than reused from the local, which gives
            // the same value within one evaluation.
            return style.brush.createShader(style.getOffset());
        }

        return null;
    }

    public ShaderTextStyle(ShaderBrush brush, float alpha) {
        this.brush = brush;
        this.alpha = alpha;
    }

    public final long getOffset() {
        return ((Offset) offsetState.getValue()).packedValue();
    }

    public final void setOffset(long offset) {
        offsetState.setValue(Offset.box(offset));
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Alpha is applied on every draw because the TextPaint passed in is shared and may carry
        // values from other spans.
        PaintHelper.setAlpha(textPaint, this.alpha);
        // Setting a null shader clears any shader left on the reused paint, so text falls back to
        // the plain paint colour until an offset is set.
        textPaint.setShader(((Shader) shaderState.getValue()));
    }
}
