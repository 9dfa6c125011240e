/*
 * Custom action bar that inflates view_actionbar into itself and fills its back icon, title and
 * two extra areas from styled XML attributes. Taps on the back, title and both extra areas are
 * forwarded to an optional OnClickActionBar; when none is set, taps are ignored. Public methods
 * switch which areas are visible and change texts and icons after inflation.
 */
package me.evtatia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitro.fruitbox.R;

import me.evtatia.iguitarenterprise.util.ToastUtils;
import me.evtatia.iguitarenterprise.util.UIHelper;

/**
 * actionbar
 */
public class ActionBarLayout extends RelativeLayout {
    private View lyBack;
    private ImageView imgBack;

    private View lyTitle;
    private TextView tvTitle;

    private View lyExtar;
    private ImageView imgExtra;
    private TextView tvExtra;

    private View lyExtarOther;
    private ImageView imgExtraOther;
    private TextView tvExtraOther;

    /**
     * Optional tap listener; each click handler checks it for null before calling.
     */
    private OnClickActionBar onClickActionBar;

    public ActionBarLayout(Context context) {
        this(context, null);

    }

    public ActionBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);

    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // attachToRoot is true, so the layout's children become children of this view, and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_actionbar, this, true);
        lyBack = findViewById(R.id.lyBack);
        imgBack = findViewById(R.id.imgBack);
        lyTitle = findViewById(R.id.lyTitle);
        tvTitle = findViewById(R.id.tvTitle);
        lyExtar = findViewById(R.id.lyExtar);
        imgExtra = findViewById(R.id.imgExtra);
        tvExtra = findViewById(R.id.tvExtra);
        lyExtarOther = findViewById(R.id.lyExtarOther);
        imgExtraOther = findViewById(R.id.imgExtraOther);
        tvExtraOther = findViewById(R.id.tvExtraOther);


        final Resources.Theme theme = getContext().getTheme();
        // Reads the ActionBarLayout styleable, falling back to the given default style attribute
        // and resource.
        final TypedArray a = theme.obtainStyledAttributes(attrs, me.evtatia.iguitarenterprise.R.styleable.ActionBarLayout, defStyleAttr, defStyleRes);

        // Indices in the styleable: 1 back drawable, 2 title, 3 extra drawable, 4 extra text, 5
        // other drawable, 6 other text; index 0 is not read. An attribute missing from XML yields
        // null, which leaves that text or image empty.
        String title = a.getString(2);
        String extra = a.getString(4);
        String extraOther = a.getString(6);
        Drawable backRes = a.getDrawable(1);
        Drawable extraRes = a.getDrawable(3);
        Drawable extraOtherRes = a.getDrawable(5);

        imgBack.setImageDrawable(backRes);
        tvTitle.setText(title);
        imgExtra.setImageDrawable(extraRes);
        tvExtra.setText(extra);
        imgExtraOther.setImageDrawable(extraOtherRes);
        tvExtraOther.setText(extraOther);

        lyBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickActionBar != null) {
                    onClickActionBar.onClickBack(v);
                }

            }
        });
        lyTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickActionBar != null) {
                    onClickActionBar.onClickTitle(v);

                }
            }
        });
        lyExtar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickActionBar != null) {
                    onClickActionBar.onClickExtar(v);

                }
            }
        });

        lyExtarOther.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickActionBar != null) {
                    onClickActionBar.onClickExtarOther(v);

                }
            }
        });


        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the first extra area and hides the other one, so only one of the pair is visible.
     */
    public void showLyExtra() {
        lyExtar.setVisibility(VISIBLE);
        lyExtarOther.setVisibility(View.GONE);
    }

    /**
     * Reverse of showLyExtra: only the second extra area is visible.
     */
    public void showLyExtraOther() {
        lyExtar.setVisibility(View.GONE);
        lyExtarOther.setVisibility(VISIBLE);
    }


    /**
     * Hidden means GONE rather than INVISIBLE, so the back area takes no space.
     */
    public void showAndHintLyBack(boolean show) {
        lyBack.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows or hides both extra areas together, unlike the one-of-two switches above.
     */
    public void showAndHintLyExtras(boolean show) {
        lyExtar.setVisibility(show ? VISIBLE : GONE);
        lyExtarOther.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitle(int resStr) {
        tvTitle.setText(resStr);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setExtra(int resStr) {
        tvExtra.setText(resStr);
    }

    public void setExtra(String extra) {
        tvExtra.setText(extra);
    }

    public void setBackRes(int backRes) {
        imgBack.setImageResource(backRes);
    }

    public void setExtraRes(int extraRes) {
        imgExtra.setImageResource(extraRes);
    }


    public View getLyExtra() {
        return lyExtar;
    }

    public View getLyExtraOther() {
        return lyExtarOther;
    }


    public View getLyBack() {
        return lyBack;
    }

    public void setOnClickActionBar(OnClickActionBar onClickActionBar) {
        this.onClickActionBar = onClickActionBar;
    }


    /**
     * Base listener with no-op handlers, so subclasses override only the taps they need. The
     * default title tap shows a toast.
     */
    public static class OnClickActionBar {
        public void onClickBack(View v) {
        }

        /**
         * Screen size in dp is pixels divided by UIHelper.density; for example, 1080 px at density
         * 3 gives 360. getDimension returns pixels, so the tag dimension is shown both in px and
         * converted to dp, and the icon dimension is shown in px.
         */
        public void onClickTitle(View v) {
            int inch_width = (int) (UIHelper.getScreenWidth() / UIHelper.density);
            int inch_height = (int) (UIHelper.getScreenHeight() / UIHelper.density);
            float dem = v.getContext().getResources().getDimension(R.dimen.tag);
            float value =dem / UIHelper.density;
            float defaultValue=v.getContext().getResources().getDimension(R.dimen.image_size_dominant_icon_actionbar);


            ToastUtils.show("屏幕逻辑尺寸 宽度 " + inch_width+"高度 " + inch_height+ "\ndimen_value"+value+":"+dem+"\n  defaultValue"+defaultValue);


        }

        public void onClickExtar(View v) {
        }

        public void onClickExtarOther(View v) {
        }
    }


}
