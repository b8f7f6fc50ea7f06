package cn.zenrevik.mod.audioeffect;

import java.util.List;

/**
 * The car brands under one initial letter (or the hot brands), one row of the car list.
 */
public class CarBrandGroup {
    private String name;
    private String letter;
    private List brands;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * List of CarBrand.
     */
    public List getBrands() {
        return brands;
    }

    public void setBrands(List brands) {
        this.brands = brands;
    }
}
