/*
 * Shows languages as toggleable rows and keeps its own list of chosen languages, started from the
 * list passed in. Each tap adds or removes the tapped language and redraws that row. The last
 * chosen language cannot be removed. getSelected hands back that working list so the caller can
 * read the final choice.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.model.video.Language;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {

    ArrayList<Language> languages;
    int padding;
    ArrayList<Language> selected = new ArrayList<>();
    Context context;
    ArrayList<Integer> colors = new ArrayList<>();

    public LanguageAdapter(Context context, ArrayList<Language> languages, ArrayList<Language> selected) {
        this.context = context;
        this.languages = languages;
        // The entries of the passed list are added to a new list, so toggles here do not change
        // the caller's list.
        this.selected.addAll(selected);
        padding = context.getResources().getDimensionPixelSize(R.dimen._5sdp);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_language, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        // contains relies on Language.equals to match entries that came from the passed list.
        holder.parent.setSelected(selected.contains(languages.get(pos)));
        holder.language.setText(languages.get(pos).getName());

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected.contains(languages.get(pos))) {
                    // Removing would leave the choice empty, so the tap is refused with a message
                    // and the row stays marked.
                    if (selected.size() == 1) {
                        Toast.makeText(context, "You have to select atleast 1 language!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selected.remove(languages.get(pos));
                    notifyItemChanged(pos);
                } else {
                    selected.add(languages.get(pos));
                    notifyItemChanged(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so later taps keep changing what the caller
     * holds.
     */
    public ArrayList<Language> getSelected() {
        return selected;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView language;
        View parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            language = itemView.findViewById(R.id.language);
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
