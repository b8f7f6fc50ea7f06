/*
 * Supplies car sound-effect brand data: the brand groups read from bundled assets with a hot-brand
 * group parsed from JSON placed first, and the default brand loaded from the value saved in
 * config.
 */
package cn.zenrevik.mvp.modle;

import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.CarSoundEffectUtil;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.audioeffect.CarBrandGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSoundEffectModle implements ICarSoundEffectModle {
    /**
     * Each JSON array element becomes a CarBrand whose name is used as both name and title; an
     * empty response or a JSON error yields the group with an empty list or with only the brands
     * parsed before the error.
     */
    public CarBrandGroup parseBrandGroup(String response) {
        CarBrandGroup groupInfo = new CarBrandGroup();
        groupInfo.setName("热门");
        List brandList = new ArrayList();
        if(!TextUtils.isEmpty(response)){
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i  = 0 ;i<jsonArray.length() ; i++){
                    CarBrand carBrand = new CarBrand();
                    JSONObject object = (JSONObject)jsonArray.get(i);
                    carBrand.setName(object.optString("name"));
                    carBrand.setTitle(object.optString("name"));
                    carBrand.setIndex(object.optString("index"));
                    brandList.add(carBrand);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        groupInfo.setBrands(brandList);
        return groupInfo;
    }



    @Override
    public List loadBrandGroups(){
        List list = CarSoundEffectUtil.readDataFromAssert(App.getInstance());
        CarBrandGroup hotBrands = parseBrandGroup(CarSoundEffectUtil.getHotIndex(App.getInstance()));
        // The hot group is inserted at index 0, so it comes first in the returned list; the list
        // read from assets must accept additions.
        list.add(0, hotBrands);
        return list;
    }


    @Override
    public CarBrand getDefaultCarBrand(){
       return CarSoundEffectUtil.loadCarEffectParamsFromDatabase(ConfMgr.getStringValue("appconfig",
               "key_car_sound_effect_module_default", ""));
    }
}
