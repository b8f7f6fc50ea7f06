package cn.zenrevik.base.util;

import android.text.TextUtils;

import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Car sound-effect parameters as JSON, and the user's own parameters kept in files of the data
 * directory (one per car, named "<brand>_<model>.txt").
 */
public final class CarEffectParamUtil {

    private CarEffectParamUtil() {
    }

    public static String getLocalPath(String fileName) {
        return DirUtils.getDirectory(10) + "careffect/" + fileName;
    }

    public static boolean saveParamToLocal(String fileName, CarEffxParams params) {
        if (TextUtils.isEmpty(fileName) || params == null) {
            return false;
        }
        return KwFileUtils.fileWrite(getLocalPath(fileName), toJson(params).toString());
    }

    /**
     * The parameters saved under fileName, null when there are none.
     */
    public static CarEffxParams loadParamFromLocal(String fileName) {
        if (TextUtils.isEmpty(fileName) || !KwFileUtils.isExist(getLocalPath(fileName))) {
            return null;
        }
        try {
            return fromJson(new JSONObject(KwFileUtils.fileRead(getLocalPath(fileName))));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(CarEffxParams params) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray eq = new JSONArray();
            for (int value : params.eqValues) {
                eq.put(value);
            }
            obj.put("eq", eq);
            obj.put("speakerCount", params.speakerCount);
            obj.put("lFreqSpkCompMode", params.lFreqSpkCompMode);
            obj.put("hFreqSpkCompMode", params.hFreqSpkCompMode);
            obj.put("bassGain", params.bassGain);
            obj.put("clarity", params.clarity);
            obj.put("surround360", params.surround360);
            obj.put("imageEnhance", params.imageEnhance);
            obj.put("rearVolume", params.rearVolume);
            obj.put("volume", params.volume);
        } catch (JSONException e) {
            // ints only: can't fail
        }
        return obj;
    }

    public static CarEffxParams fromJson(JSONObject obj) throws JSONException {
        CarEffxParams params = new CarEffxParams();
        JSONArray eq = obj.getJSONArray("eq");
        for (int i = 0; i < params.eqValues.length && i < eq.length(); i++) {
            params.eqValues[i] = eq.getInt(i);
        }
        params.speakerCount = obj.getInt("speakerCount");
        params.lFreqSpkCompMode = obj.getInt("lFreqSpkCompMode");
        params.hFreqSpkCompMode = obj.getInt("hFreqSpkCompMode");
        params.bassGain = obj.getInt("bassGain");
        params.clarity = obj.getInt("clarity");
        params.surround360 = obj.getInt("surround360");
        params.imageEnhance = obj.getInt("imageEnhance");
        params.rearVolume = obj.getInt("rearVolume");
        params.volume = obj.optInt("volume", 100);
        return params;
    }

    public static CarEffxParams copy(CarEffxParams params) {
        try {
            return fromJson(toJson(params));
        } catch (JSONException e) {
            return null;
        }
    }
}
