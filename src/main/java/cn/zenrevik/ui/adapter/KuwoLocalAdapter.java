package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of the local pages (Mine, the local home, a disk's folders). Each tile is a KuwoLocalItem:
 * a music list (type 1), the user's lists (type 13) or a fixed entry whose type the page's click
 * handler switches on.
 */
public class KuwoLocalAdapter extends BaseKuwoAdapter {

    public static final int TYPE_MUSIC_LIST = 1;
    public static final int TYPE_LOGIN = 5;
    public static final int TYPE_DOWNLOAD_WHEN_PLAY = 11;
    public static final int TYPE_USER_LISTS = 13;

    private List<KuwoLocalItem> items = new ArrayList<>();
    private Context context;

    public KuwoLocalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public KuwoLocalItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list, as the other adapters do.
     */
    public void setItems(List<KuwoLocalItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KuwoLocalViewHolder(View.inflate(context, R.layout.item_my_music, null));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        KuwoLocalViewHolder viewHolder = (KuwoLocalViewHolder) holder;
        KuwoLocalItem item = getItem(position);
        viewHolder.ivIcon.setImageDrawable(SkinMgr.getInstance().getDrawable2(iconOf(item.getType())));
        viewHolder.tvName.setText(item.getName());
        viewHolder.tvDetail.setText(detailOf(item));
        // Colours are set on every bind so that a skin change shows after notifyDataSetChanged.
        viewHolder.tvName.setTextColor(SkinMgr.getInstance().getColor2(R.color.text_color));
        viewHolder.tvDetail.setTextColor(SkinMgr.getInstance().getColor2(R.color.text_color));
    }

    /**
     * The second line: a list's song count, the number of user lists, the user's nick name on the
     * login tile, and whether saving while listening is on.
     */
    private String detailOf(KuwoLocalItem item) {
        switch (item.getType()) {
            case TYPE_MUSIC_LIST:
                return item.getMusicList() == null ? "" : item.getMusicList().size() + "首";
            case TYPE_USER_LISTS:
                return item.getMusicLists() == null ? "" : item.getMusicLists().size() + "个歌单";
            case TYPE_LOGIN:
                int state = ModMgr.getUserInfoMgr().getLoginState();
                if (state == UserInfo.STATE_LOGIN || state == UserInfo.STATE_LOGIN_OFFLINE) {
                    return ModMgr.getUserInfoMgr().getUserInfo().getNickName();
                }
                return "";
            case TYPE_DOWNLOAD_WHEN_PLAY:
                return ConfMgr.getBooleanValue("", "download_when_play_setting_enable",
                        SettingsDefualtValueUtls.isDownloadWhenListen()) ? "已开启" : "已关闭";
            default:
                return "";
        }
    }

    private static int iconOf(int type) {
        switch (type) {
            case TYPE_MUSIC_LIST:
                return R.drawable.icon_list_user;
            case TYPE_USER_LISTS:
                return R.drawable.icon_list_pc;
            case TYPE_LOGIN:
                return R.drawable.icon_mine_login;
            case 14:
                return R.drawable.icon_mine_vip;
            case 15:
                return R.drawable.icon_mine_local;
            case 2:
                return R.drawable.icon_mine_skin;
            case 3:
                return R.drawable.icon_mine_effect;
            case 12:
                return R.drawable.icon_mine_download;
            case 4:
            case 6:
                return R.drawable.icon_mine_quality;
            case TYPE_DOWNLOAD_WHEN_PLAY:
                return R.drawable.icon_mine_save;
            case 8:
                return R.drawable.icon_mine_cache;
            case 9:
                return R.drawable.icon_mine_about;
            case 10:
                return R.drawable.icon_mine_exit;
            default:
                return R.drawable.icon_list_sync;
        }
    }

    /**
     * One tile. A list tile takes its name from the list's show name when it is built.
     */
    public static class KuwoLocalItem {
        private int type;
        private String name;
        private MusicList musicList;
        private List musicLists;

        public static KuwoLocalItem getItem(int type, String name) {
            KuwoLocalItem item = new KuwoLocalItem();
            item.setType(type);
            item.setName(name);
            return item;
        }

        public static KuwoLocalItem getItem(MusicList musicList) {
            KuwoLocalItem item = new KuwoLocalItem();
            item.setType(TYPE_MUSIC_LIST);
            item.setMusicList(musicList);
            return item;
        }

        /**
         * The tile of the user's own lists.
         */
        public static KuwoLocalItem getItem(List musicLists) {
            KuwoLocalItem item = new KuwoLocalItem();
            item.setType(TYPE_USER_LISTS);
            item.setName("我的歌单");
            item.musicLists = musicLists;
            return item;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public MusicList getMusicList() {
            return musicList;
        }

        public void setMusicList(MusicList musicList) {
            this.musicList = musicList;
            if (musicList != null) {
                this.name = musicList.getShowName();
            }
        }

        public List getMusicLists() {
            return musicLists;
        }
    }

    static class KuwoLocalViewHolder extends BaseKuwoViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvDetail;

        KuwoLocalViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.text_name);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }
}
