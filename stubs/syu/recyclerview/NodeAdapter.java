// Stand-in for the maker's recycler view library: a RecyclerView adapter whose rows are Nodes.
package syu.recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NodeAdapter extends RecyclerView.Adapter<ViewHolder> {
    public interface OnItemOnDetachedListener {
        void onItemDetached(RecyclerView.ViewHolder holder);
    }

    /** Handed to each node's onClick. */
    public Object mTag;
    @SuppressWarnings("rawtypes")
    public List<Node> mData = new ArrayList<>();
    private final boolean clickable;
    private OnItemOnDetachedListener detachedListener;

    /** With clickable, taps and long presses on a row go to its node. */
    public NodeAdapter(boolean clickable) {
        this.clickable = clickable;
    }

    @SuppressWarnings("rawtypes")
    public List<Node> getMData() {
        return mData;
    }

    @SuppressWarnings({"rawtypes", "NotifyDataSetChanged"})
    public void replace(List<Node> nodes) {
        mData = new ArrayList<>(nodes);
        notifyDataSetChanged();
    }

    @SuppressWarnings("rawtypes")
    public Node findNode(Object data) {
        for (Node node : mData) {
            if (Objects.equals(node.getData(), data)) return node;
        }
        return null;
    }

    public void setOnDetachedListener(OnItemOnDetachedListener listener) {
        detachedListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mData.get(position).onBindViewHolder(holder);
        if (!clickable) return;
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getBindingAdapterPosition();
            if (p != RecyclerView.NO_POSITION) mData.get(p).onClick(holder, p, mTag);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getBindingAdapterPosition();
            return p != RecyclerView.NO_POSITION && mData.get(p).onLongClick(holder, p);
        });
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        if (detachedListener != null) detachedListener.onItemDetached(holder);
    }
}
