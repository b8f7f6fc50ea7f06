package cn.zenrevik.mod.audioeffect;

import cn.zenrevik.service.remote.kwplayer.CarEffxParams;

/**
 * One car model and the sound-effect parameters tuned for it.
 */
public class CarBrandModle {
    private String id;
    private String name;
    private CarEffxParams effxParams;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CarEffxParams getEffxParams() {
        return effxParams;
    }

    public void setEffxParams(CarEffxParams effxParams) {
        this.effxParams = effxParams;
    }
}
