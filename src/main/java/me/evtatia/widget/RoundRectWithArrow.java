/*
 * Custom view that draws a rounded rectangle with a triangular arrow on one side, each drawn first
 * as an outline and then as a fill. Attributes come from the RoundRectWithArrow styleable in init
 * or from the setters. On each draw, getRoundRectPath and getArrowPath build paths at the origin,
 * sized from the measured size minus padding and arrow height. drawShape then translates or
 * rotates the canvas to place those paths for the chosen direction and gravity.
 */
package me.evtatia.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import me.evtatia.iguitarenterprise.R;

public class RoundRectWithArrow extends View {
    /**
     * Direction codes read from the arrow_direction attribute. Any other value takes drawShape's
     * default branch and places the arrow as for LEFT, but the rectangle then reserves no room for
     * it.
     */
    public static final int ARROW_DIRECTION_LEFT = 1;
    public static final int ARROW_DIRECTION_RIGHT = 3;
    public static final int ARROW_DIRECTION_TOP = 2;
    public static final int ARROW_DIRECTION_BOTTOM = 4;

    /**
     * Where the arrow sits along its side. START offsets it by arrow_margin from the top or left
     * padding edge, CENTER puts it at the middle of the rectangle's side, and any other value acts
     * as END, offset by arrow_margin from the bottom or right padding edge.
     */
    public static final int ARROW_GRAVITY_CENTER = 0;
    public static final int ARROW_GRAVITY_START = -1;
    public static final int ARROW_GRAVITY_END = 1;

    private int arrow_stroke_color;
    private int arrow_background_color;
    private int arrow_gravity = ARROW_GRAVITY_CENTER;
    private int arrow_direction;
    /**
     * Stroke width in pixels for the outline pass. arrow_height is the arrow's depth from tip to
     * base, arrow_bottom_width its base length, and arrow_margin the offset used by START and END
     * gravity.
     */
    private float arrow_stroke_width;
    private float arrow_height;
    private float arrow_bottom_width;
    private float arrow_margin;
    /**
     * Corner radii of the rounded rectangle on x and y.
     */
    private float radioX;
    private float radioY;

    /**
     * This constructor does not call init. Colors stay 0 (transparent), sizes stay 0, gravity
     * stays CENTER, and direction stays 0, which draws as LEFT through the default branch, until
     * setters change them.
     */
    public RoundRectWithArrow(Context context) {
        super(context);
    }

    public RoundRectWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundRectWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundRectWithArrow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Each default passed here is the field's current value, so unset sizes stay 0 and an
        // unset direction becomes LEFT.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundRectWithArrow);
        arrow_stroke_color = array.getColor(1, 0);
        arrow_background_color = array.getColor(4, 0);
        arrow_gravity = array.getInt(8, arrow_gravity);
        arrow_direction = array.getInt(9, ARROW_DIRECTION_LEFT);
        arrow_stroke_width = array.getDimension(0, arrow_stroke_width);
        arrow_height = array.getDimension(2, arrow_height);
        arrow_bottom_width = array.getDimension(3, arrow_bottom_width);
        arrow_margin = array.getDimension(5, arrow_margin);
        radioX = array.getDimension(6, radioX);
        radioY = array.getDimension(7, radioY);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paths are rebuilt on every draw from the current measured size, so changes in
        // layout are picked up.
        Path path = getRoundRectPath();
        Path pathArrow = getArrowPath();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(arrow_stroke_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arrow_stroke_width);

        //绘制边缘
        drawShape(canvas, path, pathArrow, paint);
        //绘制背景
        paint.setColor(arrow_background_color);
        // The fill is drawn after the outline with the same paths, so it covers the inner half of
        // the stroke.
        paint.setStyle(Paint.Style.FILL);
        drawShape(canvas, path, pathArrow, paint);

        path.reset();
        pathArrow.reset();
    }

    /**
     * 绘制部件
     */
    private void drawShape(Canvas canvas, Path path, Path pathArrow, Paint paint) {
        //矩形的原始大小
        int width = getMeasuredWidth();
        int heigth = getMeasuredHeight();
        //矩形的绘制范围
        int paddingArrowTop = getPaddingTop();
        int paddingArrowBottom = getPaddingBottom();
        int paddingArrowLeft = getPaddingLeft();
        int paddingArrowRight = getPaddingRight();
        //实际的矩形大小
        float rectWidth = width - paddingArrowLeft - paddingArrowRight - ((arrow_direction == ARROW_DIRECTION_LEFT || arrow_direction == ARROW_DIRECTION_RIGHT) ? arrow_height : 0.0f);
        float rectHeight = heigth - paddingArrowTop - paddingArrowBottom - ((arrow_direction == ARROW_DIRECTION_TOP || arrow_direction == ARROW_DIRECTION_BOTTOM) ? arrow_height : 0.0f);

        //画矩形
        canvas.save();
        // The rectangle path starts at 0,0. It is moved inside the padding and, for LEFT or TOP
        // arrows, pushed past the arrow's height; for RIGHT or BOTTOM the arrow space is left at
        // the far end.
        canvas.translate(paddingArrowLeft, paddingArrowTop);
        canvas.translate(arrow_direction == ARROW_DIRECTION_LEFT ? arrow_height : 0, arrow_direction == ARROW_DIRECTION_TOP ? arrow_height : 0);
        canvas.drawPath(path, paint);
        canvas.restore();

        //画箭头
        canvas.save();
        // The arrow path points toward -x with its tip at the origin. Each case turns it to face
        // its direction and moves the tip onto the matching padding edge at the gravity position.
        switch (arrow_direction) {
            case ARROW_DIRECTION_RIGHT:
                canvas.rotate(180.0f, 0.0f, 0.0f);
                // After a 180-degree turn, negative translations move right and down on screen.
                // The tip lands at x = width - paddingRight and the gravity y, and the arrow
                // points right.
                canvas.translate(0 - (width - paddingArrowRight), 0 - (arrow_gravity == ARROW_GRAVITY_START ? paddingArrowTop + arrow_margin : arrow_gravity == ARROW_GRAVITY_CENTER ? paddingArrowTop + rectHeight / 2 : heigth - paddingArrowBottom - arrow_margin));
                break;
            case ARROW_DIRECTION_TOP:
                // With the canvas turned 90 degrees, its x axis runs down the screen and its y
                // axis runs left. The tip lands at y = paddingTop and x = the gravity position,
                // and the arrow points up.
                canvas.rotate(90.0f, 0.0f, 0.0f);
                canvas.translate(paddingArrowTop, 0.0f - (arrow_gravity == ARROW_GRAVITY_START ? paddingArrowLeft + arrow_margin : arrow_gravity == ARROW_GRAVITY_CENTER ? paddingArrowLeft + rectWidth / 2 : width - paddingArrowRight - arrow_margin));
                break;
            case ARROW_DIRECTION_BOTTOM:
                // After 270 degrees the canvas x axis runs up and its y axis runs right. The tip
                // lands on the bottom padding edge at the gravity x, and the arrow points down.
                canvas.rotate(270.0f, 0.0f, 0.0f);
                canvas.translate(0 - (heigth - paddingArrowBottom), arrow_gravity == ARROW_GRAVITY_START ? paddingArrowLeft + arrow_margin : arrow_gravity == ARROW_GRAVITY_CENTER ? paddingArrowLeft + rectWidth / 2 : width - paddingArrowRight - arrow_margin);
                break;
            default:
                // With no rotation, the tip sits on the left padding edge at the gravity y. For
                // example, CENTER with paddingTop 10 and rectHeight 80 puts the tip at y 50.
                canvas.translate(paddingArrowLeft, arrow_gravity == ARROW_GRAVITY_START ? paddingArrowTop + arrow_margin : arrow_gravity == ARROW_GRAVITY_CENTER ? paddingArrowTop + rectHeight / 2 : heigth - paddingArrowBottom - arrow_margin);
                break;
        }
        canvas.drawPath(pathArrow, paint);
        canvas.restore();
    }

    /**
     * 生成箭头的路径
     */
    private Path getArrowPath() {
        //矩形的原始大小
        int width = getMeasuredWidth();
        int heigth = getMeasuredHeight();
        //矩形的绘制范围
        int paddingArrowTop = getPaddingTop();
        int paddingArrowBottom = getPaddingBottom();
        int paddingArrowLeft = getPaddingLeft();
        int paddingArrowRight = getPaddingRight();
        //实际的矩形大小
        float rectWidth = width - paddingArrowLeft - paddingArrowRight - ((arrow_direction == ARROW_DIRECTION_LEFT || arrow_direction == ARROW_DIRECTION_RIGHT) ? arrow_height : 0.0f);
        float rectHeight = heigth - paddingArrowTop - paddingArrowBottom - ((arrow_direction == ARROW_DIRECTION_TOP || arrow_direction == ARROW_DIRECTION_BOTTOM) ? arrow_height : 0.0f);

        //箭头的路径
        Path path = new Path();
        // A triangle with its tip at the origin and its base arrow_height away along +x. For
        // example, height 20 and base 16 give the points (20,-8), (0,0) and (20,8). The path stays
        // empty, and nothing is drawn, when the rectangle has no positive size.
        if (!(rectWidth <= 0 || rectHeight <= 0)) {
            path.moveTo(arrow_height, -arrow_bottom_width / 2);
            path.lineTo(0, 0);
            path.lineTo(arrow_height, arrow_bottom_width / 2);
            path.close();
        }
        return path;
    }

    /**
     * 生成圆角矩形的路径
     */
    private Path getRoundRectPath() {
        //矩形的原始大小
        int width = getMeasuredWidth();
        int heigth = getMeasuredHeight();
        //矩形的绘制范围
        int paddingArrowTop = getPaddingTop();
        int paddingArrowBottom = getPaddingBottom();
        int paddingArrowLeft = getPaddingLeft();
        int paddingArrowRight = getPaddingRight();
        //实际的矩形大小
        float rectWidth = width - paddingArrowLeft - paddingArrowRight - ((arrow_direction == ARROW_DIRECTION_LEFT || arrow_direction == ARROW_DIRECTION_RIGHT) ? arrow_height : 0.0f);
        float rectHeight = heigth - paddingArrowTop - paddingArrowBottom - ((arrow_direction == ARROW_DIRECTION_TOP || arrow_direction == ARROW_DIRECTION_BOTTOM) ? arrow_height : 0.0f);
        //矩形的路径
        Path path = new Path();
        // The path is left empty when padding and arrow leave no room, so no round rect of zero or
        // negative size is added.
        if (!(rectWidth <= 0 || rectHeight <= 0)) {
            RectF rectF = new RectF(0.0f, 0.0f, rectWidth, rectHeight);
            path.addRoundRect(rectF, radioX, radioY, Path.Direction.CW);
        }
        return path;
    }

    /**
     * Each setter only stores its value; a redraw has to be requested separately for the change to
     * show.
     */
    public void setArrow_stroke_color(int arrow_stroke_color) {
        this.arrow_stroke_color = arrow_stroke_color;
    }

    public void setArrow_background_color(int arrow_background_color) {
        this.arrow_background_color = arrow_background_color;
    }

    public void setArrow_direction(int arrow_direction) {
        this.arrow_direction = arrow_direction;
    }

    public void setArrow_gravity(int arrow_gravity) {
        this.arrow_gravity = arrow_gravity;
    }

    public void setArrow_stroke_width(float arrow_stroke_width) {
        this.arrow_stroke_width = arrow_stroke_width;
    }

    public void setArrow_height(float arrow_height) {
        this.arrow_height = arrow_height;
    }

    public void setArrow_bottom_width(float arrow_bottom_width) {
        this.arrow_bottom_width = arrow_bottom_width;
    }

    public void setArrow_margin(float arrow_margin) {
        this.arrow_margin = arrow_margin;
    }

    public void setRadioX(float radioX) {
        this.radioX = radioX;
    }

    public void setRadioY(float radioY) {
        this.radioY = radioY;
    }

    public float getArrow_margin() {
        return arrow_margin;
    }
}
