/*
 * Keeps the list of equalizer presets and the current audio effect setting. initEqualizers loads
 * the presets from a JSON file. If that fails, it falls back to a built-in preset string and
 * writes that string back to the file. It then picks the first preset as current. Effect changes
 * go through MainService's play proxy, or, for effect type 6, to CarSoundEffectManager with values
 * from the appconfig settings, and the chosen type is kept in ConfMgr under
 * audioeffect/effecttype. Loading and saving pick the JSON key the same way, from the current
 * preset's equalizer type.
 */
package cn.zenrevik.mod.audioeffect;

import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.CarSoundEffectManager;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioEffectMgrImpl implements IAudioEffectMgr{
	/**
	 * Raw list of EqualizerItem; null until loaded, and that null is what makes initEqualizers
	 * load.
	 */
	private List equalizerItems = null;
	/**
	 * Set by initEqualizers to the first preset; its equalizer type selects the JSON key in
	 * loadEqualizers and saveEqualizers.
	 */
	private EqualizerItem currentItem = null;
	private static int instanceCounter = 1;

	/**
	 * Parses srcString and reads the array under strKey, or under "equalizer5" when strKey is null
	 * or empty. Returns null for empty input, invalid JSON or a missing key. Otherwise it returns
	 * a list that may be empty. Keys such as bgColor and image are not read.
	 */
	private List parseEqualizers(String srcString, String strKey){
		if(!TextUtils.isEmpty(srcString)){
			JSONObject rootObj;
			JSONArray eqsObj;
			try {
				rootObj = new JSONObject(srcString);
				
				if (TextUtils.isEmpty(strKey)) {
					eqsObj = rootObj.getJSONArray("equalizer5");
				} else {
					eqsObj = rootObj.getJSONArray(strKey);
				}
			} catch (JSONException e1) {
				return null;
			}
			
			List temEqs = new ArrayList();
			
			for(int i=0; i<eqsObj.length(); i++){
				// Each entry is parsed inside its own try, so an entry lacking type, showName,
				// name or eqBands is dropped alone and the rest are still kept.
				try {
					JSONObject obj  = eqsObj.getJSONObject(i);
					
					if(obj!=null){
						EqualizerItem item  = new EqualizerItem();
						
						item.type = obj.getInt("type");
						item.showName = obj.getString("showName");
						item.name = obj.getString("name");
						
						JSONArray  bandsObj = obj.getJSONArray("eqBands");
						EqualizerItem.setBands(item, bandsObj);
						temEqs.add(item);
					}
				} catch (JSONException e) {
				}
			}
			return temEqs;
		}
		return null;
	}

	private List parseDefaultEqualizers(String srcString) {
		return parseEqualizers(srcString, null);
	}

	/**
	 * Built-in presets: ten entries whose bands sit at the same five center frequencies, in the
	 * shape parseEqualizers expects, read under the default key; the first entry, Flat, becomes
	 * currentItem in initEqualizers.
	 */
	private void loadDefaultEqualizers(){
		String tmpStr = 
			"{'equalizer5':[" +
			//flat
			"{'showName':'音效', 'name':'Flat', 'type':2, 'bgColor':0xFF000000, 'image':'default.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':0}, {'centerFreq':230000, 'level':0}, {'centerFreq':910000, 'level':0}, {'centerFreq':3600000, 'level':0}, {'centerFreq':14000000, 'level':0}" +
			"]}," +
			"{'showName':'自定义', 'name':'custome', 'type':1, 'bgColor':0xFF000000, 'image':'custom.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':0}, {'centerFreq':230000, 'level':0}, {'centerFreq':910000, 'level':0}, {'centerFreq':3600000, 'level':0}, {'centerFreq':14000000, 'level':0}" +
			"]}," +

			//pop
			"{'showName':'流行', 'name':'Pop', 'type':0, 'bgColor':0xFF000000, 'image':'popular.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':-1}, {'centerFreq':230000, 'level':2}, {'centerFreq':910000, 'level':5}, {'centerFreq':3600000, 'level':1}, {'centerFreq':14000000, 'level':-2}" +
			"]}," +
			//rock
			"{'showName':'摇滚', 'name':'Rock', 'type':0, 'bgColor':0xFF000000, 'image':'rock.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':5}, {'centerFreq':230000, 'level':3}, {'centerFreq':910000, 'level':-1}, {'centerFreq':3600000, 'level':3}, {'centerFreq':14000000, 'level':5}" +
			"]}," +
			//dance
			"{'showName':'舞曲', 'name':'Dance', 'type':0, 'bgColor':0xFF000000, 'image':'dance.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':6}, {'centerFreq':230000, 'level':0}, {'centerFreq':910000, 'level':2}, {'centerFreq':3600000, 'level':4}, {'centerFreq':14000000, 'level':1}" +
			"]}," +
			//classic
			"{'showName':'古典', 'name':'Classic', 'type':0, 'bgColor':0xFF000000, 'image':'dance.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':5}, {'centerFreq':230000, 'level':3}, {'centerFreq':910000, 'level':-2}, {'centerFreq':3600000, 'level':4}, {'centerFreq':14000000, 'level':4}" +
			"]}," +
			//jazz
			"{'showName':'爵士', 'name':'Jazz', 'type':0, 'bgColor':0xFF000000, 'image':'sir.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':4}, {'centerFreq':230000, 'level':2}, {'centerFreq':910000, 'level':-2}, {'centerFreq':3600000, 'level':2}, {'centerFreq':14000000, 'level':5}" +
			"]}," +
			
			//bass
			"{'showName':'低音', 'name':'Bass', 'type':0, 'bgColor':0xFF000000, 'image':'default.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':6}, {'centerFreq':230000, 'level':5}, {'centerFreq':910000, 'level':0}, {'centerFreq':3600000, 'level':0}, {'centerFreq':14000000, 'level':0}" +
			"]}," +
			
			//Soprano
			"{'showName':'高音', 'name':'Soprano', 'type':0, 'bgColor':0xFF000000, 'image':'default.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':0}, {'centerFreq':230000, 'level':0}, {'centerFreq':910000, 'level':0}, {'centerFreq':3600000, 'level':5}, {'centerFreq':14000000, 'level':6}" +
			"]}," +
			
			//Clear
			"{'showName':'清晰', 'name':'Clear', 'type':0, 'bgColor':0xFF000000, 'image':'default.png', 'eqBands':[" +
			"{'centerFreq':60000, 'level':4}, {'centerFreq':230000, 'level':2}, {'centerFreq':910000, 'level':0}, {'centerFreq':3600000, 'level':2}, {'centerFreq':14000000, 'level':5}" +
			"]}" +
			
			"]}"
			;
		equalizerItems = parseDefaultEqualizers(tmpStr);
	}
	
	/**
	 * Called from initEqualizers while equalizerItems is null, so on the first load currentItem is
	 * still null and "equalizer5" is read. A nonzero current type reads "equalizer" + type
	 * instead; for example, type 3 reads "equalizer3".
	 */
	private void loadEqualizers() {
		
		String configStr = readEqualizerFile();
		// Only means the file had content; the parse below can still give null.
		boolean isParseOk = !TextUtils.isEmpty(configStr);
		if (isParseOk) {
			
			if (currentItem == null) {
				equalizerItems = parseDefaultEqualizers(configStr);
			} else {
				 short type = currentItem.getEqualizerType();
				 if (type == 0) {
					 equalizerItems = parseDefaultEqualizers(configStr);
				 } else {
					 String strKey = "equalizer" + type;
					 
					 equalizerItems = parseEqualizers(configStr, strKey);
				}
				 
			}
		}
		
		// fall back to the built-in presets and persist them
		if (equalizerItems == null) {
			// Null here means the file was empty, not valid JSON, or lacked the chosen key; an
			// array that parsed to an empty list is not null and skips this fallback.
			loadDefaultEqualizers();
			saveEqualizers();
		}
	}

	/**
	 * The directory comes from DirUtils.getDirectory(10); readEqualizerFile and saveEqualizerFile
	 * both use this one path.
	 */
	private String getEqualizerFilePath(){
		String strFile = DirUtils.getDirectory(10) + File.separator + "ae_eq_2016.dat";
		return strFile;
	}
	
	@Override
	public void initEqualizers(){
	
		// Loads only while the list is null, so later calls reuse the list already loaded.
		if (equalizerItems == null) {
			loadEqualizers();
		}
		// On each call with a non-empty list, currentItem is reset to the first preset; with an
		// empty list, currentItem keeps its earlier value.
		if (equalizerItems != null && !equalizerItems.isEmpty()) {
			currentItem = (EqualizerItem)equalizerItems.get(0);
		}
	}
	
	@Override
	public void setEffectType(int effectType) {
		// Type 6 opens the car sound effect using four appconfig strings, each defaulting to
		// empty, and touches neither the play proxy nor the stored effect type.
		if (effectType == 6) {
			String module = ConfMgr.getStringValue("appconfig", "key_car_sound_effect_module_default", "");
			String brand = ConfMgr.getStringValue("appconfig", "key_car_sound_effect_brand_default", "");
			String pid = ConfMgr.getStringValue("appconfig", "key_car_sound_effect_index_default", "");
			String basepath = ConfMgr.getStringValue("appconfig", "key_car_sound_effect_file_default", "");
			CarSoundEffectManager.getInstance().openCarSoundEffect(MainActivity.getInstance(), pid, brand, module, basepath);
		} else {
			// Every other type is applied through the play proxy first and then stored, so
			// getEffectType returns it afterwards.
			MainService.getPlayProxy().setAudioEffect(effectType);
			ConfMgr.setIntValue("audioeffect", "effecttype", effectType, false);
		}
	}

	/**
	 * Always saves effectType, including 6, unlike setEffectType.
	 */
	@Override
	public void applyCarEffect(int effectType, CarEffxParams params) {
		MainService.getPlayProxy().setCarEffect(effectType, params);
		ConfMgr.setIntValue("audioeffect", "effecttype", effectType, false);
	}
	
	@Override
	public void reset(){
	}
	
	@Override
	public int getEffectType(){
		// Gives 0 when no effect type has been stored.
		int currentEffectType = ConfMgr.getIntValue("audioeffect", "effecttype",0);
		
		return currentEffectType;
	}
	
	/**
	 * Writes data to the path from getEqualizerFilePath and returns the result of
	 * KwFileUtils.fileWrite.
	 */
	public boolean saveEqualizerFile(String data) {
		String strFile = getEqualizerFilePath();
		
		return KwFileUtils.fileWrite(strFile, data);
	}
	
	
	/**
	 * Writes nothing when equalizerItems is null, and an empty string for an empty list. The key
	 * is "equalizer5" (what loadEqualizers reads by default), or "equalizer" + type for a nonzero current type.
	 */
	public void saveEqualizers(){
		if(equalizerItems!=null){
			StringBuffer sb = new StringBuffer();
			
			
			
			if(!equalizerItems.isEmpty()){

				if (currentItem == null) {
					sb.append("{'equalizer5':[");

				} else {
					short type = currentItem.getEqualizerType();
					if (type == 0) {
						sb.append("{'equalizer5':[");

					} else {
						sb.append("{'equalizer" + type + "':[");

					}
				
				}
				
				// first suppresses the separator before the first item, giving "item, item, ..."
				// inside the brackets; each item is serialized by its own toJson.
				boolean first = true;
				Iterator it = equalizerItems.iterator();
				while(it.hasNext()){
					if(first){ first = !first; }
					else{ sb.append(", "); }
					EqualizerItem item = (EqualizerItem)it.next();
					sb.append(item.toJson());
				}
				sb.append("]}");
			}
			
			// Only the write is guarded: an OutOfMemoryError raised during it is printed instead
			// of propagating.
			try {
				saveEqualizerFile(sb.toString());
			} catch (OutOfMemoryError e) { 
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns what KwFileUtils.fileRead gives for the equalizer path; loadEqualizers treats an
	 * empty result as nothing to parse.
	 */
	public String readEqualizerFile() {
		String strFile = getEqualizerFilePath();
		
		return KwFileUtils.fileRead(strFile);
	}
}
