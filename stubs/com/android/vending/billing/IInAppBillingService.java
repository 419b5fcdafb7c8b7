// Stand-in for the market in-app billing AIDL (com.android.vending.billing.IInAppBillingService),
// which no registry here serves. Plain stand-in: the market it reaches answers unpaid, so no
// purchase goes through. It holds no switch to make a purchase pass.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    /** Market answer: billing is not available on this device. */
    int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /**
     * A service implements this class and hands it out as its binder. asInterface gives back the
     * implementation a binder carries; any other binder (none, or a market this stand-in cannot
     * speak to) gets the unpaid market.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return new UnpaidMarket();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** Answers every buy request with "billing unavailable" and no buy intent. */
    final class UnpaidMarket implements IInAppBillingService {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return answer;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
