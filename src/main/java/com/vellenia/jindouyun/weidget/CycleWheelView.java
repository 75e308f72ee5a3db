package com.vellenia.jindouyun.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker that draws wheelSize rows of text and keeps the selected row in the middle.
 * Dragging scrolls it, a fling keeps it going, and when the motion ends it snaps to the nearest
 * row and tells the listener. With cycling enabled the labels repeat endlessly, but the reported
 * position is always the label's own index.
 */
public class CycleWheelView extends View {

    private static final int FRAME_DELAY = 16;// 动画每帧间隔(ms)
    private static final int SNAP_DURATION = 200;// 对齐到整行的动画时长(ms)

    private List<String> labels = new ArrayList<String>();
    private int wheelSize = 5;// 显示的行数，奇数
    private boolean cycleEnable = false;
    /**
     * Scroll position in rows: the label index (fractional while moving) shown in the middle
     * row. In cycle mode it may leave 0..size-1 and is wrapped when the wheel settles.
     */
    private float offset = 0;

    private int labelColor = Color.GRAY;// 未选中文字颜色
    private int labelSelectColor = Color.BLACK;// 选中文字颜色
    private float alphaGradual = 0.7f;// 每离中间一行，透明度乘以这个系数
    private int dividerColor = Color.GRAY;
    private int dividerHeight = 1;
    private int solidColor = Color.TRANSPARENT;// 其它行背景
    private int selectSolidColor = Color.TRANSPARENT;// 中间行背景

    private float defaultRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            40.0f, getResources().getDisplayMetrics());// 布局前的行高
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            16.0f, getResources().getDisplayMetrics());

    private Paint textPaint;
    private Paint fillPaint;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity, maxFlingVelocity;
    private float lastY;
    private float animStart;// 动画开始时的 offset，scroller 的 Y 以像素计
    private boolean animating = false;
    private boolean snapping = false;
    /** Runs the animation from the main looper so it advances even when nothing is drawn. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WheelItemSelectedListener listener;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = clamp(animStart + scroller.getCurrY() / getRowHeight());
                invalidate();
                handler.postDelayed(this, FRAME_DELAY);
            } else if (snapping) {
                offset = Math.round(offset);
                settle();
            } else {
                startSnap();
            }
        }
    };

    public CycleWheelView(Context context) {
        super(context);
        init(context);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CycleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The list is copied, so later changes to the caller's list do not show.
     */
    public void setLabels(List<String> labels) {
        this.labels = new ArrayList<String>(labels);
        offset = clamp(offset);
        invalidate();
    }

    /**
     * Puts the item in the middle row at once and reports it to the listener, if one is set.
     * An index outside the list wraps around in cycle mode and is clamped otherwise.
     */
    public void setSelection(int selection) {
        stopAnimation();
        offset = clamp(selection);
        settle();
    }

    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of 3 or more: " + wheelSize);
        }
        this.wheelSize = wheelSize;
        requestLayout();
        invalidate();
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
        offset = clamp(offset);
        invalidate();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
        invalidate();
    }

    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        invalidate();
    }

    public void setDivider(int dividerColor, int dividerHeight) {
        this.dividerColor = dividerColor;
        this.dividerHeight = dividerHeight;
        invalidate();
    }

    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        this.solidColor = unselectedSolidColor;
        this.selectSolidColor = selectedSolidColor;
        invalidate();
    }

    /**
     * Unless the wheel is moving, the new listener is told the current middle item at once, so
     * a selection made before the listener was set still reaches it.
     */
    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
        if (!animating) {
            report();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (defaultRowHeight * wheelSize), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getRowHeight();
        float selectTop = (getHeight() - rowHeight) / 2;
        float selectBottom = selectTop + rowHeight;

        // 背景：其它行和中间行
        canvas.drawColor(solidColor);
        fillPaint.setColor(selectSolidColor);
        canvas.drawRect(0, selectTop, getWidth(), selectBottom, fillPaint);

        int size = labels.size();
        if (size > 0) {
            textPaint.setTextSize(Math.min(textSize, rowHeight * 0.7f));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float centerY = getHeight() / 2f;
            int half = wheelSize / 2;
            int first = (int) Math.floor(offset) - half - 1;
            int last = (int) Math.ceil(offset) + half + 1;
            for (int i = first; i <= last; i++) {
                if (!cycleEnable && (i < 0 || i >= size)) {
                    continue;
                }
                float distance = Math.abs(i - offset);
                int alpha = (int) (255 * Math.pow(alphaGradual, distance));
                textPaint.setColor(distance < 0.5f ? labelSelectColor : labelColor);
                textPaint.setAlpha(Math.max(0, Math.min(255, alpha)));
                float rowCenter = centerY + (i - offset) * rowHeight;
                float baseline = rowCenter - (fm.ascent + fm.descent) / 2;
                canvas.drawText(labels.get(wrap(i)), getWidth() / 2f, baseline, textPaint);
            }
        }

        // 中间行上下的分割线
        fillPaint.setColor(dividerColor);
        canvas.drawRect(0, selectTop - dividerHeight, getWidth(), selectTop, fillPaint);
        canvas.drawRect(0, selectBottom, getWidth(), selectBottom + dividerHeight, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labels.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指上移，后面的项移到中间
                offset = clamp(offset - (event.getY() - lastY) / getRowHeight());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity();
                releaseVelocityTracker();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling((int) -velocityY);
                } else {
                    startSnap();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                startSnap();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 动画中途被移除时直接停在最近的一行
        stopAnimation();
        offset = clamp(Math.round(offset));
    }

    private void fling(int velocityY) {
        float rowHeight = getRowHeight();
        int minY, maxY;
        if (cycleEnable) {
            minY = Integer.MIN_VALUE / 2;
            maxY = Integer.MAX_VALUE / 2;
        } else {
            minY = Math.round(-offset * rowHeight);
            maxY = Math.round((labels.size() - 1 - offset) * rowHeight);
        }
        animStart = offset;
        snapping = false;
        animating = true;
        scroller.fling(0, 0, 0, velocityY, 0, 0, minY, maxY);
        handler.removeCallbacks(animator);
        handler.postDelayed(animator, FRAME_DELAY);
    }

    private void startSnap() {
        float target = Math.round(offset);
        int dy = Math.round((target - offset) * getRowHeight());
        if (dy == 0) {
            offset = clamp(target);
            settle();
            return;
        }
        animStart = offset;
        snapping = true;
        animating = true;
        scroller.startScroll(0, 0, 0, dy, SNAP_DURATION);
        handler.removeCallbacks(animator);
        handler.postDelayed(animator, FRAME_DELAY);
    }

    private void stopAnimation() {
        handler.removeCallbacks(animator);
        scroller.forceFinished(true);
        animating = false;
        snapping = false;
    }

    /**
     * Called when the wheel comes to rest on a whole row: wraps the offset back into the list
     * and reports the middle item.
     */
    private void settle() {
        animating = false;
        snapping = false;
        if (!labels.isEmpty()) {
            offset = wrap(Math.round(offset));
        }
        invalidate();
        report();
    }

    private void report() {
        if (listener != null && !labels.isEmpty()) {
            int position = wrap(Math.round(offset));
            listener.onItemSelected(position, labels.get(position));
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float getRowHeight() {
        return getHeight() > 0 ? getHeight() / (float) wheelSize : defaultRowHeight;
    }

    /** Keeps a non-cycling wheel inside the list; a cycling one may go anywhere. */
    private float clamp(float value) {
        if (cycleEnable || labels.isEmpty()) {
            return value;
        }
        return Math.max(0, Math.min(labels.size() - 1, value));
    }

    /** Maps a row number to a label index (wraps in cycle mode, clamps otherwise). */
    private int wrap(int row) {
        int size = labels.size();
        if (size == 0) {
            return 0;
        }
        if (cycleEnable) {
            return ((row % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, row));
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        private static final long serialVersionUID = 1L;

        public CycleWheelViewException(String detailMessage) {
            super(detailMessage);
        }
    }
}
