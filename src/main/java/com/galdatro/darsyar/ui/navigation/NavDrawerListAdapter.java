/*
 * Supplies the drawer's rows from a fixed table of screen id and title resource pairs, in display
 * order. getView binds a title to each row and wires its click to send that row's screen id and
 * resolved title to the listener set through setMainMenuListener. Without a listener, clicks do
 * nothing.
 */
package com.galdatro.darsyar.ui.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.MainMenuListener;
import com.galdatro.ui.TextView;

/**
 * Rows of the main drawer. Each row reports its screen's INDEX_* id and title through
 * MainMenuListener; login and logout stay on the header button.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    /**
     * Each row is {MainActivity screen id, title string resource}; position in this array is the
     * drawer order, and getCount reports its length, 28 rows.
     */
    private static final int[][] ITEMS = {
        {MainActivity.INDEX_DESKTOP, R.string.nav_desktop},
        {MainActivity.INDEX_TIMER, R.string.timer},
        {MainActivity.INDEX_STUDY_TIME, R.string.study_time},
        {MainActivity.INDEX_LESSON, R.string.manage_lesson},
        {MainActivity.INDEX_SCHEDULE, R.string.schedules},
        {MainActivity.INDEX_NOTE, R.string.note},
        {MainActivity.INDEX_AUTO_TIMING, R.string.auto_timing},
        {MainActivity.INDEX_AUTOMATIC_PLANNING, R.string.automatic_planning},
        {MainActivity.INDEX_MANUAL_PLANNING, R.string.manual_planning},
        {MainActivity.INDEX_REPORT_ALL, R.string.report_all},
        {MainActivity.INDEX_REPORT_BY_WEEKDAY, R.string.report_by_week_day},
        {MainActivity.INDEX_REPORT_BY_LESSON, R.string.report_by_lesson},
        {MainActivity.INDEX_REPORT_BY_LESSON_PIECHART, R.string.report_by_lesson_piechart},
        {MainActivity.INDEX_REPORT_BY_WEEKDAY_PIECHART, R.string.report_by_week_day_piechart},
        {MainActivity.INDEX_REPORT_BY_LESSON_BARCHART, R.string.report_by_lesson_barchart},
        {MainActivity.INDEX_REPORT_BY_WEEKDAY_BARCHART, R.string.report_by_week_day_barchart},
        {MainActivity.INDEX_REPORT_BY_MONTH_BARCHART, R.string.report_by_month_barchart},
        {MainActivity.INDEX_REPORT_LESSON_BY_PAGE, R.string.report_lesson_by_page},
        {MainActivity.INDEX_REPORT_LESSON_BY_TIME, R.string.report_lesson_by_time},
        {MainActivity.INDEX_REPORT_Timing, R.string.report_timing},
        {MainActivity.INDEX_BACKUP, R.string.backup_restore},
        {MainActivity.INDEX_SALE, R.string.nav_sale},
        {MainActivity.INDEX_SHARE, R.string.nav_share},
        {MainActivity.INDEX_SCORE, R.string.nav_score},
        {MainActivity.INDEX_PRODUCTS, R.string.nav_products},
        {MainActivity.INDEX_CONTACTUS, R.string.contact_us},
        {MainActivity.INDEX_HELP, R.string.help},
        {MainActivity.INDEX_ABOUT, R.string.about_us},
    };

    private final Context context;
    /**
     * May be null until setMainMenuListener runs; it can be replaced at any time, since row click
     * handlers read the field at click time.
     */
    private MainMenuListener mainMenuListener;

    public NavDrawerListAdapter(Context context) {
        this.context = context;
    }

    public void setMainMenuListener(MainMenuListener mainMenuListener) {
        this.mainMenuListener = mainMenuListener;
    }

    @Override
    public int getCount() {
        return ITEMS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole int[] row, not just the id.
        return ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        // Gives the screen id, not the position: for position 0 this is INDEX_DESKTOP.
        return ITEMS[position][0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and inflates nav_drawer_item only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, parent, false);
        }
        final int id = ITEMS[position][0];
        // The title is resolved from the context at bind time and is passed on as text, not as a
        // resource id.
        final String title = context.getString(ITEMS[position][1]);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(title);
        // A fresh listener on each bind replaces the one a recycled row carried, so the click
        // reports this position's id and title.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainMenuListener != null) {
                    mainMenuListener.onMainMenuItemSelected(id, title);
                }
            }
        });
        return convertView;
    }
}
