// Stand-in for citypicker's CityConfig (not served): the picker's look (colours, title, row layout)
// and the province and city it opens on.
package com.lljjcoder.citywheel;

public class CityConfig {
    public final String titleBackgroundColor;
    public final String title;
    public final String lineColor;
    public final String cancelTextColor;
    public final String confirmTextColor;
    public final String defaultProvince;
    public final String defaultCity;
    /** Row layout and the id of its TextView; 0 means the platform's plain list row. */
    public final int customItemLayout;
    public final int customItemTextViewId;

    private CityConfig(Builder b) {
        titleBackgroundColor = b.titleBackgroundColor;
        title = b.title;
        lineColor = b.lineColor;
        cancelTextColor = b.cancelTextColor;
        confirmTextColor = b.confirmTextColor;
        defaultProvince = b.province;
        defaultCity = b.city;
        customItemLayout = b.customItemLayout;
        customItemTextViewId = b.customItemTextViewId;
    }

    public static class Builder {
        private String titleBackgroundColor = "#ffffff";
        private String title = "选择地区";
        private String lineColor = "#dedede";
        private String cancelTextColor = "#333333";
        private String confirmTextColor = "#333333";
        private String province;
        private String city;
        private int customItemLayout;
        private int customItemTextViewId;

        public Builder() {
        }

        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder setLineColor(String color) {
            lineColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            cancelTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder setCustomItemLayout(Integer layoutId) {
            customItemLayout = layoutId == null ? 0 : layoutId;
            return this;
        }

        public Builder setCustomItemTextViewId(Integer textViewId) {
            customItemTextViewId = textViewId == null ? 0 : textViewId;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
