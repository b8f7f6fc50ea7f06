package cn.zenrevik.mod.audioeffect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One equalizer preset: its bands' centre frequencies (mHz) and levels (dB).
 */
public class EqualizerItem {
    /**
     * 2 the flat preset, 1 the user's own, 0 the built-in presets.
     */
    public int type;
    public String showName;
    public String name;
    public int[] centerFreqs = new int[0];
    public int[] levels = new int[0];

    /**
     * Fills item's bands from [{centerFreq, level}, ...].
     */
    public static void setBands(EqualizerItem item, JSONArray bands) throws JSONException {
        int[] freqs = new int[bands.length()];
        int[] lvls = new int[bands.length()];
        for (int i = 0; i < bands.length(); i++) {
            JSONObject band = bands.getJSONObject(i);
            freqs[i] = band.getInt("centerFreq");
            lvls[i] = band.getInt("level");
        }
        item.centerFreqs = freqs;
        item.levels = lvls;
    }

    /**
     * The kind of equalizer the preset is for: its number of bands (presets are kept under
     * "equalizer" + this number).
     */
    public short getEqualizerType() {
        return (short) levels.length;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("showName", showName);
            obj.put("name", name);
            JSONArray bands = new JSONArray();
            for (int i = 0; i < levels.length; i++) {
                JSONObject band = new JSONObject();
                band.put("centerFreq", centerFreqs[i]);
                band.put("level", levels[i]);
                bands.put(band);
            }
            obj.put("eqBands", bands);
        } catch (JSONException e) {
            // only non-finite numbers fail, and these are ints
        }
        return obj.toString();
    }
}
