package cn.zenrevik.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's RecyclerView adapters: every row is a BaseKuwoViewHolder, and a tap on a row
 * goes to the OnItemClickListener with this adapter and the row's position. Subclasses call
 * super.onBindViewHolder so that the row gets the click.
 */
public abstract class BaseKuwoAdapter extends RecyclerView.Adapter<BaseKuwoAdapter.BaseKuwoViewHolder> {

    private OnItemClickListener onItemClickListener;

    /**
     * The data of the row at position; subclasses narrow the type.
     */
    public abstract Object getItem(int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final BaseKuwoViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows moved since binding report where
                // they are now; a row being removed has none and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseKuwoAdapter.this, pos);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(BaseKuwoAdapter adapter, int position);
    }

    public static class BaseKuwoViewHolder extends RecyclerView.ViewHolder {
        public BaseKuwoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
