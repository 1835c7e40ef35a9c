/*
 * Tracks the window's system-bar insets, their animations and the target view's background color
 * for a set of listeners. The constructor inserts a hidden, non-drawing child view into the given
 * ViewGroup and attaches to it an insets listener, an insets-animation callback and a
 * configuration-change override. Each of these compares against cached state and then fans out to
 * the registered InsetsListener objects. Inset values are the per-side minimum of system bars and
 * tappable elements. Listeners registered with addCallback immediately receive the cached insets
 * and color, and removeHostView takes the child out again.
 */
package app.insets;

import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class InsetsHolder {

    /**
     * Receiver for the holder's events. onProgress gets a bit mask of the changing sides (1 left,
     * 2 top, 4 right, 8 bottom) and a rect whose changing sides hold the animation's alpha while
     * the other sides stay at 1.
     */
    interface InsetsListener {
        void onColorChanged(int color);

        void onInsetsChanged(Insets insets, Insets targetInsets);

        void onProgress(int internalChangeTypes, Insets currentInsets, RectF imeInsetsNormalized);

        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * Hidden child view that receives insets, animation and configuration events on the holder's
     * behalf; the constructor adds it to the target and removeHostView removes it.
     */
    private final View hostView;
    /**
     * Registered InsetsListener instances. Every dispatch walks this list from the end, so a
     * listener can remove itself inside a callback without the loop skipping the others.
     */
    private final ArrayList callbacks = new ArrayList();
    /**
     * Last visible insets sent to listeners; together with targetInsets it starts at Insets.NONE,
     * so a listener added before the first insets pass receives zero insets.
     */
    private Insets lastInsets;
    private Insets targetInsets = Insets.NONE;
    /**
     * Background color of the target when it is a ColorDrawable, otherwise 0; refreshed on
     * configuration changes.
     */
    private int color;

    InsetsHolder(ViewGroup target) {
        lastInsets = targetInsets;
        Drawable background = target.getBackground();
        // A null or any non-color background yields 0.
        color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        hostView = new View(target.getContext()) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                Drawable backgroundDrawable = target.getBackground();
                int backgroundColor;
                if (backgroundDrawable instanceof ColorDrawable) {
                    backgroundColor = ((ColorDrawable) backgroundDrawable).getColor();
                } else {
                    backgroundColor = 0;
                }
                if (color != backgroundColor) {
                    color = backgroundColor;
                    for (int i = callbacks.size() - 1; i >= 0; i--) {
                        ((InsetsListener) callbacks.get(i)).onColorChanged(backgroundColor);
                    }
                }
            }
        };
        // GONE keeps the host out of layout and setWillNotDraw skips its drawing, so it only
        // serves to receive callbacks.
        hostView.setVisibility(View.GONE);
        hostView.setWillNotDraw(true);

        // Listeners hear about an insets pass only when the visible insets or the
        // ignoring-visibility insets differ from the cached pair.
        ViewCompat.setOnApplyWindowInsetsListener(hostView, (v, insets) -> {
            Insets safeInsets = getInsets(insets);
            Insets targetInsetsValue = getInsetsIgnoringVisibility(insets);
            if (!safeInsets.equals(lastInsets) || !targetInsetsValue.equals(targetInsets)) {
                lastInsets = safeInsets;
                targetInsets = targetInsetsValue;
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    ((InsetsListener) callbacks.get(i)).onInsetsChanged(safeInsets, targetInsetsValue);
                }
            }
            // Returns the insets unconsumed, so the rest of the hierarchy still sees them.
            return insets;
        });

        ViewCompat.setWindowInsetsAnimationCallback(hostView, new WindowInsetsAnimationCompat.Callback(0) {
            // Changed-side bit mask per running system-bar animation, filled in onStart and
            // dropped in onEnd; onProgress uses it to tell which animations and sides to report.
            private final HashMap changedFlags = new HashMap();

            // Only animations whose type mask includes a system-bar type are tracked; one whose
            // mask holds only the IME type, for example, is ignored.
            private boolean affectsInsets(WindowInsetsAnimationCompat animation) {
                return (animation.getTypeMask() & WindowInsetsCompat.Type.systemBars()) != 0;
            }

            @Override
            public void onEnd(WindowInsetsAnimationCompat animation) {
                if (affectsInsets(animation)) {
                    // The record is removed before listeners are told, so a later onProgress no
                    // longer counts this animation.
                    changedFlags.remove(animation);
                    for (int i = callbacks.size() - 1; i >= 0; i--) {
                        ((InsetsListener) callbacks.get(i)).onAnimationEnd();
                    }
                }
            }

            @Override
            public void onPrepare(WindowInsetsAnimationCompat animation) {
                if (affectsInsets(animation)) {
                    for (int i = callbacks.size() - 1; i >= 0; i--) {
                        ((InsetsListener) callbacks.get(i)).onAnimationStart();
                    }
                }
            }

            @Override
            public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List runningAnimations) {
                // Sides that are not animated stay at 1. For example, one running animation
                // recorded with mask 8 and alpha 0.4 gives the rect (1, 1, 1, 0.4) and changeTypes
                // 8.
                RectF animationRect = new RectF(1.0f, 1.0f, 1.0f, 1.0f);
                int changeTypes = 0;
                for (int i = runningAnimations.size() - 1; i >= 0; i--) {
                    WindowInsetsAnimationCompat animation = (WindowInsetsAnimationCompat) runningAnimations.get(i);
                    Integer changedFlagForAnimation = (Integer) changedFlags.get(animation);
                    // Animations without a record from onStart, such as non-system-bar ones,
                    // contribute nothing.
                    if (changedFlagForAnimation != null) {
                        int changedTypes = changedFlagForAnimation;
                        float animatedFraction = animation.getAlpha();
                        if ((changedTypes & 1) != 0) {
                            animationRect.left = animatedFraction;
                        }
                        if ((changedTypes & 2) != 0) {
                            animationRect.top = animatedFraction;
                        }
                        if ((changedTypes & 4) != 0) {
                            animationRect.right = animatedFraction;
                        }
                        if ((changedTypes & 8) != 0) {
                            animationRect.bottom = animatedFraction;
                        }
                        // Masks of several running animations are OR-ed together. A side set by
                        // more than one animation takes the alpha of the one visited last, which
                        // is the lowest index.
                        changeTypes |= changedTypes;
                    }
                }
                // Reports the per-side minimum of the in-flight insets, not the cached lastInsets.
                Insets currentInsets = getInsets(insets);
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    ((InsetsListener) callbacks.get(i)).onProgress(changeTypes, currentInsets, animationRect);
                }
                return insets;
            }

            @Override
            public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation,
                    WindowInsetsAnimationCompat.BoundsCompat bounds) {
                if (!affectsInsets(animation)) {
                    return bounds;
                }
                // Compares start and end bounds side by side to build the mask; a change only in
                // the bottom, from 0 to 48, stores 8 for this animation.
                Insets lower = bounds.getLowerBound();
                Insets upper = bounds.getUpperBound();
                int flags = 0;
                if (lower.left != upper.left) {
                    flags |= 1;
                }
                if (lower.top != upper.top) {
                    flags |= 2;
                }
                if (lower.right != upper.right) {
                    flags |= 4;
                }
                if (lower.bottom != upper.bottom) {
                    flags |= 8;
                }
                changedFlags.put(animation, flags);
                return bounds;
            }
        });

        // Index 0 places the host before the target's existing children.
        addViewWhenAttached(target, hostView, 0);
    }

    /**
     * Adds the child at once unless some existing child's attach state disagrees with the group's.
     * In that case it waits for that child's next attach or detach event, adds the view once and
     * unregisters itself.
     */
    private static void addViewWhenAttached(ViewGroup group, View child, int index) {
        View attachListener = null;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View currentChild = group.getChildAt(i);
            if (currentChild.isAttachedToWindow() != group.isAttachedToWindow()) {
                attachListener = currentChild;
                break;
            }
        }
        if (attachListener == null) {
            group.addView(child, index);
        } else {
            attachListener.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    group.addView(child, index);
                    v.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    group.addView(child, index);
                    v.removeOnAttachStateChangeListener(this);
                }
            });
        }
    }

    /**
     * Per-side minimum: system bars (0, 24, 0, 48) and tappable element (0, 24, 0, 0) give (0, 24,
     * 0, 0).
     */
    private Insets getInsets(WindowInsetsCompat insets) {
        return Insets.min(
                insets.getInsets(WindowInsetsCompat.Type.systemBars()),
                insets.getInsets(WindowInsetsCompat.Type.tappableElement()));
    }

    /**
     * Same per-side minimum, but over insets that ignore whether the bars are currently visible,
     * so listeners also learn the extent of hidden bars.
     */
    private Insets getInsetsIgnoringVisibility(WindowInsetsCompat insets) {
        return Insets.min(
                insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars()),
                insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.tappableElement()));
    }

    /**
     * A listener already present is ignored. A new one is immediately sent the cached insets and
     * then the color, so it need not wait for the next change.
     */
    void addCallback(InsetsListener callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        callback.onInsetsChanged(lastInsets, targetInsets);
        callback.onColorChanged(color);
    }

    void removeHostView() {
        // The removal runs later on the view's message queue, not during this call; registered
        // listeners are left in place.
        hostView.post(() -> {
            ViewParent parent = hostView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(hostView);
            }
        });
    }

    boolean hasCallbacks() {
        return !callbacks.isEmpty();
    }

    void removeCallback(InsetsListener callback) {
        // Removing a listener that is not registered changes nothing.
        callbacks.remove(callback);
    }
}
