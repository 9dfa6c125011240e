package me.evtatia.iguitarenterprise.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import me.evtatia.iguitarenterprise.R;
import okhttp3.Cache;
import okhttp3.HttpUrl;

/**
 * Image loading through the app's Picasso. Requests are tagged with their context, so pausing
 * that tag pauses them. An empty url loads nothing and shows the placeholder.
 */
public class ImageHelper {

    public static void displayImage(Context context, ImageView imageView, String url) {
        displayImage(context, imageView, 0, url);
    }

    public static void displayImage(Context context, ImageView imageView, int placeholderResId, String url) {
        displayImageWithAll(context, imageView, url, placeholderResId, 0, 0, 0, 0, false, null);
    }

    public static void displayImageOval(Context context, ImageView imageView, String url) {
        displayImageWithAll(context, imageView, url, R.mipmap.icon_replace_head, 0, 0, 0, 0, true, null);
    }

    public static void displayAvatar(Context context, ImageView imageView, String url) {
        displayImageOval(context, imageView, url);
    }

    /**
     * width and height above 0 resize the image (centre-cropped); cornerRadius rounds its corners
     * and oval makes it round; a tintColor other than 0 is multiplied over the view (white leaves
     * it unchanged, a translucent grey greys it out); 0 for placeholderResId means none.
     */
    public static void displayImageWithAll(Context context, ImageView imageView, String url, int placeholderResId,
                                           int width, int height, int cornerRadius, int tintColor,
                                           boolean oval, Callback callback) {
        // An empty url becomes null, for which Picasso shows the placeholder without a request.
        // The context tag lets FooterForRecycler pause and resume these requests.
        RequestCreator creator = Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).tag(context);
        if (placeholderResId != 0) {
            // The same image serves as the error image, so a failed load still shows it.
            creator.placeholder(placeholderResId).error(placeholderResId);
        }
        if (width > 0 && height > 0) {
            // Picasso's centerCrop needs a resize target, so both apply only when width and height
            // are given.
            creator.resize(width, height).centerCrop();
        }
        if (oval || cornerRadius > 0) {
            // With oval true, a radius of 0 still gives a round image.
            creator.transform(new RoundedTransformationBuilder().cornerRadius(cornerRadius).oval(oval).build());
        }
        if (tintColor != 0) {
            // The filter belongs to the view and outlasts the request, so it is cleared when not
            // wanted; otherwise a recycled view would keep an old tint.
            imageView.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        } else {
            imageView.clearColorFilter();
        }
        // callback may be null.
        creator.into(imageView, callback);
    }

    public static void cancelImage(Context context, ImageView imageView) {
        Picasso.with(context).cancelRequest(imageView);
    }

    /**
     * The file in Picasso's disk cache (CachFileUtil.getPicassoCache()) that holds the body of url
     * once it was downloaded.
     */
    public static String getPicassoPath(String url) {
        // In OkHttp's disk cache the ".1" entry file holds the body and ".0" the headers.
        return CachFileUtil.getPicassoCache() + File.separator + Cache.key(HttpUrl.parse(url)) + ".1";
    }
}
