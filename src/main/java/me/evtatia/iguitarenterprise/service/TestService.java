/*
 * Runs as a started service that puts a floating button on screen as an overlay window, centered
 * vertically at the right edge; tapping it shows a toast. onCreate builds the window parameters
 * and inflates the button without attaching it, and onStartCommand attaches it on the first start
 * only. onDestroy detaches it again if it was attached. Binding is not supported, so the service
 * works only through start commands.
 */
package me.evtatia.iguitarenterprise.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.util.ToastUtils;

public class TestService extends Service implements View.OnClickListener {
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private View floatBtn;

    /**
     * Stays true until the first onStartCommand attaches the button, so repeated start commands do
     * not add the same view to the window manager a second time.
     */
    private boolean flag = true;

    public TestService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // From API 26 (O) on, the overlay type must be TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_PHONE. The flags let touches outside the button reach the windows behind it and
        // keep the overlay from taking input focus.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, // 相对于屏幕的宽
                WindowManager.LayoutParams.WRAP_CONTENT, // 相对于屏幕的高
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, // 悬浮窗口
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 窗口外触摸交给后面处理，不获取焦点
                PixelFormat.TRANSLUCENT);  // 半透明


        floatBtn = View.inflate(this, R.layout.float_layout, null);
        ImageView imageView = floatBtn.findViewById(R.id.imv_test);
        imageView.setImageResource(R.mipmap.icon_clsr_expand);
        floatBtn.setOnClickListener(this);

        // The gravity is set here, before addView reads these params in onStartCommand, so the
        // button first appears at the right edge.
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    }

    @Override
    public void onClick(View view) {
        ToastUtils.showTip(this, "我就是简单地吐一个司");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (flag) {
            flag = false;
            mWindowManager.addView(floatBtn, mLayoutParams);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt fails with this exception; clients must use startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view has a parent only after addView, so a service destroyed before any start
        // command skips removeView.
        if (floatBtn.getParent() != null) {
            mWindowManager.removeView(floatBtn);
        }
        super.onDestroy();
    }
}
