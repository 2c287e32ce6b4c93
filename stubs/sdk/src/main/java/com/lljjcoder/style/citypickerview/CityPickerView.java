// Stand-in for citypicker's CityPickerView (not served): a bottom dialog with three lists
// (province, city, district) filled from a small region list bundled here. Choosing a province
// fills its cities, choosing a city its districts; 确定 hands the three chosen entries to the
// listener, 取消 calls onCancel.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    /** Province, then its cities, each city followed by its districts. */
    private static final String[][][] REGIONS = {
            {{"广东省"},
                    {"广州市", "天河区", "越秀区", "海珠区", "白云区"},
                    {"深圳市", "福田区", "罗湖区", "南山区", "宝安区"},
                    {"东莞市", "莞城街道", "南城街道", "东城街道", "松山湖"}},
            {{"北京市"},
                    {"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {{"上海市"},
                    {"上海市", "黄浦区", "徐汇区", "静安区", "浦东新区"}},
            {{"浙江省"},
                    {"杭州市", "上城区", "西湖区", "滨江区"},
                    {"宁波市", "海曙区", "江北区", "鄞州区"}},
    };

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    public CityPickerView() {
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        if (context == null) {
            throw new IllegalStateException("CityPickerView.init(context) was not called");
        }
        // Only four provinces are bundled, unlike citypicker's nationwide list. A default province
        // or city not found here gives -1, so the picker opens on the first entry instead.
        provinceIndex = Math.max(0, indexOfProvince(config.defaultProvince));
        cityIndex = Math.max(0, indexOfCity(provinceIndex, config.defaultCity));
        districtIndex = 0;

        // A plain Dialog with three tappable ListViews stands in for citypicker's popup of
        // scrolling wheels.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(parse(config.titleBackgroundColor, Color.WHITE));
        TextView cancel = button("取消", config.cancelTextColor);
        TextView title = new TextView(context);
        title.setText(config.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView confirm = button("确定", config.confirmTextColor);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        View line = new View(context);
        line.setBackgroundColor(parse(config.lineColor, Color.LTGRAY));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        final ListView provinceList = new ListView(context);
        final ListView cityList = new ListView(context);
        final ListView districtList = new ListView(context);
        lists.addView(provinceList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lists.addView(cityList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lists.addView(districtList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240)));

        provinceList.setAdapter(adapter(provinceNames(), 0));
        cityList.setAdapter(adapter(cityNames(provinceIndex), 1));
        districtList.setAdapter(adapter(districtNames(provinceIndex, cityIndex), 2));

        provinceList.setOnItemClickListener((parent, view, position, id) -> {
            provinceIndex = position;
            cityIndex = 0;
            districtIndex = 0;
            ((BaseAdapter) provinceList.getAdapter()).notifyDataSetChanged();
            cityList.setAdapter(adapter(cityNames(provinceIndex), 1));
            districtList.setAdapter(adapter(districtNames(provinceIndex, cityIndex), 2));
        });
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            cityIndex = position;
            districtIndex = 0;
            ((BaseAdapter) cityList.getAdapter()).notifyDataSetChanged();
            districtList.setAdapter(adapter(districtNames(provinceIndex, cityIndex), 2));
        });
        districtList.setOnItemClickListener((parent, view, position, id) -> {
            districtIndex = position;
            ((BaseAdapter) districtList.getAdapter()).notifyDataSetChanged();
        });

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onCancel();
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                String[][] province = REGIONS[provinceIndex];
                String[] city = province[cityIndex + 1];
                listener.onSelected(new ProvinceBean(province[0][0]), new CityBean(city[0]),
                        new DistrictBean(city[districtIndex + 1]));
            }
        });

        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    /** Rows drawn with the configured row layout; the chosen one of each list is shaded. */
    private ArrayAdapter<String> adapter(List<String> names, final int column) {
        int layout = config.customItemLayout != 0 ? config.customItemLayout : android.R.layout.simple_list_item_1;
        int textId = config.customItemLayout != 0 ? config.customItemTextViewId : android.R.id.text1;
        return new ArrayAdapter<String>(context, layout, textId, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                int chosen = column == 0 ? provinceIndex : column == 1 ? cityIndex : districtIndex;
                view.setBackgroundColor(position == chosen ? parse(config.lineColor, Color.LTGRAY) : Color.TRANSPARENT);
                return view;
            }
        };
    }

    private static List<String> provinceNames() {
        List<String> names = new ArrayList<>();
        for (String[][] p : REGIONS) names.add(p[0][0]);
        return names;
    }

    private static List<String> cityNames(int province) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < REGIONS[province].length; i++) names.add(REGIONS[province][i][0]);
        return names;
    }

    private static List<String> districtNames(int province, int city) {
        List<String> names = new ArrayList<>();
        String[] row = REGIONS[province][city + 1];
        for (int i = 1; i < row.length; i++) names.add(row[i]);
        return names;
    }

    private static int indexOfProvince(String name) {
        for (int i = 0; i < REGIONS.length; i++) if (REGIONS[i][0][0].equals(name)) return i;
        return -1;
    }

    private static int indexOfCity(int province, String name) {
        for (int i = 1; i < REGIONS[province].length; i++) if (REGIONS[province][i][0].equals(name)) return i - 1;
        return -1;
    }

    private TextView button(String text, String color) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(parse(color, Color.DKGRAY));
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        b.setPadding(dp(16), 0, dp(16), 0);
        b.setGravity(Gravity.CENTER);
        b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return b;
    }

    private static int parse(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
