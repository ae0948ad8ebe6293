/*
 * Feeds a RecyclerView with a list of event records, one row each, showing the event time, the
 * device name and, for CONNECT events, the lowercased event parameter with a connected or
 * disconnected icon. setModels swaps the whole list and forces a full rebind. onBindViewHolder
 * decides per row whether to show the date header by comparing the row's day with the row above
 * it. So the list order matters: headers appear wherever two adjacent items fall on different
 * days, and fill() then applies that choice together with the row's other fields.
 */
package com.evtaza.chisw.headsetbattery.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 until setModels is first called.
     */
    private List<EventDomainModel> models = new ArrayList<>();

    public void setModels(List<EventDomainModel> models) {
        // Keeps the caller's list by reference; later changes to that list reach the screen only
        // after another notify call.
        this.models = models;
        // A full refresh is needed because each row's header depends on its neighbour, so a change
        // to one item can alter the header of the next.
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Show the date header on the first item and whenever the day changes
        boolean isNew = position == 0
                || !TimeUtils.getDate(models.get(position).getTime()).equals(TimeUtils.getDate(models.get(position - 1).getTime()));
        holder.fill(models.get(position), isNew);

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceName;
        TextView time;
        TextView event;
        ImageView ivCheckUncheck;
        TextView tvDate;
        LinearLayout llDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.device_name);
            time = itemView.findViewById(R.id.item_time_tv);
            event = itemView.findViewById(R.id.item_event_tv);
            ivCheckUncheck = itemView.findViewById(R.id.check_uncheck);
            tvDate = itemView.findViewById(R.id.tv_date);
            llDate = itemView.findViewById(R.id.ll_date);
        }

        /**
         * addDate only controls whether the header is visible. The date text is written on every
         * bind, so a recycled row never keeps an earlier item's date.
         */
        public void fill(EventDomainModel model, boolean addDate) {
            time.setText(TimeUtils.getItemTime(model.getTime()));
            tvDeviceName.setText(model.getDeviceName());
            // GONE rather than INVISIBLE, so a hidden header takes no space in the row.
            llDate.setVisibility(addDate ? View.VISIBLE : View.GONE);
            tvDate.setText(TimeUtils.getCurrentDate(model.getTime()));
            // Cleared first, so a row that sets no event text or icon below shows none.
            event.setText("");
            ivCheckUncheck.setImageDrawable(null);
            // Only "CONNECT" is handled; any other event type keeps the empty text and no icon set
            // just above.
            switch (model.getEventType()){
                case "CONNECT":
                    // The parameter is shown lowercased, so "DISCONNECT" is displayed as
                    // "disconnect".
                    event.setText(model.getEventParam().toLowerCase());
                    if (model.getEventType().equals("CONNECT") && model.getEventParam().equals("CONNECT")){
                        // A parameter of "CONNECT" gets the connected icon and "DISCONNECT" the
                        // disconnected one; any other value leaves the icon cleared.
                        ivCheckUncheck.setImageResource(R.drawable.ic_item_connected);
                    } else if (model.getEventType().equals("CONNECT") && model.getEventParam().equals("DISCONNECT")){
                        ivCheckUncheck.setImageResource(R.drawable.ic_item_disconnected);
                    }
                    break;
            }

        }
    }
}
