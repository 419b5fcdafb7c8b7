/*
 * Shows one product module's name and price next to the user's stored supply, and lets the user
 * either buy it or go top up. onCreate reads the module id from the intent and posts
 * /product/getmodule; a successful reply fills `modules` and calls init, which sets the button's
 * look and click handler. onResume posts /user/getsupply, saves the number in Persistance and
 * reruns init, so the button follows the latest supply. buyModule posts /product/buymodule, saves
 * the supply the server returns and calls activeModule to set local feature flags by module id.
 */
package com.galdatro.darsyar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.config.AppSetting;
import com.galdatro.darsyar.config.SaleManagement;
import com.galdatro.darsyar.data.Persistance;
import com.galdatro.darsyar.domain.ProductModules;
import com.galdatro.domain.Market;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivationActivity extends DorfakActivity {
    /**
     * The same key is written by openActivity and read in onCreate, so the two must stay the same.
     */
    final String EXT_MODULEID = "EXT_MODULEID";

    /**
     * Stays null until a getmodule reply succeeds; the first click handler and init both check it
     * before reading the price.
     */
    private ProductModules modules;
    private TextView txtSupply;
    private RippleView btnBuy;
    private int moduleId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtPrice = findViewById(R.id.txtPrice);
        txtSupply = findViewById(R.id.txtSupply);
        btnBuy = findViewById(R.id.btnBuy);

        // getIntExtra returns 0 when the extra is absent, which is treated as invalid; finish()
        // only asks for the screen to close, so the rest of onCreate still runs.
        moduleId = getIntent().getIntExtra(EXT_MODULEID,0);
        if(moduleId == 0)
            finish();

        initToolbar(getTitle().toString(), R.id.toolbar);

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        // The reply's data payload is handed to ProductModules to parse; any
                        // exception from that lands in the catch below.
                        modules = new ProductModules(dorfakResponse.getData());

                        if (txtTitle != null)
                            txtTitle.setText(modules.getPersianName());
                        if (txtPrice != null)
                            txtPrice.setText(getString(R.string.price) + ": "
                                    + getString(R.string.x_tooman
                                    , StringHelper.formatNumber(modules.getPrice().intValue())));
                        if(txtSupply != null)
                            txtSupply.setText(getString(R.string.supply) + ": "
                                    + getString(R.string.x_tooman,
                                    StringHelper.formatNumber(Persistance.getSupply(getApplicationContext()))));

                        init();
                    } else {
                        showErrorMessage(dorfakResponse.getError());
                        // Even on a failed reply, data equal to "1" still turns on the module
                        // locally before the screen closes.
                        if(!TextUtils.isEmpty(dorfakResponse.getData())&&
                                "1".equals(dorfakResponse.getData())){
                            activeModule();
                        }
                        finish();
                    }
                } catch (Exception ex) {
                    // Logs the failure, tells the user and closes the screen, so a bad reply never
                    // leaves a half-filled page.
                    LogHelper.e("path:/darsyar/getmodule ***** err:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error closes the screen, since there is nothing to show.
                showErrorMessage(error);
                finish();
            }
        };

        String token = Persistance.getToken( getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        // The id is sent as text, so 4 becomes "4".
        param.put("modulesId", "" + moduleId);
        param.put("language", AppSetting.language.name());
        new RequestHelper("https://service.example").post(this,
                "/product/getmodule", listener, param);

        // Temporary handler used until init runs; it ignores clicks while `modules` is still null.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the module has not been loaded yet
                if (modules == null) return;
                int supply = Persistance.getSupply(getApplicationContext());
                if (supply < modules.getPrice().intValue()) {
                    new IncSupplyActivity().openActivity(ActivationActivity.this);
                } else {
                    buyModule();
                }
            }
        });
    }

    private void init() {
        if (modules == null) return;
        // Picks the button state by comparing stored supply with the price: supply 500 and price
        // 1000 gives the cancel background and the top-up label, while supply 1500 gives the ok
        // background and the buy label.
        if (Persistance.getSupply(getApplicationContext()) < modules.getPrice().intValue()) {
            btnBuy.setBackgroundResource(R.drawable.bg_button_cancel);
            btnBuy.setText(R.string.inc_supply);
        } else {
            btnBuy.setBackgroundResource(R.drawable.bg_button_ok);
            btnBuy.setText(R.string.buy);
        }

        // Replaces the earlier handler. It can read `modules` without a null check because init
        // returns early when it is null. Unlike the first handler, it also closes this screen
        // after opening the top-up screen.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int supply = Persistance.getSupply(getApplicationContext());
                if (supply < modules.getPrice().intValue()) {
                    new IncSupplyActivity().openActivity(ActivationActivity.this);
                    finish();
                } else {
                    buyModule();
                }
            }
        });

        // Only the Galdatro market shows the supply amount; other markets show the app name in
        // that field.
        if (AppSetting.MARKET_TYPE == Market.Galdatro) {
            txtSupply.setText(getString(R.string.supply) + ": "
                    + getString(R.string.x_tooman,
                    StringHelper.formatNumber(Persistance.getSupply(getApplicationContext()))));
        }else{
            txtSupply.setText(R.string.app_name);
        }
    }

    private void buyModule() {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        // On success the data field holds the user's new supply as a plain
                        // integer; a non-numeric value throws and falls to the catch.
                        Persistance.setSupply(getApplicationContext()
                                , Integer.parseInt(dorfakResponse.getData()));
                        activeModule();
                        finish();
                        showMessage(getString(R.string.ok_supply));
                    } else {
                        showMessage(dorfakResponse.getError());
                        finish();
                    }
                } catch (Exception ex) {
                    LogHelper.e("path:/darsyar/buymodule ***** err:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
            }
        };

        String token = Persistance.getToken(getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("modulesId", "" + moduleId);
        param.put("language", AppSetting.language.name());
        new RequestHelper("https://service.example").post(this,
                "/product/buymodule", listener, param);
    }

    /**
     * Uses only the passed activity and the key constant, so it works when called on a fresh
     * instance that was never started.
     */
    public void openActivity(FragmentActivity activity,int moduleId) {
        Intent intent = new Intent(activity, ActivationActivity.class);
        intent.putExtra(EXT_MODULEID,moduleId);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on return from the top-up screen, so the supply and button
        // are refreshed each time the screen becomes visible.
        super.onResume();
        getSupply();
    }

    private void getSupply() {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // This endpoint's raw body is parsed directly as an integer, not wrapped in
                    // DorfakResponse.
                    Persistance.setSupply(getApplicationContext()
                            , Integer.parseInt(response));
                    // If getmodule has not answered yet, init returns at once; the getmodule reply
                    // calls init later, so the replies can arrive in either order.
                    init();
                } catch (Exception ex) {
                    LogHelper.e("path:/darsyar/getsupply ***** err:" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failing to read the supply closes the screen.
                showErrorMessage(error);
                finish();
            }
        };

        String token = Persistance.getToken( getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("language", AppSetting.language.name());
        new RequestHelper("https://service.example").post(this
                , "/user/getsupply"
                , listener, param);
    }

    private void activeModule(){
        // The first two ids come from string resources and are parsed each call, so a non-numeric
        // resource throws NumberFormatException; ids 4 and 5 are fixed in code, and any other id
        // sets no flag.
        if(moduleId == Integer.parseInt(getString(R.string.active_app_module_id))){
            // nothing is stored for the app module
        }else if( moduleId == Integer.parseInt(getString(R.string.active_all_report_module_id))){
            SaleManagement.setActiveAllReport(getApplicationContext(),true);
        }else if( moduleId == 4){
            SaleManagement.setActiveNote(getApplicationContext(),true);
        }else if( moduleId == 5){
            SaleManagement.setActiveTimer(getApplicationContext(),true);
        }
    }
}
