/*
 * Checks AppUtils helpers under Robolectric, with shadowed Android services providing the state
 * each test reads. It covers parameter signing and encoding, network type, the value read from
 * DbHelper's table, the error dialog, screen and keyboard helpers, and channel and activity
 * lookups.
 */
package com.garvotor.outsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signParamsIgnoresOrder() {
        // The expected signature is the lowercase MD5 of the values in key order a, b, c, joined
        // by # and followed by # and the key, so "b=2&a=1&c=3" signs "1#2#3#key". Reordering the
        // input must not change it, and an empty string signs to an empty string.
        String sign = AppUtils.signParams("b=2&a=1&c=3", "key");
        assertEquals(AppUtils.md5("1#2#3#key").toLowerCase(), sign);
        assertEquals(sign, AppUtils.signParams("c=3&a=1&b=2", "key"));
        assertEquals("", AppUtils.signParams("", "key"));
    }

    @Test
    public void encodingHelpers() throws Exception {
        // md5 returns uppercase hex, which is why the signature check above lowercases it.
        // encodeUrlComponent is expected to return that same MD5 for abc.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.md5("abc"));
        assertEquals(AppUtils.md5("abc"), AppUtils.encodeUrlComponent("abc"));
        // Only the values are encoded as UTF-8 form data: the space becomes +, the slash becomes
        // %2F and each Chinese character becomes three %XX bytes. The = and & separators are kept.
        assertEquals("name=a+b%2Fc&city=%E5%8C%97%E4%BA%AC", AppUtils.encodeParams("name=a b/c&city=北京").toString());
        // appendParam puts & only between pairs and skips a pair whose value is empty, so b is
        // missing from the result.
        StringBuffer params = new StringBuffer();
        AppUtils.appendParam(params, "a", "1");
        AppUtils.appendParam(params, "b", "");
        AppUtils.appendParam(params, "c", "3");
        assertEquals("a=1&c=3", params.toString());
        // extractDigits keeps the digits in order and gives "0" when there are none.
        assertEquals("0123", AppUtils.extractDigits("a0b12c3"));
        assertEquals("0", AppUtils.extractDigits("abc"));
    }

    @Test
    public void networkType() {
        // An active Wi-Fi network is expected to give 1, a mobile EDGE network 3 and no active
        // network -1. isNetworkAvailable is checked only for the connected Wi-Fi case.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, AppUtils.getNetworkType(context));
        assertTrue(AppUtils.isNetworkAvailable(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, AppUtils.getNetworkType(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, AppUtils.getNetworkType(context));
    }

    @Test
    public void storedValueIsThirdColumnOfFirstRow() {
        // With no rows the value is an empty string. After one insert it is that row's value
        // column, the third column after _id and name.
        assertEquals("", AppUtils.getStoredValue(context));
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues row = new ContentValues();
        row.put("name", "qid");
        row.put("value", "v1");
        dbHelper.getWritableDatabase().insert(DbConstants.STORED_VALUE_TABLE, null, row);
        dbHelper.close();
        assertEquals("v1", AppUtils.getStoredValue(context));
    }

    @Test
    public void errorDialogCancelCloses() {
        // showErrorDialog is expected to show a dialog titled 错误 with the given message and a
        // negative 取消 button. Clicking that button and then idling the main looper must dismiss
        // the dialog.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppUtils.showErrorDialog(activity, "网络不可用");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("错误", shadowOf(dialog).getTitle().toString());
        assertEquals("网络不可用", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void screenHelpers() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // hdpi is 1.5 times the mdpi baseline, so 10 dp becomes 15 px and isDensityMdpi is false.
        assertEquals(15, AppUtils.dipToPx(activity, 10));
        assertFalse(AppUtils.isDensityMdpi(activity));

        // The EditText gets focus and the soft keyboard is shown first, so hideKeyboard has an
        // open keyboard to close.
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        shadowOf(activity).setCurrentFocus(editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        AppUtils.hideKeyboard(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void appEnvironment() throws Exception {
        // getChannel is expected to read the QHOPENSDK_CHANNEL meta-data of the app's own package,
        // so the test writes it into the shadow package info.
        Bundle metaData = new Bundle();
        metaData.putString("QHOPENSDK_CHANNEL", "store1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("store1", AppUtils.getChannel(context));

        // The action com.example.PAY is registered with the shadow package manager and
        // com.example.NONE is not, so only PAY should count as available.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pay";
        info.activityInfo.name = "PayActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.example.PAY"), info);
        assertTrue(AppUtils.isActivityAvailable(context, "com.example.PAY"));
        assertFalse(AppUtils.isActivityAvailable(context, "com.example.NONE"));
    }
}
