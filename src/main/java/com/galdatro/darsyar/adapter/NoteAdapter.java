/*
 * Shows notes in a list, one row each with the note title and body, and passes the row menu's
 * edit, delete and show choices to an AdapterListener as the row position. setNotes hands the data
 * over, setAdapterListener connects the handler, and getView binds rows on demand. Each menu
 * choice checks the listener first, so with none registered the menu still opens but its choices
 * do nothing.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.PopupMenu;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.AdapterListener;
import com.galdatro.darsyar.domain.Note;
import com.galdatro.ui.RippleImageView;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class NoteAdapter extends BaseAdapter {

    private AdapterListener adapterListener;
    ArrayList<Note> notes = new ArrayList<>();
    Context context;

    public NoteAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Swaps in a new list holding the given references, so later changes to the caller's list do
     * not affect the rows; it does not notify the list view.
     */
    public void setNotes(ArrayList<Note> notes) {
        this.notes = new ArrayList<>();
        this.notes.addAll(notes);
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    /**
     * Returns the typed Note for the row at i; i must be below getCount.
     */
    @Override
    public Note getItem(int i) {
        return notes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;
        // A fresh row is inflated and its views cached in the tag; a recycled row takes the holder
        // back from the tag instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.note_item, null);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtDesc = convertView.findViewById(R.id.txtDesc);
            holder.btnMenu = convertView.findViewById(R.id.btnMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Note note = notes.get(position);
        holder.txtTitle.setText(note.getTitle());
        holder.txtDesc.setText(note.getBody());
        // Rebound every time so a recycled row's menu acts on the position it now shows.
        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, holder.btnMenu);
                popup.inflate(R.menu.edit_delete_show_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.btnEdit:
                                if (adapterListener != null) {
                                    adapterListener.onUpdate(position);
                                }
                                break;
                            case R.id.btnDelete:
                                if (adapterListener != null) {
                                    adapterListener.onDelete(position);
                                }
                                break;
                            case R.id.btnShow:
                                if (adapterListener != null) {
                                    adapterListener.onShow(position);
                                }
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });


        return convertView;
    }

    /**
     * Private holder kept in each row's tag; its fields are set once, when the row is inflated.
     */
    private class ViewHolder {
        public TextView txtTitle;
        public TextView txtDesc;
        RippleImageView btnMenu;
    }
}
