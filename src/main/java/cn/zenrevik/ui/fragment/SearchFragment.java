/*
 * Shows a search screen with a keyword box, a row of search-history labels and a row of hot-word
 * labels. Clicking a label copies its text into the box and runs doSearch. doSearch either handles
 * one of the "###" command strings by showing a dialog and toggling logging or the watchdog, or
 * opens the result screen for the keyword. Hot words arrive through FetchHotWordsRunner callbacks:
 * one sets the displayed list (hotWords) and one sets the full list (hotwords) that changeHotWords
 * samples from. History is re-read on every fragment resume, and all view fields are bound in
 * onViewCreated before any update method touches them.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.log.ANRWatchDogMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.LabelsView;
import cn.zenrevik.base.util.RandomUtils;
import cn.zenrevik.base.util.SearchHistoryUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.BuildConfig;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.search.FetchHotWordsRunner;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseKuwoFragment {
    private TextView tv_hotkey;
    private TextView tv_clear_history;
    private TextView iv_clear_history;
    private TextView tv_chanage_hotwords;
    private TextView iv_chanage_hotwords;
    private TextView tv_back;
    private TextView tv_search;

    /**
     * Backing list for the history labels; updateHistory replaces a null result with an empty
     * list, so after that call this field is never null.
     */
    List historys;

    /**
     * Currently displayed hot words, set by the fetch callbacks or by changeHotWords.
     */
    List hotWords;
    /**
     * Full hot-word set from onHotWordSet; it is only stored, and changeHotWords draws its random
     * subset from it without modifying it.
     */
    List hotwords;
    private LabelsView rvHotwords;
    private LabelsView rvSearchHistory;

    private ImageView ivClearKeywords;

    EditText etKeywords;
    private TextView tv_search_history;
    private View search_divider;

    public SearchFragment() {
        setLayoutContentId(R.layout.frag_car_search);
        setLayoutTopId(R.layout.frag_top, 2131100481);
    }

    /**
     * One listener shared by every button on the screen, dispatched on view id. Text and icon
     * variants of "clear history" and "change hot words" fall through to the same action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_search:
                    doSearch();
                    break;
                case R.id.iv_clear_keywords:
                    etKeywords.setText("");
                    break;
                case R.id.iv_clear_history:
                case R.id.tv_clear_history:
                    // The store is cleared first and then re-read, so the labels show whatever the
                    // store returns after cleaning rather than being blanked locally.
                    SearchHistoryUtils.clean();
                    updateHistory();
                    break;
                case R.id.iv_chanage_hotwords:
                case R.id.tv_chanage_hotwords:
                    // Starts a new fetch through the runner; the labels change only when a
                    // callback delivers a result.
                    updateHotWords();
                    break;
                case R.id.tv_back:
                    KwFragmentController.getInstance().back();
                    break;
            }
        }
    };

    /**
     * 切换热词，从总热词中随机取10个
     */
    final void changeHotWords() {
        if (this.hotwords == null || this.hotwords.size() < 5) {//长度小于 5 则取消切换
            return;
        }
        // Example: with 30 stored words, 10 are picked at random and replace the shown labels;
        // because hotwords is untouched, the next call samples from all 30 again.
        hotWords = RandomUtils.getRandomList(hotwords, 10);
        rvHotwords.setLabels(hotWords);
    }

    /**
     * @return 是否真正执行了搜索操作
     */
    final boolean doSearch() {
        // Stays false for empty input and for the three "###" commands, so the editor-action
        // listener can tell that no navigation happened.
        boolean ret = false;
        String keywords = etKeywords.getEditableText().toString();
        // Whitespace-only input such as "   " is rejected like empty input, but non-blank input is
        // passed on untrimmed.
        if (TextUtils.isEmpty(keywords) || TextUtils.isEmpty(keywords.trim())) {
            ToastUtil.showDefault("请输入关键字");
        } else {
            // Commands are matched exactly against the untrimmed text, so " ###" with a leading
            // space is treated as an ordinary search.
            final String kwHideKey= "###";
            final String kwLogKey= "###l";
            final String kwANRWatchDogKey = "###w";

            // Summarises screen info, version code, channel, and the current log and watchdog
            // states in a single dialog.
            if(kwHideKey.equals(keywords)){
                StringBuilder info = new StringBuilder(DeviceUtils.SCREEN_INFO);
                info.append(",版本:").append(DeviceUtils.VERSION_CODE);
                info.append(",渠道:").append(DeviceUtils.UMENG_CHANNEL);
                info.append(",log:").append(LogMgr.isEnabled()?"打开":"关闭");
                info.append(",watchDog:").append(ANRWatchDogMgr.isStarted()?"打开":"关闭");
                DialogUtils.showSimpleWhiteDialog(getContext(),"KwCarInfo",info.toString(),"确定",null);
            }else if(kwLogKey.equals(keywords)){
                // Each command flips the current state and reports the new one, so entering it
                // twice restores the original setting.
                if(LogMgr.isEnabled()){
                    LogMgr.setEnabled(false);
                    DialogUtils.showSimpleWhiteDialog(getContext(),"KwCarInfo","log已关闭","确定",null);
                }else{
                    LogMgr.setEnabled(true);
                    DialogUtils.showSimpleWhiteDialog(getContext(),"KwCarInfo","log已打开","确定",null);
                }
            }else if(kwANRWatchDogKey.equals(keywords)){
                if(ANRWatchDogMgr.isStarted()){
                    ANRWatchDogMgr.stop();
                    DialogUtils.showSimpleWhiteDialog(getContext(),"KwCarInfo","watchDog已关闭","确定",null);
                }else {
                    ANRWatchDogMgr.start();
                    DialogUtils.showSimpleWhiteDialog(getContext(),"KwCarInfo","watchDog已打开","确定",null);
                }
            }else{

                ////////////test for vip/////////////
                if("#vip".equals(keywords)){
                    String quid = "";
                    String qsessionid = "";
                    String vipuid = "";
                    String vipsessionid = "";


                    UserInfo quku_userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                    UserInfo vip_userInfo = MusicChargeUtils.getCurrentUserInfo();
                    // A null user-info source leaves its two fields as empty strings in the
                    // dialog.
                    if (quku_userInfo != null) {
                        quid = String.valueOf(quku_userInfo.getUid());
                        qsessionid = quku_userInfo.getSessionId();
                    }

                    if (vip_userInfo != null) {
                        vipuid = String.valueOf(vip_userInfo.getUid());
                        vipsessionid = vip_userInfo.getSessionId();
                    }


                    MusicChargeUtils.getCurrentUserInfo();

                    final StringBuilder s = new StringBuilder();
                    s.append("uid: ").append(quid).append("\r\n")
                            .append("sid:").append(qsessionid).append("\r\n")
                            .append("vuid: ").append(vipuid).append("\r\n")
                            .append("vsid:").append(vipsessionid);



                    DialogUtils.showSimpleWhiteDialog(getContext(),"KwCarInfo",s.toString() ,null,null);

                }

                // Every keyword that is not a "###" command reaches this jump.
                JumpUtils.jumpToSearchResult(keywords);
                ret = true;
            }

        }
        return ret;
    }

    final void updateClearIcon() {
        // The icon is hidden only when the box is empty; a box holding only spaces still shows it.
        String keywords = "" + etKeywords.getEditableText();
        if (TextUtils.isEmpty(keywords)) {
            ivClearKeywords.setVisibility(View.GONE);
        } else {
            ivClearKeywords.setVisibility(View.VISIBLE);
        }
    }

    final void updateHistory() {
        // A null result is replaced with an empty list so setLabels always receives a list, which
        // clears the labels instead of keeping stale ones.
        historys = ModMgr.getSearchMgr().getHistoryList();
        if (historys == null) {
            historys = new ArrayList();
        }
        rvSearchHistory.setLabels(historys);
    }

    final void updateHotWords() {
        // Each call creates and starts a new runner; its three callbacks split into displayed
        // words, a full word set and an error fallback.
        FetchHotWordsRunner runner = new FetchHotWordsRunner(new IFetchHotWordListener() {
            @Override
            public void onError(String errMsg) {
                // 异常 设置一个默认的热词
                String[] defaultWords = new String[]{"周杰伦", "陈奕迅", "张学友", "刘德华", "王菲", "邓丽君", "薛之谦", "林俊杰", "孙燕姿", "蔡依林", "苏运莹"};
                // The fallback fills only hotWords; hotwords keeps its previous value, so
                // changeHotWords does nothing until onHotWordSet has delivered at least 5 words.
                hotWords = new ArrayList();
                for(String s : defaultWords) {
                    hotWords.add(s);
                }
                if (hotWords != null) {
                    rvHotwords.setLabels(hotWords);
                }
            }

            @Override
            public void onHotWordUpdate(List words) {
                hotWords = words;
                // A null update leaves the previously shown labels in place.
                if (hotWords != null) {
                    rvHotwords.setLabels(hotWords);
                }
            }

            @Override
            public void onHotWordSet(List words) {
                hotwords = words;
            }
        });
        runner.start();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Re-reading the history here refreshes the labels each time the fragment comes back into
        // view.
        updateHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        search_divider = rootView.findViewById(R.id.search_divider);
        // The divider starts in the unfocused colour; the focus listener below switches it to
        // color_skin_01 while the box has focus and back again afterwards.
        search_divider.setBackgroundColor(SkinMgr.getInstance().getColor2(R.color.color_skin_33));

        rvHotwords = rootView.findViewById(R.id.rv_hotwords);
        rvSearchHistory = rootView.findViewById(R.id.rv_search_history);

        // Both label views get the same skin text colour and tag background.
        rvHotwords.setLabelTextColor(
                SkinMgr.getInstance().getColor2(R.color.color_skin_03));
        rvHotwords.setLabelBackgroundDrawable(
                SkinMgr.getInstance().getDrawable2(R.drawable.bg_search_tag));
        rvSearchHistory.setLabelBackgroundDrawable(
                SkinMgr.getInstance().getDrawable2(R.drawable.bg_search_tag));
        rvSearchHistory.setLabelTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_03));


        tv_search = rootView.findViewById(R.id.tv_search);
        tv_search.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_14));
        tv_search.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.bg_button));

        tv_clear_history = (TextView) rootView.findViewById(R.id.tv_clear_history);
        tv_clear_history.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_03));

        iv_clear_history = (TextView) rootView.findViewById(R.id.iv_clear_history);
        iv_clear_history.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_03));

        tv_search_history = rootView.findViewById(R.id.tv_search_history);
        tv_search_history.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_09));

        tv_hotkey = (TextView) rootView.findViewById(R.id.tv_hotkey);
        tv_hotkey.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_09));

        tv_chanage_hotwords = (TextView) rootView.findViewById(R.id.tv_chanage_hotwords);
        tv_chanage_hotwords.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_03));
        iv_chanage_hotwords = (TextView) rootView.findViewById(R.id.iv_chanage_hotwords);
        iv_chanage_hotwords.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_03));

        tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_09));

        ivClearKeywords = rootView.findViewById(R.id.iv_clear_keywords);

        etKeywords = rootView.findViewById(R.id.et_keywords);
        etKeywords.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_09));
        etKeywords.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.bg_search));

        // Label data is cast to String, which holds because both label lists are filled from
        // keyword lists; setText also refreshes the clear icon through the text watcher.
        rvHotwords.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                etKeywords.setText((String) data);
                doSearch();
            }
        });
        rvSearchHistory.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                etKeywords.setText((String) data);
                doSearch();
            }
        });

        // A fetch is started each time the view is created, so the hot words are reloaded whenever
        // the view is rebuilt.
        updateHotWords();

        // Called once before the watcher is attached so the icon matches the initial content of
        // the box.
        updateClearIcon();
        etKeywords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    search_divider.setBackgroundColor(SkinMgr.getInstance().
                            getColor2(R.color.color_skin_01));
                } else {
                    search_divider.setBackgroundColor(SkinMgr.getInstance().
                            getColor2(R.color.color_skin_33));
                }
            }
        });
        etKeywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                updateClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });
        boolean btnIsDone = false;
        try {
            // Reads an optional boolean field from BuildConfig by reflection; if the field is
            // missing or not a boolean, the exception is printed and btnIsDone stays false,
            // leaving the keyboard's default action.
            Object object = BuildConfig.class.getField("searchBtnIsDone").get(BuildConfig.class);
            btnIsDone = (boolean) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (btnIsDone) {
            // 键盘动作按钮显示为完成，并且不使用全屏输入界面
            etKeywords.setImeOptions(EditorInfo.IME_ACTION_DONE
                    | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        etKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches. The listener returns false after a successful
                // search and true otherwise, so refused searches and all other actions are
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (doSearch()) {
                        return false;
                    }
                }
                return true;
            }
        });

        // Handlers are attached only after every view field is bound, because the shared listener
        // reads etKeywords.
        tv_search.setOnClickListener(onClickListener);
        tv_clear_history.setOnClickListener(onClickListener);
        iv_clear_history.setOnClickListener(onClickListener);
        tv_chanage_hotwords.setOnClickListener(onClickListener);
        iv_chanage_hotwords.setOnClickListener(onClickListener);
        tv_back.setOnClickListener(onClickListener);

        ivClearKeywords.setOnClickListener(onClickListener);
        // The keyboard is requested asynchronously once the box is fully configured.
        KeyBoardUtils.asyncShowKeyboard(etKeywords);
    }

}
