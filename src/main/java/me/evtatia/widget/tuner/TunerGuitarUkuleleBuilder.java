/*
 * Lays out a four-string ukulele for the tuner on the same 480 by 650 grid as the six-string
 * layout, scaled by the inherited ratio. Here indices alternate sides: even indices sit on the
 * right and odd ones on the left. Strings 0 and 1 share the lower row at y 330, and 2 and 3 share
 * the upper row at y 170. Buttons, points, lines and sounds share indices, so index 0 is A in
 * every array.
 */
package me.evtatia.widget.tuner;

import android.content.Context;

import com.elvitro.fruitbox.R;

public class TunerGuitarUkuleleBuilder extends TunerGuitarBuilder {

    public TunerGuitarUkuleleBuilder(final Context context, int width, int height, TunerGuitarColors colors) {
        // The 4 is the string count; each array here fills indices 0 to 3 only.
        super(context, 4, 480, 650, width, height, colors);
    }

    @Override
    public GuitarElementCircle[] getGuiarElementBtns(float textSize) {
        GuitarElementCircle[] circles = new GuitarElementCircle[stringCount];
        // Buttons of radius 40 alternate A right, G left, E right, C left. Adding a string means
        // adding a button, point, line and sound at the same index.
        circles[0] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 420*ratio, 330*ratio, "A", textSize*ratio);
        circles[1] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 60*ratio, 330*ratio, "G", textSize*ratio);
        circles[2] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 430*ratio, 170*ratio, "E", textSize*ratio);
        circles[3] = new GuitarElementCircle(width*ratio, height*ratio, 40f*ratio, 50*ratio, 170*ratio, "C", textSize*ratio);
        return circles;
    }

    /**
     * Points follow the button order: each point sits on the same side as its button, so each
     * line starts at its point beside its button.
     */
    @Override
    public GuitarElementCircle[] getGuiarElementPoints(float textSize) {
        GuitarElementCircle[] circles = new GuitarElementCircle[stringCount];
        // Right points at x 325 and left points at x 155 sit 5 units further in than the
        // six-string layout's 330 and 150.
        circles[0] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 325*ratio, 330*ratio, null, textSize*ratio);
        circles[1] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 155*ratio, 330*ratio, null, textSize*ratio);
        circles[2] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 325*ratio, 170*ratio, null, textSize*ratio);
        circles[3] = new GuitarElementCircle(width*ratio, height*ratio, 20f*ratio, 155*ratio, 170*ratio, null, textSize*ratio);
        return circles;
    }

    @Override
    public GuitarElementLine[] getGuiarElementStrings() {
        GuitarElementLine[] lines = new GuitarElementLine[stringCount];
        // Lines bend at y 470 here instead of 533, then end at y 650; the lower x ends run 305,
        // 180, 263, 220.
        lines[0] = new GuitarElementLine(width*ratio, height*ratio, 0f, 325*ratio, 330*ratio, 305*ratio, 470*ratio, 305*ratio, 650*ratio);
        lines[1] = new GuitarElementLine(width*ratio, height*ratio, 1f, 155*ratio, 330*ratio, 180*ratio, 470*ratio, 180*ratio, 650*ratio);
        lines[2] = new GuitarElementLine(width*ratio, height*ratio, 2f, 325*ratio, 170*ratio, 263*ratio, 470*ratio, 263*ratio, 650*ratio);
        lines[3] = new GuitarElementLine(width*ratio, height*ratio, 3f, 155*ratio, 170*ratio, 220*ratio, 470*ratio, 220*ratio, 650*ratio);
        return lines;
    }

    @Override
    public GuitarElementBitmap getGuitarBackground(Context context) {
        // The ukulele uses its own background image but the same 480 by 650 size as the guitar
        // layout.
        return new GuitarElementBitmap(context, width*ratio, height*ratio, 480f*ratio, 650f*ratio, R.mipmap.icon_guitar_ukulele_bg);
    }

    @Override
    protected int[] getVoiceResid() {
        // The sound order A, G, E, C matches the button labels index by index.
        return new int[] {R.raw.ukulele_a, R.raw.ukulele_g, R.raw.ukulele_e, R.raw.ukulele_c};
    }
}
