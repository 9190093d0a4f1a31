/*
 * Static Android helpers that convert between string maps and JSON text, query the package manager
 * and system, ask for runtime permissions, turn JSON icon descriptors into resource ids or
 * bitmaps, find or delete files in a download folder, sort lists with selection sort and open a
 * Play Store page. The permission path starts in askPermission, which stores the activity and
 * observer in static fields and then calls hasAllPermissionGranted. If every permission is
 * granted, the observer gets true; otherwise requestPermission asks only for the missing ones,
 * either directly or after showPermissionsDialog. Every request uses code 125, so the activity's
 * result callback must match it. hasAllPermissionGranted, requestPermission and
 * shouldShowRequestPermissionRationale read mActivity, so askPermission must run first.
 */
package in.co.cc.nsdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class GeneralUtil {

    /**
     * Last activity passed to askPermission; it replaces any earlier one and is read by the
     * permission helpers instead of an argument.
     */
    private static Activity mActivity;
    /**
     * Observer from the latest askPermission call; this class calls it only when every requested
     * permission is already granted.
     */
    public static AskPermissionObserver externalObserver;
    /**
     * Request code passed to every requestPermissions call in this class, so the activity's
     * onRequestPermissionsResult can recognise these requests.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 125;
    /**
     * Held in a field so the Runnable posted by showPermissionsDialog can read the builder that
     * call configured.
     */
    private static AlertDialog.Builder builder;
    /**
     * When true, requestPermission shows the explanatory dialog before the system prompt;
     * setPermissionDialog sets it.
     */
    public static boolean permissionDialog = false;
    /**
     * Default set used by the two-argument askPermission.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Puts each entry into a JSONObject; an entry whose put throws is logged and skipped, and the
     * rest are still added, e.g. {a=1} gives {"a":"1"}. A null map throws before the loop.
     */
    public static String mapToJson(Map<String, String> map) {
        JSONObject j = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                j.put(entry.getKey(), entry.getValue());
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("map to json failed " + map);
            }
        }
        return j.toString();
    }

    /**
     * Null or empty text, an object with no keys, or any parse failure all return the
     * NordedexConstants.EMPTY_HASHMAP object itself, so callers must not add to it. A failure midway
     * drops the keys already read. Non-string values are stored as text, e.g. 5 becomes "5".
     */
    public static HashMap<String, String> jsonToMap(String jString) {
        HashMap<String, String> map;
        if(TextUtils.isEmpty(jString)) {
            map = NordedexConstants.EMPTY_HASHMAP;
        } else {
            try {
                JSONObject j = new JSONObject(jString);
                Iterator<String> iter = j.keys();
                // An object with no keys returns the shared empty map rather than a new one,
                // matching the empty-text case.
                if (iter != null && iter.hasNext()) {
                    map = new HashMap<String, String>();
                    // do-while is safe here because hasNext was already true above.
                    do {
                        String item = iter.next();
                        map.put(item, j.getString(item));
                    } while (iter.hasNext());
                } else {
                    map = NordedexConstants.EMPTY_HASHMAP;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                map = NordedexConstants.EMPTY_HASHMAP;
            }
        }
        return map;
    }


    /**
     * A null object gives the shared empty map; otherwise it goes through the string overload, so
     * the same rules apply.
     */
    public static HashMap<String, String> jsonToMap(JSONObject jObject) {
        return jObject != null ? jsonToMap(jObject.toString()) : NordedexConstants.EMPTY_HASHMAP;
    }

    /**
     * Compares serviceClassName with the fully qualified class name of each running service and
     * stops at the first exact match. Integer.MAX_VALUE asks for the whole list. From API 26 the
     * platform returns only the caller's own services, so other apps' services never match.
     */
    public static boolean isServiceRunning(Context applicationContext, String serviceClassName) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager)
                applicationContext
                        .getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Returns the installed versionCode of the calling package; any failure leaves
     * Integer.MIN_VALUE, which callers can test for.
     */
    public static int getAppVersion(Context c) {
        int versionCode = Integer.MIN_VALUE;
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
                    c.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable e) {

        }
        return versionCode;
    }

    /**
     * Reads a system property by reflection, because android.os.SystemProperties is not in the
     * public SDK: it loads the class, finds its static get(String) and invokes it with key. Any
     * failure, such as a missing class or method, returns "".
     */
    public static String getSystemProperty(Context context, String key) {
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = {key};
            // get is static, so invoke ignores the receiver passed in the first argument.
            ret = (String) get.invoke(SystemProperties, params);
        } catch (Throwable e) {
            ret = "";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Trims before testing, so "  ab " gives "ab" while null, "" and "   " give null.
     */
    public static String getNonEmptyOrNullString(final String s) {
        return s != null && !TextUtils.isEmpty(s.trim()) ? s.trim() : null;
    }

    /**
     * Builds a dialog that cannot be cancelled. Yes opens this app's system details screen, where
     * permissions can be changed by hand, and No just closes it. The local builder shadows the
     * static field.
     */
    public static void showAlertDialog(final Activity activity, final String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // open this app's settings screen
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open settings in its own
                        // task, drop it once the user leaves and keep it out of recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        // Showing a dialog for a finishing activity can fail with a bad window token, so it is
        // shown only while the activity is alive.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Keeps only the permissions mActivity has not yet granted and asks for those. From
     * askPermission it runs only on API 23 and above, because hasAllPermissionGranted returns true
     * below that and requestPermissions exists only from API 23. Exceptions are printed and
     * swallowed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(int requestCode, String[] permissions) {
        try {
            boolean bShow;
            final ArrayList<String> requiredPermissions = new ArrayList<String>();
            // Filters against mActivity, so askPermission must have set it.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add(permission);
                }
            }
            final String[] perms = requiredPermissions.toArray(new String[requiredPermissions.size()]);
            // Nothing happens when no permission is missing. For example, if both storage
            // permissions among the defaults are granted, perms holds RECORD_AUDIO and both
            // location permissions.
            if (perms.length > 0 && mActivity instanceof Activity) {
                bShow = true;
                if (bShow) {
                    // The flag picks between the explanatory dialog, whose Next button makes the
                    // same request, and the direct system prompt.
                    if (permissionDialog) {
                        showPermissionsDialog(mActivity, perms);
                    } else {
                        mActivity.requestPermissions(perms, PERMISSIONS_REQUEST_CODE);
                    }
                } else {
                    mActivity.requestPermissions(perms, PERMISSIONS_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the five default permissions in the static permissions field.
     */
    public static void askPermission(Activity currentActivity, AskPermissionObserver observer) {
        askPermission(currentActivity, observer, permissions);
    }

    /** Method to ask custom permission **/
    public static void askPermission(Activity currentActivity, AskPermissionObserver observer, String[] permissions) {
        try {
            // Both fields are set before the check because hasAllPermissionGranted and
            // requestPermission read mActivity, and later code reads externalObserver.
            mActivity = currentActivity;
            externalObserver = observer;
            if (hasAllPermissionGranted(permissions)) {
                // Only this all-granted path calls the observer. A null observer throws here, and
                // the catch below swallows it.
                externalObserver.onAskPermission(true);
            } else {
                // Otherwise the user's choice reaches the activity's permission result callback
                // with request code 125.
                requestPermission(PERMISSIONS_REQUEST_CODE, permissions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, titled Permissions Required, then requests the
     * given permissions when Next is pressed. Its bullets come from checking a fixed list against
     * activity, not from the permissions argument.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void showPermissionsDialog(final Activity activity, final String[] permissions) {
        // A null or empty array returns without showing anything.
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("Permissions Required");
        builder.setCancelable(false);
        final StringBuilder msg = new StringBuilder();
        msg.append("Following permissions are required for normal functioning of app").append("\n").append("\n");

        // A missing WRITE_EXTERNAL_STORAGE adds both the write and read storage bullets;
        // READ_EXTERNAL_STORAGE is not checked on its own.
        if (!hasPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            msg.append("• ").append("Write to device storage").append("\n");
            msg.append("• ").append("Read from device storage").append("\n");
        }

        if (!hasPermissionGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            msg.append("• ").append("To Record Audio").append("\n");
        }
        if (!hasPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            msg.append("• ").append("To Access Location").append("\n");
        }

        if (!hasPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            msg.append("• ").append("Read phone state").append("\n");
        }

        if (!hasPermissionGranted(activity, Manifest.permission.GET_ACCOUNTS)) {
            msg.append("• ").append("Get Accounts").append("\n");
        }
        builder.setMessage(msg.toString());
        // Next is the only button and the dialog cannot be cancelled, so Next is the only way to
        // close it; it dismisses the dialog and then requests the passed array with code 125.
        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                try {
                    if (activity instanceof Activity) {
                        activity.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Posted with runOnUiThread so this can be called from any thread; the Runnable builds the
        // dialog from the builder field when it runs.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Always true below API 23, where permissions are granted at install time.
     */
    public static boolean hasPermissionGranted(Context context, String permission) {
        // buildVersionCheck is true from API 23, so on older devices checkSelfPermission is never
        // called.
        return !buildVersionCheck() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every entry is granted. An empty array gives true on API 23 and above (0 ==
     * 0), and the result is always true below it. Reads mActivity, so askPermission must have set
     * it. A null array throws.
     */
    public static boolean hasAllPermissionGranted(String[] permissions) {
        boolean allGranted = !buildVersionCheck();
        if (buildVersionCheck()) {
            final ArrayList<String> grantedPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (hasPermissionGranted(mActivity, permissions[i])) {
                    // Each granted entry adds one, and the total is compared with the array
                    // length, so a duplicate counts once per occurrence, e.g. {A, A} with A
                    // granted gives 2 == 2.
                    grantedPermissions.add("true");
                }
            }
            if (grantedPermissions.size() == permissions.length) allGranted = true;
        }
        return allGranted;
    }

    /**
     * Delegates to mActivity, so it throws if askPermission never ran. The platform returns true
     * after the user has denied the permission without choosing not to be asked again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return mActivity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Affects the next requestPermission call, so set it before askPermission.
     */
    public static void setPermissionDialog(boolean state) {
        permissionDialog = state;
    }

    /**
     * True from API 23, the first level with runtime permissions; LOLLIPOP_MR1 is API 22.
     */
    public static boolean buildVersionCheck() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads "type" and "value" from the descriptor and returns a drawable id. Type is matched
     * case-insensitively. DRAWABLE looks up value as a drawable name. DEFAULT, an unknown type or
     * an empty value use ic_launcher_push, so DEFAULT ignores value. A null descriptor, an empty
     * type or a failure returns null, e.g. {"type":"drawable","value":"ic_star"} looks up drawable
     * ic_star.
     */
    public static Integer getResourceIdFromDecoration(Context mContext, JSONObject smallIcon) {
        Integer resId = null;
        if(smallIcon != null) {
            try {
                String type = smallIcon.optString("type");
                if(TextUtils.isEmpty(type)) {
                    NLog.e("no type set");
                } else {
                    String value = smallIcon.optString("value");
                    // Value is tested before type, so {"type":"DRAWABLE"} with no value still gets
                    // the ic_launcher_push id.
                    if(TextUtils.isEmpty(value)) {
                        NLog.e("no value set");
                        resId = ViewUtil.getResId(mContext, "ic_launcher_push", "drawable");
                    } else if ("DRAWABLE".equalsIgnoreCase(type)) {
                        resId = ViewUtil.getResId(mContext, value, "drawable");
                    } else if ("DEFAULT".equalsIgnoreCase(type)) {
                        resId = ViewUtil.getResId(mContext, "ic_launcher_push", "drawable");
                    } else {
                        NLog.e("invalid type " + type);
                        resId = ViewUtil.getResId(mContext, "ic_launcher_push", "drawable");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("Unable to getResourceIdFromDecoration");
            }
        }
        return resId;
    }

    /**
     * Decodes a bitmap from a descriptor with "type" and "value". DRAWABLE and DEFAULT both treat
     * value as a drawable name, URL downloads it, FILE decodes it as a path and any other type is
     * logged and treated as a drawable name. A null descriptor, an empty type or any failure
     * returns null.
     */
    public static Bitmap getBitmapFromDecoration(Context mContext, JSONObject largeIcon) {
        Bitmap icon = null;
        if(largeIcon != null) {
            try {
                String type = largeIcon.optString("type");
                if(TextUtils.isEmpty(type)) {
                    NLog.e("no type set");
                } else {
                    String value = largeIcon.optString("value");
                    if(TextUtils.isEmpty(value)) {
                        NLog.e("no value set");
                        int resid = ViewUtil.getResId(mContext, value, "drawable");
                        icon = BitmapFactory.decodeResource(mContext.getResources(), resid);
                    } else {
                        switch (type.toUpperCase()) {
                            case "DRAWABLE":
                                int resid0 = ViewUtil.getResId(mContext, value, "drawable");
                                icon = BitmapFactory.decodeResource(mContext.getResources(), resid0);
                                break;
                            case "DEFAULT":
                                int resid1 = ViewUtil.getResId(mContext, value, "drawable");
                                icon = BitmapFactory.decodeResource(mContext.getResources(), resid1);
                                break;
                            case "URL":
                                // Downloads on the calling thread; on the main thread the platform
                                // throws, and the catch turns that into a null result.
                                icon = BitmapFactory.decodeStream(new URL(value).openConnection().getInputStream());
                                break;
                            case "FILE":
                                icon = BitmapFactory.decodeFile(value);
                                break;
                            default:
                                NLog.e("unknown largeIcon type " + type);
                                int resid2 = ViewUtil.getResId(mContext, value, "drawable");
                                icon = BitmapFactory.decodeResource(mContext.getResources(), resid2);
                                break;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("Unable to getBitmapFromDecoration");
            }
        }
        return icon;
    }

    /**
     * Same decoding as the JSON overload, but type and value are passed directly;
     * TextUtils.isEmpty also covers null for both, so no separate null check is needed.
     */
    public static Bitmap getBitmapFromDecoration(Context mContext, String smallIconType, String smallIconValue) {
        Bitmap icon = null;
        try {
            if(TextUtils.isEmpty(smallIconType)) {
                NLog.e("no type set");
            } else {
                if(TextUtils.isEmpty(smallIconValue)) {
                    NLog.e("no value set");
                    int resid = ViewUtil.getResId(mContext, smallIconValue, "drawable");
                    icon = BitmapFactory.decodeResource(mContext.getResources(), resid);
                } else {
                    switch (smallIconType.toUpperCase()) {
                        case "DRAWABLE":
                            int resid0 = ViewUtil.getResId(mContext, smallIconValue, "drawable");
                            icon = BitmapFactory.decodeResource(mContext.getResources(), resid0);
                            break;
                        case "DEFAULT":
                            int resid1 = ViewUtil.getResId(mContext, smallIconValue, "drawable");
                            icon = BitmapFactory.decodeResource(mContext.getResources(), resid1);
                            break;
                        case "URL":
                            // Blocks on the network like the JSON overload; any failure leaves
                            // icon null.
                            icon = BitmapFactory.decodeStream(new URL(smallIconValue).openConnection().getInputStream());
                            break;
                        case "FILE":
                            icon = BitmapFactory.decodeFile(smallIconValue);
                            break;
                        default:
                            NLog.e("unknown largeIcon type " + smallIconType);
                            int resid2 = ViewUtil.getResId(mContext, smallIconValue, "drawable");
                            icon = BitmapFactory.decodeResource(mContext.getResources(), resid2);
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to getBitmapFromDecoration");
        }
        return icon;
    }

    /**
     * Returns the fully qualified class name of the package's home-screen launch activity. When
     * the package has none, getLaunchIntentForPackage gives null, the dereference throws and the
     * result stays "".
     */
    public static String getLauncherClassName(Context c) {
        String strLauncherClass = "";
        try {
            final String packageName = c.getPackageName();
            final Intent launchIntent = c.getPackageManager().getLaunchIntentForPackage(packageName);
            strLauncherClass = launchIntent.getComponent().getClassName();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strLauncherClass;
    }

    /**
     * Looks in a "download" folder under external storage, or under the data directory if the
     * state is null, for a file named fileName plus extension, ignoring case, e.g. ("Game",
     * ".apk") matches "game.APK". The extension must include its dot. A missing or empty folder,
     * or any error, gives false.
     */
    public static boolean checkFileExist(String fileName, String extension) {
        File dir;
        boolean found = false;
        try {
            if(Environment.getExternalStorageState() == null) {
                //create new file directory object
                dir = new File(Environment.getDataDirectory() + "/download/");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + "/download/");
            }
            Log.e("GeneralUtil", "Uri: " + Uri.fromFile(dir));
            // if the directory exists
            if (dir.exists()) {
                // list all the directory contents
                File[] dirFiles = dir.listFiles();
                // listFiles returns null if the path is not a directory or cannot be read, so both
                // null and empty mean not found.
                if (dirFiles == null || dirFiles.length == 0) {
                } else {
                    String s = fileName + extension;
                    for (int ii = 0; ii < dirFiles.length; ii++) {
                        Log.i("GeneralUtil", "checkFileExist :: dirFiles[" + ii + "].getName() :: " + dirFiles[ii].getName());
                        Log.i("GeneralUtil", "checkFileExist :: gameName :: " + s.toLowerCase(Locale.ENGLISH));
                        if (dirFiles[ii].getName().equalsIgnoreCase(s.toLowerCase(Locale.ENGLISH))) {
                            found = true;
                            break;
                        }
                    }
                }
            } else {
                Log.e("GeneralUtil_1", "deleteFile: File directory does not exist");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Uses the same folder and case-insensitive match as checkFileExist, deletes only the first
     * match and then stops. The result of delete is not checked, and any error is printed and
     * swallowed.
     */
    public static void deleteFile(String fileName, String extension) {
        try {
            Log.e("FILE TO BE DELETED ", fileName + extension);
            File dir;
            if(Environment.getExternalStorageState() == null) {
                dir = new File(Environment.getDataDirectory() + "/download/");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + "/download/");
            }
            if (dir.exists()) {
                // list all the directory contents
                File[] dirFiles = dir.listFiles();
                // A null listing throws here and the catch swallows it, so nothing is deleted.
                if (dirFiles.length == 0) {
                } else {
                    String s = fileName + extension;
                    for (int ii = 0; ii < dirFiles.length; ii++) {
                        Log.i("GeneralUtil", "deleteFile :: dirFiles[" + ii + "].getName() :: " + dirFiles[ii].getName());
                        Log.i("GeneralUtil", "deleteFile :: gameName :: " + s.toLowerCase(Locale.ENGLISH));
                        if (dirFiles[ii].getName().equalsIgnoreCase(s.toLowerCase(Locale.ENGLISH))) {
                            Log.e("GeneralUtil", s + " file deleted");
                            dirFiles[ii].delete();
                            break;
                        }
                    }
                }
            } else {
                Log.e("GeneralUtil_2", "deleteFile: File directory does not exist");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses both entries as ints and writes them back as decimal text, so an entry such as "007"
     * becomes "7" even when i equals j. Non-numeric text throws NumberFormatException.
     */
    private static void swap(ArrayList<String> sort, int i, int j) {
        final int tmp = Integer.parseInt(sort.get(i));
        sort.set(i, Integer.parseInt(sort.get(j)) + "");
        sort.set(j, tmp + "");
    }

    /**
     * Sorts in place by numeric value with selection sort, which is O(n²), and returns the same
     * list, e.g. ["10","9","2"] becomes ["2","9","10"], where text order would give "10","2","9".
     * Every position goes through swap, so each entry is rewritten in plain decimal form. Values
     * outside int range throw.
     */
    public static ArrayList<String> doSort(ArrayList<String> sort) {
        for (int i = 0; i < sort.size(); i++)
        {
            int min = i;
            for (int j = i + 1; j < sort.size(); j++)
                if (Integer.parseInt(sort.get(j)) < Integer.parseInt(sort.get(min)))
                    min = j;
            swap(sort, i, min);
        }
        return sort;
    }

    /**
     * Same in-place selection sort for Long values, compared after unboxing, so a null element
     * throws NullPointerException; returns the same list.
     */
    public static ArrayList<Long> doSortLongValues(ArrayList<Long> sort) {
        for (int i = 0; i < sort.size(); i++) {
            int min = i;
            for (int j = i + 1; j < sort.size(); j++) {
                if (sort.get(j) < sort.get(min)) {
                    min = j;
                }
            }
            swapLongValues(sort, i, min);
        }
        return sort;
    }

    /**
     * The first value is unboxed into tmp before its slot is overwritten, so both values survive
     * the swap.
     */
    private static void swapLongValues(ArrayList<Long> sort, int i, int j) {
        final long tmp = (sort.get(i));
        sort.set(i, (sort.get(j)));
        sort.set(j, tmp);
    }

    /**
     * A new Random on each call gives a value from 0 to 99 inclusive.
     */
    public static int randomNumber() {
        Random rand = new Random();

        return rand.nextInt(100);
    }

    //Check is app already installed or not
    public static boolean appInstalledOrNot(Activity activity, String packageName) {
        // Only NameNotFoundException means not installed; any other exception reaches the caller.
        // From API 30, package visibility rules can make installed apps look absent unless the
        // manifest declares them.
        PackageManager packageManager = activity.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //Check is app already installed or not
    public static boolean isAppInstalled(Context context,String packageName)
    {

        // Same test as appInstalledOrNot but using getApplicationInfo with no flags, so any
        // Context works.
        try
        {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * opening the app's page in the Play Store app, else on the Play Store website
     */

    public static void openGameInPlayStore(Activity a,String packageName) {
        try {
            //Googleplay Intent
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
        } catch (ActivityNotFoundException anfe) {
            //Website intent
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ packageName)));
        }
    }
}
