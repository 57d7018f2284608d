/*
 * Collapses a header by changing its layout height as the finger moves. onInterceptTouchEvent
 * takes a vertical drag away from the children once canDrag allows it. onTouchEvent applies each
 * move's delta through setHeaderHeight, which clamps to 0..originalHeaderHeight. On release,
 * settle() animates to fully open or closed. The full height is read from layout until the first
 * drag sets sized, and a new touch cancels any running animation.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtavan.jinzaizhijianwaimai.R;

/**
 * 可折叠头部的纵向布局（店铺页）。
 * Children: the header with id {@code sticky_header}, then the content below it (id
 * {@code sticky_content}, which should take the remaining height: layout_height="0dp" with
 * layout_weight="1", or match_parent). Dragging up first shrinks the header down to nothing;
 * once it is gone the content scrolls by itself. Dragging down opens the header again, but only
 * while the listener's {@link OnGiveUpTouchEventListener#giveUpTouchEvent} says the content is at
 * its top. When such a drag ends the header settles fully open or fully closed, whichever is
 * nearer, unless the listener's {@link OnGiveUpTouchEventListener#endTouchEvent} returns true.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        /**
         * @return true 表示内容已在顶部，可以把下拉交给头部展开
         */
        boolean giveUpTouchEvent(MotionEvent event);

        /**
         * 头部拖动结束时调用。
         *
         * @return true 表示头部停在松手的位置，false 则自动完全展开或收起
         */
        boolean endTouchEvent(MotionEvent event);
    }

    private static final long SETTLE_DURATION = 200;

    /**
     * Minimum travel in pixels before a move counts as a drag.
     */
    private final int touchSlop;
    private View header;
    private OnGiveUpTouchEventListener listener;

    /** 头部原始（完全展开）高度，第一次拖动前按测量结果更新 */
    private int originalHeaderHeight;
    /**
     * Current header height in pixels, kept between 0 and originalHeaderHeight by setHeaderHeight.
     */
    private int headerHeight;
    /**
     * Set by the first drag; afterwards onLayout stops reading the header's height, which would
     * otherwise take a shrunk header as its full height.
     */
    private boolean sized;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Y of the previously applied move; the header height changes by the distance from it to the
     * next move.
     */
    private float lastY;
    private ValueAnimator animator;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.sticky_header);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Until the first drag, each layout takes the header's measured height as its full height,
        // so later content changes in the header are picked up.
        if (!sized && header != null) {
            originalHeaderHeight = header.getMeasuredHeight();
            headerHeight = originalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (header == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                // A touch during the settle animation stops the header where it is and lets the
                // finger take over.
                stopSettling();
                // Returning false lets ACTION_DOWN reach the children, so taps and child scrolling
                // keep working until a drag is detected.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a move beyond touch slop that is more vertical than horizontal is
                // considered, leaving horizontal swipes to the children.
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                if (canDrag(ev, dy)) {
                    // Once true is returned, the child receives a cancel and the rest of the
                    // gesture goes to onTouchEvent with dragging already set.
                    startDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a touch on the header that no child takes: a drag of the header itself
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                stopSettling();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float moved = ev.getY() - downY;
                    // Until a drag starts, moves within touch slop or in a blocked direction are
                    // consumed without moving the header.
                    if (Math.abs(moved) <= touchSlop || !canDrag(ev, moved)) {
                        return true;
                    }
                    startDrag(ev);
                }
                // Applies the move since the previous event: height 300, lastY 500 and a finger at
                // 460 give 260.
                setHeaderHeight(headerHeight + Math.round(ev.getY() - lastY));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean keep = listener != null && listener.endTouchEvent(ev);
                    if (!keep) {
                        // Rounds to the nearer end. With a 300px header, 151 opens to 300 (302 >
                        // 300) and 150 closes to 0.
                        settle(headerHeight * 2 > originalHeaderHeight ? originalHeaderHeight : 0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 上滑时头部还没收起，或下滑时头部没有完全展开且内容已在顶部
     */
    private boolean canDrag(MotionEvent ev, float dy) {
        if (dy < 0) {
            // Dragging up shrinks the header and is allowed while any of it is still shown.
            return headerHeight > 0;
        }
        // Dragging down needs a listener; with none set, the header can't be pulled open again.
        return headerHeight < originalHeaderHeight && listener != null && listener.giveUpTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        sized = true;
        // Resetting lastY to the current point keeps the slop distance already travelled from
        // being applied as a jump.
        lastY = ev.getY();
    }

    private void setHeaderHeight(int height) {
        height = Math.max(0, Math.min(originalHeaderHeight, height));
        headerHeight = height;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Skipping an unchanged height avoids a redundant layout request.
        if (params.height != height) {
            params.height = height;
            header.setLayoutParams(params);
        }
    }

    private void settle(int target) {
        stopSettling();
        // Already at the target, so there is nothing to animate.
        if (target == headerHeight) {
            return;
        }
        animator = ValueAnimator.ofInt(headerHeight, target);
        animator.setDuration(SETTLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setHeaderHeight, so headerHeight follows the animation
                // and stays accurate if it is cancelled.
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void stopSettling() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
