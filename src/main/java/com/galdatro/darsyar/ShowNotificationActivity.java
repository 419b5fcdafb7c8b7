/*
 * Shows one notification passed in the launching intent. The extra's string is parsed into a
 * NotificationHolder; its title goes to the toolbar, and its body is wrapped in right-to-left HTML
 * and rendered in a WebView. If the extra is missing or cannot be parsed, the exception is shown
 * and the screen closes.
 */
package com.galdatro.darsyar;

import android.os.Bundle;
import android.webkit.WebView;

import com.galdatro.DorfakActivity;
import com.galdatro.darsyar.domain.NotificationHolder;

public class ShowNotificationActivity extends DorfakActivity {
    public static final String EXTRA_WEB_NOTIFICATION = "EXTRA_WEB_NOTIFICATION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_notification);

        try {
            NotificationHolder notificationHolder = new NotificationHolder(getIntent().getStringExtra(EXTRA_WEB_NOTIFICATION));
            initToolbar(notificationHolder.getTitle(), R.id.toolbar);
            WebView wvBody = findViewById(R.id.wvBody);
            // The body is inserted into the page markup as it arrives, so any HTML it contains is
            // rendered.
            wvBody.loadDataWithBaseURL("", "<html><body style='direction:rtl;text-align:right' >" + notificationHolder.getBody() + "</body></html>", "text/html", "UTF-8", "");
        } catch (Exception e) {
            showErrorMessage(e);
            finish();
        }
    }
}
