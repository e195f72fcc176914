/*
 * Static helpers for the visualizer app: permission and onboarding checks, overlay sizing,
 * starting and stopping the background services, app and package lookups, usage-stats and
 * media-session queries, small view animations, and value conversions. Most methods take a Context
 * and read values through a fresh Settings instance. checkAccess, hasRequiredAccess and
 * isOverlayPermissionOn form one chain that decides whether the user is sent to an onboarding
 * screen. startAppService, stopAppService and restartAppService always handle AppService and
 * ProxyService as a pair. The methods keep no state between calls except the constant suffix table
 * used by format.
 */
package com.ixtevan.muviz.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.IntroActivity;
import com.ixtevan.muviz.activity.PermissionActivity;
import com.ixtevan.muviz.activity.VizPositionActivity;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.service.AppAccessibilityService;
import com.ixtevan.muviz.service.AppAccessibilityServiceJB;
import com.ixtevan.muviz.service.AppNotificationListener;
import com.ixtevan.muviz.service.AppService;
import com.ixtevan.muviz.service.ProxyService;
import com.ixtevan.muviz.service.ServiceHelper;
import com.ixtevan.muviz.view.LaunchDialog;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Commons {

    /**
     * Powers of 1000 mapped to their short suffix; format uses floorEntry on this map to pick the
     * largest power not above the value, so 1,500,000 selects 1,000,000 and "M".
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Both the RECORD_AUDIO runtime permission and overlay permission are needed; a denied
     * microphone grant short-circuits before the overlay check, which may add a test window on API
     * 26.
     */
    public static boolean hasRequiredAccess(Context context) {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            return false;
        return Commons.isOverlayPermissionOn(context);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() <= 0;
    }

    /**
     * Null and size zero both count as empty; the final isEmpty call is reached only for a
     * non-empty collection and so returns false there.
     */
    public static boolean isNullOrEmpty(Collection<? extends Object> list) {
        if (list == null) return true;
        if (list.size() == 0) return true;
        return list.isEmpty();
    }

    /**
     * Walks the onboarding steps in a fixed order (intro, then permissions, then viz position) and
     * launches the first one still outstanding as a fresh task. Returns true only when nothing was
     * launched, so callers can continue normally; a false result means a new activity has replaced
     * the task.
     */
    public static boolean checkAccess(Context context) {
        Intent intent = null;
        Settings settings = new Settings(context);
        boolean isIntroShown = settings.getBool("INTRO_SHOWN");
        if (!isIntroShown) {
            intent = new Intent(context, IntroActivity.class);
        } else if (!Commons.hasRequiredAccess(context))
            intent = new Intent(context, PermissionActivity.class);
        else if (!settings.getBool("VIZ_SELECTION_SHOWN"))
            intent = new Intent(context, VizPositionActivity.class);
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK discards the current back stack, so the onboarding screen
            // becomes the only task root and the user cannot go back to the caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else return true;
        return false;
    }

    public static int getOverlayVizHeight(Context context) {
        int height;
        Settings settings = new Settings(context);
        // VIZ_POSITION 2 draws the visualizer at the status bar and uses its enlarged height;
        // every other value uses the navigation-bar height.
        if (settings.getInt("VIZ_POSITION") == 2) {
            height = getStatusBarHeightWithFallback(context);
        } else {
            height = getNavBarHeightWithFallback(context);
        }
        return height;
    }

    /**
     * Reads the framework navigation_bar_height dimension, but forces the 48 dp fallback when
     * gesture navigation is on or the dimension is missing or zero; with a density of 2.75, 48 dp
     * gives 132 px.
     */
    public static int getNavBarHeightWithFallback(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = resources.getDimensionPixelSize(resourceId);
        // With gesture navigation the framework dimension still reports a bar height, so it is
        // discarded here and the fallback below is used.
        if (isGestureNavigationOn(context))
            height = 0;
        if (height <= 0) {
            height = (int) dpToPx(48);
        }
        return height;
    }

    /**
     * Starts from a 24 dp default, replaces it with the framework status_bar_height when present,
     * then scales by 1.5 and truncates; a 63 px status bar gives 94 px.
     */
    public static int getStatusBarHeightWithFallback(Context context) {
        int height = (int) dpToPx(24);
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = resources.getDimensionPixelSize(resourceId);
        return (int) (height * 1.5f);
    }

    /**
     * Unlike the fallback variant, returns the raw framework value and 0 when the dimension cannot
     * be found.
     */
    public static int getNavBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Collects the package of every activity that answers the HOME intent, i.e. installed
     * launchers; entries are not deduplicated, so one package with several home activities appears
     * more than once.
     */
    public static List<String> retrieveLauncherPkgs(Context context) {
        List<String> packageNames = new ArrayList<>();
        Intent homeScreen = new Intent();
        homeScreen.setAction(Intent.ACTION_MAIN);
        homeScreen.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(homeScreen, 0);
        for (ResolveInfo ri : pkgAppsList) {
            packageNames.add(ri.activityInfo.packageName);
        }
        return packageNames;
    }

    /**
     * Returns the packages of enabled input methods; any failure, including a missing service,
     * yields whatever was gathered so far, possibly an empty list.
     */
    public static List<String> getActiveKeyboards(Context context) {
        List<String> packageNames = new ArrayList<>();
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                List<InputMethodInfo> enabledInputMethodList =
                        inputMethodManager.getEnabledInputMethodList();
                if (enabledInputMethodList != null) {
                    for (InputMethodInfo info : enabledInputMethodList) {
                        packageNames.add(info.getPackageName());
                    }
                }
            }
        } catch (Throwable t) {
        }
        return packageNames;
    }

    /**
     * Sends an action code to AppService only when the required permissions are held. A plain
     * startService is tried first; if the system refuses it (for example, from the background on
     * newer releases), API 26 and above retry as a foreground service, and any second failure is
     * swallowed.
     */
    public static void sendServiceCall(Context context, int actionType) {
        if (Commons.hasRequiredAccess(context)) {
            Intent intent = new Intent(context, AppService.class);
            intent.putExtra("actionType", actionType);
            try {
                context.startService(intent);
            } catch (Exception e) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Cancels a posted notification by id; the caller must pass the id used when it was posted.
     */
    public static void clearNotification(Context context, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Does nothing unless permissions are held and SHOW_VIZ is set. The same extras are copied to
     * the ProxyService intent, so both services receive the same action.
     */
    public static void startAppService(Context context) {
        Settings settings = new Settings(context);
        if (Commons.hasRequiredAccess(context) && settings.getBool("SHOW_VIZ")) {
            Intent intent = new Intent(context, AppService.class);
            // START_FOREGROUND is sent unless the notification is to be hidden and the notification
            // listener is enabled.
            if (!settings.getBool("HIDE_NOTIFICATION") || !Commons.isNotificationServiceEnabled(context))
                intent.putExtra("actionType", ServiceHelper.START_FOREGROUND);
            // ProxyService, started the same way with the same extra, keeps AppService running.
            Intent proxy = new Intent(intent).setClass(context, ProxyService.class);
            // Foreground starts are used on API 26 and above only while the notification listener
            // is disabled; with the listener enabled both services are started as plain services.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !Commons.isNotificationServiceEnabled(context)) {
                context.startForegroundService(intent);
                context.startForegroundService(proxy);
            } else {
                context.startService(intent);
                context.startService(proxy);
            }
        }
    }

    /**
     * ProxyService is stopped before AppService, the reverse of the start order in
     * startAppService.
     */
    public static void stopAppService(Context context) {
        context.stopService(new Intent(context, ProxyService.class));
        Intent intent = new Intent(context, AppService.class);
        context.stopService(intent);
    }

    /**
     * Stops both services, then starts them again one second later on the calling thread's Looper,
     * so this must be called from a thread that has one, such as the main thread. The restart
     * still checks permissions and SHOW_VIZ, so it may leave the services stopped.
     */
    public static void restartAppService(final Context ctx) {
        stopAppService(ctx);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAppService(ctx);
            }
        }, 1000);
    }

    /**
     * Shows a LaunchDialog with the select-app message; only when the dialog invokes its action is
     * the notification-listener settings screen opened, and its result returns to the activity
     * under requestCode. A device without that screen gets a toast instead.
     */
    public static void openNotificationAccessSettings(final Activity activity, int requestCode) {
        final LaunchDialog launchDialog = new LaunchDialog(activity);
        launchDialog.show(Html.fromHtml(activity.getString(R.string.select_app_msg)),
                3000, new LaunchDialog.ActionPerformer() {
                    @Override
                    public void performAction() {
                        try {
                            Intent notificationListenSettingIntent =
                                    new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            activity.startActivityForResult(notificationListenSettingIntent, requestCode);
                        } catch (Exception e) {
                            Toast.makeText(activity.getApplicationContext(), R.string.no_settings_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * API 24 and above need an explicit mode; legacy mode matches the single-argument form used on
     * older releases.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * getRealSize measures the whole display including system bars, so the width and height are
     * larger than the app's usable area when bars are shown.
     */
    public static int getDisplayWidth(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }

    public static int getDisplayHeight(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    /**
     * A purchase unlocks everything, so this returns false whenever IS_PURCHASED is set. Otherwise
     * the comma-separated PRO_SHAPES setting is compared as strings with the shape id: with "3,7"
     * and shape id 7 the result is true, with shape id 17 it is false.
     */
    public static boolean isPro(ShapeContainer shapeContainer, Context context) {
        Settings settings = new Settings(context);
        if (settings.getBool("IS_PURCHASED"))
            return false;
        List<String> proShapes =
                Arrays.asList(settings.getStr("PRO_SHAPES").split(","));
        return proShapes.contains(String.valueOf(shapeContainer.getShapeId()));
    }

    /**
     * Same rule as the ShapeContainer overload, applied to a list of layers: true when unpurchased
     * and any layer uses a listed shape.
     */
    public static boolean isPro(List<RendererBean> shapeContainers, Context context) {
        Settings settings = new Settings(context);
        return !settings.getBool("IS_PURCHASED") && hasProShape(shapeContainers, settings);
    }

    /**
     * Whether a layer uses a shape in PRO_SHAPES, whoever looks: the pro flag of a shared design.
     */
    public static boolean hasProShape(List<RendererBean> shapeContainers, Settings settings) {
        if (shapeContainers == null)
            return false;
        List<String> proShapes =
                Arrays.asList(settings.getStr("PRO_SHAPES").split(","));
        for (RendererBean rb : shapeContainers) {
            // Shape ids are compared as decimal strings against the split setting, so "07" in the
            // setting would never match shape 7.
            if (proShapes.contains(String.valueOf(rb.getShape())))
                return true;
        }
        return false;
    }

    /**
     * Unpurchased users get the design's own pro flag; purchased users never see a design as pro.
     */
    public static boolean isPro(DesignData designData, Context context) {
        Settings settings = new Settings(context);
        if (settings.getBool("IS_PURCHASED"))
            return false;
        return designData.isPro();
    }

    public static void openAppOnStore(Context context) {
        String packageName = context.getPackageName();
        openAppOnStore(packageName, context);
    }

    /**
     * Tries the market: URI first, which a store app handles; when no activity accepts it, the
     * same details page is opened as a web URL. NEW_TASK lets a non-activity Context start either
     * one.
     */
    public static void openAppOnStore(String packageName, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the subject from the app name, adding " Pro" for purchasers and "*" when not
     * installed from the Play Store, then " - Feedback"; an app named Name, purchased and
     * sideloaded, gets "Name Pro* - Feedback". Without a mail app a toast shows the address from
     * FEEDBACK_MAIL_ID instead.
     */
    public static void openMailerForFeedback(Context context) {
        Settings settings = new Settings(context);
        String address = settings.getStr("FEEDBACK_MAIL_ID");
        try {
            String msgSubject = context.getResources().getString(R.string.app_name);
            if (settings.getBool("IS_PURCHASED")) {
                msgSubject = msgSubject.concat(" Pro");
            }
            if (!isStoreVersion(context))
                msgSubject = msgSubject.concat("*");
            msgSubject = msgSubject.concat(" - Feedback");
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            // A mailto: data URI with ACTION_SENDTO restricts the chooser to apps that handle
            // email.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.no_mail_app)
                    + " " + address, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the system Resources rather than the Context's, so the density is the device default;
     * at density 3, 48 dp becomes 144 px.
     */
    public static float dpToPx(int valueInDp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    /**
     * Division by density is truncated, so 100 px at density 3 gives 33 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / metrics.density);
    }

    /**
     * Floors the magnitude of num to a multiple, dropping the sign: 17.5 with multiple 5 gives 15,
     * and -17.5 also gives 15. A multiple of 0 makes the division infinite or NaN before the cast.
     */
    public static int roundToNearestMultiple(float num, int multiple) {
        double result = multiple * Math.floor(Math.abs(num / multiple));
        return (int) result;
    }

    /**
     * Lists each package with a launcher activity once, in first-seen order. The loop walks a
     * copy, so removing duplicates from pkgAppsList does not disturb the iteration.
     */
    public static List<String> getAllApps(PackageManager packageManager) {
        List<String> packages = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : new ArrayList<>(pkgAppsList)) {
            try {
                if (packages.contains(info.activityInfo.packageName))
                    pkgAppsList.remove(info);
                else packages.add(info.activityInfo.packageName);
            } catch (Exception ignored) {
            }
        }
        return packages;
    }

    /**
     * The launcher identifier package is mapped to "Homescreen" before any lookup; a package that
     * cannot be found yields "unknown".
     */
    public static String getAppName(PackageManager packageManager, String packageName) {
        ApplicationInfo ai = null;
        if("com.ixtevan._launcheridentifier".equals(packageName))
            return "Homescreen";
        try {
            ai = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) (ai != null ? packageManager.getApplicationLabel(ai) : "unknown");
    }

    /**
     * The launcher identifier gets the bundled home icon. On API 26 and above the adaptive path is
     * used; older releases cast the icon to BitmapDrawable, and any failure there, including a
     * failed cast, falls back to the placeholder.
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        Bitmap bitmap = null;
        if("com.ixtevan._launcheridentifier".equals(packageName)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.home_icon);
            return bitmap;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bitmap = getAdaptiveAppIcon(packageManager, packageName, context);
            } else {
                ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                drawable = packageManager.getApplicationIcon(ai);
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.place_holder);
        }
        return bitmap;
    }

    /**
     * Plain bitmap icons are returned directly. Adaptive icons are flattened by stacking
     * background under foreground in a LayerDrawable and drawing it into an ARGB_8888 bitmap of
     * its intrinsic size. Any other drawable type or any error, such as a zero intrinsic size
     * rejected by createBitmap, yields the placeholder.
     */
    private static Bitmap getAdaptiveAppIcon(
            PackageManager packageManager, String packageName,
            Context context) {
        Bitmap bitmap;
        try {
            Drawable drawable = packageManager.getApplicationIcon(packageName);
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                if (drawable instanceof AdaptiveIconDrawable) {
                    Drawable backgroundDr = ((AdaptiveIconDrawable) drawable).getBackground();
                    Drawable foregroundDr = ((AdaptiveIconDrawable) drawable).getForeground();
                    // Index order matters: LayerDrawable draws layer 0 first, so the background
                    // must come before the foreground.
                    Drawable[] drr = new Drawable[2];
                    drr[0] = backgroundDr;
                    drr[1] = foregroundDr;
                    LayerDrawable layerDrawable = new LayerDrawable(drr);
                    int width = layerDrawable.getIntrinsicWidth();
                    int height = layerDrawable.getIntrinsicHeight();
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    layerDrawable.draw(canvas);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.place_holder);
                }
            }
        } catch (Throwable t) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.place_holder);
        }
        return bitmap;
    }

    /**
     * Returns false when the package has no launch intent. REORDER_TO_FRONT brings an existing
     * instance forward instead of stacking a new one.
     */
    public static boolean openApp(String packageName, Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * means no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like isNetworkAvailable, but also requires the active network type to be Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected()) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Ads are considered only for unpurchased users with a connected network.
     */
    public static boolean canLoadAd(Context context) {
        Settings settings = new Settings(context);
        return !settings.getBool("IS_PURCHASED") && isNetworkAvailable(context);
    }

    /**
     * Abbreviates with one decimal below 10 of a unit: 1234 gives "1.2k", 15000 gives "15k", and
     * 999999 gives "999k". Long.MIN_VALUE is nudged up by one because negating it would overflow,
     * and negatives are formatted as "-" plus the positive form.
     */
    public static String format(long value) {
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value);
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        // Dividing by a tenth of the unit keeps one extra digit: 1234 / 100 = 12, which is 1.2
        // units.
        long truncated = value / (divideBy / 10);
        // The decimal is shown only for values under 10 units with a non-zero tenths digit, so 12
        // becomes 1.2 but 10 prints as 1 without ".0".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * On API 26 only, a negative answer from canDrawOverlays is rechecked by actually adding an
     * overlay window; every other release returns the system answer as is.
     */
    public static boolean isOverlayPermissionOn(Context context) {
        boolean isGiven = canDrawOverlays(context);
        if (!isGiven && Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            return addOverlayCheck(context);
        else return isGiven;
    }

    public static boolean canDrawOverlays(Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }

    /**
     * Probes the permission by adding an untouchable, unfocusable overlay View with the overlay
     * window type; success means it is granted. The finally block removes the view either way, so
     * no window is left behind; when addView itself failed, removal throws and the result stays
     * false.
     */
    public static boolean addOverlayCheck(Context context) {
        boolean isGiven = false;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Commons.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        View mView = new View(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(mView, params);
            isGiven = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                wm.removeViewImmediate(mView);
            } catch (Throwable e) {
                e.printStackTrace();
                // A view that could not be removed counts as no permission
                isGiven = false;
            }
        }
        return isGiven;
    }

    /**
     * True when either of the app's accessibility services (AppAccessibilityService or its JB
     * variant) is enabled and accessibility is switched on.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (android.provider.Settings.SettingNotFoundException ignored) {
        }
        if (accessibilityEnabled == 1) {
            String services = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (services != null) {
                ComponentName service = new ComponentName(context, AppAccessibilityService.class);
                ComponentName serviceJB = new ComponentName(context, AppAccessibilityServiceJB.class);
                // The secure setting is a colon-separated list of flattened component names;
                // unflattenFromString returns null for malformed entries, and a null never equals
                // either ComponentName.
                for (String entry : services.split(":")) {
                    ComponentName enabled = ComponentName.unflattenFromString(entry);
                    if (service.equals(enabled) || serviceJB.equals(enabled))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the listener list for this app's own package name, so any listener declared by this
     * package counts.
     */
    public static boolean isNotificationServiceEnabled(Context context) {
        Collection<String> activeNotificationPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        return activeNotificationPackages.contains("com.ixtevan.muviz");
    }

    /**
     * Opens the URL with whatever handles ACTION_VIEW; an unhandled URL throws
     * ActivityNotFoundException to the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean openUrlInBrowser(Context context, String url) {
        String packageName = "com.android.chrome";
        Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String pName = null;
        if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
            pName = info.activityInfo.packageName;
            if (pName != null)
                packageName = pName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Reveals from the bottom centre with a radius equal to the larger side; a 200 by 100 view
     * starts at (100, 100) and grows to radius 200. If creating the animation fails, for example
     * on a detached view, the view is simply made visible.
     */
    public static void circularReveal(View view) {
        try {
            int cx = view.getWidth() / 2;
            int cy = view.getHeight();

            int finalRadius = Math.max(view.getWidth(), view.getHeight());
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            // Visibility is set before start so the animation has a visible view to clip.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } catch (Exception e) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void copyToClipboard(Context context, String plainText) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The ClipData label is only descriptive; the clip carries plainText as plain text.
        ClipData clip = ClipData.newPlainText("label", plainText);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * True only when the installer is the Play Store package; lookup failures count as not from
     * the store.
     */
    public static boolean isStoreVersion(Context context) {
        boolean res = false;
        try {
            String installer =
                    context.getPackageManager().getInstallerPackageName(
                            context.getPackageName());
            if (!Commons.isNullOrEmpty(installer) && "com.android.vending".equals(installer))
                res = true;
        } catch (Throwable ignored) {
        }
        return res;
    }

    /**
     * API 26 and above require TYPE_APPLICATION_OVERLAY for app overlay windows; older releases
     * use TYPE_SYSTEM_ALERT.
     */
    public static int getOverlayWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /**
     * Same as getOverlayWindowType on API 26 and above; older releases use TYPE_SYSTEM_OVERLAY
     * instead.
     */
    public static int getLockScreenWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    /**
     * Animates the layout height from its current measured height to newH with deceleration,
     * relaying out on each frame; the view is made visible first so the growth is seen. The view
     * needs layout params already set.
     */
    public static void expandView(final View view, int duration, int newH) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), newH);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Same height animation as expandView but toward newH without touching visibility, so a
     * collapsed view stays VISIBLE at its final height.
     */
    public static void collapseView(final View view, int duration, int newH) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), newH);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.requestLayout();
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    public static final String USAGE_STATS_SERVICE = "usagestats";
    /**
     * Treats any daily usage stats in roughly the last 16.7 minutes (1,000,000 ms) as proof that
     * usage access is granted; an empty result also occurs with no recent usage.
     */
    public static boolean isUsageStatsPermissionGranted(Context context) {
        long time = System.currentTimeMillis();
        final UsageStatsManager usm = (UsageStatsManager) context
                .getSystemService(USAGE_STATS_SERVICE);
        @SuppressLint("WrongConstant") List<UsageStats> stats = usm.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
        return !isNullOrEmpty(stats);
    }

    /**
     * Usage access is considered available when some activity handles the usage access settings
     * screen.
     */
    public static boolean isUsageAccessApiAvailable(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        return !isNullOrEmpty(context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY));
    }

    /**
     * Scans usage events from the last hour and keeps the package of the latest MOVE_TO_FOREGROUND
     * event; returns an empty string when none occurred. One Event object is refilled for each
     * event.
     */
    @SuppressLint("WrongConstant")
    public static String getTopPackage(Context context) {
        long time = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(USAGE_STATS_SERVICE);
        String currentApp = "";

        UsageEvents usageEvents = usageStatsManager.queryEvents(time - (1000 * 3600), time);
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                currentApp = event.getPackageName();
            }
        }
        return currentApp;
    }

    /**
     * Among daily stats for the last ten seconds, picks the package with the greatest last-used
     * time; strict comparison keeps the first of equal times, and an empty string means no match.
     */
    @SuppressLint("WrongConstant")
    public static String getLastUsedPackage(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        String topPackage = "";
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                time - 1000 * 10, time);
        if (appList != null) {
            long lastTimeUsed = 0;

            for (UsageStats usageStats : appList) {
                if (usageStats.getLastTimeUsed() > lastTimeUsed) {
                    lastTimeUsed = usageStats.getLastTimeUsed();
                    topPackage = usageStats.getPackageName();
                }
            }
        }

        return topPackage;
    }

    /**
     * True only when a Firebase user is signed in and one of its providers has the id google.com.
     */
    public static boolean isGoogleAuth() {
        boolean isGoogle = false;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            for (UserInfo userInfo : user.getProviderData()) {
                if ("google.com".equals(userInfo.getProviderId())) {
                    isGoogle = true;
                    break;
                }
            }
        }
        return isGoogle;
    }

    /**
     * Copies the current configuration before changing its locale, so the caller's resources keep
     * their own locale while the string is read from a configuration context.
     */
    public static String getLocalizedString(@NonNull Context context,
                                            @StringRes int resId,
                                            @NonNull Locale desiredLocale) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getText(resId).toString();
    }

    /**
     * Returns false whenever VIZ_POSITION is 2, without looking at the layers; otherwise true as
     * soon as any layer uses a shape in AROUND_SHAPES.
     */
    public static boolean isCircularDesignForFeed(List<RendererBean> renderData, Settings settings) {
        if (settings.getInt("VIZ_POSITION") != 2)
            for (RendererBean rb : renderData) {
                if (RendererProp.AROUND_SHAPES.contains(rb.getShape())) {
                    return true;
                }
            }
        return false;
    }

    public static boolean isCircularDesign(int shape) {
        return RendererProp.AROUND_SHAPES.contains(shape);
    }

    /**
     * True when any layer uses either mag line shape id.
     */
    public static boolean isMagLineDesign(List<RendererBean> renderData) {
        Integer[] magShapes = new Integer[]{RendererProp.SHAPE_MAG_LINE_ID, RendererProp.SHAPE_MAG_SPLIT_LINE_ID};
        for (RendererBean rb : renderData) {
            if (Arrays.asList(magShapes).contains(rb.getShape())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A NameNotFoundException from the package lookup is the only signal of absence; other
     * failures propagate.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int booleanToInt(boolean res) {
        return res ? 1 : 0;
    }

    /**
     * Only 1 maps to true; 2 or -1 give false, so this is not the inverse of booleanToInt for
     * other values.
     */
    public static boolean intToBoolean(int res) {
        return res == 1;
    }

    /**
     * Strict and case-sensitive: only "true" and "false" parse, while "True", null or an empty
     * string throw.
     */
    public static boolean parseBoolean(final String aBoolean) throws Exception {
        if ("true".equals(aBoolean)) {
            return true;
        } else if ("false".equals(aBoolean)) {
            return false;
        } else
            throw new Exception("Not a boolean");
    }

    /**
     * Raises val to min when below it; NaN fails the comparison and is returned unchanged.
     */
    public static float flattenUserValues(float val, float min) {
        if (val < min)
            val = min;
        return val;
    }

    public static float flattenNegValues(float val) {
        if (val < 0)
            val = 0;
        return val;
    }

    public static double flattenNegValues(double val) {
        if (val < 0)
            val = 0;
        return val;
    }

    public static int flattenNegValues(int val) {
        if (val < 0)
            val = 0;
        return val;
    }

    public static long flattenNegValues(long val) {
        if (val < 0)
            val = 0;
        return val;
    }

    /**
     * Reports the package of the first active media session only while it is playing; paused
     * sessions, no session or no access give an empty string.
     */
    public static String getActiveAudioSource(Context context) {
        MediaController controller = getCurrentMediaSession(context);
        if (controller != null) {
            PlaybackState state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING)
                return controller.getPackageName();
        }
        return "";
    }

    /**
     * getActiveSessions needs this app's notification listener to be enabled and throws
     * SecurityException otherwise, which is turned into a null result. The first session in the
     * list is returned.
     */
    public static MediaController getCurrentMediaSession(Context context) {
        ComponentName componentName = new ComponentName(context, AppNotificationListener.class);
        MediaSessionManager mediaSessionManager = (MediaSessionManager)
                context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            List<MediaController> allSessions;
            try {
                allSessions = mediaSessionManager.getActiveSessions(componentName);
                if (!Commons.isNullOrEmpty(allSessions)) {
                    return allSessions.get(0);
                }
            } catch (SecurityException ignored) {
            }
        }
        return null;
    }

    /**
     * Summarises a package list for display: one app gives its name, two give "A & B", and four
     * give "A & 3 others"; a null or empty list returns noApp unchanged.
     */
    public static String getAppSummary(List<String> list, String noApp, PackageManager pm) {
        if (!Commons.isNullOrEmpty(list)) {
            int size = list.size();
            String summary = getAppName(pm, list.get(0));
            if (size == 1)
                noApp = summary;
            else if (size == 2)
                noApp = summary.concat(" & ")
                        .concat(getAppName(pm, list.get(1)));
            else noApp = summary.concat(" & ")
                    .concat(String.valueOf(size - 1))
                    .concat(" others");
        }
        return noApp;
    }

    /**
     * isGestureNavigationOn is true only when the framework interaction mode equals 2.
     */
    public static boolean isGestureNavigationOn(Context context) {
        return getGestureMode(context) == 2;
    }

    /**
     * Reads the framework integer config_navBarInteractionMode by name; devices without that
     * resource report 0.
     */
    static int getGestureMode(Context context) {
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier("config_navBarInteractionMode",
                "integer", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources.getInteger(resourceId);
        }
        return result;
    }
}
