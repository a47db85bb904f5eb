/*
 * Plain data holder for a school's code, watermark, logo and name, with accessors for every field
 * except name.
 */
package com.velbevel.smacx.login.api.model;

public class School {

    private String code;
    private String water_mark;
    private String logo;
    private String name;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getWaterMark() {
        return water_mark;
    }

    /**
     * The setter keeps the underscore name while the getter is getWaterMark.
     */
    public void setWater_mark(String water_mark) {
        this.water_mark = water_mark;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


}
