package cn.zenrevik.mod.audioeffect;

import java.util.ArrayList;
import java.util.List;

/**
 * A car brand: its models, and the one chosen (getCarBrandModle) when the brand stands for the
 * user's car.
 */
public class CarBrand {
    private String name;
    private String title;
    /**
     * The brand's key in the car data.
     */
    private String index;
    private String logo;
    private List<CarBrandModle> modles = new ArrayList<CarBrandModle>();
    private CarBrandModle carBrandModle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<CarBrandModle> getModles() {
        return modles;
    }

    public void setModles(List<CarBrandModle> modles) {
        this.modles = modles;
    }

    public CarBrandModle getCarBrandModle() {
        return carBrandModle;
    }

    public void setCarBrandModle(CarBrandModle carBrandModle) {
        this.carBrandModle = carBrandModle;
    }
}
