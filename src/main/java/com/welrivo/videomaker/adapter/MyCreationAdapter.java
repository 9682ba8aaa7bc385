/*
 * Shows saved creation files as thumbnails with a multi-select mode. Outside the mode a tap opens
 * a file through onItemClicked, and a long press starts the mode with that file. Inside the mode
 * taps toggle files in multiSelected, and the mode ends by itself once the set empties. Each
 * change first reports the mode to changeMultiSelectMode and then the count to
 * onMultiSelectItemSelectionChange, whether it comes from a tap, a long press, closeMultiSelected
 * or setSelectAll.
 */
package com.welrivo.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrivo.videomaker.R;
import com.welrivo.videomaker.custom_recycler.BaseAdapter;
import com.welrivo.videomaker.interfaces.MyCreationCallback;

import java.io.File;
import java.util.ArrayList;

public class MyCreationAdapter extends BaseAdapter<MyCreationAdapter.MyViewHolder> {

    ArrayList<File> files;
    ArrayList<File> multiSelected = new ArrayList<>();

    boolean isMultiSelected = false;
    MyCreationCallback callback;

    Context context;

    public MyCreationAdapter(Context context, ArrayList<File> files, MyCreationCallback callback) {
        this.context = context;
        this.files = files;
        // The file list is also handed to BaseAdapter through setDatas; getItemCount below returns
        // the base class's count.
        setDatas(files);
        this.callback = callback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_my_creation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        // The select overlay is shown only for files in multiSelected, matched with File.equals,
        // which compares paths.
        if (multiSelected.contains(files.get(pos))) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.GONE);
        }

        // dontAnimate and dontTransform make Glide show the loaded frame without a fade or a
        // resizing transform.
        Glide.with(context).load(files.get(pos)).dontAnimate().dontTransform().into(holder.imageView);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMultiSelected) {
                    if (multiSelected.contains(files.get(pos)))
                        multiSelected.remove(files.get(pos));
                    else
                        multiSelected.add(files.get(pos));

                    notifyItemChanged(pos);
                    // Removing the last marked file turns the mode off, so the next tap opens a
                    // file again; with two files marked, two untoggling taps end the mode.
                    isMultiSelected = !multiSelected.isEmpty();
                    callback.changeMultiSelectMode(!multiSelected.isEmpty());
                    callback.onMultiSelectItemSelectionChange(multiSelected.size());
                } else {
                    callback.onItemClicked(files.get(pos));
                }
            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press only starts multi-select with this file, and is then consumed so no
                // tap follows it. While already in the mode it does nothing and is not consumed.
                if (!isMultiSelected) {
                    multiSelected.add(files.get(pos));
                    notifyItemChanged(pos);
                    isMultiSelected = !multiSelected.isEmpty();
                    callback.changeMultiSelectMode(!multiSelected.isEmpty());
                    callback.onMultiSelectItemSelectionChange(multiSelected.size());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public ArrayList<File> getMultiSelected() {
        return multiSelected;
    }

    public boolean isMultiSelected() {
        return isMultiSelected;
    }

    /**
     * Empties the selection and leaves the mode, then rebinds every row so all overlays are
     * hidden.
     */
    public void closeMultiSelected() {
        multiSelected.clear();
        isMultiSelected = false;
        callback.changeMultiSelectMode(false);
        callback.onMultiSelectItemSelectionChange(multiSelected.size());
        notifyDataSetChanged();
    }

    /**
     * With true every file is marked and the mode is on; with false, or an empty file list, the
     * selection is empty and the mode is off.
     */
    public void setSelectAll(boolean selectAll) {
        multiSelected.clear();
        if (selectAll) {
            multiSelected.addAll(files);
        }
        isMultiSelected = !multiSelected.isEmpty();
        callback.changeMultiSelectMode(!multiSelected.isEmpty());
        callback.onMultiSelectItemSelectionChange(multiSelected.size());
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View parent;
        ImageView imageView;
        View select;

        public MyViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            imageView = itemView.findViewById(R.id.imageView);
            select = itemView.findViewById(R.id.select);

        }
    }
}
