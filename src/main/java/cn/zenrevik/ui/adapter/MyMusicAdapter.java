/*
 * Shows a list of MyMusicItem tiles, each with an icon, name and detail line; setMusicItems
 * replaces the whole list and refreshes every row.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.MusicList;

import java.util.ArrayList;
import java.util.List;

public class MyMusicAdapter extends BaseKuwoAdapter {

  /**
   * Must stay non-null: getItemCount reads size() with no check.
   */
  private List musicItems = new ArrayList();

  private Context mContext;

  public MyMusicAdapter(Context mContext) {
    this.mContext = mContext;
  }

  @Override
  public Object getItem(int position) {
    // Returns the raw element, which onBindViewHolder expects to be a MyMusicItem.
    return musicItems.get(position);
  }

  @Override
  public int getItemCount() {
    return musicItems.size();
  }

  @Override
  public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseViewHolder, int position) {
    super.onBindViewHolder(baseViewHolder, position);
    MyMusicAdapter$MyMusicViewHolder viewHolder = (MyMusicAdapter$MyMusicViewHolder) baseViewHolder;
    // Every element must be a MyMusicAdapter.MyMusicItem, or this cast throws.
    MyMusicAdapter.MyMusicItem item = (MyMusicAdapter.MyMusicItem) musicItems.get(position);
    viewHolder.ivIcon.setImageResource(item.imgId);
    viewHolder.tvDetail.setText(item.listDetail);
    viewHolder.tvName.setText(item.listName);
  }

  @Override
  public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // Inflated with no parent, so the layout parameters on the row layout's root are not applied.
    View view = View.inflate(mContext, 2130968609, null);
    return new MyMusicAdapter$MyMusicViewHolder(view);
  }

  public void setMusicItems(List musicItems) {
    // The caller's list is kept by reference, so later changes to it show only after another
    // notify.
    this.musicItems = musicItems;
    notifyDataSetChanged();
  }

  /**
   * One tile: the list it opens (null for the sync tile), its name, icon and detail line.
   */
  public static class MyMusicItem {
    public String listName;
    public int imgId;
    public MusicList musicList;
    public String listDetail;
  }

}
