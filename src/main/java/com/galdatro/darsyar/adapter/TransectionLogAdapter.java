/*
 * Lists transaction log entries in a RecyclerView. Each item shows a formatted amount inside a
 * currency string, the creation date, the description and the token. Entries accumulate through
 * add, which appends and refreshes. reset clears the list and refreshes.
 */
package com.galdatro.darsyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatro.darsyar.R;
import com.galdatro.darsyar.domain.TransactionLog;
import com.galdatro.infrastructure.StringHelper;
import com.galdatro.ui.TextView;

import java.util.ArrayList;

public class TransectionLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<TransactionLog> transactionLogs = new ArrayList<>();
    Context context;

    public TransectionLogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the item the parent's layout
        // params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transection_log_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;

        TransactionLog transactionLog = transactionLogs.get(i);

        // The amount goes through StringHelper.formatNumber before it is placed into the x_tooman
        // string.
        holder.tvAmount.setText(context.getString(R.string.x_tooman, StringHelper.formatNumber(transactionLog.getAmount())));
        holder.tvDate.setText(transactionLog.getCreateDateTime());
        holder.tvDescription.setText(transactionLog.getDescription());
        holder.tvToken.setText(context.getString(R.string.token_x, transactionLog.getToken()));


    }

    @Override
    public int getItemCount() {
        return transactionLogs.size();
    }

    /**
     * Finds the four text views once per inflated item so that binding only sets text.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDescription;
        TextView tvAmount;
        TextView tvDate;
        TextView tvToken;

        ViewHolder(View itemView) {
            super(itemView);

            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvToken = itemView.findViewById(R.id.tvToken);
        }
    }

    public void add(ArrayList<TransactionLog> logs) {
        // Earlier entries are kept, so repeated calls build one growing list. The whole list is
        // then redrawn.
        this.transactionLogs.addAll(logs);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes the view.
     */
    public void reset() {
        transactionLogs.clear();
        notifyDataSetChanged();
    }
}
