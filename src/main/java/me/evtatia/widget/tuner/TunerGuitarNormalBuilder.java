package me.evtatia.widget.tuner;

import android.content.Context;

import com.elvitro.fruitbox.R;

public class TunerGuitarNormalBuilder extends TunerGuitarBuilder {

    public TunerGuitarNormalBuilder(final Context context, int width, int height, TunerGuitarColors colors) {
        // The 6 is the string count, and every array below is sized by stringCount and filled at
        // indices 0 to 5. The 480 and 650 match the size given to the background bitmap.
        super(context, 6, 480, 650, width, height, colors);
    }

    @Override
    public GuitarElementCircle[] getGuiarElementBtns(float textSize) {
        GuitarElementCircle[] circles = new GuitarElementCircle[stringCount];
        // Buttons have radius 40. Right-side ones sit at x 420 to 440 and left-side ones at 40 to
        // 60, on rows y 390, 270 and 150, so each button shares its row with the point and line
        // start of the same index.
        circles[0] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 420*ratio, 390*ratio, "E", textSize*ratio);
        circles[1] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 425*ratio, 270*ratio, "B", textSize*ratio);
        circles[2] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 440*ratio, 150*ratio, "G", textSize*ratio);
        circles[3] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 40*ratio, 150*ratio, "D", textSize*ratio);
        circles[4] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 55*ratio, 270*ratio, "A", textSize*ratio);
        circles[5] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 60*ratio, 390*ratio, "E", textSize*ratio);
        return circles;
    }

    @Override
    public GuitarElementCircle[] getGuiarElementPoints(float textSize) {
        GuitarElementCircle[] circles = new GuitarElementCircle[stringCount];
        // Points have radius 20 and no label, at x 330 on the right and 150 on the left, on the
        // same rows as the buttons; each line below starts exactly here.
        circles[0] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 330*ratio, 390*ratio, null, textSize*ratio);
        circles[1] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 330*ratio, 270*ratio, null, textSize*ratio);
        circles[2] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 330*ratio, 150*ratio, null, textSize*ratio);
        circles[3] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 150*ratio, 150*ratio, null, textSize*ratio);
        circles[4] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 150*ratio, 270*ratio, null, textSize*ratio);
        circles[5] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 150*ratio, 390*ratio, null, textSize*ratio);
        return circles;
    }

    @Override
    public GuitarElementLine[] getGuiarElementStrings() {
        GuitarElementLine[] lines = new GuitarElementLine[stringCount];
        // Each line runs from its point to a bend at y 533 and then straight down to y 650 at the
        // same x. For string 0 that is (330,390) to (316,533) to (316,650). The third argument is
        // the string index as a float.
        lines[0] = new GuitarElementLine(width*ratio, height*ratio, 0f, 330*ratio, 390*ratio, 316*ratio, 533*ratio, 316*ratio, 650*ratio);
        lines[1] = new GuitarElementLine(width*ratio, height*ratio, 1f, 330*ratio, 270*ratio, 286*ratio, 533*ratio, 286*ratio, 650*ratio);
        lines[2] = new GuitarElementLine(width*ratio, height*ratio, 2f, 330*ratio, 150*ratio, 257*ratio, 533*ratio, 257*ratio, 650*ratio);
        lines[3] = new GuitarElementLine(width*ratio, height*ratio, 3f, 150*ratio, 150*ratio, 226*ratio, 533*ratio, 226*ratio, 650*ratio);
        lines[4] = new GuitarElementLine(width*ratio, height*ratio, 4f, 150*ratio, 270*ratio, 195*ratio, 533*ratio, 195*ratio, 650*ratio);
        lines[5] = new GuitarElementLine(width*ratio, height*ratio, 5f, 150*ratio, 390*ratio, 162*ratio, 533*ratio, 162*ratio, 650*ratio);
        return lines;
    }

    @Override
    public GuitarElementBitmap getGuitarBackground(Context context) {
        return new GuitarElementBitmap(context, width*ratio, height*ratio, 480f*ratio, 650f*ratio, R.mipmap.icon_guitar_normal_bg);
    }

    @Override
    protected int[] getVoiceResid() {
        // The sound order must match the button order E, B, G, D, A, E, so index 0 plays the e2
        // resource and index 5 the e1 resource.
        return new int[] {R.raw.guitar_normal_string_e2, R.raw.guitar_normal_string_b, R.raw.guitar_normal_string_g, R.raw.guitar_normal_string_d, R.raw.guitar_normal_string_a, R.raw.guitar_normal_string_e1};
    }
}
