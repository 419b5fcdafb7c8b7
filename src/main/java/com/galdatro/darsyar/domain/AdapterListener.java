/*
 * Item callbacks for delete, update and show; two overloads also take a master id.
 */
package com.galdatro.darsyar.domain;

public interface AdapterListener {
    void onDelete(int id);
    void onDelete(int masterId,int id);
    void onUpdate(int id);
    void onUpdate(int masterId,int id);
    void onShow(int id);
}
