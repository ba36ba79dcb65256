/*
 * Shows one adapter page at a time. Dragging moves that page by translationX. A release past a
 * third of the width, or a fling, slides the page off, destroys it through the adapter, builds its
 * neighbour and slides that in from the opposite edge. showPage is the only place pages are
 * destroyed and built, so curItem and curObject describe the single live page, or no page. Touch
 * handling changes offset, applyOffset pushes offset to the view and the listener, and
 * animateOffset runs every settle, chaining a Runnable for the second half of a page change.
 */
package com.norveto.zone.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pager that holds only the page shown. support-v4's ViewPager always builds at least one page
 * on each side, so this is a pager of its own: swiping moves the current page; once it is let go
 * past a third of the width (or flung) it slides out, is destroyed, and only then is the next page
 * instantiated and slid in. So the page an adapter instantiated last is always the page on screen.
 * It takes the same PagerAdapter and reports to a listener shaped like ViewPager's.
 */
public class LazyViewPager extends ViewGroup {

    /**
     * Called in the same shape as ViewPager's listener; onPageScrollStateChanged gets one of the
     * SCROLL_STATE_ values below, and only when the state really changes.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Length of one slide in milliseconds; a page change is two slides, out then in, so it takes
     * about 300 ms.
     */
    private static final long SLIDE_DURATION = 150;

    private PagerAdapter adapter;
    private int curItem;
    // What instantiateItem returned for curItem; null while no page is built.
    private Object curObject;
    private OnPageChangeListener listener;
    private int scrollState = SCROLL_STATE_IDLE;
    // Horizontal shift of the current page, in pixels; negative towards the next page.
    private float offset;
    /**
     * Distance a finger must travel horizontally before a touch counts as a swipe; set once from
     * the system configuration.
     */
    private final int touchSlop;
    /**
     * 400 dp per second converted to pixels, e.g. 800 px/s at density 2; compared against
     * VelocityTracker figures computed per 1000 ms.
     */
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX/downY are where the gesture began, for the slop test; lastX is the last x already
     * added to offset.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    /**
     * Registered only on the current adapter, so dataSetChanged always has a non-null adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            // Destroys the old adapter's page through the old adapter; -1 builds nothing and
            // leaves curItem at 0.
            showPage(-1);
        }
        this.adapter = adapter;
        curItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            showPage(0);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the page at once, without sliding; out-of-range items are clamped.
     */
    public void setCurrentItem(int item) {
        // With no adapter or no pages there is nothing to show, and curItem is left as it was.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamps into range, e.g. item 9 with 5 pages becomes 4, and -3 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // The early return only applies when a page is actually built; the same index with no page
        // falls through and is rebuilt, but without onPageSelected because changed is false.
        if (item == curItem && curObject != null) {
            return;
        }
        boolean changed = item != curItem;
        showPage(item);
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /**
     * The current page stays unless the adapter moves it (getItemPosition); POSITION_NONE rebuilds
     * it at the same index, or at the last one if the list got shorter.
     */
    private void dataSetChanged() {
        int old = curItem;
        if (curObject != null) {
            // Asks the adapter where the live page went; it is the only page this pager holds, so
            // it is the only one checked.
            int position = adapter.getItemPosition(curObject);
            if (position == PagerAdapter.POSITION_UNCHANGED) {
                return;
            }
            if (position != PagerAdapter.POSITION_NONE) {
                // A moved page is kept as it is; only its index is updated, and the listener is
                // not told, since the page on screen is unchanged.
                curItem = position;
                return;
            }
        }
        // Reached on POSITION_NONE or when no page was built. Example: curItem 7 and a list now 5
        // long gives showPage(4) and onPageSelected(4). With an empty list this gives showPage(0),
        // which builds nothing, so curObject stays null and nothing is reported.
        showPage(Math.max(0, Math.min(curItem, adapter.getCount() - 1)));
        if (curItem != old && curObject != null && listener != null) {
            listener.onPageSelected(curItem);
        }
    }

    /**
     * Destroys the page shown, then builds the one at item (none if item is out of range).
     */
    private void showPage(int item) {
        // A slide in progress is cut short, since its page is about to be destroyed; cancel runs
        // the listener's end callback, which clears animator, and the state drops to IDLE.
        if (animator != null) {
            animator.cancel();
            setScrollState(SCROLL_STATE_IDLE);
        }
        // startUpdate and finishUpdate bracket both the destroy and the instantiate, as
        // PagerAdapter expects of one update.
        adapter.startUpdate(this);
        if (curObject != null) {
            adapter.destroyItem(this, curItem, curObject);
            curObject = null;
        }
        offset = 0;
        // A negative item still leaves curItem at 0, so it never goes below zero even when no page
        // exists.
        curItem = Math.max(0, item);
        if (item >= 0 && item < adapter.getCount()) {
            curObject = adapter.instantiateItem(this, item);
            // The single built page is also the primary one.
            adapter.setPrimaryItem(this, item, curObject);
        }
        adapter.finishUpdate(this);
        applyOffset();
    }

    /**
     * Finds the page's view among the children by asking the adapter, because instantiateItem
     * returns an object, not necessarily the view.
     */
    private View getCurrentPage() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (curObject != null && adapter.isViewFromObject(child, curObject)) {
                return child;
            }
        }
        return null;
    }

    private void applyOffset() {
        View page = getCurrentPage();
        if (page != null) {
            page.setTranslationX(offset);
        }
        int width = getWidth();
        if (listener != null && width > 0 && curObject != null) {
            // Reported as ViewPager does: the page on the left and how far the right one is in.
            if (offset <= 0) {
                // Example with width 1000: offset -250 reports (curItem, 0.25, 250); offset 250
                // reports (curItem - 1, 0.75, 750).
                listener.onPageScrolled(curItem, -offset / width, (int) -offset);
            } else {
                listener.onPageScrolled(curItem - 1, 1 - offset / width, (int) (width - offset));
            }
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child is measured to exactly the padded inner size, so every page fills the pager.
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child sits at the padded origin; pages move only by translationX, never by layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiping(ev);
                break;
        }
        // Returning true steals the rest of the gesture from the page's own views once a
        // horizontal swipe is recognised.
        return dragging;
    }

    private void startDragIfSwiping(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A new drag cannot start while a slide is settling, and the swipe must be more horizontal
        // than vertical.
        if (!dragging && scrollState != SCROLL_STATE_SETTLING && dx > touchSlop
                && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // Offset counts from here, so the slop distance already travelled does not make the
            // page jump.
            lastX = ev.getX();
            // Stops enclosing scrolling views from taking over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without a page lets the touch go to the parent instead.
        if (adapter == null || curObject == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiping(ev);
                if (dragging) {
                    offset += ev.getX() - lastX;
                    lastX = ev.getX();
                    // No page to go to on that side: the page does not move.
                    if ((offset > 0 && curItem == 0) || (offset < 0 && curItem >= adapter.getCount() - 1)) {
                        offset = 0;
                    }
                    applyOffset();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Velocity in pixels per second, matching minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    // A cancel never changes page; it only slides back. Example with width 900:
                    // offset -320 is past 300, so the next page is shown; offset -100 needs a
                    // fling faster than -minFlingVelocity.
                    if (up && offset < 0 && (-offset > getWidth() / 3f || velocity < -minFlingVelocity)) {
                        slideTo(curItem + 1);
                    } else if (up && offset > 0 && (offset > getWidth() / 3f || velocity > minFlingVelocity)) {
                        slideTo(curItem - 1);
                    } else {
                        animateOffset(0, null);
                    }
                }
                dragging = false;
                // The tracker is recycled after each gesture and obtained again on the next touch.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Slides the current page out, then builds the new one and slides it in from the other side.
     */
    private void slideTo(final int item) {
        // direction is -1 for the next page, so the old page leaves to the left and the new one
        // enters from the right.
        final int direction = item > curItem ? -1 : 1;
        animateOffset(direction * getWidth(), new Runnable() {
            @Override
            public void run() {
                // Runs after onAnimationEnd has cleared animator, so showPage does not cancel
                // anything or report IDLE between the two halves; the state stays SETTLING
                // throughout.
                showPage(item);
                if (listener != null) {
                    listener.onPageSelected(item);
                }
                // showPage reset offset to 0; the new page starts a full width off the opposite
                // edge, e.g. +width when going forward, then slides to 0.
                offset = -direction * getWidth();
                applyOffset();
                animateOffset(0, null);
            }
        });
    }

    private void animateOffset(float to, final Runnable end) {
        if (animator != null) {
            // Cancelling before the new animator is assigned matters: the old listener's end
            // callback sets animator to null, which would otherwise clear the new one.
            animator.cancel();
        }
        setScrollState(SCROLL_STATE_SETTLING);
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(SLIDE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per animation, so a cancelled slide neither runs its Runnable nor reports
            // IDLE over the animation that replaced it.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (canceled) {
                    return;
                }
                if (end != null) {
                    end.run();
                } else {
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        animator.start();
    }
}
