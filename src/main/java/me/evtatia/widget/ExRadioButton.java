/*
 * RadioButton that acts as a Picasso Target: a loaded bitmap is kept and set as the button's
 * background. Failed loads and placeholders are ignored, so the previous background stays.
 * getBitmap returns the last loaded bitmap, or null before any load succeeds.
 */
package me.evtatia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.elvitro.fruitbox.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ExRadioButton extends RadioButton implements Target {

    private Bitmap bitmap;
    private int defaultBgRes = R.mipmap.icon_mine_unselect;

    public ExRadioButton(Context context) {
        super(context);
    }

    public ExRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultBgRes(int defaultBgRes) {
        this.defaultBgRes = defaultBgRes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);


    }

    /**
     * A null bitmap changes nothing. Above API 15, setBackground is used; older versions fall back
     * to setBackgroundDrawable. The bitmap is kept for getBitmap.
     */
    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            if (Build.VERSION.SDK_INT > 15) {
                setBackground(new BitmapDrawable(bitmap));
            } else {
                setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {


    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {


    }
}
