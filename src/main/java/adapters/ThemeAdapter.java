/*
 * Shows previews of the tasbeeh counter themes. A tap stores the row's position as the chosen
 * theme index and then calls the listener, so the stored index is a position in the list returned
 * by TasbeehCounterActivity.getCounterThemes().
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

import java.util.List;

import app.util.Prefs;
import models.ThemeItem;
import qibla.rambaz.com.activities.TasbeehCounterActivity;

/**
 * The tasbeeh theme previews. A pick stores its index under "tasbeeh_preview", then calls back.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    public interface OnThemeSelected {
        void onThemeSelected();
    }

    private final Context context;
    private final List<ThemeItem> themes;
    private final OnThemeSelected listener;

    public ThemeAdapter(Context context, OnThemeSelected listener) {
        this.context = context;
        // The theme list is fetched once, here. Every index stored on a tap refers to this list's
        // order.
        this.themes = TasbeehCounterActivity.getCounterThemes();
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.previewImage.setImageResource(themes.get(position).getPreview());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time. It follows the
            // holder's current place, and getAdapterPosition gives RecyclerView.NO_POSITION (-1)
            // while the holder is being removed.
            Prefs.putInt(context, "tasbeeh_preview", holder.getAdapterPosition());
            listener.onThemeSelected();
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView previewImage;

        ViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgThemePreview);
        }
    }
}
