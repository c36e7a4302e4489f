/*
 * Hides a floating action button while content scrolls toward its end and shows it again on
 * scrolling back, fading it over 100 ms each way. CoordinatorLayout asks onStartNestedScroll
 * whether to follow a scroll. It then reports each step to onNestedScroll, which picks fadeOut or
 * fadeIn from the sign of the consumed vertical distance and the button's current visibility. The
 * new visibility is applied only when the animation ends.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AddBtnScrollBehavior extends FloatingActionButton.Behavior {
    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior from a layout
     * attribute.
     */
    public AddBtnScrollBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton
            child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed means scrolling toward the end. For example, dy 12 on a visible
        // button fades it out, while dy -12 fades in only a button that is INVISIBLE, not one that
        // is GONE.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            fadeOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() == View.INVISIBLE) {
            fadeIn(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton
            child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only a purely vertical scroll is followed; axes that also carry the horizontal flag do
        // not equal this constant, so the result is false.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }


    private void fadeOut(final FloatingActionButton button) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(100);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // INVISIBLE rather than GONE keeps the button's space and is the state
                // onNestedScroll checks before fading back in.
                button.setVisibility(View.INVISIBLE);
            }

        });

        button.startAnimation(alphaAnimation);
    }

    private void fadeIn(final FloatingActionButton button) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(100);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                button.setVisibility(View.VISIBLE);
            }

        });


        button.startAnimation(alphaAnimation);
    }
}
