/*
 * Shows a paged, filterable list of study sessions and a slide-in form for adding or editing one.
 * show() reads LIMIT rows from the current offset, using the dates and lesson ids of the embedded
 * date filter, and adds them to the adapter. The filter's search, a save and a delete each reset
 * offset to 0 before calling show(), so the list is rebuilt from the first page. The shared id
 * field picks between insert and update when saving and is set back to 0 by clear(). When the data
 * value is set, the form opens pre-filled with a time span ending now.
 */
package com.galdatro.darsyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galdatro.NumberPickerFragment;
import com.galdatro.darsyar.MainActivity;
import com.galdatro.darsyar.R;
import com.galdatro.darsyar.adapter.StudyTimeAdapter;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Lesson;
import com.galdatro.darsyar.domain.StudyTime;
import com.galdatro.darsyar.helper.AnimationHelper;
import com.galdatro.darsyar.helper.ExceptionHelper;
import com.galdatro.darsyar.ui.ListView;
import com.galdatro.darsyar.util.AdHolderTapsell;
import com.galdatro.domain.IDorfak1;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.infrastructure.date.DateHelper;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.snackbar.SnackBarItem;
import com.galdatro.darsyar.ui.UIHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class StudyTimeFragment extends VTFragment {
    View rootview;
    StudyTimeAdapter adapter;
    /**
     * Page size for show(); offset grows by this amount after each non-empty page.
     */
    private static final int LIMIT = 20;
    /**
     * 0 means the form will insert a new row; otherwise it holds the id of the row being edited or
     * deleted. isValid() also passes it so that row is left out of the day's existing total.
     */
    public int id = 0;
    private DateFilterFragment dateFilterFragment;

    MaterialEditText txtStartTime, txtEndTime, txtDate, txtLessonName, txtDescription, txtPageNumb;
    RippleView btnSave;
    RippleView btnStartTime, btnEndTime, btnDate, btnLessonName, btnPageNumb;
    private View viewBG;
    private ScrollView vgInput;
    private TextView tvTotalTime;
    /**
     * Number of rows already requested; each new page starts here, and 0 makes the next show()
     * replace the list.
     */
    private int offset = 0;
    /**
     * Set to false once a page comes back empty, which stops the scroll listener from asking for
     * more.
     */
    private boolean haveMore = true;
    private SnackBarItem.Builder snackBarBuilder;
    /**
     * Lesson id that will be saved; it starts as the first lesson's id, or stays 0 when there are
     * no lessons.
     */
    private int selectedLesson = 0;
    private int pageNumb = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_study_time, container, false);
        AdHolderTapsell.requestAd(dorfakActivity, rootview.findViewById(R.id.adContainer));
        dateFilterFragment = new DateFilterFragment();
        // A new filter search restarts paging so the list shows only rows matching the new
        // criteria.
        dateFilterFragment.setCallBack(new DateFilterFragment.CallBack() {
            @Override
            public void search() {
                offset = 0;
                show();
            }
        });
        dorfakActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_date_filter, dateFilterFragment).commitAllowingStateLoss();
        txtStartTime = rootview.findViewById(R.id.txtStartTime);
        txtEndTime = rootview.findViewById(R.id.txtEndTime);
        txtDate = rootview.findViewById(R.id.txtDate);
        txtLessonName = rootview.findViewById(R.id.txtLessonName);
        txtPageNumb = rootview.findViewById(R.id.txtPageNumb);
        txtDescription = rootview.findViewById(R.id.txtDescription);

        btnStartTime = rootview.findViewById(R.id.btnStartTime);
        btnEndTime = rootview.findViewById(R.id.btnEndTime);
        btnDate = rootview.findViewById(R.id.btnDate);
        btnLessonName = rootview.findViewById(R.id.btnLessonName);
        btnPageNumb = rootview.findViewById(R.id.btnPageNumb);
        viewBG = rootview.findViewById(R.id.viewBG);
        vgInput = rootview.findViewById(R.id.vgInput);
        btnSave = rootview.findViewById(R.id.btnSave);
        tvTotalTime = rootview.findViewById(R.id.tvTotalTime);
        txtStartTime.setTypeface(UIHelper.getFace(dorfakActivity));
        txtEndTime.setTypeface(UIHelper.getFace(dorfakActivity));
        txtDate.setTypeface(UIHelper.getFace(dorfakActivity));
        txtLessonName.setTypeface(UIHelper.getFace(dorfakActivity));
        txtPageNumb.setTypeface(UIHelper.getFace(dorfakActivity));
        txtDescription.setTypeface(UIHelper.getFace(dorfakActivity));

        // Removing the key listener stops typing in these fields, so their values come only from
        // the pickers. The description field stays editable.
        txtStartTime.setKeyListener(null);
        txtEndTime.setKeyListener(null);
        txtDate.setKeyListener(null);
        txtLessonName.setKeyListener(null);
        txtPageNumb.setKeyListener(null);
        //region input view
        final View btnAdd = rootview.findViewById(R.id.btnAdd);
        UIHelper.initInputViewWithoutShow(dorfakActivity.getApplicationContext(), rootview, btnAdd, new UIHelper.IInputBox() {
            @Override
            public void onShow() {
                // Opening the form with no lessons offers a dialog instead. Its negative button is
                // the one that moves to the lesson menu, and the input view is not shown in that
                // case.
                if (Lesson.getLessons(dorfakActivity).size() == 0) {
                    final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                    materialDialog.setNegativeButton(R.string.add_lesson_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                            if (mainMenuListener != null) {
                                mainMenuListener.onMainMenuItemSelected(MainActivity.INDEX_LESSON, null);
                            }
                        }
                    });
                    materialDialog.setPositiveButton(R.string.add_lesson_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            materialDialog.dismiss();
                        }
                    });
                    materialDialog.setMessage(R.string.there_are_not_lessons).setTitle(R.string.add_lesson_title).show();
                } else {
                    AnimationHelper.showInputView(dorfakActivity.getApplicationContext(), viewBG, vgInput);
                    // Clearing after opening resets the fields and id to 0, so a save from this
                    // path is always an insert.
                    clear();
                }
            }

            @Override
            public void onCancel() {
                clear();
            }
        });
        snackBarBuilder = new SnackBarItem.Builder(dorfakActivity).setFloatingActionButton(btnAdd);
        //endregion

        final ArrayList<Lesson> lessons = Lesson.getLessons(dorfakActivity);
        if (lessons.size() > 0) {
            selectedLesson = lessons.get(0).getId();
            txtLessonName.setText(lessons.get(0).getName());
        }
        btnLessonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LessonSelectorFragment lessonSelectorFragment = new LessonSelectorFragment();
                lessonSelectorFragment.setOnLessonSelected(new LessonSelectorFragment.OnLessonSelected() {
                    @Override
                    public void onLessonSelected(Lesson lesson) {
                        selectedLesson = lesson.getId();
                        txtLessonName.setText(lesson.getName());
                        lessonSelectorFragment.dismiss();
                    }
                });
                lessonSelectorFragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        ListView lv = rootview.findViewById(R.id.lv);
        adapter = new StudyTimeAdapter(dorfakActivity);
        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onShow(int position) {

            }

            @Override
            public void onUpdate(int position, int subPosition) {

            }

            @Override
            public void onDelete(int position, int subPosition) {

            }

            @Override
            public void onDelete(int position) {
                // The id is kept in the field because the confirm button's callback reads it
                // later. After deletion the list reloads from offset 0, and clear() sets id back
                // to 0.
                id = adapter.getItem(position).getId();
                final MaterialDialog materialDialog = new MaterialDialog(dorfakActivity);
                materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        StudyTime.delete(dorfakActivity.getApplicationContext(), id);
                        Toast.makeText(dorfakActivity, R.string.delete_msg, Toast.LENGTH_LONG).show();
                        offset = 0;
                        show();
                        clear();


                    }
                });
                materialDialog.setPositiveButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setMessage(R.string.confirm_delete_msg).show();
            }

            @Override
            public void onUpdate(int position) {
                // Setting id makes the next save an update of this row.
                id = adapter.getItem(position).getId();
                // Finds the row's lesson by id; if none matches, the previous selectedLesson and
                // lesson name are kept.
                for (int i = 0; i < lessons.size(); i++) {
                    if (adapter.getItem(position).getIdLesson() == lessons.get(i).getId()) {
                        selectedLesson = lessons.get(i).getId();
                        txtLessonName.setText(lessons.get(i).getName());
                        break;
                    }

                }
                txtDescription.setText(adapter.getItem(position).getDescription());
                pageNumb = adapter.getItem(position).getPageNumb();
                txtPageNumb.setText("" + pageNumb);
                txtStartTime.setText(DateHelper.minuteToStrTime(adapter.getItem(position).getStartTime()));
                txtEndTime.setText(DateHelper.minuteToStrTime(adapter.getItem(position).getEndTime()));
                txtDate.setText(adapter.getItem(position).getDateString());
                // The views are made visible before the show animation runs, because this path
                // skips the add button's show handler.
                viewBG.setVisibility(View.VISIBLE);
                vgInput.setVisibility(View.VISIBLE);
                AnimationHelper.showInputView(dorfakActivity.getApplicationContext(), viewBG, vgInput);
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!haveMore)
                    return;
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount)) {
                    show();
                }
            }

        });
        lv.setAdapter(adapter);
        show();
        txtPageNumb.setText("0");
        btnPageNumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current pageNumb, and its title is the given text.
                final NumberPickerFragment fragment = NumberPickerFragment.newInstance(pageNumb, 1, 500, 1, "تعداد صفحه");
                fragment.setOnSelectNumberListener(new IDorfak1() {
                    @Override
                    public void call(Object o) {
                        // The picked value comes back as an Object and is parsed from its string
                        // form.
                        pageNumb = Integer.parseInt(o.toString());
                        txtPageNumb.setText("" + pageNumb);
                    }
                });
                fragment.show(dorfakActivity.getSupportFragmentManager(), null);
            }
        });
        // Start and end both default to the same time, so isValid() rejects the form until at
        // least one of them is changed.
        txtStartTime.setText("08:00");
        btnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerFragment fragment = DateTimePickerFragment.newInstance(txtStartTime.getText().toString(), DateTimePickerFragment.TIME_TYPE);
                fragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String dateTime) {
                        txtStartTime.setText(dateTime);
                    }
                });
                fragment.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });

        txtEndTime.setText("08:00");
        btnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerFragment fragment = DateTimePickerFragment.newInstance(txtEndTime.getText().toString(), DateTimePickerFragment.TIME_TYPE);
                fragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String dateTime) {
                        txtEndTime.setText(dateTime);
                    }
                });
                fragment.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });

        // The date defaults to today's date as DateHelper.getPersianDate() formats it.
        txtDate.setText(DateHelper.getPersianDate());
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerFragment fragment = DateTimePickerFragment.newInstance(txtDate.getText().toString(), DateTimePickerFragment.DATE_TYPE);
                fragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String dateTime) {
                        txtDate.setText(dateTime);
                    }
                });
                fragment.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageNumb is read again from the field, which holds "0" after clear() or the
                // number last picked or loaded.
                pageNumb = Integer.parseInt(txtPageNumb.getText().toString());
                if (lessons.size() == 0) {
                    Toast.makeText(dorfakActivity, R.string.there_are_not_lessons, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The time check runs first and stops the chain on failure, so the date is
                    // checked only after the times pass. isValid() already uses the date text to
                    // look up the day's total.
                    if (!isValid() || !isValidDate())
                        return;
                    View viewBg = rootview.findViewById(R.id.viewBG);
                    ScrollView inputScroll = rootview.findViewById(R.id.vgInput);

                    long res;
                    // id 0 inserts; any other id updates that row with the same field values.
                    if (id == 0)
                        res = StudyTime.insert(dorfakActivity, txtDate.getText().toString(), txtStartTime.getText().toString(), txtEndTime.getText().toString(), selectedLesson, txtDescription.getText().toString(), pageNumb);
                    else
                        res = StudyTime.update(dorfakActivity, id, txtDate.getText().toString(), txtStartTime.getText().toString(), txtEndTime.getText().toString(), selectedLesson, txtDescription.getText().toString(), pageNumb);


                    // A negative result is an error code that ExceptionHelper turns into a
                    // message; the form stays open so the user can retry.
                    if (res < 0) {
                        Toast.makeText(dorfakActivity, ExceptionHelper.getErrorMsg(res, ""), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(dorfakActivity, R.string.save_msg, Toast.LENGTH_LONG).show();
                        AnimationHelper.hideInputView(dorfakActivity, viewBg, inputScroll);
                        // After a successful save the list reloads from the first page and the
                        // form resets to insert mode.
                        offset = 0;
                        show();
                        clear();
                        UIHelper.hideKeyboard(dorfakActivity, dorfakActivity.getCurrentFocus());
                    }
                }
            }
        });
        // The data string is divided by 60 to get minutes, so it is read as seconds. End is set to
        // now and start is moved back by that span. Example: data "5400" gives 90 minutes and
        // studyTime -90, so the Calendar moves -1 hour and -30 minutes; at 10:45 the start becomes
        // 09:15. Java's truncating / and % keep both parts negative. A span that crosses midnight
        // gives a start later than the end, which isValid() then rejects.
        if (data != null) {
            final Calendar c = Calendar.getInstance();
            txtEndTime.setText((StringHelper.add0((c.get(Calendar.HOUR_OF_DAY))) + ":" + StringHelper.add0(c.get(Calendar.MINUTE))));
            int studyTime = -(Integer.parseInt(data) / 60);
            c.add(Calendar.HOUR_OF_DAY, (studyTime / 60));
            c.add(Calendar.MINUTE, (studyTime % 60));
            txtStartTime.setText((StringHelper.add0((c.get(Calendar.HOUR_OF_DAY))) + ":" + StringHelper.add0(c.get(Calendar.MINUTE))));
            AnimationHelper.showInputView(dorfakActivity, viewBG, vgInput);
        }

        return rootview;
    }

    /**
     * Splits the date text into three numbers with DateHelper and shows a toast if they do not
     * form a valid date.
     */
    protected boolean isValidDate() {
        int[] dateArr = DateHelper.dateStringToArrDate(txtDate.getText().toString());
        if (!DateHelper.isValidDate(dateArr[0], dateArr[1], dateArr[2])) {
            Toast.makeText(dorfakActivity, R.string.invalid_date, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Rejects equal times first, then a start later than the end. Otherwise it adds the new span
     * to the day's stored total, which excludes the row being edited. Example: 08:00 to 09:30 is
     * 480 to 570, a span of 90 minutes; with 1400 minutes already stored the total is 1490, above
     * 1440, so the save is refused.
     */
    protected boolean isValid() {
        int startMinute = DateHelper.strTimeToMinute(txtStartTime.getText().toString());
        int endMinute = DateHelper.strTimeToMinute(txtEndTime.getText().toString());
        if (startMinute == endMinute) {
            Toast.makeText(dorfakActivity, R.string.stime_equal_etime_msg, Toast.LENGTH_LONG).show();
            return false;
        } else if (startMinute > endMinute) {
            Toast.makeText(dorfakActivity, R.string.input_time_wrong_msg, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // The date text is passed through toEnglishNumber before the lookup, so the query
            // receives English digits.
            long totalTime = StudyTime.getTodayStudyTime(dorfakActivity, StringHelper.toEnglishNumber(txtDate.getText().toString()), id) + (endMinute - startMinute);
            if (totalTime > (24 * 60)) {
                Toast.makeText(dorfakActivity, R.string.overflow_day_time, Toast.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Resets times, page count, description and id. The chosen lesson and date are kept for the
     * next entry.
     */
    protected void clear() {
        txtStartTime.setText("08:00");
        txtEndTime.setText("08:00");
        txtPageNumb.setText("0");
        txtDescription.setText("");
        id = 0;
    }
    /**
     * Loads one page and always refreshes the total over the whole filtered range. An empty first
     * page clears the adapter, and any empty page stops further loading. A non-empty first page
     * resets the adapter and re-enables loading before the rows are appended. Example: with 45
     * matching rows, pages of 20, 20 and 5 move offset to 60, and the next scroll gets an empty
     * page, which sets haveMore to false.
     */
    protected void show() {
        ArrayList<StudyTime> studyTimes = StudyTime.getStudyTimes(dorfakActivity, offset, LIMIT,
                dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        int sum = StudyTime.GetSumOfAllStudyTime(dorfakActivity, dateFilterFragment.getStartDate(), dateFilterFragment.getEndDate(), dateFilterFragment.getLessonIds());
        tvTotalTime.setText(getString(R.string.totalTimeRead, DateHelper.minuteToStrTime(sum)));
        // An empty page at offset 0 still replaces the adapter's rows, so a filter with no matches
        // shows no leftover rows.
        if (studyTimes.size() == 0) {
            if (offset == 0)
                adapter.setStudyTimes(studyTimes);
            haveMore = false;
        } else {
            if (offset == 0) {
                adapter.reset();
                haveMore = true;
            }
            offset += LIMIT;
            adapter.appendStudyTimes(studyTimes);

        }
        hideShowNoData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the no-data view only when the adapter holds no rows, which covers an empty first page
     * as well as an empty filter.
     */
    private void hideShowNoData() {
        ViewGroup noData = rootview.findViewById(R.id.noData);
        if (adapter.getCount() > 0) {
            noData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.VISIBLE);

        }
    }

    /**
     * While the input panel is open, back closes it and returns false; otherwise it returns true
     * and leaves the back press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (viewBG.getVisibility() == View.VISIBLE && vgInput.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideInputView(dorfakActivity, viewBG, vgInput);
            return false;
        }
        return true;
    }
}
