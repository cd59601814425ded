/*
 * Binds each RamadanDay to a calendar row. The date and weekday are shown as stored, while imsak
 * and iftar pass through localTime, which shifts them by the time type given at construction. The
 * field is final and shared by every row, so a different offset needs a new adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import java.text.ParseException;
import java.util.List;

import app.util.PrayerCalculator;
import models.RamadanDay;

/**
 * Rows of the Ramadan calendar: date, weekday, and imsak and iftar turned from UTC into local
 * "hh:mm a" with the time type (hours between UTC and the place's clock).
 */
public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.ViewHolder> {

    private final Context context;
    private final List<RamadanDay> days;
    /**
     * Kept as text and parsed again for each time shown. For example, "5.5" adds five and a half
     * hours, so "20:10" becomes "01:40 AM" after wrapping past midnight.
     */
    private final String timeType;

    /** The screen passes false for the last argument; nothing tells what true would change. */
    public DaysAdapter(Context context, List<RamadanDay> days, String timeType, boolean unused) {
        this.context = context;
        this.days = days;
        this.timeType = timeType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ramadan_day, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RamadanDay day = days.get(position);
        holder.dateText.setText(day.getGregorianDate());
        holder.dayText.setText(day.getDayName());
        holder.imsakText.setText(localTime(day.getImsak()));
        holder.iftarText.setText(localTime(day.getIftar()));
    }

    /**
     * formatTime reports both a bad time and a bad time type as ParseException. In either case the
     * row shows the raw UTC text instead of failing the bind.
     */
    private String localTime(String utcTime) {
        try {
            return PrayerCalculator.formatTime(utcTime, timeType);
        } catch (ParseException e) {
            return utcTime;
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView dayText;
        final TextView imsakText;
        final TextView iftarText;

        ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.txtDate);
            dayText = itemView.findViewById(R.id.txtDayName);
            imsakText = itemView.findViewById(R.id.txtImsak);
            iftarText = itemView.findViewById(R.id.txtIftar);
        }
    }
}
