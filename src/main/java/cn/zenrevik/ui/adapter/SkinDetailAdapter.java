/*
 * Pages skin preview images in a ViewPager, with each page 0.8 of the pager width so that
 * neighbouring pages peek in. A page shows an image file loaded by Glide when paths has an entry
 * at that position, and otherwise a built-in drawable taken from ids. setSkinPack must run before
 * the pager calls getCount. A type 1 pack counts the two-entry ids list, which is chosen by screen
 * orientation, and every other type counts paths.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.mod.skin.SkinPack;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinDetailAdapter extends PagerAdapter {

    private Context context;

    private List paths;
    private List ids;
    private SkinPack skinPack;

    public SkinDetailAdapter(Context context,List paths) {
        this.context = context;
        this.paths = paths;

    }

    /**
     * Returns -1 when ids was never built, which means the pack set was not type 1.
     */
    private int getId(int position){

        if(ids==null) return -1;

        return (int) ids.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        // For a type 1 pack the count is ids.size(), which is 2 regardless of what paths holds.
        if(skinPack.getType()==1){
            return ids.size();
        }
        return paths.size();
    }

    public String getItem(int position) {
        // A missing list or an out-of-range position gives null, which instantiateItem treats as a
        // cue to use the drawable id.
        if (paths != null && paths.size() > position && position >= 0) {
            return (String) paths.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new pack
        // or path list shows at once.
        return POSITION_NONE;
    }



    @Override
    public float getPageWidth(int position) {
        return 0.8f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(container.getContext())
                .inflate(2130968623, container, false);
        // The inflated root is itself the ImageView. It is added to the container and returned as
        // the page key that isViewFromObject compares by identity.
        container.addView(itemView);
        ImageView imageView = (ImageView) itemView;
        String path = getItem(position);
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(getId(position));
        } else {
            Glide.with(context).load(new File(path)).into(imageView);
        }

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setSkinPack(SkinPack skinPack) {
        this.skinPack = skinPack;
        // Orientation is read only here, so showing the other drawable pair after a rotation needs
        // another setSkinPack call.
        if(skinPack.getType()==1){
            ids = new ArrayList();
            if(!DeviceUtils.isVertical()){
                ids.add(2130837788);
                ids.add(2130837791);
            }else{
                ids.add(2130837789);
                ids.add(2130837792);
            }
        }
    }

}
