package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import java.util.List;

import app.util.Prefs;
import models.AlarmItem;
import models.PrayerTimeItem;

/**
 * Rows of the prayer screen: icons, name, local time and a switch for the row's alarm. The switch
 * shows the saved alarm of the same position (on while nothing is saved).
 */
public class PrayerAdapter extends RecyclerView.Adapter<PrayerAdapter.ViewHolder> {

    /** Told when the user turns a row's alarm on or off. */
    public interface AlarmListener {
        void onToggle(int position, boolean isEnabled);

        /** Called when an alarm is turned on, so the screen can ask for exact alarms. */
        void onExactAlarmRequired();
    }

    private final Context context;
    private final List<PrayerTimeItem> items;
    private final AlarmListener listener;

    public PrayerAdapter(Context context, List<PrayerTimeItem> items, AlarmListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prayer_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PrayerTimeItem item = items.get(position);
        holder.tabImage.setImageResource(item.getTabIcon());
        holder.iconImage.setImageResource(item.getIcon());
        holder.nameText.setText(item.getName());
        holder.timeText.setText(item.getTime());
        List<AlarmItem> alarms = Prefs.getAlarms(context);
        holder.alarmSwitch.setOnCheckedChangeListener(null);
        holder.alarmSwitch.setChecked(alarms == null || position >= alarms.size() || alarms.get(position).isEnabled());
        holder.alarmSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // The rows never move: the screen builds a new adapter for every new list.
            listener.onToggle(position, isChecked);
            if (isChecked) {
                listener.onExactAlarmRequired();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView tabImage;
        final ImageView iconImage;
        final TextView nameText;
        final TextView timeText;
        final Switch alarmSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            tabImage = itemView.findViewById(R.id.imgTab);
            iconImage = itemView.findViewById(R.id.imgPrayerIcon);
            nameText = itemView.findViewById(R.id.txtPrayerName);
            timeText = itemView.findViewById(R.id.txtPrayerTime);
            alarmSwitch = itemView.findViewById(R.id.switchAlarm);
        }
    }
}
