/*
 * Lists categories by name and marks one as selected, starting with the first. A tap marks the
 * tapped category and then reports it through OnCategoryChanged. setSelected can also be called
 * from outside to move the mark without reporting it.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivo.videomaker.R;
import com.welrivo.videomaker.interfaces.OnCategoryChanged;
import com.welrivo.videomaker.model.video.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    Context context;
    ArrayList<Category> categories;
    OnCategoryChanged onCategoryChanged;

    public CategoryAdapter(Context context, ArrayList<Category> categories, OnCategoryChanged onCategoryChanged) {
        this.context = context;
        this.categories = categories;
        this.onCategoryChanged = onCategoryChanged;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_category, parent, false));
    }

    /**
     * Index of the marked category; 0 marks the first row at start, and -1 means no row is marked.
     */
    int selected = 0;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        holder.category.setText(categories.get(pos).getCategoryName());
        holder.category.setSelected(pos == selected);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mark is moved before the listener is told, so the list already shows the new
                // choice when the listener reacts.
                setSelected(categories.get(pos));
                onCategoryChanged.onCategoryChanged(categories.get(pos));
            }
        });
    }

    public void setSelected(Category category) {
        int previous = selected;
        // indexOf compares with equals; a category not in the list gives -1, which leaves no row
        // marked.
        selected = categories.indexOf(category);
        // The old row is redrawn only when it was a real index, so -1 is never passed to
        // notifyItemChanged.
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        if (selected != -1) {
            notifyItemChanged(selected);
        }
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView category;

        public MyViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            category = itemView.findViewById(R.id.category);
        }
    }
}
