/*
 * Draws a compass dial in fixed pixel sizes, centred in the view: a ring of radius 300 pixels, 360
 * ticks with a degree number every 5, a centre dot, a red needle and four direction words. The
 * ticks and the needle both rotate by begin, so changing it turns them together. Each draw
 * schedules the next one, so the view keeps redrawing itself.
 */
package com.vellenia.jindouyun.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CompassView extends View {

    private Paint paint;

    // 度盘刻度起始位置
    private int begin = 0;

    public CompassView(Context context) {
        super(context);

        this.paint = new Paint();
        paint.setColor(Color.YELLOW);// 画笔颜色为黄色
        paint.setStrokeJoin(Paint.Join.ROUND);// 设置画笔样式为园滑
        paint.setStrokeCap(Paint.Cap.ROUND);// 图形连接处为圆滑
        paint.setStrokeWidth(3);// 画笔宽度3个像素
    }

    @Override
    public void draw(Canvas canvas) {

        long start = System.currentTimeMillis();
        super.draw(canvas);
        canvas.drawColor(Color.rgb(122, 65, 255));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);// 移动画板
        // 外圆
        canvas.drawCircle(0, 0, 300, paint);// 画度盘的外圆

        Paint mPaint = new Paint(paint);
        mPaint.setStrokeWidth(1);// 画刻度线的宽度
        // 绘制大圆刻度线
        float y = 300;
        float x = 300;
        // 画刻度交由画布控制 等同于顶针
        int r = 360;
        canvas.save();// 保存原始Canvas
        canvas.rotate(begin, 0, 0);// 设置画布旋转角，也是度盘的旋转角
        // 画360个刻度
        for (int i = 0; i < r; i++) {//绘制360的刻度
            // Every fifth degree gets a 12-pixel tick drawn with the 3-pixel paint, plus its
            // number at radius 325. The others get a 5-pixel tick drawn with the 1-pixel mPaint.
            if (i % 5 == 0) {// 每5度画一次刻度
                canvas.drawLine(0, y, 0, y + 12, paint);
                canvas.drawText(String.valueOf(i), -4, y + 25, mPaint);
            } else {
                canvas.drawLine(0, y, 0, y + 5, mPaint);// 绘制刻度
            }
            canvas.rotate(1, 0, 0);// 旋转画布
        }
        canvas.restore();
        // 圆心
        mPaint.setColor(Color.GRAY);// 圆心外圈为灰色
        mPaint.setStrokeWidth(4);// 画笔宽度 4个像素
        canvas.drawCircle(0, 0, 7, mPaint);// 绘制中心原点
        mPaint.setStyle(Paint.Style.FILL);// 设置画笔样式为实心
        mPaint.setColor(Color.YELLOW);
        canvas.drawCircle(0, 0, 5, mPaint);// 绘制中心原点

        // 绘制指向
        canvas.save();// 指针的旋转不作用于方位文字
        canvas.rotate(-30, 0, 0);// 旋转画布 罗盘旋转角
        mPaint.setColor(Color.RED);// 指针为红色
        mPaint.setStrokeWidth(6);// 画笔宽度 6个像素

        // The net turn is -30 + begin + 210, which is 180 degrees when begin is 0. The line drawn
        // toward +y therefore points up at the North label.
        canvas.rotate(begin+210, 0, 0);// 旋转画布 罗盘旋转角
        canvas.drawLine(0, -10, 0, 250, mPaint);// 绘制指针
        canvas.rotate(6);
        // The delay is 1 ms minus the time this draw has taken. It is 1 ms at most, and zero or
        // negative once drawing takes a millisecond or more.
        postInvalidateDelayed(1 - (System.currentTimeMillis() - start));
        canvas.restore();
        // 绘制指示东南西北的文字
        mPaint.setTextSize(25);// 字体大小25
        mPaint.setStrokeWidth(10);// 画笔宽度10个像素
        mPaint.setColor(Color.WHITE);// 方位文字为白色
        canvas.drawText("South", 0, y + 50, mPaint);//度盘绘制S
        canvas.drawText("North", -50, -(y + 50), mPaint);//度盘绘制N
        canvas.drawText("East", x + 50, -40, mPaint);//度盘绘制E
        canvas.drawText("West", -(x + 100), 50 , mPaint);//度盘绘制W

    }

}
