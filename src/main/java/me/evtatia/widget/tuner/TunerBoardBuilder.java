/*
 * Draws a tuner board: a grid, two moving filled waves, a foreground bitmap, a sliding pointer
 * circle, two text tags and a vertical level bar. The constructor works out one scale ratio from a
 * fixed 460 by 530 design size and builds every element with its design coordinates multiplied by
 * that ratio. The draw method shifts the canvas so the scaled board sits centred horizontally and
 * flush with the bottom of the measured area, then paints the elements in a fixed order, so later
 * ones cover earlier ones. Inner element classes read colours from the shared outer colors object
 * at draw time; only the waves copy their colour once, at construction.
 */
package me.evtatia.widget.tuner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvitro.fruitbox.R;

import java.util.ArrayList;
import java.util.List;

public class TunerBoardBuilder {

    /**
     * Design-space size of the board; every element position below is given in these units and
     * multiplied by ratio.
     */
    final float width = 460;
    final float height = 530;
    /**
     * Uniform scale keeping the design aspect; the smaller axis wins so the whole board fits, e.g.
     * a 920 by 1590 area gives min(2, 3) = 2.
     */
    final float ratio;
    final float measureWidth;
    final float measureHeight;

    TunerWave[] waveArr;
    BoardElementGrid grid;
    BoardElementBitmap foreground;
    BoardElementPoint point;
    BoardElementTextTag[] tagArr;
    BoardElementVoice voice;

    final TunerBoardColors colors;

    public TunerBoardBuilder(Context context, float measureWidth, float measureHeight, TunerBoardColors colors) {
        this.measureWidth = measureWidth;
        this.measureHeight = measureHeight;
        ratio = Math.min(measureWidth / width, measureHeight / height);

        // Grid is 285 by 342 design units at (20, 138); the waves and the pointer travel are
        // derived from its size so they stay aligned with it.
        grid = new BoardElementGrid(285 * ratio, 342 * ratio, 20 * ratio, 138 * ratio);
        waveArr = new TunerWave[2];
        waveArr[0] = new TunerWave(20 * ratio, (int) grid.width, (int) grid.height,
                grid.startX,
                grid.startY,
                width * 1.2f * ratio,
                height * 0.08f * ratio,
                grid.startY + grid.height*0.80f,
                colors);

        // Second wave moves slightly slower with half the amplitude, so the two drift apart and
        // overlap differently each frame.
        waveArr[1] = new TunerWave(19 * ratio, (int) grid.width, (int) grid.height,
                grid.startX,
                grid.startY,
                width * 1.2f * ratio,
                height * 0.04f * ratio,
                grid.startY + grid.height*0.80f,
                colors);
        // Element size equals the full board size, so the bitmap's startX works out to 0 and it
        // covers the whole board.
        foreground = new BoardElementBitmap(context, width*ratio, height*ratio, width*ratio, height*ratio, R.mipmap.icon_tuner_board_bg);
        // Pointer centre x of 163 units sits next to the grid middle (20 + 142.5), and its maximum
        // travel is half the grid width, so an offset ratio of plus or minus 1 reaches a grid
        // edge.
        point = new BoardElementPoint(context, 16*ratio, 20*ratio, 25*ratio, 5*ratio, 163*ratio, 140*ratio, grid.width / 2);
        tagArr = new BoardElementTextTag[]{
                new BoardElementTextTag("高", 40 * ratio, 500 * ratio),
                new BoardElementTextTag("低", 300 * ratio, 500 * ratio)
        };
        voice = new BoardElementVoice(13*ratio,148*ratio,400*ratio,360*ratio);
        // Inner elements read this field only inside their draw methods, so assigning it after
        // building them is enough; the waves take the colors argument directly because they read
        // it during construction.
        this.colors = colors;
    }

    /**
     * Each call also advances both waves by their speed, so the wave motion depends on how often
     * this is called.
     */
    public void draw(Canvas canvas,float voiceRatio, float offsetRatio, boolean right, boolean noResult, int showValue) {
        canvas.save();
        // Centres the scaled board horizontally and aligns its bottom with the measured bottom;
        // with the 920 by 1590 example this gives (0, 530).
        float translateX = (measureWidth - width * ratio)/2;
        float translateY = measureHeight - height * ratio;
        // The save and restore around this keep the translation from leaking into the caller's
        // later drawing.
        canvas.translate(translateX, translateY );
        grid.draw(canvas);
        for (int i = 0; i < waveArr.length; i++) {
            waveArr[i].draw(canvas);
            waveArr[i].moveWave();
        }
        // Painted after the grid and waves so the bitmap lies on top of them, then the pointer,
        // tags and bar go on top of the bitmap.
        foreground.draw(canvas);
        point.draw(canvas, offsetRatio, right, noResult, showValue);
        for (int i = 0; tagArr!=null && i < tagArr.length; i++) {
            tagArr[i].draw(canvas);
        }
        voice.draw(canvas,voiceRatio);
        canvas.restore();
    }

    /**
     * Vertical rounded bar whose filled part rises from the bottom in proportion to voiceRatio.
     */
    class BoardElementVoice{
        final float startX;
        final float starY;
        final float total;

        final float height;
        final float width;
        Paint paint;

        public BoardElementVoice(float width,float height,float startX,float starY){
            this.startX = startX;
            this.starY = starY;
            this.total = 100f;
            this.height = height;
            this.width = width;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }


        /**
         * First paints the full-height track in the default colour, then paints the filled part
         * over it from a computed top down to the same bottom.
         */
        public void draw(Canvas canvas,float voiceRatio){

            RectF rectFTatal = new RectF(startX,starY,startX+width,starY+height);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.getColorTunerBoardVoiceDefault());
            canvas.drawRoundRect(rectFTatal,width/2,width/2,paint);

            // The fill's top drops by (height - width) * (1 - voiceRatio), so at ratio 0 only a
            // width-tall cap remains (a circle with the width/2 corners) and at ratio 1 it fills
            // the track; e.g. 148 by 13 units at 0.5 starts 67.5 units below the top.
            RectF rectFValue = new RectF(startX,starY+(height-width)*(1-voiceRatio),startX+width,starY+height);
            paint.setColor(colors.getColorTunerBoardVoice());
            canvas.drawRoundRect(rectFValue,width/2,width/2,paint);
        }

    }

    /**
     * Single text label centred on a point in board coordinates.
     */
    class BoardElementTextTag{
        String text;
        float centerX;
        float centerY;
        Paint paint;

        public BoardElementTextTag(String text, float centerX, float centerY) {
            this.text = text;
            this.centerX = centerX;
            this.centerY = centerY;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        void draw(Canvas canvas) {
            paint.setColor(colors.getColorTunerBoardTextTag());
            // Text size is a fixed 25 pixels and is not multiplied by ratio, unlike the label
            // positions.
            paint.setTextSize(25);
            float[] textWH = MeasureUtils.getTextWidthAndHeight(paint, text);
            // Centers on (centerX, centerY).
            canvas.drawText(text, centerX - textWH[0]/2 , centerY  + textWH[1]/2, paint);
        }
    }

    /**
     * Plain holder of colour ints read by the board elements; unset values stay 0.
     */
    public static class TunerBoardColors {
        private int colorTunerBoardCenterLine;
        private int colorTunerBoardGrid;
        private int colorTunerBoardVoice;
        private int colorTunerBoardVoiceDefault;
        private int colorTunerBoardWave;
        private int colorTunerBoardWaveBg;
        private int colorTunerBoardPointBg;
        private int colorTunerBoardPointDefault;
        private int colorTunerBoardPointHigh;
        private int colorTunerBoardPointLow;
        private int colorTunerBoardTextTag;

        public int getColorTunerBoardPointBg() {
            return colorTunerBoardPointBg;
        }

        public void setColorTunerBoardPointBg(int colorTunerBoardPointBg) {
            this.colorTunerBoardPointBg = colorTunerBoardPointBg;
        }

        public int getColorTunerBoardPointHigh() {
            return colorTunerBoardPointHigh;
        }

        public void setColorTunerBoardPointHigh(int colorTunerBoardPointHigh) {
            this.colorTunerBoardPointHigh = colorTunerBoardPointHigh;
        }

        public int getColorTunerBoardPointDefault() {
            return colorTunerBoardPointDefault;
        }

        public void setColorTunerBoardPointDefault(int colorTunerBoardPointDefault) {
            this.colorTunerBoardPointDefault = colorTunerBoardPointDefault;
        }

        public int getColorTunerBoardPointLow() {
            return colorTunerBoardPointLow;
        }

        public void setColorTunerBoardPointLow(int colorTunerBoardPointLow) {
            this.colorTunerBoardPointLow = colorTunerBoardPointLow;
        }

        public int getColorTunerBoardWave() {
            return colorTunerBoardWave;
        }

        public void setColorTunerBoardWave(int colorTunerBoardWave) {
            this.colorTunerBoardWave = colorTunerBoardWave;
        }

        public int getColorTunerBoardWaveBg() {
            return colorTunerBoardWaveBg;
        }

        public void setColorTunerBoardWaveBg(int colorTunerBoardWaveBg) {
            this.colorTunerBoardWaveBg = colorTunerBoardWaveBg;
        }

        public int getColorTunerBoardCenterLine() {
            return colorTunerBoardCenterLine;
        }

        public void setColorTunerBoardCenterLine(int colorTunerBoardCenterLine) {
            this.colorTunerBoardCenterLine = colorTunerBoardCenterLine;
        }

        public int getColorTunerBoardGrid() {
            return colorTunerBoardGrid;
        }

        public void setColorTunerBoardGrid(int colorTunerBoardGrid) {
            this.colorTunerBoardGrid = colorTunerBoardGrid;
        }

        public int getColorTunerBoardVoice() {
            return colorTunerBoardVoice;
        }

        public void setColorTunerBoardVoice(int colorTunerBoardVoice) {
            this.colorTunerBoardVoice = colorTunerBoardVoice;
        }

        public int getColorTunerBoardVoiceDefault() {
            return colorTunerBoardVoiceDefault;
        }

        public void setColorTunerBoardVoiceDefault(int colorTunerBoardVoiceDefault) {
            this.colorTunerBoardVoiceDefault = colorTunerBoardVoiceDefault;
        }

        public int getColorTunerBoardTextTag() {
            return colorTunerBoardTextTag;
        }

        public void setColorTunerBoardTextTag(int colorTunerBoardTextTag) {
            this.colorTunerBoardTextTag = colorTunerBoardTextTag;
        }
    }

    /**
     * Pointer made of a ring with a downward triangle below it, shifted horizontally by an offset
     * ratio and showing either a tick bitmap or a signed number.
     */
    class BoardElementPoint {

        final float pointsWidth;
        final float pointsHeight;
        final float radius;
        final float strokeWidth;
        Bitmap rightIcon;
        Paint paint;
        final float maxOffsetX;
        final float circleCenterX;
        final float circleCenterY;

        public BoardElementPoint(Context context,float pointsWidth, float pointsHeight, float radius, float strokeWidth, float circleCenterX, float circleCenterY, float moveLen) {
            this.pointsWidth = pointsWidth;
            this.pointsHeight = pointsHeight;
            this.radius = radius;
            this.strokeWidth = strokeWidth;
            this.circleCenterX = circleCenterX;
            this.circleCenterY = circleCenterY;
            maxOffsetX = moveLen;
            rightIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_tuner_right);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        /**
         * ratio here is the horizontal offset ratio passed through from the builder's draw, not
         * the board scale.
         */
        public void draw(Canvas canvas, float ratio, boolean right, boolean noResult,int showValue) {
            float offset = maxOffsetX * ratio;
            canvas.save();
            // Nested save so the horizontal shift applies only to this pointer and is undone at
            // the end.
            canvas.translate(offset, 0);
            paint.setStyle(Paint.Style.FILL);
            // Outline colour is the default one when there is no result or the result is right;
            // otherwise a negative value picks the high colour and zero or positive the low
            // colour.
            paint.setColor(noResult||right?colors.getColorTunerBoardPointDefault():(showValue<0?colors.getColorTunerBoardPointHigh():colors.getColorTunerBoardPointLow()));
            Path path = new Path();
            // Triangle tip lies below the circle by strokeWidth + pointsHeight, and its base of
            // pointsWidth sits on the inner circle's edge, so the ring covers the base.
            path.moveTo(circleCenterX, circleCenterY + radius +strokeWidth + pointsHeight);
            path.lineTo(circleCenterX - pointsWidth / 2, circleCenterY + radius);
            path.lineTo(circleCenterX + pointsWidth / 2, circleCenterY + radius);
            path.close();
            canvas.drawPath(path, paint);
            path.reset();
            // Outer circle in the outline colour, then a smaller circle in the background colour
            // on top, leaving a ring strokeWidth wide.
            canvas.drawCircle(circleCenterX, circleCenterY, radius+strokeWidth, paint);

            paint.setColor(colors.getColorTunerBoardPointBg());
            canvas.drawCircle(circleCenterX, circleCenterY, radius, paint);

            paint.setColor(right?colors.getColorTunerBoardPointDefault():(showValue<0?colors.getColorTunerBoardPointHigh():colors.getColorTunerBoardPointLow()));
            if (right) {
                // Scale keeps the icon's aspect with each half-side at most radius/2; e.g. a 40 by
                // 20 icon with radius 25 gives min(0.3125, 0.625), a 25 by 12.5 box.
                float bR = Math.min(radius / rightIcon.getWidth() / 2, radius / rightIcon.getHeight() / 2);
                Rect rect = new Rect(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
                RectF rectF = new RectF(circleCenterX - rightIcon.getWidth() * bR,
                        circleCenterY - rightIcon.getHeight() * bR,
                        circleCenterX + rightIcon.getWidth() * bR,
                        circleCenterY + rightIcon.getHeight() * bR);
                canvas.drawBitmap(rightIcon, rect, rectF, paint);
            }else if (!noResult){
                paint.setTextSize(18);
                paint.setColor(right?colors.getColorTunerBoardPointDefault():(showValue<0?colors.getColorTunerBoardPointHigh():colors.getColorTunerBoardPointLow()));
                float[] wh = MeasureUtils.getTextWidthAndHeight(paint,getShowValueString(showValue));
                // Centers the value on the circle.
                canvas.drawText(getShowValueString(showValue),circleCenterX - wh[0]/2,circleCenterY+wh[1]/2,paint);
            }
            canvas.restore();
        }

        /**
         * Positive values get a plus sign (5 gives "+5"), negatives keep their own minus sign, and
         * zero gives an empty string, which measures as 0 by 0 and draws nothing.
         */
        public String getShowValueString(int showValue){
            if (showValue>0){
                return new StringBuilder().append("+").append(String.valueOf(showValue)).toString();
            }else if (showValue<0){
                return String.valueOf(showValue);
            }
            return "";
        }
    }

    /**
     * Bitmap decoded once at construction and stretched into an element rectangle horizontally
     * centred within width.
     */
    class BoardElementBitmap {

        final float width;
        final float height;
        float elementWidth;
        float elementHeight;
        float startX;
        float startY;
        int bitmapResid;
        Paint paint;
        Bitmap bitmap;

        public BoardElementBitmap(Context context, float width, float height, float elementWidth, float elementHeight, int bitmapResid) {
            this.width = width;
            this.height = height;
            this.elementWidth = elementWidth;
            this.elementHeight = elementHeight;
            this.startX = (width - elementWidth) / 2;
            this.startY = 0;
            this.bitmapResid = bitmapResid;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResid);
        }

        public void draw(Canvas canvas) {
            // Source rectangle is the whole bitmap, so it is scaled, not cropped, to elementWidth
            // by elementHeight.
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(startX, startY, startX + elementWidth, startY + elementHeight);
            canvas.drawBitmap(bitmap, src, rectF, paint);
        }
    }

    /**
     * Filled rectangle overlaid with square cells whose size comes from splitting the width into
     * 12 columns.
     */
    class BoardElementGrid {

        final int horizontalGridCounts = 11;

        float width;
        float height;
        float startX;
        float startY;
        Paint paint;

        public BoardElementGrid(float width, float height, float startX, float startY) {
            this.width = width;
            this.height = height;
            this.startX = startX;
            this.startY = startY;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        void draw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.getColorTunerBoardWaveBg());
            RectF rectF = new RectF(startX, startY, startX + width, startY + height);
            canvas.drawRect(rectF, paint);

            // For the 285 by 342 grid a cell is 23.75 units, giving 13 vertical lines and
            // ceil(14.4) = 15 horizontal lines; the ratio cancels in these counts.
            float gridWidth = width / (horizontalGridCounts + 1);
            int lineCountsV = horizontalGridCounts + 2;
            int lineCountsH = (int) Math.ceil(height / gridWidth);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            // Horizontal lines start at the top edge; with 15 lines the last is at 332.5 units,
            // above the bottom edge.
            for (int i = 0; i < lineCountsH; i++) {
                paint.setColor(colors.getColorTunerBoardGrid());
                canvas.drawLine(startX, startY + i * gridWidth, startX + width, startY + i * gridWidth, paint);
            }
            for (int i = 0; i < lineCountsV; i++) {
                float x = startX + i * gridWidth;
                // Index 6 of the 13 vertical lines lies at 6 of 12 cells, the exact middle, so it
                // gets the centre-line colour.
                paint.setColor(i ==  6 ? colors.getColorTunerBoardCenterLine() : colors.getColorTunerBoardGrid());
                canvas.drawLine(x, startY, x, startY + height, paint);
            }
        }
    }

    /**
     * Filled wave built from points a quarter wavelength apart, joined with quadratic curves and
     * slid right by speed each frame.
     */
    public class TunerWave {
        public float speed = 1.7F;

        // 相对于上面绘制区域的坐标系
        private Path mWavePath;
        /**
         * Points cycle rest, trough, rest, crest; odd points serve as curve control points and
         * even points as curve ends.
         */
        private List<Point> mPointsList;
        private float mWaveWidth;
        private float mWaveHeight;
        private int mViewWidth;
        private int mViewHeight;
        private float mLevelLine;

        // 起点在波动区域的x，y坐标
        private float startX;
        private float startY;

        // 移动长度
        private float mMoveLen;
        /**
         * x of the first point, used to close the fill back to the bottom-left; it moves and
         * resets together with the points.
         */
        private float mLeftSide;
        private Paint mPaint;

        public TunerWave(float speed, int mViewWidth, int mViewHeight,float startX, float startY,float waveWidth, float waveHeight, float levelLine, TunerBoardColors colors){
            this.speed = speed;
            this.mViewWidth = mViewWidth;
            this.mViewHeight = mViewHeight;
            mWaveHeight = waveHeight;
            this.startX = startX;
            this.startY = startY;
            mWaveWidth = waveWidth;
            mLeftSide = -waveWidth;
            mLevelLine = levelLine;
            mWavePath = new Path();
            mPointsList = new ArrayList<>();
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors.getColorTunerBoardWave());
            initPoints();
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public int getmViewWidth() {
            return mViewWidth;
        }

        public int getmViewHeight() {
            return mViewHeight;
        }


        // 用一个工具类，表示坐标点
        class Point {
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public void setX(float x) {
                this.x = x;
            }

            public float getY() {
                return y;
            }

            public void setY(float y) {
                this.y = y;
            }

            public Point(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        private void initPoints() {
            // one point per quarter wavelength, starting one wavelength left of the view
            int count = (int) Math.round(mViewWidth / mWaveWidth + 0.5);
            for (int i = 0; i < count * 4 + 5; i++) {
                float y = 0;
                float x = i * mWaveWidth / 4 - mWaveWidth;
                switch (i % 4) {
                    case 0:
                    case 2:
                        y = mLevelLine;
                        break;
                    case 1:
                        // Screen y grows downward, so adding the height gives the trough and
                        // subtracting it the crest.
                        y = mLevelLine + mWaveHeight;
                        break;
                    case 3:
                        y = mLevelLine - mWaveHeight;
                        break;
                }
                mPointsList.add(new Point(x, y));
            }
        }

        /**
         * Moves every point back to its starting x; after exactly one wavelength of travel the
         * shape repeats, so the wave continues from the same pattern.
         */
        private void resetPoints() {
            mLeftSide = -mWaveWidth;
            for (int i = 0; i < mPointsList.size(); i++) {
                mPointsList.get(i).setX(i * mWaveWidth / 4 - mWaveWidth);
            }
        }

        void setmLevelLine(float mLevelLine) {
            this.mLevelLine = mLevelLine;
        }

        /**
         * y values are recomputed from mLevelLine on every move, so a level set through
         * setmLevelLine shows from the next frame.
         */
        void moveWave() {
            mMoveLen += speed;
            mLeftSide += speed;
            for (int i = 0; i < mPointsList.size(); i++) {
                mPointsList.get(i).setX(mPointsList.get(i).getX() + speed);
                switch (i % 4) {
                    case 0:
                    case 2:
                        mPointsList.get(i).setY(mLevelLine);
                        break;
                    case 1:
                        mPointsList.get(i).setY(mLevelLine + mWaveHeight);
                        break;
                    case 3:
                        mPointsList.get(i).setY(mLevelLine - mWaveHeight);
                        break;
                }
            }
            // At speed 20 against a 552 wavelength, 28 calls bring mMoveLen to 560, which triggers
            // the reset and zeroes the counter.
            if (mMoveLen >= mWaveWidth) {
                mMoveLen = 0;
                resetPoints();
            }
        }

        protected void draw(Canvas canvas) {

            // The layer is bounded to the grid rectangle, so wave parts outside it, such as points
            // left of the view, are not shown.
            canvas.saveLayer(startX, startY, startX + mViewWidth, startY + mViewHeight, mPaint, Canvas.ALL_SAVE_FLAG);
            mWavePath.reset();
            int i = 0;
            mWavePath.moveTo(mPointsList.get(i).getX(), mPointsList.get(i).getY());
            // Each step adds one curve over half a wavelength; with 9 points i runs 0, 2, 4, 6 and
            // ends at 8, the last point.
            for (; i < mPointsList.size() - 2; i = i + 2) {
                mWavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(),
                        mPointsList.get(i + 2).getX(), mPointsList.get(i + 2).getY());
            }
            // Drops from the last point to the bottom edge, then runs left to mLeftSide so closing
            // returns to the first point and fills below the curve.
            mWavePath.lineTo(mPointsList.get(i).getX(), startY + mViewHeight);
            mWavePath.lineTo(mLeftSide, startY + mViewHeight);
            mWavePath.close();
            canvas.drawPath(mWavePath, mPaint);
            // Pairs with the saveLayer above, compositing the wave layer onto the canvas.
            canvas.restore();
        }
    }
}
