/*
 * A RecyclerView adapter for a single item layout. Subclasses supply bind, which onBindViewHolder
 * calls with the holder, the item at that position and the position, and callers replace the whole
 * list with setData. Every row uses the same plain ViewHolder, so bind finds its views through
 * holder.itemView.
 */
package focus.lianpeng.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T, each shown in one item layout and filled by bind.
 */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<SimpleRecyclerAdapter.ViewHolder> {
    private final int layoutId;
    private List<T> data = new ArrayList<>();

    public SimpleRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract void bind(ViewHolder viewHolder, T item, int position);

    public void setData(List<T> data) {
        // Keeps the caller's list rather than a copy and redraws every row. A null list makes
        // getItemCount throw.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
