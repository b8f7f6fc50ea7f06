/*
 * Shows a list of strings as skin-styled text items in a recycler-style list. setTexts swaps in a
 * whole new list and rebinds every item. onCreateViewHolder sizes each item to the parent's
 * height, and the holder applies the skin styling once when it is built, so onBindViewHolder only
 * has to set the text.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.mod.skin.SkinMgr;

import java.util.ArrayList;
import java.util.List;

public class SearchTextAdapter extends BaseKuwoAdapter {

    private List texts = new ArrayList();
    private Context context;

    public SearchTextAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getItem(int i) {
        // The cast assumes every element handed to setTexts is a String.
        return (String) texts.get(i);
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextViewHolder viewHolder = (TextViewHolder) holder;
        String item = getItem(position);
        viewHolder.textView.setText(item);
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(context, 2130968622, null);
        // Each item takes the parent's height as measured at creation time, so items fill the row
        // vertically while their width wraps the text.
        int height = parent.getHeight();
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height));
        return new TextViewHolder(inflate);
    }

    public void setTexts(List texts) {
        // The list is stored by reference, so the caller's later edits show up only after another
        // notify.
        this.texts = texts;
        notifyDataSetChanged();
    }

    public static class TextViewHolder extends BaseKuwoViewHolder {

        TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(2131427511);
            // Background and text color are read from SkinMgr once per holder, here at
            // construction, not on each bind.
            textView.setBackground(SkinMgr.getInstance().getDrawable2(2130837814));
            textView.setTextColor(SkinMgr.getInstance().getColor2(2131296312));

        }
    }

}
