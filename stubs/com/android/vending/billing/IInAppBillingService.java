// Stand-in for the market in-app billing AIDL (com.android.vending.billing.IInAppBillingService),
// which no registry here serves. Plain stand-in: the market it reaches answers unpaid, so no
// purchase goes through. It holds no switch to make a purchase pass.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    class Stub {
        /** Whatever market binder the app is given, this stand-in can only reach the unpaid market. */
        public static IInAppBillingService asInterface(IBinder obj) {
            return new UnpaidMarket();
        }
    }

    /** Answers every buy request with "billing unavailable" and no buy intent. */
    final class UnpaidMarket implements IInAppBillingService {
        private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
    }
}
