// Stand-in for citypicker's OnCityItemClickListener (not served): what the picker tells its caller
// when the user confirms a province, city and district, or cancels.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public class OnCityItemClickListener {
    public OnCityItemClickListener() {
    }

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
