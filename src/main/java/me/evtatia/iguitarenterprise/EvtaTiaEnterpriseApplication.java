/*
 * Records the running application instance, and in the main process sets up crash handling, a
 * cache-backed image loader and the chat SDK. It also exposes one shared Otto bus. onCreate must
 * run before networkIsOk or getInstance are used, since both rely on the static instance it sets.
 */
package me.evtatia.iguitarenterprise;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fs.MyOkHttpDownloader;
import com.hyphenate.chatuidemo.DemoHelper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import me.evtatia.app.CrashHandler;
import me.evtatia.iguitarenterprise.helper.ClassroomHelper;
import me.evtatia.iguitarenterprise.util.CachFileUtil;
import me.evtatia.iguitarenterprise.util.LogUtil;

import org.obvazo.utils.DebugUtils;

public class EvtaTiaEnterpriseApplication extends Application {

    private static EvtaTiaEnterpriseApplication instance;

    public static EvtaTiaEnterpriseApplication getInstance() {
        return instance;
    }

    //班级会话id
    private String classRoomId;

    /**
     * Falls back to the current classroom info when no id has been set, caching its id; returns
     * null or empty if neither exists.
     */
    public String getClassRoomId() {
        if (TextUtils.isEmpty(classRoomId)) {
            if (ClassroomHelper.getCurrentClassRoomInfo() != null)
                classRoomId = ClassroomHelper.getCurrentClassRoomInfo().getId();
        }

        return classRoomId;
    }

    public void setClassRoomId(String classRoomId) {
        this.classRoomId = classRoomId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DebugUtils.setShowDebug(false);

        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
        if (processAppName != null && processAppName.equalsIgnoreCase(this.getPackageName())) {

            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
            String cacheDir = CachFileUtil.getPicassoCache();
            File file = new File(cacheDir);
            // Installed as the global Picasso instance, with a downloader backed by the cache
            // directory from CachFileUtil.
            Picasso picasso = new Picasso.Builder(this)
                    .downloader(new MyOkHttpDownloader(file, 536870912))
                    .build();
            Picasso.setSingletonInstance(picasso);

            // 初始化环信
            DemoHelper.getInstance().init(instance);

        } else {
            LogUtil.dv("enter the service process!");
        }
    }

    /**
     * Returns a subdirectory of the external cache dir, creating it and any parents if absent; a
     * failed mkdirs is not reported.
     */
    public File getMyCacheDir(String cacheDir) {
        File cDir = new File(getExternalCacheDir(), cacheDir);
        if (!cDir.exists())
            cDir.mkdirs();
        return cDir;
    }

    /**
     * Scans running processes for the given pid and returns the first match's name, or null when
     * none matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pID) {
                processName = info.processName;
                return processName;
            }
        }
        return processName;
    }

    public static boolean networkIsOk() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, otherwise whether it is connected.
        return info == null ? false : mConnectivityManager.getActiveNetworkInfo().isConnected();

    }

    /**
     * 通过Application创建一个单例Bus
     * 任何地方都可以获取到Bus实例
     */
    private static volatile Bus bus;

    /**
     * Double-checked lazy creation: the volatile field and the second null check inside the lock
     * ensure one bus is built even when threads race. ThreadEnforcer.ANY lets subscribers register
     * and events post from any thread.
     */
    public static Bus getSingleBus() {
        if (bus != null)
            return bus;
        else
            synchronized (EvtaTiaEnterpriseApplication.class) {
                if (bus == null) {
                    bus = new Bus(ThreadEnforcer.ANY);
                }
                return bus;
            }
    }

    /**
     * Errors from register are printed rather than thrown to the caller.
     */
    public static void registerBus(Object object) {
        try {
            getSingleBus().register(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception, such as unregistering an object never registered, is printed and swallowed.
     */
    public static void unregisterBus(Object object) {
        try {
            getSingleBus().unregister(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
