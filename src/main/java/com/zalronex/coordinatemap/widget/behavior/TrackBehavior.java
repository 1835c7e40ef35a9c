/*
 * A CoordinatorLayout behavior that keeps a FloatingActionButton a fixed distance above a
 * RelativeLayout sibling. The coordinator asks layoutDependsOn which siblings to watch, then calls
 * onDependentViewChanged whenever one of them moves or resizes.
 */
package com.zalronex.coordinatemap.widget.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TrackBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    public TrackBehavior(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    @Override
    public boolean layoutDependsOn(@androidx.annotation.NonNull CoordinatorLayout parent, @androidx.annotation.NonNull FloatingActionButton child, @androidx.annotation.NonNull View dependency) {
        return isRelativeLayoutDependency(parent,child,dependency);
    }

    public boolean isRelativeLayoutDependency(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Matches any RelativeLayout sibling, DragView included.
        return dependency instanceof RelativeLayout;

    }

    @Override
    public boolean onDependentViewChanged(@androidx.annotation.NonNull CoordinatorLayout parent, @androidx.annotation.NonNull FloatingActionButton child, @androidx.annotation.NonNull View dependency) {
        return moveButtonWithDependency(parent,child,dependency);
    }

    /**
     * getY includes translation, so a dependency moved by translation carries the button with it.
     * Returning true tells the coordinator that the child's position changed.
     */
    public boolean moveButtonWithDependency(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        //need to move the button
        child.setY(dependency.getY() - 100);
        return true;
    }

}
