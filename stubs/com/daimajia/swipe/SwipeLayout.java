// Stand-in for the daimajia swipe row layout (not served): a FrameLayout whose first child is the
// bottom (hidden action) view and whose last child is the surface. Dragging the surface sideways,
// or open(), reveals the bottom view; close() covers it again. The bottom view's layout_gravity
// (right by default, or left) says which edge it sits at: a right one is revealed by dragging left,
// when right swipes are enabled. Listeners hear start/open/close/update/release; after a smooth
// open() or close() the final onOpen / onClose comes once the call has returned, as after the
// real row's animation.
package com.daimajia.swipe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The bottom view lies still under the surface. */
        LayDown,
        /** The bottom view is pulled in beside the surface. */
        PullOut
    }

    public enum Status {
        Open, Middle, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    /** Surface offset in px: negative shows a right-edge bottom view, positive a left-edge one. */
    private int offset;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;
    private Status status = Status.Close;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void removeSwipeListener(SwipeListener l) {
        listeners.remove(l);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        apply();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public boolean isLeftSwipeEnabled() {
        return leftSwipeEnabled;
    }

    /** Enables the right edge (a bottom view at the right, revealed by dragging left). */
    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public boolean isRightSwipeEnabled() {
        return rightSwipeEnabled;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * Only a left or right edge exists in this stub, taken from the first child's gravity; the
     * library also has top and bottom edges, with a bottom view for each.
     */
    private boolean bottomAtRight() {
        View b = getCurrentBottomView();
        if (b == null || !(b.getLayoutParams() instanceof LayoutParams)) return true;
        int g = ((LayoutParams) b.getLayoutParams()).gravity;
        return g == -1 || (g & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT
                && (g & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.START;
    }

    private boolean edgeEnabled() {
        return swipeEnabled && getCurrentBottomView() != null && (bottomAtRight() ? rightSwipeEnabled : leftSwipeEnabled);
    }

    private int dragDistance() {
        View b = getCurrentBottomView();
        return b == null ? 0 : b.getWidth();
    }

    public Status getOpenStatus() {
        return status;
    }

    /** Reveals the bottom view. */
    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        if (getCurrentBottomView() == null) return;
        boolean was = status == Status.Open;
        if (status == Status.Close) for (SwipeListener l : copy()) l.onStartOpen(this);
        status = Status.Open;
        // The offset jumps to full width at once, even for a smooth open. The library slides the
        // surface there and reports onUpdate along the way.
        offset = bottomAtRight() ? -dragDistance() : dragDistance();
        apply();
        getCurrentBottomView().setVisibility(VISIBLE);
        for (SwipeListener l : copy()) l.onUpdate(this, offset, 0);
        if (!was) finish(smooth, true);
    }

    /** Covers the bottom view again. */
    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        boolean was = status == Status.Close;
        if (!was) for (SwipeListener l : copy()) l.onStartClose(this);
        status = Status.Close;
        offset = 0;
        apply();
        if (getCurrentBottomView() != null) getCurrentBottomView().setVisibility(INVISIBLE);
        for (SwipeListener l : copy()) l.onUpdate(this, 0, 0);
        if (!was) finish(smooth, false);
    }

    /** Tells the listeners the row is open or closed: a smooth move ends after the caller returns. */
    private void finish(boolean smooth, boolean opened) {
        Runnable end = () -> {
            for (SwipeListener l : copy()) {
                if (opened) l.onOpen(this);
                else l.onClose(this);
            }
        };
        if (smooth) handler.post(end);
        else end.run();
    }

    public void toggle() {
        if (getOpenStatus() == Status.Open) close();
        else open();
    }

    private List<SwipeListener> copy() {
        return new ArrayList<>(listeners);
    }

    /** Places the surface and the bottom view for the current offset. */
    private void apply() {
        View s = getSurfaceView();
        View b = getCurrentBottomView();
        if (s == null || b == null) return;
        s.setTranslationX(offset);
        if (showMode == ShowMode.PullOut) {
            int w = dragDistance();
            b.setTranslationX(bottomAtRight() ? w + offset : offset - w);
        } else {
            b.setTranslationX(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getCurrentBottomView() != null) getCurrentBottomView().setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (status == Status.Open) offset = bottomAtRight() ? -dragDistance() : dragDistance();
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!edgeEnabled()) return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag() {
        if (dragging) return;
        dragging = true;
        ViewParent p = getParent();
        if (p != null) p.requestDisallowInterceptTouchEvent(true);
        if (status == Status.Close) {
            getCurrentBottomView().setVisibility(VISIBLE);
            for (SwipeListener l : copy()) l.onStartOpen(this);
        }
        status = Status.Middle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!edgeEnabled()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) startDrag();
                if (dragging) {
                    int w = dragDistance();
                    int o = (int) (downOffset + dx);
                    offset = bottomAtRight() ? Math.max(-w, Math.min(0, o)) : Math.min(w, Math.max(0, o));
                    apply();
                    for (SwipeListener l : copy()) l.onUpdate(this, offset, 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The velocities are always 0 here, whereas the library passes the drag's
                    // release velocity.
                    for (SwipeListener l : copy()) l.onHandRelease(this, 0, 0);
                    dragging = false;
                    if (Math.abs(offset) * 2 > dragDistance()) open();
                    else close();
                    return true;
                }
                // In this stub a tap on an open row closes it; in the library that happens only
                // when click-to-close is turned on.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && status == Status.Open) {
                    close();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }
}
