/*
 * Runs a six-page swipeable tour in a ViewPager, with a CircleIndicator bound to it and buttons
 * that change with the current page. The adapter builds one TourChildFragment per position from a
 * key string. The page-change listener swaps btnNext and btnRejected for btnStart on the last
 * page. btnStart and btnRejected both go through openPage, which needs the mainMenuListener
 * inherited from VTFragment.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.ui.CircleIndicator;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.materialdialog.MaterialDialog;

public class TourFragment extends VTFragment {
    /**
     * Must equal the number of INDEX_ constants below, because getCount returns it while getItem
     * and getPageTitle map only positions 0 to 5; a larger value would add plain empty Fragment
     * pages.
     */
    private static final int PAGE_COUNT = 6;
    private static final int INDEX_WELCOME = 0;
    private static final int INDEX_AUTOMATIC_PLANNING = 1;
    private static final int INDEX_AUTO_TIMING = 2;
    private static final int INDEX_LESSON = 3;
    public static final int INDEX_STUDY_TIME = 4;
    public static final int INDEX_SCHEDULE = 5;
    private ViewPager viewPager;
    private CircleIndicator slideShowIndicator=null;
    private RippleView btnStart;
    private RippleView btnRejected;
    private RippleImageView btnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tour, container, false);

        btnRejected = view.findViewById(R.id.btnRejected);
        btnStart = view.findViewById(R.id.btnStart);
        btnNext = view.findViewById(R.id.btnNext);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openPage dereferences mainMenuListener without checking, so the click does
                // nothing until a listener is set.
                if (mainMenuListener!=null) {
                    openPage();
                }
            }
        });

        btnRejected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainMenuListener!=null) {
                    openPage();
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnNext is GONE on the last page, and ViewPager clamps an index past the end, so
                // this never leaves the six pages.
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
            }
        });
        final MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager());

        viewPager = view.findViewById(R.id.viewPager);
        slideShowIndicator = view.findViewById(R.id.indicator);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With getCount of 6, position 5 hides btnRejected but keeps its space, removes
                // btnNext and shows btnStart; positions 0 to 4 reverse this, so swiping back from
                // the end restores the buttons.
                if (position == (pagerAdapter.getCount() - 1)) {
                    btnRejected.setVisibility(View.INVISIBLE);
                    btnNext.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);
                } else {
                    btnRejected.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        slideShowIndicator.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
        return view;

    }

    /**
     * Notifies the listener with MainActivity.INDEX_DESKTOP at once, then asks whether to go on.
     * Only the positive button sends MainActivity.INDEX_LESSON; the negative one just closes the
     * dialog.
     */
    private void openPage()
    {
        // The desktop switch happens before the dialog appears, so the negative button leaves the
        // user on the desktop.
        mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_DESKTOP,null);
        final MaterialDialog materialDialog= new MaterialDialog(dorfakActivity);
        materialDialog.setNegativeButton(R.string.next_input, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                materialDialog.dismiss();

            }
        });
        materialDialog.setPositiveButton(R.string.manage_lesson, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                materialDialog.dismiss();
                // Dismissing first closes the dialog before the listener switches to the lesson
                // page.
                mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_LESSON,null);

            }
        });
        materialDialog.setMessage(R.string.confirm_open_page_lesson).show();
    }

    /**
     * FragmentStatePagerAdapter calls getItem whenever a page must be created and may destroy
     * off-screen pages, so getItem returns a new instance each call; being an inner class lets it
     * use the fragment's getString.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions 0, 4 and 5 use literal titles while 1 to 3 come from string resources; any
            // other position gets an empty title.
            switch (position) {
                case INDEX_WELCOME:
                    return "معرفی برنامه";
                case INDEX_AUTOMATIC_PLANNING:
                    return getString(R.string.automatic_planning);
                case INDEX_AUTO_TIMING:
                    return getString(R.string.auto_timing);
                case INDEX_LESSON:
                    return getString(R.string.manage_lesson);
                case INDEX_STUDY_TIME:
                    return "زمان خوانده شده";
                case INDEX_SCHEDULE:
                    return "برنامه زمانی";
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {

            // Pages differ only by the key string given to TourChildFragment.newInstance;
            // positions outside 0 to 5 get a plain Fragment.
            switch (position) {
                case INDEX_WELCOME:
                    return TourChildFragment.newInstance("welcome");
                case INDEX_AUTOMATIC_PLANNING:
                    return TourChildFragment.newInstance("automatic_planning");
                case INDEX_AUTO_TIMING:
                    return TourChildFragment.newInstance("auto_timing");
                case INDEX_LESSON:
                    return TourChildFragment.newInstance("lesson");
                case INDEX_STUDY_TIME:
                    return TourChildFragment.newInstance("study-time");
                case INDEX_SCHEDULE:
                    return TourChildFragment.newInstance("schedule");
                default:
                    return new Fragment();
            }
        }
    }
}
