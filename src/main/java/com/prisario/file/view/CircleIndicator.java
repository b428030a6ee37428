/*
 * Shows a horizontal row of small dot views that follows a ViewPager and marks its current page.
 * The constructor reads sizes, animators and drawables from XML attributes and falls back to dp
 * and resource defaults. setViewPager builds one dot per adapter item and registers this view as
 * the pager's page listener. After that, each page selection swaps the backgrounds of the old and
 * new dot and plays the unselected and selected animators on them, with currentPosition carrying
 * the choice from one call to the next. setPageChangeListener works only after setViewPager, and
 * it receives every event before the dots update.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import res.Styleable;
import music.mp3.audioplayer.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Both animators are shared by all dots; each start first points them at a new target, so only
     * the most recent target animates.
     */
    private Animator selectedAnimator;
    private Animator unselectedAnimator;
    /**
     * Pixel sizes used for every dot; the margin is applied to both the left and right side.
     */
    private int indicatorWidth,indicatorHeight,indicatorMargin;
    private int selectedAnimRes = R.anim.libfile_cursor_scale_alpha;
    /**
     * -1 means no dedicated unselected animator, and the constructor then builds one from the
     * selected animation.
     */
    private int unselectedAnimRes = -1;
    private int selectedDrawableRes = R.drawable.libfile_cursor_white_radius; // same drawable for selected and unselected items by default
    private int unselectedDrawableRes = R.drawable.libfile_cursor_white_radius;
    /**
     * Index of the child that currently shows the selected drawable; onPageSelected reads it to
     * find the dot to deselect.
     */
    private int currentPosition = 0;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CIRCLE_INDICATOR);
            // Attribute indices 0 to 6 follow the order of Styleable.CIRCLE_INDICATOR. A -1
            // default marks a size as unset so the dp fallbacks below can fill it.
            indicatorWidth = typedArray.getDimensionPixelSize(6, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(4, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(5, -1);
            selectedAnimRes = typedArray.getResourceId(0, R.anim.libfile_cursor_scale_alpha);
            unselectedAnimRes = typedArray.getResourceId(1, -1);
            // When attributes are present, missing drawable attributes fall back to the pressed
            // and normal cursor drawables rather than the white radius drawable set on the fields.
            selectedDrawableRes = typedArray.getResourceId(2, R.drawable.libfile_ic_cursor_pressed);
            unselectedDrawableRes = typedArray.getResourceId(3, R.drawable.libfile_ic_cursor_normal);
            typedArray.recycle();
        }

        // An attribute that was left out leaves -1 here, which becomes an 8 by 8 dp dot with 5 dp
        // on each side.
        if (indicatorWidth == -1) {
            indicatorWidth = dp2px(8);
        }
        if (indicatorHeight == -1) {
            indicatorHeight = dp2px(8);
        }
        if (indicatorMargin == -1) {
            indicatorMargin = dp2px(5);
        }

        // load the selected animator
        selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimRes);

        //for unselected state
        if (unselectedAnimRes == -1) {
            // no dedicated animator: reuse the selected animation with its own interpolator
            unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimRes);
            unselectedAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            //use unselected animation
            unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimRes);
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager=pager;
        // The first dot is built selected, so the final onPageSelected call moves the selected
        // state from it to the pager's current item.
        currentPosition = 0;
        removeAllViews();
        // The pager must already have an adapter. A count of 0 leaves the row empty and skips
        // onPageSelected, which would otherwise call getChildAt on children that don't exist.
        int count = viewPager.getAdapter().getCount();
        if (count > 0) {
            addIndicator(selectedDrawableRes, selectedAnimator);
            for (int i = 1; i < count; i++) {
                addIndicator(unselectedDrawableRes, unselectedAnimator);
            }
        }
        viewPager.addOnPageChangeListener(this);
        if (count > 0) {
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    /**
     * Any running pass of the shared animator is ended before it is moved to the new dot, so while
     * building the row the unselected animator only runs on the most recently added dot.
     */
    private void addIndicator(int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }
        final View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        addView(indicator, indicatorWidth, indicatorHeight);
        final LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        // Equal left and right margins put two margins between neighbours, which is 10 dp with the
        // defaults.
        lp.leftMargin = indicatorMargin;
        lp.rightMargin = indicatorMargin;
        indicator.setLayoutParams(lp);
        animator.setTarget(indicator);
        animator.start();
    }
    

    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8, and 8 dp at density 2.75 gives 22.0 + 0.5, which truncates to 22.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Set a custom {@link ViewPager.OnPageChangeListener}. Note: it will be invoked before the indicator update.
     *
     * @param pageChangeListener listener that receives the forwarded page events
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        // Guards against use before setViewPager, because the listener has to be re-registered on
        // the pager.
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        this.pageChangeListener = pageChangeListener;
        // setViewPager already added this listener; removing it first keeps events from arriving twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The custom listener runs before the dots change, as the setter's documentation states.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        // Ending both animators jumps them to their final values before they are retargeted, so
        // fast page changes don't leave an earlier dot halfway through an animation.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
        }
        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
        }

        // Going from page 0 to page 2 gives dot 0 the unselected drawable and animator and dot 2
        // the selected ones. If position equals currentPosition, the same dot is deselected and
        // then reselected, and the selected state wins.
        View currentIndicator = getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableRes);
        unselectedAnimator.setTarget(currentIndicator);
        unselectedAnimator.start();

        View selectedIndicator = getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableRes);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();

        currentPosition = position;
    }
}
