/*
 * Shows one dial image per compass style in a RecyclerView. A tap writes that style's dial and pin
 * resource ids to the settings and then runs the screen's callback, so the callback can read the
 * new values.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import app.util.Prefs;
import models.CompassStyle;

import java.util.ArrayList;

/**
 * The row of compass styles. A pick saves its dial and pin under "QIBLA_THE" and "QIBLA_PIN",
 * then calls back.
 */
public class CompassAdapter extends RecyclerView.Adapter<CompassAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list is held by reference. Rows are read from it at bind time, so changes by
     * the caller show only after a notify call.
     */
    private final ArrayList<CompassStyle> styles;
    private final Runnable onStyleSelected;

    public CompassAdapter(Context context, ArrayList<CompassStyle> styles, Runnable onStyleSelected) {
        this.context = context;
        this.styles = styles;
        this.onStyleSelected = onStyleSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_compass_style, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CompassStyle style = styles.get(position);
        holder.compassImage.setImageResource(style.getCompass());
        holder.itemView.setOnClickListener(v -> {
            // Both values are written before the callback runs. Prefs.putInt saves through
            // apply(), which updates the in-memory values at once, so the callback already sees
            // the new dial and pin.
            Prefs.putInt(context, "QIBLA_THE", style.getCompass());
            Prefs.putInt(context, "QIBLA_PIN", style.getPin());
            onStyleSelected.run();
        });
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView compassImage;

        ViewHolder(View itemView) {
            super(itemView);
            compassImage = itemView.findViewById(R.id.imgCompass);
        }
    }
}
