/*
 * Presenter for the car sound-effect settings screen: it reads the saved default brand and the
 * brand groups through the model and pushes them to the view via MessageManager runners, and it
 * turns the effect on or off through CarSoundEffectManager. Turning it on is gated on VIP status;
 * non-VIP users get a dialog leading to the VIP page instead. Every view update first checks
 * getView() because it runs later, in a runner, when the view may already be detached.
 */
package cn.zenrevik.mvp.presenter;

import android.content.Context;
import android.content.DialogInterface;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.CarSoundEffectManager;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.mvp.iview.ICarEffectSetView;
import cn.zenrevik.mvp.modle.CarSoundEffectModle;
import cn.zenrevik.mvp.modle.ICarSoundEffectModle;
import cn.zenrevik.ui.dialog.DialogUtils;

import java.util.List;

public class CarSoundEffectSettingPresenter extends BasePresenter{
    ICarSoundEffectModle model;
    private Context context;

    public CarSoundEffectSettingPresenter(Context context) {
        this.context = context;
        this.model = new CarSoundEffectModle();
    }

    /**
     * Shows the default-brand panel first, then the progress dialog, and loads groups in a runner;
     * a second runner hides the progress dialog and refreshes the list with the loaded groups.
     */
    public void loadBrands(){
        applyDefaultBrand();
        if(getView() != null){
            ((ICarEffectSetView) getView()).showProgressDialog();
        }
        if(model != null){
            MessageManager.getInstance().asyncRun(new MessageManager.Runner(){
                @Override
                public void call() {
                    final List groupList = model.loadBrandGroups();
                    MessageManager.getInstance().asyncRun(new MessageManager.Runner(){
                        @Override
                        public void call() {
                            if(getView() != null){
                                ((ICarEffectSetView) getView()).hideProgressDialog();
                                ((ICarEffectSetView) getView()).refresh(groupList);
                            }
                        }
                    });
                }
            });
        }
    }

    public void applyDefaultBrand() {
        if(model != null){
            // The default brand is looked up synchronously on the caller's thread; only the view
            // update is deferred to a runner. A null brand selects the unset panel and is still
            // passed to refreshLeftPanel.
            final CarBrand brand  = model.getDefaultCarBrand();
            MessageManager.getInstance().asyncRun(new MessageManager.Runner(){
                @Override
                public void call() {
                    if(getView() != null){
                        if (brand != null) {
                            ((ICarEffectSetView) getView()).showHadSetedPanel();
                        } else {
                            ((ICarEffectSetView) getView()).showUnSetedPanel();
                        }
                        ((ICarEffectSetView) getView()).refreshLeftPanel(brand);
                    }
                }
            });
        }
    };


    public void closeSoundEffect(){
        CarSoundEffectManager.getInstance().closeSoundCarEffect();
    };

    /**
     *@return 是否已打开音效
     */
    public boolean openSoundEffect(){
        // Stays false for non-VIP users, for whom only the dialog is shown and nothing is opened.
        boolean isOpen = false;
        if(!MusicChargeUtils.isVip()) {
            DialogUtils.showSimpleWhiteDialog(context, "提 示", context.getResources().getString(R.string.car_sound_effects_alert), "立即开通",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MusicChargeUtils.openVipPage(context);
                }
            });

        }else{
            String dataString = ConfMgr.getStringValue("appconfig", "key_car_sound_effect_module_default", "");
            String brand=  ConfMgr.getStringValue("appconfig", "key_car_sound_effect_brand_default", "");
            String index=  ConfMgr.getStringValue("appconfig", "key_car_sound_effect_index_default", "");
            String carId=  ConfMgr.getStringValue("appconfig", "key_car_sound_effect_file_default", "");
            // The stored values are passed in the order index, brand, module data, file id, which
            // differs from the order they are read in.
            CarSoundEffectManager.getInstance().openCarSoundEffect(context,index,brand,dataString,carId);
            isOpen = true;
        }

        return isOpen;

    }
}
