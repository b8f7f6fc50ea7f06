/*
 * Shows a row of titles from a string array and marks one as current with a highlight color and a
 * visible indicator. setCurrentIndex moves the mark and rebinds every item. setOnItemClickListener
 * wraps the base adapter's click callback so that listeners receive the title string along with
 * its position. A click does not move the mark, so the caller has to call setCurrentIndex itself.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.fragment.OnSubItemClickListener;

public class TextTitleAdapter extends BaseKuwoAdapter {

    private String[] titles;
    private Context context;
    /**
     * Starts at 0, so the first title is marked until setCurrentIndex is called; an index outside
     * the array marks no title.
     */
    private int currentIndex = 0;

    public TextTitleAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public String getItem(int i) {
        return titles[i];
    }

    @Override
    public int getItemCount() {
        // A null array gives zero items instead of failing.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextTitleViewHolder viewHolder = (TextTitleViewHolder) holder;
        String item = getItem(position);
        viewHolder.tvTitle.setText(item);
        // Both branches set the color and the visibility because holders are reused across
        // positions; INVISIBLE keeps the indicator's space, so titles do not shift when the mark
        // moves.
        if (position == currentIndex) {
            viewHolder.tvTitle.setTextColor(SkinMgr.getInstance().getColor2(2131296318));
            viewHolder.ivIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivIndicator.setVisibility(View.INVISIBLE);
            viewHolder.tvTitle.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        }

    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new TextTitleViewHolder(View.inflate(context, 2130968627, null));
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    /**
     * A tap on a title reports the title and its position.
     */
    public void setOnItemClickListener(final OnSubItemClickListener<String> listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // The title is looked up when the tap happens, so it comes from the array as it is
                // at that moment.
                listener.onItemClicked(getItem(position), position);
            }
        });
    }

    public static class TextTitleViewHolder extends BaseKuwoViewHolder {
        TextView tvTitle;
        View ivIndicator;

        public TextTitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(2131427395);
            ivIndicator = itemView.findViewById(2131427456);
            // The indicator's skin background is applied once per holder, when the holder is
            // built.
            ivIndicator.setBackground(SkinMgr.getInstance().getDrawable2(2130837784));
        }
    }
}
