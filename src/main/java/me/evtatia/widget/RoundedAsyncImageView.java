/*
 * An image view from the RoundedImageView library that loads pictures into itself with Picasso,
 * from a URL, a resource, or a file. URL loads are tagged with the context by default, or with a
 * caller-given tag, so they can be paused or cancelled as a group. The view passes itself as the
 * Picasso callback, but both callback hooks are empty. In edit mode no Picasso instance is
 * created, so the load methods must not run there.
 */
package me.evtatia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elvitro.fruitbox.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 带有圆角的网络图片控件
 * 默认请求Tag为context
 */
public class RoundedAsyncImageView extends RoundedImageView implements Callback {

    /**
     * Null in edit mode; every load and cancel method dereferences it.
     */
    private Picasso mPicasso;

    public RoundedAsyncImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public RoundedAsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            mPicasso = Picasso.with(context);
        }
    }


    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    public void load(String url) {
        // A null or empty URL shows the fallback icon directly, and that request is untagged.
        if (TextUtils.isEmpty(url)) {
            mPicasso.load(R.mipmap.icon_replace).into(this, this);
        } else
            mPicasso.load(url).tag(getContext()).placeholder(R.mipmap.icon_replace).into(this, this);
    }

    public void load(String url, int placeHolderResId) {
        if (TextUtils.isEmpty(url)) {
            mPicasso.load(placeHolderResId).into(this, this);
        } else
            mPicasso.load(url).tag(getContext()).placeholder(placeHolderResId).into(this, this);
    }

    /**
     * Same as the two-argument load, except the caller picks the request tag instead of the
     * context.
     */
    public void load(String url, int placeHolderResId, Object tag) {
        if (TextUtils.isEmpty(url)) {
            mPicasso.load(placeHolderResId).into(this, this);
        } else
            mPicasso.load(url).tag(tag).placeholder(placeHolderResId).into(this, this);
    }

    public void cancelLoad(){
        // Cancels any pending request whose target is this view.
        mPicasso.cancelRequest(this);
    }

    public void load(int resid) {
        // Loads without a callback, so onSuccess and onError are not involved.
        mPicasso.load(resid).into(this);
    }

    public void load(File file, int placeHolderResId) {
        // With a null or nonexistent file nothing is requested, and the current image stays as it
        // is.
        if (file != null && file.exists())
            mPicasso.load(file).placeholder(placeHolderResId).into(this, this);
    }


}
