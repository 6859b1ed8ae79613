package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the start command (./run): Robolectric stands for the terminal's Android, with the
 * stand-ins of this folder registered as the device would offer them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfRendererShadow.class, PdfRendererShadow.PageShadow.class})
public class Host {
    public static final String SU806 = "sl8541e_su806_v2";
    public static final String PACKAGE = "com.valdanix.printer";
    /** The scanner service stand-in of the run. */
    public static Scanner scanner;
    /** The "sunsdk" stand-in of the last install, with the device areas a run presents cards etc. through. */
    public static SunSdk sunSdk;
    private static int logsShown, toastsShown, printoutsShown;

    /**
     * Registers the stand-ins; su806 picks the su806 backend, else the other device's. Called
     * before anything loads com.welbera.smartpos.DeviceMaster, which reads the device once.
     */
    public static SunSdk install(boolean su806) {
        ShadowBuild.setDevice(su806 ? SU806 : "other");
        Application app = RuntimeEnvironment.getApplication();
        sunSdk = new SunSdk();
        logsShown = toastsShown = printoutsShown = 0;
        shadowOf(app).setSystemService("sunsdk", sunSdk);
        scanner = new Scanner();
        shadowOf(app).setSystemService("mtdapos", scanner);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PinPadService.ACTION).setPackage(PinPadService.PACKAGE),
                new ComponentName(PinPadService.PACKAGE, PinPadService.class.getName()), sunSdk.pinService);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        ProviderInfo sender = new ProviderInfo();
        sender.authority = SenderProvider.AUTHORITY;
        Robolectric.buildContentProvider(SenderProvider.class).create(sender);
        // As on a device, starting an activity that no installed app offers fails; the permission
        // dialog and a browser are installed.
        shadowOf(app).checkActivities(true);
        installApp(new ComponentName(app.getPackageManager().getPermissionControllerPackageName(), "GrantPermissionsActivity"),
                PackageManager.ACTION_REQUEST_PERMISSIONS, null);
        installApp(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), Intent.ACTION_VIEW, "https");
        return sunSdk;
    }

    /** Installs a stand-in app whose activity takes the action (with the scheme, if any), or only explicit intents (action null). */
    public static void installApp(ComponentName activity, String action, String scheme) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(activity);
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (scheme != null) {
                filter.addDataScheme(scheme);
            }
            shadowOf(pm).addIntentFilterForActivity(activity, filter);
        }
    }

    /** The intent of `./run`, `./run send|view <file> <mime>` (file "-": no file attached). */
    public static Intent intentOf(String[] args) {
        if (args.length < 3 || !(args[0].equals("send") || args[0].equals("view"))) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        }
        Intent intent = new Intent(args[0].equals("send") ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        android.net.Uri uri = args[1].equals("-") ? null : SenderProvider.uriOf(new File(args[1]));
        if (args[0].equals("send")) {
            intent.setType(args[2]).putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, args[2]);
        }
        // Started like `am start -n`: the app's activity gets the intent whatever its filters say.
        return intent.setClassName(PACKAGE, PACKAGE + ".MainActivity").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Starts the activity that the intent resolves to, then reports what the app did. */
    public static Activity start(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
        report();
        return activity;
    }

    /** Answers the activity's last permission request as granted, the way the user would. */
    public static boolean grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        System.out.println("permission requested: " + Arrays.toString(request.requestedPermissions) + ", granted by the run");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        report();
        return true;
    }

    /** Runs the main looper until the app has been quiet (no log line, no busy coroutine) for 1.5 s. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = ShadowLog.getLogs().size();
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("DefaultDispatcher-worker") && t.getState() == Thread.State.RUNNABLE);
            if (now != seen || busy) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Settles, then prints what came since the last report: the app's log lines (all tags with
     * LOG=all), the toasts, the activities started with their extras, and the printouts.
     */
    public static void report() {
        Application app = RuntimeEnvironment.getApplication();
        settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            if ("all".equals(System.getenv("LOG")) || item.tag.equals("PRINT_DEBUG")) {
                System.out.println("log " + "  VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
            }
        }
        logsShown = logs.size();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(toastsShown, toasts.size())) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        toastsShown = toasts.size();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started:" + (intent.getAction() == null ? "" : " action " + intent.getAction())
                    + (intent.getData() == null ? "" : " data " + intent.getData())
                    + (intent.getPackage() == null ? "" : " package " + intent.getPackage())
                    + (intent.getComponent() == null ? "" : " component " + intent.getComponent().flattenToShortString()));
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    System.out.println("  extra " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
                }
            }
        }
        List<File> printouts = sunSdk.printer.printouts;
        for (File printout : printouts.subList(printoutsShown, printouts.size())) {
            System.out.println("printout: " + printout.getPath());
        }
        printoutsShown = printouts.size();
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("run.args", "").isEmpty() ? new String[0] : System.getProperty("run.args").split("\n");
        install(!"other".equals(System.getProperty("run.device")));
        System.out.println("device: " + Build.DEVICE);
        if (args.length > 0 && args[0].equals("main")) {
            Class.forName(args[1]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
            report();
            return;
        }
        for (String app : System.getenv().getOrDefault("APPS", "").split(",")) {
            if (!app.isEmpty()) { // <package>/<activity>[:<action>]
                String[] parts = app.split(":");
                installApp(ComponentName.unflattenFromString(parts[0]), parts.length > 1 ? parts[1] : null, null);
            }
        }
        Activity activity = start(intentOf(args));
        if (args.length > 1 && args[0].equals("click")) {
            activity.findViewById(activity.getResources().getIdentifier(args[1], "id", PACKAGE)).performClick();
            report();
        }
        grantRequested(activity);
        System.out.println(activity.isFinishing() ? "app: finished" : "app: open");
    }
}
