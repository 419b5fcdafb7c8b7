/*
 * Opens a server page in an external browser, with the stored user token appended to the address,
 * then finishes at once, so this activity never stays on screen.
 */
package com.galdatro.darsyar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.data.Persistance;

public class IncSupplyActivity extends DorfakActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inc_supply);
        String url = "https://app-server.example/incsupply/" +
                Persistance.getToken(this.getApplicationContext());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
    }

    /**
     * Plain launch with no result expected, since the activity closes itself right after handing
     * off to the browser.
     */
    public void openActivity(Activity activity) {
        Intent intent = new Intent(activity, IncSupplyActivity.class);
        activity.startActivity(intent);
    }
}
