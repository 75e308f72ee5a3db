/*
 * Draws a square ring gauge: a grey full-circle track, a coloured arc whose sweep follows percent,
 * and two centred lines of text, the current count with a connection status string below it. Most
 * setters store a value and call invalidate() so that onDraw runs again with it. onDraw uses
 * percent, currCount and bleStatus together with the paints and sizes prepared by init(). Sizes
 * are converted from dp and sp to pixels once, when the field initialisers run.
 */
package com.vellenia.jindouyun.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GradientProgressBar extends View {

    private Paint backCirclePaint;// 画圆弧的画笔
    private Paint gradientCirclePaint;// 画渐变圆弧的画笔
    private Paint linePaint;// 画刻度线的画笔
    private Paint textPaint;//步数
    private Paint textPaint1;//连接状态
    private Paint textPaint2;//心率
    private Paint textPaint3;//速度等
    private Paint textPaint4;//左下角 距离
    private Paint textPaint5; // 右下角 热值

    /**
     * Field initialisers run after the View constructor, so getResources() and its display metrics
     * are available here. For example, 3 dp becomes 6 px at density 2.
     */
    private float circleBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            3.0f, getResources().getDisplayMetrics());// 圆弧宽度，底下圆弧+渐变圆弧的宽度

    private float circlePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            2.0f, getResources().getDisplayMetrics());// 圆弧内边距

    private float textSize3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            14.0f, getResources().getDisplayMetrics());//连接状态文字大小
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            50.0f, getResources().getDisplayMetrics());//步数
    private float textSize1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            17.0f, getResources().getDisplayMetrics());//心率
    private float textSize2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            15.0f, getResources().getDisplayMetrics());//姿态
    private float textSize4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            11.0f, getResources().getDisplayMetrics());// 左下角文字大小

    /**
     * Kept within 0 to 100 by setPercent.
     */
    private int percent = 0;// 圆弧的百分比值
    /**
     * All four entries are the same colour, so the LinearGradient in onDraw paints one solid
     * colour. Changing an entry is what makes the arc vary along its length.
     */
    private int[] gradientColorArray = new int[] {//默认的渐变色数组
            Color.parseColor("#009944"),
            Color.parseColor("#009944"),
            Color.parseColor("#009944"),
            Color.parseColor("#009944")};

    private Context mcontext;
    private int goalCount;//目标步数
    private int currCount;//当前步数
    private String runningPosture;//跑姿
    private String leftBottom;//左下角 距离
    private String rightBottom;//右下角 热量
    private String bleStatus;//连接状态

    public GradientProgressBar(Context context) {
        super(context);
        this.mcontext = context;
        init();
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext = context;
        init();
    }     public GradientProgressBar(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mcontext = context;
        init();
    }
    /**
     * Creates every paint once so onDraw does not build them. The two ring paints share
     * circleBorderWidth, so the track and the arc have the same thickness.
     */
    private void init() {
        // step 1 创建画笔
        backCirclePaint = new Paint();
        backCirclePaint.setStyle(Paint.Style.STROKE);//设置画笔样式为空心的圆环
        backCirclePaint.setAntiAlias(true);// 消除锯齿
        backCirclePaint.setColor(Color.LTGRAY);// 设置底下圆弧的颜色
        backCirclePaint.setStrokeWidth(circleBorderWidth);//设置圆弧的宽度

        gradientCirclePaint = new Paint();
        gradientCirclePaint.setStyle(Paint.Style.STROKE);//设置画笔样式为空心的圆环
        gradientCirclePaint.setAntiAlias(true);// 消除锯齿
        gradientCirclePaint.setColor(Color.BLUE);// 设置前面渐变圆弧的颜色
        gradientCirclePaint.setStrokeWidth(circleBorderWidth);//设置圆弧的宽度

        // 画线画笔
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);// 设置刻度颜色
        linePaint.setStrokeWidth( 0);// 设置刻度之间宽度


        //画文字画笔
        textPaint = new Paint() ;
        //初始化画笔参数
        textPaint.setAntiAlias(true);
        //设置字号大小
        textPaint.setTextSize(textSize);
        //设置字体颜色
        textPaint.setColor(Color.WHITE);

        textPaint1 = new Paint() ;
        //初始化画笔参数
        textPaint1.setAntiAlias(true);
        //设置字号大小
        textPaint1.setTextSize(textSize3);
        //设置字体颜色
        textPaint1.setColor(Color.WHITE);

        // 画文字画笔
        textPaint2 = new Paint() ;
        //初始化画笔参数
        textPaint2.setAntiAlias(true);
        //设置字号大小
        textPaint2.setTextSize(textSize1);
        //设置字体颜色
        textPaint2.setColor(Color.GRAY);

        //画文字画笔
        textPaint3 = new Paint() ;
        //初始化画笔参数
        textPaint3.setAntiAlias(true);
        //设置字号大小
        textPaint3.setTextSize(textSize2);
        //设置字体颜色
        textPaint3.setColor(Color.BLACK);

        //画文字画笔
        textPaint4 = new Paint() ;
        //初始化画笔参数
        textPaint4.setAntiAlias(true);
        //设置字号大小
        textPaint4.setTextSize(textSize4);
        //设置字体颜色
        textPaint4.setColor(Color.BLACK);

        //画文字画笔
        textPaint5 = new Paint() ;
        //初始化画笔参数
        textPaint5.setAntiAlias(true);
        //设置字号大小
        textPaint5.setTextSize(textSize4);
        //设置字体颜色
        textPaint5.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides become the smaller suggested size, so the view is square. onDraw relies on
        // this when it uses width/2 as the centre on both axes.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);// 获得系统建议的宽度值
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);// 获得系统建议的高度值
        // 高度或宽度填充父类的
        setMeasuredDimension(Math.min(measureWidth, measureHeight),
                Math.min(measureWidth, measureHeight));// 宽和高一样，取较小的
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both arcs use the same box, inset by four times circlePadding on every side, and both
        // start at -90 degrees, the top. The track always sweeps the full 360.
        super.onDraw(canvas);

        // 画底下的圆弧
        canvas.drawArc(new RectF(circlePadding*4, circlePadding*4, getMeasuredWidth()
                        - circlePadding * 4, getMeasuredHeight() - circlePadding * 4),
                -90, 360, false, backCirclePaint);// 画弧度，后面参数表示弧度的范围值

        // 画圆弧
        Shader mShader = new LinearGradient(circlePadding, circlePadding,
                getMeasuredWidth() - circlePadding, getMeasuredHeight() - circlePadding, gradientColorArray,
                null, Shader.TileMode.MIRROR);// 一个材质,慢慢的变化
        // LinearGradient 线性渐变，用一个画笔画（渐变色，起点和终点相同）

        gradientCirclePaint.setShader(mShader);// 画笔加上颜色
        // ShadowLayer 为主题添加阴影
        gradientCirclePaint.setShadowLayer(10, 10, 10, Color.BLUE);// 数值表示阴影半径，后面x,和y偏移量，后面是圆弧的颜色
        // The sweep is 360 × percent / 100, clockwise from the top. For example, percent 25 gives
        // 90 degrees ending at the right, and 37 gives 133.2.
        canvas.drawArc(new RectF(circlePadding*4, circlePadding*4, getMeasuredWidth()
                        - circlePadding * 4, getMeasuredHeight() - circlePadding * 4),
                -90, 360 * (float)(percent / 100.0), false, gradientCirclePaint);// 画弧度，后面参数表示弧度的范围值，角度根据刷新的
        // 画刻度
        float coorX = 0;
        float coorY = (getMeasuredWidth() - circlePadding * 3) / 2;
        // Uses integer division, so a view 301 pixels wide gives 150. That value serves as both
        // the x and the y of the centre for the text below.
        int count = getMeasuredWidth() / 2;// 坐标中心点坐标为 大圆的框宽度的一半，宽度和高度一样，所以就取了一个 rectF宽乘以一半减去线宽的一半
        for (float f = 0; f < 360; f += 3.6) {//每隔3.6度计算一个刻度，360度共100个
            double angIn = f * Math.PI / 180;//换算一个刻度
            float smallX = (float) (count + (coorY - circleBorderWidth)
                    * Math.sin(angIn));//画小刻度离左边的距离 这里有正玄和余玄之分，自己体会，
            float smallY = (float) (count + (coorY - circleBorderWidth)
                    * Math.cos(angIn));// 小刻度离上边的距离
            float bigX = (float) (count + coorY * Math.sin(angIn) + 1);//大刻度越过上一个刻度的话会缺少一个刻度的像素，如果你嫌刻度太大或太小，自己调整一下
            float bigY = (float) (count + coorY * Math.cos(angIn) + 1);
        }

        // Subtracting half the measured text width from the centre x centres the count
        // horizontally.
        float stringWidth1 =textPaint.measureText(getCurrCount()+"") ;//步数的计算居中
        // The height is ceil(descent - ascent) + 2. Placing the baseline at centre + height/4
        // (integer division) lowers the number so it sits near the middle; for example, a height
        // of 61 puts the baseline 15 px below centre.
        int mCalculatedTextHeight = (int) (Math.ceil((textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent)) + 2);//步数垂直的计算居中

        canvas.drawText(getCurrCount()+"", (count-stringWidth1/2),  (mCalculatedTextHeight/4+count), textPaint) ;
        // bleStatus starts as null, and Paint.measureText throws on null, so setBleStatus has to
        // be called before the first draw.
        float stringWidth2 =textPaint1.measureText(getBleStatus()) ;
        int mCalculatedTextHeight1 = (int) (Math.ceil((textPaint1.getFontMetrics().descent - textPaint1.getFontMetrics().ascent)) + 2);//连接状态垂直的计算居中
        // The status baseline is centre + its own height/4 + half the count's height + 20 px,
        // which puts it below the count; for example, 150 + 5 + 30 + 20 = 205.
        canvas.drawText(getBleStatus(), (count-stringWidth2/2),  (mCalculatedTextHeight1/4+count+mCalculatedTextHeight/2+20), textPaint1) ;
    }

    /**
     * Clamps out-of-range input before storing it, so -5 becomes 0 and 150 becomes 100.
     */
    public void setPercent(int percent) {
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        this.percent = percent;
        invalidate();// 重新绘图时调用
    }

    public int getGoalCount() {
        return goalCount;
    }

    public void setGoalCount(int goalCount) {
        this.goalCount = goalCount;
        invalidate();
    }

    public int getCurrCount() {
        return currCount;
    }

    /**
     * Accepts any int, which onDraw draws as its decimal string.
     */
    public void setCurrCount(int currCount) {
        this.currCount = currCount;
        invalidate();
    }

    public String getRunningPosture() {
        return runningPosture;
    }

    /**
     * Unlike most setters here, this one does not call invalidate(), so setting it does not
     * trigger a redraw.
     */
    public void setRunningPosture(String runningPosture) {
        this.runningPosture = runningPosture;
    }

    public String getLeftBottom() {
        return leftBottom;
    }

    public void setLeftBottom(String leftBottom) {
        this.leftBottom = leftBottom;
        invalidate() ;
    }

    public String getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(String rightBottom) {
        this.rightBottom = rightBottom;
        invalidate() ;
    }

    public String getBleStatus() {
        return bleStatus;
    }

    /**
     * Triggers a redraw. onDraw measures the new text again, so the centring follows its length.
     */
    public void setBleStatus(String bleStatus) {
        this.bleStatus = bleStatus;
        invalidate();
    }
}
