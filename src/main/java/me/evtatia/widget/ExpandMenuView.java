/*
 * Side menu that collapses and expands. Tapping the ivExpand icon slides it out to the right and
 * brings the flExpand panel in. Each of the four panel buttons slides the panel back out and then
 * dispatches its event type through the view's own EventDispatcher, so listeners register through
 * the IEventDispatcher methods. tv_code shows UserHelper.getEasyToken when that value is not
 * empty. A view tag set to true marks an animation as running, and taps during that time do not
 * start another.
 */
package me.evtatia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.elvitro.fruitbox.R;

import me.evtatia.app.event.SyncThingEvent;
import me.evtatia.iguitarenterprise.helper.UserHelper;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;
import org.obvazo.utils.GetViewUtils;

public class ExpandMenuView extends FrameLayout implements IEventDispatcher {

    /**
     * Event types dispatched by the four buttons; the sync button sends a SyncThingEvent rather
     * than a plain Event.
     */
    public static final String CLICK_LOCK_SCREEN = "click_lock_screen";
    public static final String CLICK_UNLOCK_SCREEN = "click_unlock_screen";
    public static final String CLICK_SYNC_SCREEN = "click_sync_screen";
    public static final String CLICK_ASYNC_SCREEN = "click_async_screen";

    /**
     * Private dispatcher; every IEventDispatcher method below delegates to it.
     */
    private EventDispatcher eventDispatcher = new EventDispatcher();

    public ExpandMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);

    }

    public ExpandMenuView(Context context) {
        super(context);

        initView(context);

    }

    /**
     * Holder whose fields GetViewUtils.CreateViewByHolder fills from the inflated layout, using
     * the given R.id class.
     */
    public class Views {
        ImageView ivExpand;
        ViewGroup flExpand;
        Button btnLockScreen;
        Button btnUnlockScreen;
        Button btnSyncScreen;
        Button btnAsyncScreen;
        ImageView ivPullBack;
        TextView tv_code;
    }

    private Views views;

    /**
     * The pull-back button only collapses the panel and dispatches nothing.
     */
    private OnClickListener onBtnPullBack = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFlExpandAnimation();

        }
    };


    private OnClickListener onBtnLockScreen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFlExpandAnimation();
            DispatchEvent(new Event(CLICK_LOCK_SCREEN));
        }
    };
    private OnClickListener onBtnUnlockScreen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFlExpandAnimation();
            DispatchEvent(new Event(CLICK_UNLOCK_SCREEN));
        }
    };
    private OnClickListener onBtnSyncScreen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFlExpandAnimation();
            // Listeners for CLICK_SYNC_SCREEN receive the SyncThingEvent subclass.
            DispatchEvent(new SyncThingEvent(CLICK_SYNC_SCREEN));
        }
    };
    private OnClickListener onBtnAsyncScreen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFlExpandAnimation();
            DispatchEvent(new Event(CLICK_ASYNC_SCREEN));
        }
    };
    /**
     * Refreshes tv_code on each tap. A non-null tag on the icon means its animation is running, so
     * the tap is ignored; the tag is cleared in the onStop callback. The icon moves right by its
     * own width over 300 ms, then the panel runs slideRight over 500 ms.
     */
    private OnClickListener onIvExpandClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(UserHelper.getEasyToken())) {
                views.tv_code.setVisibility(View.VISIBLE);
                views.tv_code.setText(UserHelper.getEasyToken());
            }

            if (v.getTag() == null) {
                v.setTag(true);

                ViewAnimator.animate(v)
                        .translationX(v.getWidth())
                        .duration(300)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                v.setTag(null);
                            }
                        })
                        .thenAnimate(views.flExpand)
                        .slideRight()
                        .duration(500)
                        .descelerate()
                        .start();

            }
        }
    };


    private void initView(Context context) {
        // Inflated without a parent and attached with addView at the end, so the root's layout_
        // attributes from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.view_expand_menu, null);
        views = GetViewUtils.CreateViewByHolder(view, Views.class, me.evtatia.iguitarenterprise.R.id.class);
        views.ivExpand.setOnClickListener(onIvExpandClick);
        views.btnLockScreen.setOnClickListener(onBtnLockScreen);
        views.btnUnlockScreen.setOnClickListener(onBtnUnlockScreen);
        views.btnSyncScreen.setOnClickListener(onBtnSyncScreen);
        views.btnAsyncScreen.setOnClickListener(onBtnAsyncScreen);
        views.ivPullBack.setOnClickListener(onBtnPullBack);
        // With an empty token, tv_code keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(UserHelper.getEasyToken())) {
            views.tv_code.setVisibility(View.VISIBLE);
            views.tv_code.setText(UserHelper.getEasyToken());
        }
        addView(view);


    }

    /**
     * The panel moves right by its own width over 500 ms, then the icon returns to translationX 0
     * over 300 ms. The panel's tag blocks a second collapse while this runs.
     */
    private void hideFlExpandAnimation() {

        if (views.flExpand.getTag() == null) {
            views.flExpand.setTag(true);
            ViewAnimator.animate(views.flExpand)
                    .translationX(views.flExpand.getWidth())
                    .duration(500)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            views.flExpand.setTag(null);
                        }
                    })
                    .thenAnimate(views.ivExpand)
                    .translationX(0)
                    .duration(300)
                    .descelerate()
                    .start();
        }
    }


    @Override
    public void AddEventListener(String type, ICallBack callBack) {

        eventDispatcher.AddEventListener(type, callBack);

    }

    @Override
    public void RemoveEventListener(String type, ICallBack callBack) {

        eventDispatcher.RemoveEventListener(type, callBack);

    }

    @Override
    public boolean HasEventListener(String type) {

        return eventDispatcher.HasEventListener(type);

    }

    @Override
    public void RemoveAllEventListener() {

        eventDispatcher.RemoveAllEventListener();

    }

    /**
     * The button listeners call this to reach every callback registered with AddEventListener for
     * the event's type.
     */
    @Override
    public void DispatchEvent(Event e) {

        eventDispatcher.DispatchEvent(e);


    }
}
