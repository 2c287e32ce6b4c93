// Stand-in for JVerification's auth page configuration (not served): the builder keeps what the
// app sets; no auth page is ever shown here because one-click login is not available.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    final Map<String, Object> settings;
    final List<View> customViews;

    JVerifyUIConfig(Builder b) {
        settings = new HashMap<>(b.settings);
        customViews = new ArrayList<>(b.customViews);
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder set(String key, Object value) {
            settings.put(key, value);
            return this;
        }

        public Builder setNavColor(int color) { return set("navColor", color); }
        public Builder setLogoImgPath(String path) { return set("logoImgPath", path); }
        public Builder setLogoWidth(int width) { return set("logoWidth", width); }
        public Builder setLogoHeight(int height) { return set("logoHeight", height); }
        public Builder setLogoOffsetY(int offset) { return set("logoOffsetY", offset); }
        public Builder setNumberColor(int color) { return set("numberColor", color); }
        public Builder setLogBtnImgPath(String path) { return set("logBtnImgPath", path); }
        public Builder setUncheckedImgPath(String path) { return set("uncheckedImgPath", path); }
        public Builder setCheckedImgPath(String path) { return set("checkedImgPath", path); }
        public Builder setPrivacyCheckboxSize(int size) { return set("privacyCheckboxSize", size); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return set("appPrivacyColor", new int[]{baseColor, linkColor}); }
        public Builder setAppPrivacyOne(String name, String url) { return set("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return set("appPrivacyTwo", new String[]{name, url}); }
        public Builder setPrivacyTextCenterGravity(boolean center) { return set("privacyTextCenterGravity", center); }
        public Builder setPrivacyCheckboxInCenter(boolean center) { return set("privacyCheckboxInCenter", center); }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
