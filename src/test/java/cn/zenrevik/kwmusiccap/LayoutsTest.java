package cn.zenrevik.kwmusiccap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout and finds in it each view its class looks up, of the type the class casts
 * it to ("id:Type"; ":Type" is the root itself). The table must name every layout in R.layout.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    private static final String STATE = " state_view iv_state:ImageView tv_state_name:TextView"
            + " tv_state_detail:TextView tv_loading:TextView loading_more_view iv_loading_more:ImageView"
            + " iv_loading:ImageView loading_view";
    private static final String AD_PANEL = " img_pl_ad_player_txt:TextView img_pl_ad_close img_pl_ad_img:ImageView";
    private static final String PLAY_BAR = " layout_play iv_now_playing_state:ImageView iv_cover:ImageView"
            + " iv_play_pause:ImageView iv_next:ImageView loadView1 tv_song_name:TextView tv_artist:TextView"
            + " bar_effect_left:TextView bar_effect_bg:ImageView bar_effect_right:TextView iv_sound_effect:ImageView"
            + " tv_effect:TextView control_effect_relative:RelativeLayout layout_sound_effect tv_now_playing";
    private static final String MAIN = "back_main_fragment:ViewGroup docker:ViewGroup iv_background"
            + " audioad_switch:ImageView img_pl_ad_pnel_include" + PLAY_BAR + AD_PANEL;
    private static final String NOW_PLAYING = "iv_cd:ImageView top_center_ll top_ll layout_nowplaying_bg"
            + " iv_like:TextView iv_next:ImageView iv_play_pause:ImageView iv_pre:ImageView tv_song_name:TextView"
            + " tv_quality:TextView tv_effect:TextView ll_quality ll_effect iv_mode:TextView seek_play"
            + " iv_download:TextView iv_add:TextView iv_loading iv_back:TextView play_lower:TextView"
            + " play_lower1:TextView play_list:RecyclerView";
    private static final String BACK = " tv_back:TextView tv_back_name:TextView";
    private static final String ROOT_TOP = "tv_yinyue_library:TextView tv_dianta:TextView tv_audio_content:TextView"
            + " tv_dianshangongshi:TextView tv_wode:TextView ll_search_hint tv_skin:TextView tv_icon_search:TextView"
            + " tv_map:TextView";
    private static final String LOCAL_TOP = "tv_mine:TextView home_bottom_top:TextView home_bottom_down:TextView"
            + " home_bottom_center:TextView home_bottom_right:TextView setting_music_skin:TextView"
            + " icon_search:TextView home:TextView layout_search";
    private static final String SIMPLE_DIALOG = "dialog_center_gray_subtitle:TextView dialog_button_right:TextView";
    private static final String SEEKS = "seek_eq_0:SeekBar seek_eq_1:SeekBar seek_eq_2:SeekBar seek_eq_3:SeekBar"
            + " seek_eq_4:SeekBar seek_eq_5:SeekBar seek_eq_6:SeekBar seek_eq_7:SeekBar seek_eq_8:SeekBar"
            + " seek_eq_9:SeekBar seek_speaker_count:SeekBar seek_low_freq_speaker_comp_mode:SeekBar"
            + " seek_high_freq_speaker_comp_mode:SeekBar seek_bass_gain:SeekBar seek_clarity:SeekBar"
            + " seek_360_surround:SeekBar seek_image_enhance:SeekBar seek_rear_volume:SeekBar";

    private static final String[][] LAYOUTS = {
            {"act_start", "ad_bg:ImageView ad_centre:ImageView ad_skip:TextView"},
            {"activity_open", "titlebar_title:TextView back_btn:TextView webview"},
            {"app_main", MAIN + " logo:TextView"},
            {"app_main_v", MAIN},
            {"layout_play_controller", PLAY_BAR},
            {"layout_ad_panel", AD_PANEL},
            {"layout_state", STATE},
            {"common_notification", "common_notify_iv_album:ImageView common_notify_tv_music:TextView"
                    + " common_notify_tv_singer:TextView common_notify_iv_play:ImageView common_notify_iv_next"
                    + " common_notify_iv_close_lyric common_notify_iv_close"},
            {"common_notification_more", "common_notify_iv_album:ImageView common_notify_tv_music:TextView"
                    + " common_notify_tv_singer:TextView common_notify_iv_play:ImageView common_notify_iv_next"
                    + " common_notify_iv_close_lyric common_notify_iv_close common_notify_iv_previous"},
            {"fragment_base_layout", "fragment_base_layout_top:ViewGroup fragment_base_layout_content:ViewGroup"},
            {"car_effect_setting_fragment_layout", "car_effect_list:RecyclerView car_effect_quick_locat_view:RecyclerView"
                    + " ll_left_unseted_panel ll_left_haduseted_panel ll_open_curefficlt_seting_panel"
                    + " btn_open_or_close_curefficlt:ImageView left_cur_efficlt_car_breand_logo:ImageView"
                    + " left_cur_efficlt_car_breand_name:TextView pb_car_sound_effect_progress:ProgressBar"},
            {"cur_efficlt_setting_layout_new", "rl_root_layout btn_cancel btn_preset btn_save " + SEEKS},
            {"fragment_full_screen_title_layout", "fl_full_screeen_back tv_full_screeen_title:TextView btn_complete"},
            {"dialog_list_right", "list_recyclerview:RecyclerView tv_title:TextView"},
            {"dialog_login_right", "btn_login:TextView tv_username:TextView tv_password:TextView"},
            {"dialog_login_view", "sacn_text:TextView login_text:TextView regist_text:TextView cursor"
                    + " mTabHost:LinearLayout viewPager:ViewPager"},
            {"pager_login", "edt_account edt_pswd btn_login:TextView chk_item:ImageView remberPsw:TextView"
                    + " forgetPsw:TextView"},
            {"pager_regist", "edt_phoneNum edt_msgCode btn_regist:TextView btn_getVerificationCode"
                    + " chk_isAccept:ImageView"},
            {"pager_sacn", "webview:WebView" + STATE},
            {"frag_top", "tv_back:TextView et_keywords:EditText iv_clear_keywords:ImageView tv_search:TextView"},
            {"frag_car_search", "search_divider rv_hotwords rv_search_history tv_clear_history:TextView"
                    + " iv_clear_history:TextView tv_search_history:TextView tv_hotkey:TextView"
                    + " tv_chanage_hotwords:TextView iv_chanage_hotwords:TextView"},
            {"frag_car_search_result", "vp_search_result:ViewPager rv_title_bar:RecyclerView"},
            {"fragment_local_music", "btn_play_all:TextView btn_batch:TextView rv_content:RecyclerView" + STATE},
            {"fragment_top", "tv_title:TextView" + BACK},
            {"fragment_toptitle", "tv_tilte:TextView" + BACK},
            {"fragment_mv", "mv_root mv_title_bar mv_controller mv_play_list_bg rv_mv_playlist:RecyclerView"
                    + " mv_title:TextView mv_videoview:VideoView iv_quality_indicator:ImageView fl_on_load_fail"
                    + " pb_loading:ProgressBar mv_tip:TextView iv_mv_play_puase:ImageView mv_quality_select mv_close"
                    + " layout mv_previous mv_next mv_playlist mv_high_quality:TextView mv_low_quality:TextView"
                    + " sb_progress:SeekBar mv_quality:TextView iv_download_state:ImageView"
                    + " tv_mv_current_time:TextView tv_mv_total_time:TextView"},
            {"fragment_nowplaying", NOW_PLAYING + " tv_song_artist:TextView ll_play_list"
                    + " tv_close_playlist:TextView iv_playlist:TextView"},
            {"fragment_nowplaying_h", NOW_PLAYING},
            {"fragment_nowplaying_radio", NOW_PLAYING},
            {"fragment_quku_online_topbar", "tv_list_name:TextView btn_back tv_list_detail" + BACK},
            {"fragment_quku_online_mv_list", "rv_content:RecyclerView" + STATE},
            {"fragment_quku_online_music_list", "rv_content:RecyclerView" + STATE},
            {"fragment_recycleview", "rv_content:RecyclerView" + STATE},
            {"fragment_skin_detail", "tv_back:TextView rl_top_backgroud btn_cancel btn_use btn_buy"
                    + " pb_progress:ProgressBar rv_content:ViewPager"},
            {"fragment_skin_picker", "rv_content:RecyclerView"},
            {"fragment_song_list_home_page", "vp_home_page:ViewPager"},
            {"fragment_sound_effect_setting", "rv_content:RecyclerView"},
            {"home_bottom_menu", LOCAL_TOP + " logo_vertical:ImageView"},
            {"home_top_menu_l", LOCAL_TOP + " search:TextView"},
            {"home_downloading", "rv_content:RecyclerView rv_downloading:RecyclerView"},
            {"kwjx_ui_fragment_batch_opt", "background rv_content:RecyclerView btn_select_all:ImageView"
                    + " tv_selectall:TextView tv_per:TextView tv_add_playlist:TextView tv_delete:TextView"},
            {"kwjx_ui_layout_top_title", "tv_title:TextView" + BACK},
            {"layout_about_kuwo", "dialog_about_kuwo_version_text:TextView"},
            {"layout_add_to_list", "btn_add:TextView recycler_view:RecyclerView"},
            {"layout_dialog_selectlist", "btn_add:TextView recycler_view:RecyclerView"},
            {"layout_quality_switch", "choice_list:RecyclerView"},
            {"layout_simple_dialog_white_style_1", SIMPLE_DIALOG},
            {"layout_simple_dialog_white_style_2", SIMPLE_DIALOG + " dialog_button_left:TextView"},
            {"layout_simple_dialog_white_style_3", "button_layout:ViewGroup dialog_title:TextView"
                    + " dialog_center_gray_subtitle:TextView"},
            {"layout_simle_dialog_white_style3_table1", "dialog_button_right:TextView"},
            {"layout_simle_dialog_white_style3_table2", "dialog_button_right:TextView dialog_button_left:TextView"},
            {"layout_simle_dialog_white_style3_table3", "dialog_button_right:TextView dialog_button_left:TextView"
                    + " center_button:TextView"},
            {"layout_skin_picker_top_simple", "tv_list_name:TextView" + BACK},
            {"layout_song_list_top", "rv_home_page_title_bar:RecyclerView" + BACK},
            // layouts the code names by number
            {"fragment_web", "webview:WebView loading_view"},
            {"layout_list_top", "tv_list_name:TextView btn_back tv_list_detail tv_question:TextView"
                    + " tv_question_tips:TextView" + BACK},
            {"layout_recycle", "recycle:RecyclerView" + STATE},
            {"layout_root_top", ROOT_TOP + " tv_search:TextView"},
            {"layout_root_top_v", ROOT_TOP + " logo:ImageView"},
            {"item_select_list", "tv_select_name:TextView iv_select_icon:ImageView"},
            {"item_online_root", "layout_cover:ViewGroup background_relative image_cover:ImageView"
                    + " text_name:TextView iv_play:ImageView iv_play_radio:ImageView"},
            {"item_my_music", "iv_icon:ImageView text_name:TextView tv_detail:TextView"},
            {"item_music_downloading", "tv_index:TextView tv_song_name:TextView tv_artist:TextView"
                    + " pb_downloading:ProgressBar iv_delete:TextView iv_add:TextView tv_state:TextView"
                    + " iv_playing:ImageView"},
            {"item_music", "iv_playing:ImageView tv_downloadstate:TextView iv_like:TextView tv_artist:TextView"
                    + " tv_song_name:TextView iv_delete:TextView"},
            {"item_music_v", "iv_playing:ImageView tv_downloadstate:TextView iv_like:TextView tv_artist:TextView"
                    + " tv_song_name:TextView iv_delete:TextView"},
            {"item_mv_downloading", "tv_name:TextView tv_artist:TextView pb_downloading:ProgressBar"
                    + " iv_delete:TextView iv_cover:ImageView tv_state:TextView"},
            {"item_mv_playlist", "iv_indictor:ImageView tv_name:TextView tv_artist:TextView"},
            {"item_nowplaying", "iv_playing:ImageView tv_index:TextView tv_song:TextView tv_artist:TextView"
                    + " item_nowplaying_bg"},
            {"item_online_album", "iv_cover:ImageView tv_name:TextView tv_publish:TextView tv_artist:TextView"},
            {"item_online_artist", "iv_cover:ImageView tv_name:TextView"},
            {"item_online_mv", "iv_cover:ImageView tv_name:TextView tv_artist:TextView"},
            {"item_online_songlist", "iv_cover:ImageView tv_name:TextView tv_des:TextView"},
            {"item_car_brand_group", "tv_car_group_name:TextView ll_car_models:LinearLayout"},
            {"item_car_modle", ":TextView"},
            {"item_quick_locat", "tv_locat_index:TextView"},
            {"item_search_text", "tv_search_text:TextView"},
            {"item_skin_detail", ":ImageView"},
            {"item_skin_picker", "iv_skin_using:ImageView iv_skin_cover:ImageView tv_skin_name:TextView"},
            {"item_skin_picker_v", "iv_skin_using:ImageView iv_skin_cover:ImageView tv_skin_name:TextView"},
            {"item_text_title", "tv_title:TextView iv_indictor"},
    };

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        Set<String> all = new TreeSet<>();
        for (Field field : R.layout.class.getFields()) {
            all.add(field.getName());
        }
        List<Object[]> rows = new ArrayList<>();
        for (String[] row : LAYOUTS) {
            all.remove(row[0]);
            rows.add(row);
        }
        assertEquals("layouts missing from the table", "[]", all.toString());
        return rows;
    }

    private final String layout;
    private final String views;

    public LayoutsTest(String layout, String views) {
        this.layout = layout;
        this.views = views;
    }

    @Test
    public void inflatesWithTheViewsItsClassLooksUp() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.class.getField(layout).getInt(null),
                new FrameLayout(context), false);
        for (String view : views.trim().split("\\s+")) {
            String[] idAndType = view.split(":");
            View found = idAndType[0].isEmpty() ? root
                    : root.findViewById(R.id.class.getField(idAndType[0]).getInt(null));
            assertNotNull(layout + " has no " + idAndType[0], found);
            if (idAndType.length > 1) {
                assertTrue(layout + ": " + view + " is a " + found.getClass().getName(),
                        viewClass(idAndType[1]).isInstance(found));
            }
        }
    }

    private static Class<?> viewClass(String simpleName) throws ClassNotFoundException {
        for (String pkg : Arrays.asList("android.widget.", "android.view.", "android.webkit.",
                "android.support.v7.widget.", "android.support.v4.view.")) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(simpleName);
    }
}
