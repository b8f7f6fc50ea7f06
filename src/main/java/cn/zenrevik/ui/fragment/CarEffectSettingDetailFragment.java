/*
 * Edits the audio-effect parameters of the currently selected car brand model through eighteen
 * seek bars and applies each change live. On view creation, initView binds the bars, sets their
 * ranges and wires the buttons, then refreshUI loads the model's CarEffxParams into the bars with
 * per-field offsets. When a bar is released, onStopTrackingTouch writes its value back into that
 * same object, undoing the offset, and hands the whole object to CarSoundEffectManager. Cancel
 * reverts through the manager and goes back, preset reloads the bars after the manager applies its
 * preset, and save writes currentParam to a file named after the brand and model.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.base.util.CarEffectParamUtil;
import cn.zenrevik.base.util.CarSoundEffectManager;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.audioeffect.CarBrandModle;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

public class CarEffectSettingDetailFragment extends BaseKuwoFragment implements SeekBar.OnSeekBarChangeListener ,FullScreenFragmentInterface{
    private View bacgGroundView;
    private TextView tvTitle;
    private SeekBar skEq0;
    private SeekBar skEq1;
    private SeekBar skEq2;
    private SeekBar skEq3;
    private SeekBar skEq4;
    private SeekBar skEq5;
    private SeekBar skEq6;
    private SeekBar skEq7;
    private SeekBar skEq8;
    private SeekBar skEq9;
    private SeekBar skSpeakerCount;
    private SeekBar skLFreqSpkCompMode;
    private SeekBar skHFreqSpkCompMode;
    private SeekBar skBassGain;
    private SeekBar skClarity;
    private SeekBar sk360Surround;
    private SeekBar skImageEnhance;
    private SeekBar skRearvolume;


    private CarBrand carBrand;
    private CarBrandModle carBrandModle;
    /**
     * Shared by refreshUI, onStopTrackingTouch and saveParamToLocal; while it is null every bar
     * release is ignored and nothing is sent to the manager.
     */
    private CarEffxParams currentParam;

    /**
     * Layout ids are set at construction so they are in place before the base fragment inflates
     * its views.
     */
    public CarEffectSettingDetailFragment(){
        setLayoutTopId(R.layout.fragment_full_screen_title_layout);
        setLayoutContentId(R.layout.cur_efficlt_setting_layout_new);
    }

    private void initView(View parent){
        bacgGroundView = parent.findViewById(R.id.rl_root_layout);
        // The background drawable is picked by screen orientation, portrait or landscape.
        if(DeviceUtils.isVertical()){
            bacgGroundView.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.sc_background_portrait));
        }else{
            bacgGroundView.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.sc_background_landscape));
        }

        tvTitle = (TextView) parent.findViewById(R.id.tv_full_screeen_title);
        tvTitle.setText("音效设置");

        skEq0 = (SeekBar) parent.findViewById(R.id.seek_eq_0);
        skEq1 = (SeekBar) parent.findViewById(R.id.seek_eq_1);
        skEq2 = (SeekBar) parent.findViewById(R.id.seek_eq_2);
        skEq3 = (SeekBar) parent.findViewById(R.id.seek_eq_3);
        skEq4 = (SeekBar) parent.findViewById(R.id.seek_eq_4);
        skEq5 = (SeekBar) parent.findViewById(R.id.seek_eq_5);
        skEq6 = (SeekBar) parent.findViewById(R.id.seek_eq_6);
        skEq7 = (SeekBar) parent.findViewById(R.id.seek_eq_7);
        skEq8 = (SeekBar) parent.findViewById(R.id.seek_eq_8);
        skEq9 = (SeekBar) parent.findViewById(R.id.seek_eq_9);

        // EQ bars run 0..2400 around a stored offset of 1200, so stored band values span
        // -1200..1200; a stored 0 shows at the midpoint 1200.
        skEq0.setMax(2400);
        skEq1.setMax(2400);
        skEq2.setMax(2400);
        skEq3.setMax(2400);
        skEq4.setMax(2400);
        skEq5.setMax(2400);
        skEq6.setMax(2400);
        skEq7.setMax(2400);
        skEq8.setMax(2400);
        skEq9.setMax(2400);

        skSpeakerCount = (SeekBar) parent.findViewById(R.id.seek_speaker_count);
        skSpeakerCount.setMax(100);
        skLFreqSpkCompMode = (SeekBar) parent.findViewById(R.id.seek_low_freq_speaker_comp_mode);
        skLFreqSpkCompMode.setMax(100);
        skHFreqSpkCompMode = (SeekBar) parent.findViewById(R.id.seek_high_freq_speaker_comp_mode);
        skHFreqSpkCompMode.setMax(100);
        skBassGain = (SeekBar) parent.findViewById(R.id.seek_bass_gain);
        // Bass gain (0..600) and clarity (0..200) are stored without an offset, unlike the EQ,
        // surround and image bars.
        skBassGain.setMax(600);
        skClarity = (SeekBar) parent.findViewById(R.id.seek_clarity);
        skClarity.setMax(200);
        sk360Surround = (SeekBar) parent.findViewById(R.id.seek_360_surround);
        // Surround and image-enhance bars run 0..100 but are stored 100 higher, so stored values
        // span 100..200.
        sk360Surround.setMax(100);
        skImageEnhance = (SeekBar) parent.findViewById(R.id.seek_image_enhance);
        skImageEnhance.setMax(100);
        skRearvolume= (SeekBar) parent.findViewById(R.id.seek_rear_volume);
        skRearvolume.setMax(100);



        skEq0.setOnSeekBarChangeListener(this);
        skEq1.setOnSeekBarChangeListener(this);
        skEq2.setOnSeekBarChangeListener(this);
        skEq3.setOnSeekBarChangeListener(this);
        skEq4.setOnSeekBarChangeListener(this);
        skEq5.setOnSeekBarChangeListener(this);
        skEq6.setOnSeekBarChangeListener(this);
        skEq7.setOnSeekBarChangeListener(this);
        skEq8.setOnSeekBarChangeListener(this);
        skEq9.setOnSeekBarChangeListener(this);
        skSpeakerCount.setOnSeekBarChangeListener(this);
        skLFreqSpkCompMode.setOnSeekBarChangeListener(this);
        skHFreqSpkCompMode.setOnSeekBarChangeListener(this);
        skBassGain.setOnSeekBarChangeListener(this);
        skClarity.setOnSeekBarChangeListener(this);
        sk360Surround.setOnSeekBarChangeListener(this);
        skImageEnhance.setOnSeekBarChangeListener(this);
        skRearvolume.setOnSeekBarChangeListener(this);

        // Runs after the listeners are attached, which is harmless: setProgress only reaches the
        // empty onProgressChanged, and onStopTrackingTouch fires only when a touch is released, so
        // loading pushes nothing back to the manager.
        refreshUI();

        parent.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the live edits sent by onStopTrackingTouch before leaving, unlike the
                // complete and back buttons.
                CarSoundEffectManager.getInstance().revertCarSoundEffect();
                KwFragmentController.getInstance().back();
            }
        });

        parent.findViewById(R.id.btn_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarSoundEffectManager.getInstance().presetCarSoundEffect(MainActivity.getInstance());
                // refreshUI fetches the brand and params again from the manager, so the bars show
                // the values the preset left behind.
                refreshUI();
            }
        });

        parent.findViewById(R.id.btn_complete).setOnClickListener(clickListener);
        parent.findViewById(R.id.fl_full_screeen_back).setOnClickListener(clickListener);
        parent.findViewById(R.id.btn_save).setOnClickListener(clickListener);
    }

    final void refreshUI(){
        carBrand = CarSoundEffectManager.getInstance().getCarBrand();
        // With no brand, carBrandModle and currentParam keep whatever they held before, and the
        // bars are left unchanged if currentParam is still null.
        if(carBrand!=null){
            carBrandModle = carBrand.getCarBrandModle();
            currentParam = carBrandModle.getEffxParams();
        }
        if(currentParam!=null){
            // Stored band values are shifted up by 1200: eqValues[3] = -300 sets progress 900;
            // SeekBar clamps anything outside 0..2400.
            skEq0.setProgress(currentParam.eqValues[0]+1200);
            skEq1.setProgress(currentParam.eqValues[1]+1200);
            skEq2.setProgress(currentParam.eqValues[2]+1200);
            skEq3.setProgress(currentParam.eqValues[3]+1200);
            skEq4.setProgress(currentParam.eqValues[4]+1200);
            skEq5.setProgress(currentParam.eqValues[5]+1200);
            skEq6.setProgress(currentParam.eqValues[6]+1200);
            skEq7.setProgress(currentParam.eqValues[7]+1200);
            skEq8.setProgress(currentParam.eqValues[8]+1200);
            skEq9.setProgress(currentParam.eqValues[9]+1200);
            skSpeakerCount.setProgress(currentParam.speakerCount);
            skLFreqSpkCompMode.setProgress(currentParam.lFreqSpkCompMode);
            skHFreqSpkCompMode.setProgress(currentParam.hFreqSpkCompMode);
            skBassGain.setProgress(currentParam.bassGain);
            skClarity.setProgress(currentParam.clarity);
            // Reverses the +100 stored offset: surround360 = 150 shows progress 50.
            sk360Surround.setProgress(currentParam.surround360-100);
            skImageEnhance.setProgress(currentParam.imageEnhance-100);
            skRearvolume.setProgress(currentParam.rearVolume);

        }

    }

    /**
     * 保存当前参数到本地
     */
    final void saveParamToLocal(){
         // Short-circuits to failure when no brand is loaded; otherwise the file name joins brand
         // and model names, e.g. brand A, model B gives A_B.txt, and success reflects the util's
         // return value.
         boolean success = carBrand!=null && CarEffectParamUtil.saveParamToLocal(carBrand.getName()+"_"+carBrand.getCarBrandModle().getName()+".txt",currentParam);
        if(success){
            ToastUtil.showDefault("参数保存成功");
        }else{
            ToastUtil.showDefault("参数保存失败");
        }
    }

    /**
     * Left empty, so dragging changes nothing until the finger is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps the released bar's id to one CarEffxParams field, undoing the offset refreshUI added:
     * seek_eq_5 released at 1500 stores eqValues[5] = 300.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(currentParam!=null){
            switch (seekBar.getId()) {
                case R.id.seek_eq_0:
                    currentParam.eqValues[0] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_1:
                    currentParam.eqValues[1] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_2:
                    currentParam.eqValues[2] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_3:
                    currentParam.eqValues[3] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_4:
                    currentParam.eqValues[4] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_5:
                    currentParam.eqValues[5] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_6:
                    currentParam.eqValues[6] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_7:
                    currentParam.eqValues[7] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_8:
                    currentParam.eqValues[8] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_eq_9:
                    currentParam.eqValues[9] = seekBar.getProgress() - 1200;
                    break;
                case R.id.seek_speaker_count:
                    currentParam.speakerCount = seekBar.getProgress();
                    break;
                case R.id.seek_low_freq_speaker_comp_mode:
                    currentParam.lFreqSpkCompMode = seekBar.getProgress();
                    break;
                case R.id.seek_high_freq_speaker_comp_mode:
                    currentParam.hFreqSpkCompMode = seekBar.getProgress();
                    break;
                case R.id.seek_bass_gain:
                    currentParam.bassGain = seekBar.getProgress();
                    break;
                case R.id.seek_clarity:
                    currentParam.clarity = seekBar.getProgress();
                    break;
                case R.id.seek_360_surround:
                    // Inverse of the -100 in refreshUI: progress 30 stores 130.
                    currentParam.surround360 = seekBar.getProgress()+100;
                    break;
                case R.id.seek_image_enhance:
                    currentParam.imageEnhance = seekBar.getProgress() + 100;
                    break;
                case R.id.seek_rear_volume:
                    currentParam.rearVolume = seekBar.getProgress();
                    break;
            }
            // The whole parameter object is sent after each release, not only the changed field.
            CarSoundEffectManager.getInstance().changeCarSoundEffect(currentParam);
        }
    }

    /**
     * A field initializer, so it exists before initView attaches it; complete and back leave
     * without reverting, keeping the live values, while save stays on screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.fl_full_screeen_back:
                case R.id.btn_complete:
                    KwFragmentController.getInstance().back();
                    break;
                case R.id.btn_save:
                    saveParamToLocal();
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs the inflated view, so it runs only after the base class has created it.
        initView(view);
    }
}
