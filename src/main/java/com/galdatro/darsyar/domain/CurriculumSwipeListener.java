/*
 * Callbacks for edit, delete, show and report actions on a curriculum item, each given an id.
 */
package com.galdatro.darsyar.domain;

public interface  CurriculumSwipeListener {
    public void onEdit(int id);
    public void onDelete(int id);
    public void onShow(int id);
    public void onReport(int id);
    public void onReportLesson(int id);
}
