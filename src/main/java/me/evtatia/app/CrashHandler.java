/*
 * Writes a crash report to error.log in the crash log directory when an uncaught exception reaches
 * this handler. It then forwards the same thread and throwable to the handler that was the default
 * when the singleton was built. Each report holds the time, the text from collectDeviceInfo, the
 * exception message and up to 64 stack frames. collectDeviceInfo reads package, version, login and
 * Build details, and it can also be called on its own.
 */
package me.evtatia.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.util.CachFileUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Handler单例模式对象
     */
    private static CrashHandler handler = null;

    /**
     * Thread中的默认全局异常处理器
     */
    private Thread.UncaughtExceptionHandler originalUncaughtExceptionHandler = Thread
            .getDefaultUncaughtExceptionHandler();
    /**
     * 限制打印栈深度，防止内存不足
     */
    public static final int STACKTRACE_MAX_DEPTH = 64;

    /**
     * 取得异常处理对象
     */
    public static CrashHandler getInstance() {
        // The instance is built on the first call. The field initializer captures whatever default
        // handler is installed at that moment, so the first getInstance call decides where crashes
        // are forwarded.
        if (handler == null)
            handler = new CrashHandler();
        return handler;
    }

    /**
     * 异常时调用方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 记录异常信息
        if (Environment.getExternalStorageDirectory() != null) {
            try {

                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evtatia" + File.separator + "log";
                String crashLogFilePath = CachFileUtil.getCrashLogPath();
                File filePathFile = new File(crashLogFilePath);
                // Creates the directory if it is missing, trying mkdirs a second time when the
                // first call reports failure.
                if (!filePathFile.isDirectory()) {
                    boolean isSuccess = filePathFile.mkdirs();
                    if (!isSuccess)
                        filePathFile.mkdirs();
                }

                crashLogFilePath = crashLogFilePath + File.separator + "error.log";

                File crashLogFile = new File(crashLogFilePath);

                // Above 1 MiB (1048576 bytes) the file is overwritten from the start. At exactly
                // 1048576 bytes it is still appended, so one report can carry the file past that
                // size.
                FileWriter fw;
                // 最大为1M日志文件
                if (crashLogFile.length() > 1024 * 1024) { // 文件超过1M重新创建
                    fw = new FileWriter(crashLogFilePath, false);
                } else {
                    fw = new FileWriter(crashLogFilePath, true); // 追加写入
                }
                // 写入应用相关信息
                fw.write(new Date() + "\r\n");
                fw.write(collectDeviceInfo() + "\r\n");
                // A throwable with no message writes the text null here.
                fw.write(ex.getMessage() + "\r\n");
                StringBuilder stringBuilder = new StringBuilder();
                StackTraceElement[] stackTrace = ex.getStackTrace();
                // Only the throwable's own frames are written, at most 64, one per line as class,
                // method and line number; causes are not walked.
                for (int i = 0; i < stackTrace.length
                        && i < STACKTRACE_MAX_DEPTH; i++) {
                    // 获取类名
                    stringBuilder
                            .append(" class:" + stackTrace[i].getClassName());
                    // 获取方法名
                    stringBuilder.append(" method:"
                            + stackTrace[i].getMethodName());
                    // 获取行号
                    stringBuilder.append("  line:"
                            + stackTrace[i].getLineNumber() + "\n");
                }
                fw.write(stringBuilder.toString() + "\r\n\r\n");
                fw.close();
                ex.printStackTrace();
            } catch (Exception e) {
                // Any failure while building or writing the report lands here and is only logged,
                // so the forwarding below still runs.
                Log.e("crash handler", "load file failed...", e.getCause());
            }

            originalUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds a text block of package name, version name and code, and the user id and nickname
     * when logged in. It then adds a map of api_level plus every field declared on Build, each
     * read as a static value. An exception at any step ends collection early, but the text
     * gathered so far and the map as filled up to then are still returned.
     */
    public static String collectDeviceInfo() {
        String info = "";
        HashMap<String, String> infos = new HashMap<String, String>();
        try {
            PackageManager pm = EvtaTiaEnterpriseApplication.getInstance().getPackageManager();
            String packageName = EvtaTiaEnterpriseApplication.getInstance().getPackageName();

            info += "packageName : " + packageName + "\r\n";

            PackageInfo pi = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                info += "versionName : " + versionName + "\r\n";
                info += "versionCode : " + versionCode + "\r\n";

            }

            if (UserHelper.isLogin()) {
                info += "userId : " + UserHelper.getUID() + "\r\n";
                info += "nickName :" + UserHelper.getLoginData().getNickname() + "\r\n";

            }

            infos.put("api_level", Build.VERSION.SDK_INT + "");
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            }
        } catch (Exception e) {
            Log.e("", "an error occured when collect package info", e);
        }
        // HashMap.toString gives {key=value, ...} with no fixed key order.
        info += infos.toString();
        return info;
    }


}
