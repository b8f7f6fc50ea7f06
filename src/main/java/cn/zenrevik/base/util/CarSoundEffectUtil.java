package cn.zenrevik.base.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.audioeffect.CarBrandGroup;
import cn.zenrevik.mod.audioeffect.CarBrandModle;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car data shipped in assets/car_effect: brands.json (the brands by initial letter, their
 * models and each model's tuned parameters) and hot.json (the hot brands: name and index).
 */
public final class CarSoundEffectUtil {
    private static final String TAG = "CarSoundEffectUtil";
    static final String BRANDS_ASSET = "car_effect/brands.json";
    static final String HOT_ASSET = "car_effect/hot.json";

    private CarSoundEffectUtil() {
    }

    private static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogMgr.e(TAG, "no asset " + name);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The brand groups (CarBrandGroup) by initial letter; an empty list when the data can't be read.
     */
    public static List readDataFromAssert(Context context) {
        List groups = new ArrayList();
        String text = readAsset(context, BRANDS_ASSET);
        if (TextUtils.isEmpty(text)) {
            return groups;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CarBrandGroup group = new CarBrandGroup();
                group.setName(obj.getString("name"));
                group.setLetter(obj.getString("letter"));
                List brands = new ArrayList();
                JSONArray brandArray = obj.getJSONArray("brands");
                for (int j = 0; j < brandArray.length(); j++) {
                    brands.add(parseBrand(brandArray.getJSONObject(j)));
                }
                group.setBrands(brands);
                groups.add(group);
            }
        } catch (JSONException e) {
            LogMgr.e(TAG, "bad car data: " + e.getMessage());
        }
        return groups;
    }

    private static CarBrand parseBrand(JSONObject obj) throws JSONException {
        CarBrand brand = new CarBrand();
        brand.setIndex(obj.getString("index"));
        brand.setName(obj.getString("name"));
        brand.setTitle(obj.getString("name"));
        brand.setLogo(obj.optString("logo"));
        List<CarBrandModle> modles = new ArrayList<CarBrandModle>();
        JSONArray array = obj.getJSONArray("models");
        for (int i = 0; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            CarBrandModle modle = new CarBrandModle();
            modle.setId(m.getString("id"));
            modle.setName(m.getString("name"));
            modle.setEffxParams(CarEffectParamUtil.fromJson(m.getJSONObject("params")));
            modles.add(modle);
        }
        brand.setModles(modles);
        return brand;
    }

    /**
     * The hot brands as a JSON array of {name, index}.
     */
    public static String getHotIndex(Context context) {
        return readAsset(context, HOT_ASSET);
    }

    /**
     * The brand with this index in groups, with its models; null when there is none.
     */
    public static CarBrand findBrand(List groups, String index) {
        for (Object g : groups) {
            List brands = ((CarBrandGroup) g).getBrands();
            for (Object b : brands) {
                CarBrand brand = (CarBrand) b;
                if (brand.getIndex() != null && brand.getIndex().equals(index) && !brand.getModles().isEmpty()) {
                    return brand;
                }
            }
        }
        return null;
    }

    /**
     * The brand of the model whose id is modleId, with that model chosen and its tuned
     * parameters; null when no model has that id.
     */
    public static CarBrand loadCarEffectParamsFromDatabase(String modleId) {
        if (TextUtils.isEmpty(modleId)) {
            return null;
        }
        for (Object g : readDataFromAssert(App.getInstance())) {
            for (Object b : ((CarBrandGroup) g).getBrands()) {
                CarBrand brand = (CarBrand) b;
                for (CarBrandModle modle : brand.getModles()) {
                    if (modleId.equals(modle.getId())) {
                        brand.setCarBrandModle(modle);
                        return brand;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The brand logo from the car data's assets; none when the brand has no logo.
     */
    public static void disPlayImage(ImageView imageView, Context context, String logo) {
        if (TextUtils.isEmpty(logo)) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/car_effect/" + logo)).into(imageView);
    }
}
