/*
 * Sells five in-app products and, after a completed purchase, asks the server to activate the
 * account. onCreate binds to the billing service of the store chosen by AppSetting.MARKET_TYPE,
 * and the connection callback keeps the resulting interface in mService. Each button passes a
 * request code to startShop, which maps it to a product ID, gets a buy intent from mService and
 * launches it. The store's answer returns in onActivityResult under the same request code; the
 * purchase token is read from the returned JSON, and activeAccount posts it to the server and
 * saves the new expiry date. A purchase can start only after the service has connected and set
 * mService.
 */
package com.galdatro.darsyar;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.util.UtilsHelper;
import com.galdatro.domain.Market;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.DorfakToast;
import com.galdatro.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleActivity extends DorfakActivity {
    /**
     * These request codes also pick the product: startShop maps each one to a product ID, and
     * onActivityResult accepts only these five codes.
     */
    private final int REQ_ACTIVE_ALL = 5232;
    private final int REQ_ACTIVE_ALL_REPORT = 8764;
    private final int REQ_ACTIVE_TIMER = 3456;
    private final int REQ_ACTIVE_NOTE = 7543;
    private final int REQ_ACTIVE_BACKUP = 6537;

    /**
     * Product IDs sent to the store. onActivityResult matches the productId in the store's reply
     * against these same strings.
     */
    private final String SKU_ACTIVE_ALL = "darsyar_active_all";
    private final String SKU_ACTIVE_ALL_REPORT = "darsyar_report_active";
    private final String SKU_ACTIVE_TIMER = "darsyar_timer_active";
    private final String SKU_ACTIVE_NOTE = "darsyar_note_active";
    private final String SKU_ACTIVE_BACKUP = "darsyar_backup_active";
    /**
     * Billing interface, null until mServiceConn reports the connection and again after a
     * disconnect; startShop calls it directly.
     */
    IInAppBillingService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        findViewById(R.id.btnActiveAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShop(REQ_ACTIVE_ALL);
            }
        });

        findViewById(R.id.btnActiveAllReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShop(REQ_ACTIVE_ALL_REPORT);
            }
        });

        findViewById(R.id.btnActiveNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShop(REQ_ACTIVE_NOTE);
            }
        });

        findViewById(R.id.btnActiveTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShop(REQ_ACTIVE_TIMER);
            }
        });

        findViewById(R.id.btnActiveBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShop(REQ_ACTIVE_BACKUP);
            }
        });


            // Three store types bind to a fixed package. The ParsHub branch instead looks up the
            // package at run time from the first service that answers its action, and binds
            // nothing if none is installed. Any other MARKET_TYPE binds nothing at all. An
            // exception while binding shows a market error and writes a log entry through
            // Utils.saveLog.
            try {
                if (AppSetting.MARKET_TYPE == Market.Bazar) {
                    Intent serviceIntent =
                        new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
                    serviceIntent.setPackage("com.farsitel.bazaar");
                    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                } else if (AppSetting.MARKET_TYPE == Market.Myket) {
                    Intent serviceIntent =
                        new Intent("ir.mservices.market.InAppBillingService.BIND");
                    serviceIntent.setPackage("ir.mservices.market");
                    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                } else if (AppSetting.MARKET_TYPE == Market.ParsHub) {
                    Intent serviceIntent =
                        new Intent("net.jhoobin.jhub.InAppBillingService.BIND");
                    serviceIntent.setPackage(null);
                    List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
                    if (intentServices != null && !intentServices.isEmpty()) {
                        // service available to handle that Intent
                        serviceIntent.setPackage(intentServices.get(0).serviceInfo.packageName);
                        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                    }
                } else if (AppSetting.MARKET_TYPE == Market.IranApp) {
                    Intent serviceIntent =
                        new Intent("ir.tgbs.iranapps.billing.InAppBillingService.BIND");
                    serviceIntent.setPackage("ir.tgbs.android.iranapp");
                    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);


                }
            } catch (Exception e) {
                showErrorMessage(R.string.err_market);
                Utils.saveLog(this, AppSetting.MARKET_TYPE, "HERR", "com.galdatro.darsyar", e.toString());
            }

    }

    /**
     * Converts the raw binder into the billing interface once the bind completes, and clears it
     * when the service disconnects, so later calls see null.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);

        }
    };

    /**
     * Acts only for the four store types bound in onCreate; for any other type a tap does nothing.
     * A random UUID is sent as the purchase payload. If the service has not connected yet,
     * mService is null, and the exception that follows is caught and shown as a generic error.
     */
    protected void startShop(int responseCode) {
        if (AppSetting.MARKET_TYPE == Market.Bazar || AppSetting.MARKET_TYPE == Market.Myket || AppSetting.MARKET_TYPE == Market.ParsHub || AppSetting.MARKET_TYPE == Market.IranApp) {

            String payload = UUID.randomUUID().toString();
            try {
                String sku = "";
                String item_type = "inapp";

                switch (responseCode) {
                    case REQ_ACTIVE_ALL:
                        sku = SKU_ACTIVE_ALL;
                        break;
                    case REQ_ACTIVE_ALL_REPORT:
                        sku = SKU_ACTIVE_ALL_REPORT;
                        break;
                    case REQ_ACTIVE_NOTE:
                        sku = SKU_ACTIVE_NOTE;
                        break;
                    case REQ_ACTIVE_TIMER:
                        sku = SKU_ACTIVE_TIMER;
                        break;
                    case REQ_ACTIVE_BACKUP:
                        sku = SKU_ACTIVE_BACKUP;
                        break;
                }
                // Uses version 3 of the billing interface for a one-time ("inapp") item. The
                // bundle holds the purchase flow under "BUY_INTENT", and launching it with
                // responseCode as the request code routes the outcome back to onActivityResult.
                Bundle buyIntentBundle =
                    mService.getBuyIntent(3, getPackageName(),
                        sku, item_type, payload);
                PendingIntent pendingIntent =
                    buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                    responseCode, new Intent(), 0, 0,
                    UtilsHelper.getPendingFlags());
            } catch (Exception e) {
                showErrorMessage(getString(R.string.error_happend));
            }


        }

    }

    /**
     * Starts a fresh instance of this screen from the given activity; the instance this is called
     * on only serves as the receiver.
     */
    public void openActivity(FragmentActivity context) {
        Intent intent = new Intent(context, SaleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for the five purchase codes are handled; a cancelled purchase or
        // any other request code falls through without action.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQ_ACTIVE_ALL || requestCode == REQ_ACTIVE_ALL_REPORT || requestCode == REQ_ACTIVE_TIMER || requestCode == REQ_ACTIVE_NOTE || requestCode == REQ_ACTIVE_BACKUP)) {
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");
            String productId;
            String transactionToken;

            try {
                // The purchase JSON must contain productId and purchaseToken; malformed text or a
                // missing key raises JSONException and shows a generic error. Each of the five
                // known products leads to the same activeAccount call with the token. A productId
                // not in the list leaves skuKey at -1, so nothing is sent.
                JSONObject jo = new JSONObject(purchaseData);
                productId = jo.getString("productId");
                transactionToken = jo.getString("purchaseToken");
                int skuKey = -1;
                switch (productId) {
                    case SKU_ACTIVE_ALL:
                        skuKey = 0;
                        break;
                    case SKU_ACTIVE_ALL_REPORT:
                        skuKey = 1;
                        break;
                    case SKU_ACTIVE_TIMER:
                        skuKey = 2;
                        break;
                    case SKU_ACTIVE_NOTE:
                        skuKey = 3;
                        break;
                    case SKU_ACTIVE_BACKUP:
                        skuKey = 4;
                        break;
                }
                switch (skuKey) {
                    case 0:
                        activeAccount(transactionToken);
                        break;
                    case 1:
                        activeAccount(transactionToken);
                        break;
                    case 2:
                        activeAccount(transactionToken);
                        break;
                    case 3:
                        activeAccount(transactionToken);
                        break;
                    case 4:
                        activeAccount(transactionToken);
                        break;
                }


            } catch (JSONException e) {
                showErrorMessage(getString(R.string.error_happend));

            }

        }
    }

    /**
     * Sends the stored session token and the store's transaction token to the server; on success
     * the response data becomes the stored expiry date. The screen closes on every outcome:
     * success, server-reported failure, network error and parse exception. Only a server-reported
     * failure shows a toast first.
     */
    private void activeAccount(String transactionToken) {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String s) {
                try {

                    DorfakResponse result =
                            new DorfakResponse(s);
                    if (result.isSuccess()) {
                        Persistance.setExpiryDate(getApplicationContext(), result.getData());
                    } else {
                        DorfakToast.showError(SaleActivity.this, result.getError());
                    }
                    finish();
                } catch (Exception e) {
                    finish();
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                finish();
            }
        };
        Map<String, String> parames = new HashMap<>();
        parames.put("token", Persistance.getToken(this));
        parames.put("type", "9");
        parames.put("market", AppSetting.MARKET_TYPE.name());
        parames.put("trToken", transactionToken);
        parames.put("language", AppSetting.language.name());

        // This call passes a full URL through postToCustomDomain, where registration passes only a
        // path to post.
        new RequestHelper("https://app-server.example").postToCustomDomain(this, "https://app-server.example/user/activeAccount", listener, parames);
    }
}
