/*
 * Wraps shell commands for device tasks such as reboot, setting the clock, copying files,
 * mounting, chmod and uninstalling apps. Each helper checks its string arguments, builds one
 * command line with values wrapped by quoteArg, and passes it to one of the two executeCmd
 * overloads. Those overloads hand the line to the Shellmoniter handle created in the constructor
 * and turn a result of 0 into true. A lazily created shared instance comes from getInstance. Two
 * methods skip the handle: one probes block device files for a USB disk, the other runs getevent
 * directly and logs its output until a timer stops it.
 */
package com.welbera.utils.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class ShellCmdHelper
{
    private final String TAG = "ShellCmdHelper";

    /** shell命令执行句柄 */
    private Shellmoniter shellMoniter;

    /** ShellCmdHelper的单例引用 */
    private static ShellCmdHelper helper;

    /** 等待结果的超时时间*/
    public static final int  TIMEOUT  = 60000;

    /**
     * 构造函数
     *  
     */
    public ShellCmdHelper()
    {
        // The only place the handle is assigned; both executeCmd overloads check it for null
        // before using it.
        shellMoniter = new ShellmoniterImp();
    }

    
    /**
     * ShellCmdHelper的工厂方法
     *
     * @return 返回ShellCmdHelper的唯一引用
     */
    public static synchronized ShellCmdHelper getInstance()
    {
        // The null check and the creation both run under the class lock taken by synchronized, so
        // concurrent first calls end up sharing one instance.
        if (helper == null)
        {
            helper = new ShellCmdHelper();
        }

        return helper;
    }
    
    /**
     * 执行一条shell命令
     * 
     * @param cmdValue
     *            shell脚本命令
     * @return 命令行返回的结果
     */
    public boolean executeCmd(String cmdValue)
    {
        if (shellMoniter == null)
        {
            // Clearing the shared reference makes the next getInstance call build a fresh helper
            // with a new handle.
            helper = null;
            Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
            return false;
        }

        // 入参值为不为空性判断
        if (isEmptyString(cmdValue))
        {
            Log.e(TAG, "执行命令失败，参数cmd是空值");
            return false;
        }

        try
        {
            // Only a result of 0 counts as success; any other value, or an exception thrown by the
            // call, falls through to the failure log and false.
            int ret = shellMoniter.excuteCmd(cmdValue);
            Log.d(TAG, "执行命令结果：" + ret);

            if (ret == 0)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, cmdValue + "命令执行发生异常", e);
        }

        Log.e(TAG, cmdValue + "命令执行失败");

        return false;
    }
    
    /**
     * 连续执行多条shell命令
     * 
     * @param cmdValues
     *            shell脚本命令数组
     * @return 命令行返回的结果
     */
    public boolean executeCmd(String[] cmdValues)
    {
        if (shellMoniter == null)
        {
            helper = null;
            Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
            return false;
        }

        // 入参值为不为空性判断
        if (cmdValues == null || cmdValues.length == 0)
        {
            Log.e(TAG, "执行命令失败，参数cmd是空值");
            return false;
        }

        // Commands are only logged here; the whole array is then passed in a single call below,
        // not one call per element.
        for (int i = 0; i < cmdValues.length; i++)
        {
            Log.d(TAG, "执行命令:" + cmdValues[i]);
        }
        
        try
        {

            // As with a single command, success means a result of exactly 0 for the array as a
            // whole.
            int result = shellMoniter.excuteCmd(cmdValues);
            Log.d(TAG, "执行命令结果-result：" + result);

            if (result == 0)
            {
                return true;
            }

            Log.e(TAG, cmdValues + "命令执行失败");
        }
        catch (Exception e)
        {
            Log.e(TAG, cmdValues + "命令执行发生异常", e);
        }

        Log.e(TAG, cmdValues + "命令执行失败");

        return false;
    }

    /**
     * 执行reboot命令
     * 
     * @return 重启命令执行结果true/false
     */
    public boolean reboot()
    {
        String cmdValue = "reboot";

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行reboot命令，结果：" + result);

        return result;
    }

    /**
     * 时间修改命令
     * 
     * @return 时间修改命令执行结果true/false
     */
    public boolean modidyTime(String time)
    {
        // Two steps in order: set the persist.sys.timezone property to GMT, then set the clock
        // with date -s. The time goes in as one quoted argument, so it must be non-null, because
        // quoteArg calls replace on it.
        String[] cmdValue = new String[]{"setprop persist.sys.timezone GMT","/system/bin/date -s " + quoteArg(time)};

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行修改命令，结果：" + result);

        return result;
    }

    /**
     * 执行sync命令
     * 
     * @return sync命令执行结果true/false
     */
    public boolean sync()
    {
        String cmdValue = "sync";

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行sync命令，结果：" + result);

        return result;
    }

    /**
     * 执行cp命令
     *
     * @param srcPath
     *            源文件路径
     * @param dstPath
     *            目标路径
     * @return 复制命令执行结果true/false
     */
    public boolean cp(String srcPath, String dstPath)
    {
        // Both paths are checked before the command is built; a null or empty value returns false
        // without running anything.
        if (isEmptyString(srcPath))
        {
            Log.e(TAG, "执行cp命令失败，参数srcPath是空值");
            return false;
        }

        if (isEmptyString(dstPath))
        {
            Log.e(TAG, "执行cp命令失败，参数dstPath是空值");
            return false;
        }

        // Quoting keeps a path with spaces as one argument, e.g. /sdcard/my file becomes
        // '/sdcard/my file'.
        String cmdValue = "busybox cp " + quoteArg(srcPath) + " " + quoteArg(dstPath);

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行" + "busybox cp " + srcPath + " " + dstPath + "命令，结果：" + result);

        return result;
    }

    public boolean mount(String devID, String mPoint)
    {
        if (isEmptyString(devID))
        {
            Log.e(TAG, "执行mount命令失败，参数devID是空值");
            return false;
        }

        if (isEmptyString(mPoint))
        {
            Log.e(TAG, "执行mount命令失败，参数mPoint是空值");
            return false;
        }

        // The file system type is fixed to vfat with a utf8 charset option, so devices of other
        // types are not mounted by this call.
        String cmdValue = "mount -t vfat -o iocharset=utf8 " + quoteArg(devID) + " " + quoteArg(mPoint);

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行" + "mount -t vfat -o iocharset=utf8" + "命令，参数devID的值：" + devID + "，参数mPoint的值：" + mPoint + "，结果：" + result);

        return result;
    }

    public boolean umount(String mPoint)
    {
        if (isEmptyString(mPoint))
        {
            Log.e(TAG, "执行umount命令失败，参数mPoint是空值");
            return false;
        }

        String cmdValue = "umount " + quoteArg(mPoint);

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行" + "umount命令，参数mPoint的值：" + mPoint + "，结果：" + result);

        return result;
    }

    /**
     * 文件夹权限修改
     *
     * @param permission
     *            ：权限
     * @param path
     *            ：路径
     * @return 权限修改命令执行结果true/false
     */
    public boolean chmod(String permission, String path)
    {
        if (isEmptyString(permission))
        {
            Log.e(TAG, "执行chmod命令失败，参数permission是空值");
            return false;
        }

        if (isEmptyString(path))
        {
            Log.e(TAG, "执行chmod命令失败，参数path是空值");

            return false;
        }

        // -R applies the mode to path and everything under it; the mode is also quoted as a single
        // argument, e.g. 755 becomes '755'.
        String cmdValue = "chmod -R " + quoteArg(permission) + " " + quoteArg(path);

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行" + "chmod -R" + "命令，参数permission的值：" + permission + "，参数path的值：" + path + "，结果：" + result);

        return result;

    }

    /**
     * 文件夹权限修改777
     *
     * @param path
     *            路径
     * @return 权限修改命令执行结果true/false
     */
    public boolean chmod777(String path)
    {

        if (isEmptyString(path))
        {
            Log.e(TAG, "执行chmod命令失败，参数path是空值");

            return false;
        }

        // Same as chmod with the mode fixed at 777, applied recursively.
        String cmdValue = "chmod -R 777 " + quoteArg(path);

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行" + "chmod777 -R" + "命令，参数path的值：" + path + "，结果：" + result);

        return result;

    }

    /**
     * 删除卸载指定的.apk应用
     * 
     * @param pkgName
     *            应用包名
     * @return 删除应用命令执行结果true/false
     */
    public boolean uninstallApk(String pkgName)
    {
        if (isEmptyString(pkgName))
        {

            Log.e(TAG, "执行pm uninstall命令失败，参数pkgName是空值，参数pkgName的值：" + pkgName);
            return false;
        }

        // 使用pm提供的uninstall命令卸载pkgName对应的软件
        String cmdValue = "pm uninstall " + quoteArg(pkgName);

        boolean result = executeCmd(cmdValue);

        Log.d(TAG, "执行pm uninstall命令，应用包名：" + pkgName + "，结果：" + result);

        return result;

    }

    /**
     * 取得识别到的USB存储设备ID，返回的设备ID从/dev/block/sda1开始检索，检索到的第一个设备返回，如果沒找到则返回null
     *
     * @return 第一个被找到的USB存储设备号
     */
    public String getRecognizedUsbDeviceID()
    {
        // 取得USB存储设备号
        // 起始设备号从1开始到9结束
        for (int i = 1; i < 10; i++)
        {
            // Probes sda1 through sda9 in order and returns the first path whose file exists, e.g.
            // if only sda2 and sda5 exist it returns /dev/block/sda2; if none exist the loop ends
            // and null is returned.
            String key = "/dev/block/sda" + i;

            // 测试设备号当前文件是否存在
            File usbKeyFile = new File(key);

            // 如果文件存在，取得当前设备号并且退出循环
            // 这个方法只返回第一个被找到的USB设备
            if (usbKeyFile.exists())
            {
                Log.d(TAG, "USB存储设备的设备号：" + key);

                return key;
            }
        }

        return null;
    }

    /**
     * 该方法用于辅助判断方法的传入字符串是否为空值
     * 
     * @param srcValue
     *            源字符串值
     * @return 是否为空
     */
    public boolean isEmptyString(String srcValue)
    {
        // Only null and the zero-length string count as empty; a string of spaces passes the
        // check.
        if (srcValue == null || "".equals(srcValue))
        {
            return true;
        }

        return false;
    }

    /**
     * 将参数包装为单个shell参数（单引号引用）
     *
     * @param value
     *            参数值
     * @return 引用后的参数
     */
    private static String quoteArg(String value)
    {
        // Wraps the value in single quotes, inside which the shell expands nothing, and turns each
        // embedded quote into '\'' (close, escaped quote, reopen), e.g. it's becomes 'it'\''s'. A
        // null value throws NullPointerException.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /***
     * 特殊脚本命令执行，用于执行查看触摸屏情况
     *
     * @return 触摸屏命令执行结果true/false
     */
    public boolean doCmdCheckTouchScreen()
    {
        String command = "getevent";

        Process process = null;
        DataOutputStream dos = null;

        BufferedReader br = null;

        boolean result = false;
        // A daemon timer, so a pending destroy task does not keep the JVM running; it is cancelled
        // in finally once reading ends.
        Timer timer = new Timer(true);
        try
        {

            // getevent keeps running while it reports input events, so it is stopped once TIMEOUT
            // has passed; the read loop below then sees its output end.
            process = Runtime.getRuntime().exec(command);
            // Final copy so the anonymous timer task can capture the process.
            final Process getevent = process;
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    getevent.destroy();
                }
            }, TIMEOUT);

            InputStream is = process.getInputStream();

            br = new BufferedReader(new InputStreamReader(is));

            String s = "";
            // Each line is only logged, nothing is parsed, so the method's result depends only on
            // whether an exception occurred.
            while ((s = br.readLine()) != null)
            {
                Log.i(TAG, "---得到的触摸屏数据:" + s);
            }

            // Returning here still runs the finally block first; the false held in result is
            // returned only after an exception.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            Log.i(TAG, "doCmdCheckTouchScreen over--------------");
            // Cancelling drops the destroy task if reading ended before TIMEOUT.
            timer.cancel();
            try
            {
                if (dos == null)
                {
                    if (br != null)
                    {
                        br.close();
                    }
                }
                else
                {
                    dos.close();
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // Ends getevent if it is still running, e.g. when reading stopped through an exception
            // before the timer fired.
            if (process != null)
            {
                process.destroy();
            }
        }

        return result;
    }

}
