/*
 * Stateless Android helpers for the SDK: they classify the network and check reachability, convert
 * units and query screen density, hash text to MD5 hex, and build, sign and encode "key=value&..."
 * parameter strings. They also show an error dialog, hide the keyboard, and read a channel from
 * manifest metadata and a value from a local database. The parameter helpers share one format:
 * appendParam builds it, and signParams and encodeParams split it back on "&" and the first "=".
 * signParams reaches md5 through encodeUrlComponent. Methods that cast the Context to Activity
 * need an Activity caller.
 */
package com.garvotor.outsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通用工具方法
 */
public final class AppUtils {
    // "0123456789ABCDEF"
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
            'F'};

    /**
     * 获取当前网络类型
     *
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // Returns -1 when there is no usable network, 1 for Wi-Fi, and for the listed mobile
        // subtypes 3. The one exception is 2, returned only when a default proxy host and port are
        // set and the SIM operator is "46001".
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            // 没有网络连接
            return -1;
        }

        int type = activeNetInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            // wifi网络
            return 1;
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            int subType = activeNetInfo.getSubtype();
            // The proxy is read once here and consulted only for the listed subtypes; an empty
            // host or a port of -1 counts as no proxy.
            String proxyHost = android.net.Proxy.getDefaultHost();
            int proxyPort = android.net.Proxy.getDefaultPort();
            // 2G-era subtypes (EDGE, GPRS, CDMA, 1xRTT).
            if (subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (proxyHost != null && !proxyHost.equals("") && proxyPort != -1) {
                    String simOperator = tm.getSimOperator();
                    // 移动
                    if (simOperator != null && !simOperator.equals("") && (simOperator.equals("46000") ||
                        simOperator.equals("46002") || simOperator.equals("46007"))) {
                        return 3;
                    }
                    // 联通
                    if ("46001".equals(simOperator)) {
                        return 2;
                    }
                    // 电信
                    if ("46003".equals(simOperator)) {
                        return 3;
                    }
                    return 3;
                }
                return 3;
            }

            // 3G and LTE-family subtypes go through the same operator checks as the branch above,
            // so they yield the same values.
            if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_LTE
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (proxyHost != null && !proxyHost.equals("") && proxyPort != -1) {
                    String simOperator = tm.getSimOperator();
                    if (simOperator != null && !simOperator.equals("")) {
                        // 移动
                        if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                            return 3;
                        }
                        // 联通
                        if (simOperator.equals("46001")) {
                            return 2;
                        }
                        // 电信
                        if (simOperator.equals("46003")) {
                            return 3;
                        }
                        return 3;
                    }
                    return 3;
                }
                return 3;
            }
        }

        // Reached for mobile subtypes in neither list and for network types other than Wi-Fi and
        // mobile, such as Ethernet.
        return -1;
    }

    /**
     * dip转px
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dipToPx(Context context, float dipValue) {
        Logger.log();
        Logger.log();

        // applyDimension multiplies by the display density and the int cast truncates: 10dip at
        // density 1.5 gives 15, and 3dip at 1.5 gives 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());

    }

    /**
     * 计算MD5后再进行URL编码
     *
     * @param value
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String encodeUrlComponent(String value) throws UnsupportedEncodingException {
        // When md5 falls back to returning its input, that raw text is what reaches the URL
        // encoder.
        value = AppUtils.md5(value);

        value = URLEncoder.encode(value, "UTF-8");
        return value;
    }

    /**
     * 获取签名
     *
     * @param paramsString 请求串
     * @param validString 有效串
     * @return 签名串
     */
    public static String signParams(String paramsString, String validString) {
        // Null or empty input yields "" without hashing validString.
        if (paramsString == null || paramsString.length() == 0) {
            return "";
        }

        String[] splits = paramsString.split("&");
        // The TreeMap orders by key, and a repeated key keeps its last value: "b=2&a=1&a=3" maps a
        // to 3 and b to 2.
        Map<String, String> map = new TreeMap<String, String>();

        for (String param : splits) {
            // Splits at the first "=", so values may contain "="; a pair with no "=" gives pos -1
            // and substring throws StringIndexOutOfBoundsException.
            int pos = param.indexOf("=");
            String[] result = new String[2];
            result[0] = param.substring(0, pos);
            result[1] = param.substring(pos + 1, param.length());
            if (result.length == 2) {
                map.put(result[0], result[1]);
            }
        }

        Iterator<String> it = map.keySet().iterator();
        StringBuffer sb = new StringBuffer();

        while (it.hasNext()) {
            String key = it.next();
            String value = map.get(key);

            Logger.log();

            // Only values enter the signature, in key order, each followed by "#"; the keys
            // themselves are dropped.
            sb.append(value + "#");
        }

        sb.append(validString);
        Logger.log();
        try {
            // Trace: "b=2&a=1" with validString "k" hashes "1#2#k"; md5 returns uppercase hex,
            // which is lowercased here.
            return encodeUrlComponent(sb.toString()).toLowerCase();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding is reported unsupported.
        return "";
    }

    /**
     * 显示出错误的一般对话框
     *
     * @param context
     * @param msg
     */
    public static void showErrorDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(msg);
        builder.setTitle("错误");
        // The dialog has a single negative button, handled by CancelListener.
        builder.setNegativeButton("取消", new CancelListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 参数对添加到数据缓冲区
     *
     * @param params
     * @param key
     * @param value
     */
    public static void appendParam(StringBuffer params, String key, String value) {
        // Null or empty values are skipped together with their key, and "&" goes only between
        // pairs: appending a=1, b="", c=3 to an empty buffer gives "a=1&c=3".
        if (value != null && !value.equals("")) {
            if (params.length() != 0) {
                params.append("&");
            }
            params.append(key).append("=").append(value);
        }
    }

    /**
     * 获取当前应用渠道
     *
     * @param context
     * @return 应用渠道
     */

    public static String getChannel(Context context) {
        ApplicationInfo info = null;
        String channel = null;
        // 获取渠道
        try {
            // Any failure, including an absent metadata bundle or an unknown package, is caught
            // and the method returns null; a bundle without the key also yields null.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("QHOPENSDK_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 计算MD5摘要
     *
     * @param s
     * @return
     */
    public static String md5(String s) {
        String result = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on it.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);

            for (int i = 0; i < messageDigest.length; i++) {
                // Each byte becomes two uppercase hex digits, high nibble first, for 32 characters
                // in all. Masking before the shift keeps a negative byte such as 0xAB in range,
                // yielding "AB".
                hexString.append(HEX_DIGITS[(messageDigest[i] & 0xf0) >>> 4]);
                hexString.append(HEX_DIGITS[messageDigest[i] & 0x0f]);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without an MD5 provider the unhashed input is returned.
            result = s;
        }

        return result;
    }

    /**
     * 判断Activity是否可用
     *
     * @param context 当前环境
     * @param action 检查动作
     * @return
     */
    public static boolean isActivityAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // Only activities that match the action and accept the default category count.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 从数据库中获取数据
     *
     * @param context
     * @return 第一行记录第三列的值，无记录时为空串
     */
    public static String getStoredValue(Context context) {
        String valueString = "";
        DbHelper dbHelper = new DbHelper(context);
        synchronized (dbHelper) {
            dbHelper.open();
            // The helper is opened and closed on every call.
            Cursor cursor = dbHelper.query(DbConstants.STORED_VALUE_TABLE);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Reads column index 2, the third column, of the first row; an empty table leaves
                // "".
                valueString = cursor.getString(2);
            }

            cursor.close();
            dbHelper.close();
        }

        return valueString;
    }

    /**
     * 抽取字符串中的数字
     *
     * @param source 原始串
     * @return 数字，没有数字时为"0"
     */
    public static String extractDigits(String source) {
        StringBuilder digits = new StringBuilder();
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char ch = source.charAt(i);
            // Only ASCII '0' to '9' are kept; other Unicode digits are dropped.
            if (ch < '0' || ch > '9') {
                // 剔除非数
                continue;
            }
            digits.append(ch);
        }

        // Example: "v1.2b" gives "12" and "abc" gives "0"; a null source throws
        // NullPointerException.
        if (digits.toString().length() <= 0) {
            digits.append("0");
        }
        return digits.toString();
    }

    /**
     * 编码传递参数
     *
     * @param paramsString 参数串
     * @return 编码后的串
     */
    public static StringBuffer encodeParams(String paramsString) {
        StringBuffer value = new StringBuffer();

        // Parses like signParams: split at "&", then at the first "=", so a pair without "="
        // throws.
        String[] splits = paramsString.split("&");

        for (int i = 0; i < splits.length; i++) {
            String param = splits[i];
            int pos = param.indexOf("=");
            String[] result = new String[2];
            result[0] = param.substring(0, pos);
            result[1] = param.substring(pos + 1, param.length());
            if (result.length == 2) {
                // Only values go through UrlParamEncoder; keys pass as they are, in input order,
                // and "&" goes only between pairs, so "a=x&b=y" becomes a=encode(x)&b=encode(y).
                if (i == 0) {
                    value.append(result[0] + "=" + UrlParamEncoder.encode(result[1]));
                } else {
                    value.append("&" + result[0] + "=" + UrlParamEncoder.encode(result[1]));
                }
            }
        }

        return value;
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The cast throws ClassCastException unless the context is an Activity.
        Activity activity = (Activity) context;

        View view = activity.getCurrentFocus();

        // With no focused view there is no window token, so nothing happens.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 判读网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // When an active network exists, its availability decides; the shell probe runs only when
        // none is reported.
        if (network != null) {
            return network.isAvailable();
        }

        Process process = null;
        try {
            // 没有活动网络时，检查 eth0 是否处于 UP 状态
            process = Runtime.getRuntime().exec("ip addr");

            DataInputStream input = new DataInputStream(process.getInputStream());
            String str = "";
            while ((str = input.readLine()) != null) {
                // A line must contain both "eth0:" and "state UP". The first such line returns
                // true, and the finally block still destroys the process.
                if (str.contains("eth0:") && str.contains("state UP")) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An exec or read failure falls through to false.
            e.printStackTrace();
        } finally {
            // 结束子进程，同时关闭它的输入流
            if (process != null) {
                process.destroy();
            }
        }

        return false;
    }

    /**
     * 判断屏幕密度是否为mdpi
     */
    public static boolean isDensityMdpi(Context context) {
        // Needs an Activity context for its window manager, otherwise the cast throws.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        Logger.log();

        // True only for exactly DENSITY_MEDIUM (160 dpi); any other density gives false.
        if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            return true;
        }

        return false;
    }
}
