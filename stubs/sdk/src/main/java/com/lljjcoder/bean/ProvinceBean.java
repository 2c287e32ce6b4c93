// Stand-in for citypicker's ProvinceBean (not served): one entry of the picker's bundled region list.
package com.lljjcoder.bean;

public class ProvinceBean {
    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
