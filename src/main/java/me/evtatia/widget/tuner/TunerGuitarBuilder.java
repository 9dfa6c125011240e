/*
 * Base class for drawing a guitar head, with string buttons, peg points and string lines placed by
 * subclasses in a design space of width by height. The constructor computes a uniform fit ratio
 * for subclasses and an offset that centers the scaled design horizontally and aligns it to the
 * bottom of the measured view. It then asks the subclass factories for the elements and loads each
 * voice resource into a SoundPool. draw applies only the offset and paints the background, then
 * the strings, then the buttons and points. Each element's color comes from the enclosing
 * builder's TunerGuitarColors, depending on whether its string is selected or marked right.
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
import android.media.AudioManager;
import android.media.SoundPool;

import me.evtatia.iguitarenterprise.util.StringUtils;

public abstract class TunerGuitarBuilder {
	
	
	/**
	 * Bounds the loops over the element arrays, so each array a subclass returns needs at least
	 * this many entries.
	 */
	protected final int stringCount;
	
	
	protected final float width;
	protected final float height;
	
	/**
	 * The smaller of the two scale factors, so the design fits both dimensions: a 1080 by 1200
	 * view with a 540 by 800 design gives min(2.0, 1.5) = 1.5.
	 */
	protected final float ratio;
	
	private final float measureWidth;
	private final float measureHeight;
	
	
	/**
	 * For that example translateX is (1080 - 810) / 2 = 135 and translateY is 1200 - 1200 = 0.
	 */
	private final float translateX;
	private final float translateY;
	
	private int selectedIndex = 0;
	
	/**
	 * One flag per string; setRight only sets flags to true, and nothing here clears them.
	 */
	private boolean[] rightIndexArr;
	
	private final int[] voiceResid;
	
	/**
	 * Parallel to voiceResid: soundIds[i] is the SoundPool handle for voiceResid[i].
	 */
	public final int[] soundIds;
	
	private float textSize = 30.0f;
	
	private final GuitarElementBitmap guitarBackground;
	
	public final GuitarElementCircle[] guitarStringBtns;
	
	private final GuitarElementCircle[] guitarPoints;
	
	private final GuitarElementLine[] guitarStrings;
	
	public final SoundPool mSoundPool;
	
	protected TunerGuitarColors colors;
	
	
	
	
	public static class TunerGuitarColors{
		
		private int stateColorTextDefault;
		private int stateColorTextSelect;
		private int stateColorTextRight;
		
		private int stateColorButtonDefault;
		private int stateColorButtonSelect;
		private int stateColorButtonRight;
		
		private int stateColorLineDefault;
		private int stateColorLineRight;
		
		private int colorPoints;
		
		
		
		public int getStateColorTextDefault() {
			return stateColorTextDefault;
		}
		public void setStateColorTextDefault(int stateColorTextDefault) {
			this.stateColorTextDefault = stateColorTextDefault;
		}
		public int getStateColorTextSelect() {
			return stateColorTextSelect;
		}
		public void setStateColorTextSelect(int stateColorTextSelect) {
			this.stateColorTextSelect = stateColorTextSelect;
		}
		public int getStateColorTextRight() {
			return stateColorTextRight;
		}
		public void setStateColorTextRight(int stateColorTextRight) {
			this.stateColorTextRight = stateColorTextRight;
		}
		public int getStateColorButtonDefault() {
			return stateColorButtonDefault;
		}
		public void setStateColorButtonDefault(int stateColorButtonDefault) {
			this.stateColorButtonDefault = stateColorButtonDefault;
		}
		public int getStateColorButtonSelect() {
			return stateColorButtonSelect;
		}
		public void setStateColorButtonSelect(int stateColorButtonSelect) {
			this.stateColorButtonSelect = stateColorButtonSelect;
		}
		public int getStateColorButtonRight() {
			return stateColorButtonRight;
		}
		public void setStateColorButtonRight(int stateColorButtonRight) {
			this.stateColorButtonRight = stateColorButtonRight;
		}
		public int getStateColorLineDefault() {
			return stateColorLineDefault;
		}
		public void setStateColorLineDefault(int stateColorLineDefault) {
			this.stateColorLineDefault = stateColorLineDefault;
		}
		public int getStateColorLineRight() {
			return stateColorLineRight;
		}
		public void setStateColorLineRight(int stateColorLineRight) {
			this.stateColorLineRight = stateColorLineRight;
		}
		public int getColorPoints() {
			return colorPoints;
		}
		public void setColorPoints(int colorPoints) {
			this.colorPoints = colorPoints;
		}
		
		
		
		
	}
	
	

	public TunerGuitarBuilder(Context context, int stringCount, float width, float height, final int measureWidth, final int measureHeight, TunerGuitarColors colors) {
		super();
		this.stringCount = stringCount;
		this.rightIndexArr = new boolean[stringCount];
		
		this.measureWidth = measureWidth;
		this.measureHeight = measureHeight;
		
		this.width = width;
		this.height = height;
		
		ratio = Math.min(measureWidth / width,measureHeight / height);
		
		// center horizontally, align to the bottom
		translateX = (measureWidth - ratio * width) / 2.0f;
		translateY = (measureHeight - ratio * height);
		
		// These overrides run before the subclass's own field initializers, so they can rely only
		// on their parameters and the base fields assigned above.
		voiceResid = getVoiceResid();
		guitarBackground = getGuitarBackground(context);
		guitarStringBtns = getGuiarElementBtns(textSize);
		// Touch rectangles are moved into view coordinates by the offset only, without scaling by
		// ratio.
		for(int i = 0 ; guitarStringBtns != null && i < stringCount; i++){
			guitarStringBtns[i].resetTouchArea(translateX, translateY);
		}
		
		
		guitarPoints = getGuiarElementPoints(textSize);
		guitarStrings = getGuiarElementStrings();
		
		soundIds = new int[voiceResid.length];
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		for(int i = 0; i < voiceResid.length; i++){
			soundIds[i] = mSoundPool.load(context, voiceResid[i], 1);
		}
		
		// Assigned last; this works because the elements read colors only when drawn.
		this.colors = colors;
	}

	
	
	public void setSelected(int selected){
		this.selectedIndex = selected;
	}
	
	public int getSelected(){
		return this.selectedIndex;
	}

	/**
	 * Indexes at or beyond the array length are ignored; a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRight(int right){
		if(rightIndexArr != null && rightIndexArr.length > right)
			rightIndexArr[right] = true;
	}



	public void draw(Canvas canvas){
		
		
		// save and restore keep the translation from leaking into later drawing on the same
		// canvas.
		canvas.save();
		canvas.translate(translateX, translateY);
		
		
		if (guitarBackground != null) {
		    guitarBackground.draw(canvas);
		}

		// A line is skipped when its button is null, and it takes the right color only when it is
		// both the selected string and marked right.
		for(int i = 0 ; guitarStrings != null && i < stringCount; i++){
			if(guitarStringBtns[i] == null) continue;
			guitarStrings[i].draw(canvas, (i == selectedIndex && rightIndexArr[i]));
		}
		
		
		// Buttons come after the strings so they sit on top; points are always drawn with neither
		// selected nor right.
		for(int i = 0 ; guitarStringBtns != null && guitarPoints != null && i < stringCount; i++){
			if(guitarStringBtns[i] == null) continue;
			guitarStringBtns[i].draw(canvas, (i == selectedIndex), rightIndexArr[i]); 
			guitarPoints[i].draw(canvas, false, false);
		}

		canvas.restore();
		
		
	}
	

	

	protected abstract int[] getVoiceResid();

	protected abstract GuitarElementBitmap getGuitarBackground(Context context);

	protected abstract GuitarElementCircle[] getGuiarElementBtns(float textSize);

	protected abstract GuitarElementCircle[] getGuiarElementPoints(float textSize);

	protected abstract GuitarElementLine[] getGuiarElementStrings();



	/**
	 * A two-segment stroke from the start point through the turn point to the end point, in design
	 * coordinates.
	 */
	class GuitarElementLine{
		
		final float width;
		final float height;
		
		float lineWidth;
		float lineStartX;
		float lineStartY;
		
		float lineTurnX;
		float lineTurnY;
		
		float lineEndX;
		float lineEndY;
		
		Paint paint;

		public GuitarElementLine(final float width, final float height, float lineWidth, float lineStartX, float lineStartY,
				float lineTurnX, float lineTurnY, float lineEndX, float lineEndY) {
			super();
			this.width = width;
			this.height = height;
			this.lineWidth = lineWidth;
			this.lineStartX = lineStartX;
			this.lineStartY = lineStartY;
			this.lineTurnX = lineTurnX;
			this.lineTurnY = lineTurnY;
			this.lineEndX = lineEndX;
			this.lineEndY = lineEndY;
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paint.setStrokeWidth(lineWidth);
			this.paint.setStyle(Paint.Style.STROKE);
		}
		
		
		public void draw(Canvas canvas, boolean currentRight){
			
			
			Path path = new Path();
			// The color is chosen at draw time from the builder's current colors.
			paint.setColor(currentRight ? colors.getStateColorLineRight() : colors.getStateColorLineDefault());
			
			path.moveTo(lineStartX, lineStartY);
			path.lineTo(lineTurnX, lineTurnY);
			path.lineTo(lineEndX, lineEndY);
			
			canvas.drawPath(path, paint);
			
			path.reset();
			
		}
		
		
		
		
	}
	
	
	/**
	 * Named circles are drawn as stateful buttons with a label; unnamed ones are plain dots in the
	 * points color.
	 */
	class GuitarElementCircle{
		
		final float width;
		final float height;
		final float radius;
		final float centerX;
		final float centerY;
		
		final String stringName;
		final boolean needDrawState;
		
		Paint paint;
		final RectF rectTouchEffect;
		
		
		public GuitarElementCircle(final float width, final float height, float radius,
				float centerX, float centerY, String stringName, float textSize) {
			super();
			this.width = width;
			this.height = height;
			this.radius = radius;
			this.centerX = centerX;
			this.centerY = centerY;
			this.stringName = stringName;
			this.needDrawState = !StringUtils.isEmpty(stringName);
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			this.paint.setTextSize(textSize);
			this.paint.setStyle(Paint.Style.FILL);
			this.rectTouchEffect = new RectF();
			
		}
		
		public void draw(Canvas canvas, boolean selected, boolean right){
			
			if(needDrawState){
				// A right state wins over selected, which wins over default, for both fill and
				// text.
				paint.setColor(right ? colors.getStateColorButtonRight() : 
					selected ? colors.getStateColorButtonSelect() : 
						colors.getStateColorButtonDefault());				
				canvas.drawCircle(centerX, centerY, radius, paint);
				
				paint.setColor(right ? colors.getStateColorTextRight() : 
					selected ? colors.getStateColorTextSelect() : 
						colors.getStateColorTextDefault());
				
				
						
				// Index 0 is used as the text width and 1 as its height; the label is shifted left
				// by half its width and its baseline down by half its height to center it on the
				// circle.
				float[] textWidthHeight = MeasureUtils.getTextWidthAndHeight(paint, stringName);
				
				canvas.drawText(stringName,
						centerX - textWidthHeight[0] / 2.0f,
						centerY + textWidthHeight[1] / 2.0f,
						paint);
				
			}else{
				paint.setColor(colors.getColorPoints());
				canvas.drawCircle(centerX, centerY, radius, paint);
			}
		}




		/**
		 * Strict comparisons, so a touch exactly on the edge misses.
		 */
		boolean isInButtonTouchArea(float touchX, float touchY) {
			return touchX > rectTouchEffect.left &&
					touchX < rectTouchEffect.right &&
					touchY > rectTouchEffect.top &&
					touchY < rectTouchEffect.bottom;
		}
		
		/**
		 * Sets the circle's bounding square, moved by the given offset.
		 */
		public void resetTouchArea(float translateX, float translateY){
			rectTouchEffect.set(
					centerX + translateX - radius,
					centerY + translateY - radius,
					centerX + translateX + radius,
					centerY + translateY + radius
					);
		}
		
		

		
	}
	

	
	
	/**
	 * A bitmap stretched into elementWidth by elementHeight, centered horizontally at the top of
	 * the design space.
	 */
	class GuitarElementBitmap{
		
		final float width;
		final float height;
		
		float elementWidth;
		float elementHeight;
		
		float startX;
		float startY;
		
		int bitmapResid;
		
		Paint paint;
		Bitmap bitmap;
		
		public GuitarElementBitmap(Context context, final float width, final float height, float elementWidth,
				float elementHeight, int bitmapResid) {
			super();
			this.width = width;
			this.height = height;
			this.elementWidth = elementWidth;
			this.elementHeight = elementHeight;
			this.startX = (width - elementWidth) / 2.0f;
			this.startY = 0f;
			this.bitmapResid = bitmapResid;
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResid);
		}
		
		public void draw(Canvas canvas){
			
			// The source rectangle covers the whole bitmap, so the image is scaled into dst
			// without cropping.
			Rect src=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
	        RectF dst=new RectF(startX,startY,startX+elementWidth,startY+elementHeight);
	        
	        canvas.drawBitmap(bitmap, src,dst,paint); 
	        
	        
		}
		
		
		
	}




	
	
}
