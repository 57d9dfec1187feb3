// Stand-in for the Sandpay cashier: no cashier can be reached, so every payment answers unpaid.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class PayUtil {

    /** The request code the cashier's answer comes back under. */
    private static final int CASHIER_REQUEST_CODE = 100;

    /**
     * Test hook, false by default and set by nothing but a test: when true the cashier answers paid
     * (RESULT_OK with an "orderInfo" extra) instead of unpaid (RESULT_CANCELED, no data).
     */
    public static boolean paidForTest = false;

    private PayUtil() {
    }

    /** Answers on the main looper, as a cashier screen closing would, through the activity's onActivityResult. */
    public static void CashierPay(Activity activity, String json) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paidForTest) {
                deliver(activity, Activity.RESULT_OK, new Intent().putExtra("orderInfo", new OrderInfo()));
            } else {
                deliver(activity, Activity.RESULT_CANCELED, null);
            }
        });
    }

    private static void deliver(Activity activity, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod(
                    "onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, CASHIER_REQUEST_CODE, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
