package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the store's in-app billing service, version 3: the AIDL interface
 * com.android.vending.billing.IInAppBillingService that billing.IabHelper binds to, and the Play
 * Store service behind it, which is not on this machine. It answers as a store where nothing has
 * been paid: it lists the app's products, nobody owns any, and a purchase can't be started
 * (ITEM_UNAVAILABLE), so no purchase flow completes. Only test code may bind another
 * implementation (a {@link Stub} subclass) in its place.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service the binder carries; with no store on this machine, the unpaid store.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : new UnpaidStore();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The store with nothing paid.
     */
    class UnpaidStore extends Stub {
        private static final String[][] PRODUCTS = {
                // sku, type, price, micros, title, description
                {"com.mitefen.12recipescancredits", "inapp", "$2.99", "2990000", "12 RecipeScan credits", "Scan 12 recipe pages"},
                {"com.mitefen.40recipescancredits", "inapp", "$7.99", "7990000", "40 RecipeScan credits", "Scan 40 recipe pages"},
                {"com.mitefen.100recipescancredits", "inapp", "$14.99", "14990000", "100 RecipeScan credits", "Scan 100 recipe pages"},
                {"com.mitefen.android.monthly.1", "subs", "$2.99", "2990000", "Pro, monthly", "MiteFen Pro, billed every month"},
                {"com.mitefen.android.yearly.2", "subs", "$19.99", "19990000", "Pro, yearly", "MiteFen Pro, billed every year"},
        };

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> requested = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (String[] p : PRODUCTS) {
                if (p[1].equals(type) && requested != null && requested.contains(p[0])) {
                    details.add("{\"productId\":\"" + p[0] + "\",\"type\":\"" + p[1] + "\",\"price\":\"" + p[2]
                            + "\",\"price_amount_micros\":" + p[3] + ",\"price_currency_code\":\"USD\",\"title\":\""
                            + p[4] + "\",\"description\":\"" + p[5] + "\"}");
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 4); // BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 8; // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
        }
    }
}
