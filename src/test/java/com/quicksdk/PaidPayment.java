/*
 * Test billing that reports every order as paid. It sits in package com.quicksdk so that install
 * can assign Payment's package-private shared instance.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Test-only billing that answers paid; the stand-in itself always answers unpaid. */
public class PaidPayment extends Payment {
    public static void install(boolean paid) {
        instance = paid ? new PaidPayment() : new Payment();
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        // For example, cpOrderID cp1 reports sdk-cp1, cp1 and the order's extras.
        QuickSDK.getInstance().payNotifier.onSuccess("sdk-" + orderInfo.getCpOrderID(), orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
    }
}
