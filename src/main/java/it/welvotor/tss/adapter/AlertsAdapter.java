/*
 * Binds a list of alerts to square row views, showing the code, a scrolling description, the date,
 * the time and a category icon. A row tap is reported to a three-argument callback with the view,
 * position and alert. The one-argument constructor installs a callback that does nothing. The list
 * is held by reference.
 */
package it.welvotor.tss.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.util.TriFunction;

import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Alert> list;
    private TriFunction<View, Integer, Alert> onClick;

    public AlertsAdapter(List<Alert> alerts){
        this(alerts, (view, position, alert) -> {});
    }

    public AlertsAdapter(List<Alert> alerts, TriFunction<View, Integer, Alert> onClick){
        this.onClick = onClick;
        list = alerts;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alert_square_list_item, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        View view = holder.view;
        Context context = view.getContext();

        Alert alert = list.get(position);

        TextView code = view.findViewById(R.id.code);
        TextView desc = view.findViewById(R.id.desc);
        ImageView icon = view.findViewById(R.id.icon);
        TextView date = view.findViewById(R.id.date);
        TextView hours = view.findViewById(R.id.hours);

        code.setText(alert.code);
        desc.setText(alert.desc);
        // A marquee TextView scrolls only while it is selected.
        desc.setSelected(true); //marquee
        // Any exception here, such as from a null date or category, is logged. The date, hours or
        // icon then keep whatever an earlier bind set in this recycled view.
        try {
            date.setText(WelvotorConstants.detailFragmentDateFormat.format(alert.date));
            hours.setText(WelvotorConstants.hoursFormat.format(alert.date));

            //icon
            icon.setImageDrawable(context.getDrawable(alert.category.getIcon()));

        }catch (Exception ex) {
            Log.e(getClass().getName(), "Errore", ex);
        }

        // The position is captured at bind time, so it can be out of date if items move without a
        // rebind.
        view.setOnClickListener(v -> onClick.accept(view, position, alert));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
