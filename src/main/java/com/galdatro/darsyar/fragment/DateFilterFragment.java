/*
 * Provides a filter bar with a start date, an end date and a multi-lesson selection, and tells the
 * host through CallBack.search() whenever any of them changes. The constructor sets the range to
 * the last seven days by default. Tapping a date opens DateTimePickerFragment seeded with the
 * shown date, and tapping the lesson button opens LessonMultiSelectorFragment seeded with the
 * current ids. The host then reads the current filter through getStartDate, getEndDate,
 * getLessonIds and getLesson. hideLesson and hideDate only set flags that onCreateView reads, so
 * they take effect only if called before the view is built.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class DateFilterFragment extends Fragment {

    private RippleView txtStartDate;
    private RippleView txtEndDate;
    private MaterialEditText txtLessonName;
    TextView tvFrom;
    TextView tvTo;
    private RippleImageView btnLessonName;
    /**
     * Optional; every date or lesson change checks it for null before calling search().
     */
    private CallBack callBack;
    private FrameLayout flLesson;

    public DateFilterFragment() {
        // The start date is today minus seven days and the end date is today, both as DateHelper
        // Persian strings; they are shown as the initial text and returned by the getters until
        // the views exist.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        initialStartDate = DateHelper.getPersianDate(c.getTime());
        initialEndtDate =DateHelper.getPersianDate();
    }

    private boolean showDate=true;
    public void hideLesson() {
        this.showLesson = false;
    }

    private boolean showLesson=true;
    public void hideDate() {
        this.showDate = false;
    }

    public interface CallBack {
        void search();
    }

    private String initialStartDate;
    private String initialEndtDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_filter, container, false);
        this.flLesson = rootView.findViewById(R.id.flLesson);
        txtStartDate = rootView.findViewById(R.id.txtStartDate);
        tvTo=rootView.findViewById(R.id.tvTo);
        tvFrom=rootView.findViewById(R.id.tvFrom);
        txtStartDate.setText(initialStartDate);
        txtStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker starts from the date currently shown, not from the initial value, so
                // reopening it keeps the user's last choice.
                final DateTimePickerFragment frg = DateTimePickerFragment.newInstance(txtStartDate.getText().toString(), DateTimePickerFragment.DATE_TYPE);

                frg.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {

                    @Override
                    public void onSelectDateTimeListener(String val) {
                        txtStartDate.setText(val);
                        if (callBack != null) {
                            callBack.search();
                        }
                    }
                });
                 if(getActivity()!=null)
                frg.show(getActivity().getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });

        txtEndDate = rootView.findViewById(R.id.txtEndDate);
        txtEndDate.setText(initialEndtDate);
        txtEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final DateTimePickerFragment frg = DateTimePickerFragment.newInstance(txtEndDate.getText().toString(), DateTimePickerFragment.DATE_TYPE);

                frg.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {

                    @Override
                    public void onSelectDateTimeListener(String val) {
                        txtEndDate.setText(val);
                        if (callBack != null) {
                            callBack.search();
                        }
                    }
                });
                if(getActivity()!=null)
                frg.show(getActivity().getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });



        txtLessonName = rootView.findViewById(R.id.txtLessonName);

        btnLessonName = rootView.findViewById(R.id.btnLessonName);

        btnLessonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current lessonIds so the selector can start from the previous choice;
                // after an empty selection these ids are null.
                final LessonMultiSelectorFragment frg = LessonMultiSelectorFragment.newInstance(new ArrayList<Lesson>(), lessonIds, true);
                frg.setmListener(new LessonMultiSelectorFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onSelected(ArrayList<Lesson> list, boolean isChange) {
                        StringBuilder sBuilder = new StringBuilder();

                        // Rebuilt from scratch on each selection, so ids from an earlier choice
                        // never carry over.
                        lessonIds = new ArrayList<>();

                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                lessonIds.add(list.get(i).getId());
                                sBuilder.append(list.get(i).getName());
                                sBuilder.append(",");
                            }

                            // Only replaced for a non-null list; a null list keeps the earlier
                            // selLessons while lessonIds ends up null.
                            selLessons=list;

                        }

                        // Drops the trailing comma, so lessons A and B give "A,B" rather than
                        // "A,B,"; with nothing selected the field shows the all label and
                        // lessonIds becomes null.
                        if (sBuilder.length() > 0)
                            txtLessonName.setText(sBuilder.toString().substring(0, sBuilder.toString().length() - 1));
                        else {
                            txtLessonName.setText(getString(R.string.all));
                            lessonIds = null;
                        }
                        if (callBack != null) {
                            callBack.search();
                        }
                    }
                });
                frg.show(getActivity().getSupportFragmentManager(), null);
            }
        });

        // Visibility is applied only here, after all views are bound, using the flags set by
        // hideLesson and hideDate.
        if(!showLesson) flLesson.setVisibility(View.GONE);
        if(!showDate) {
            txtEndDate.setVisibility(View.GONE);
            tvTo.setVisibility(View.GONE);
            txtStartDate.setVisibility(View.GONE);
            tvFrom.setVisibility(View.GONE);
        }
        return rootView;
    }

    public String getStartDate() {
        // Before onCreateView has bound the field, this returns the constructor default;
        // afterwards it returns the shown text passed through StringHelper.toEnglishNumber.
        return txtStartDate == null ? initialStartDate : StringHelper.toEnglishNumber(txtStartDate.getText().toString());
    }

    public String getEndDate() {
        return txtEndDate == null ? initialEndtDate :  StringHelper.toEnglishNumber(txtEndDate.getText().toString());
    }

    /**
     * Starts as an empty list but is set to null when the user selects no lessons, so callers of
     * getLessonIds must handle both cases.
     */
    ArrayList<Integer> lessonIds = new ArrayList<>();

    public ArrayList<Integer> getLessonIds() {
        return lessonIds;
    }
    ArrayList<Lesson> selLessons = new ArrayList<>();

    public ArrayList<Lesson> getLesson() {
        return selLessons;
    }



    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
