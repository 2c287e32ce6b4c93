/*
 * Collects a shipping address and posts it through PersonViewModel: receiver, mobile, a region
 * chosen on a wheel picker, detail text and a default flag. The picker's selection callback fills
 * both the region label and the region array. The save handler checks the label to decide whether
 * a region was chosen, but sends the array values. The switch keeps isDefault in step, and the
 * reply on addUseraddressData shows its message and closes the screen. viewModel and the picker
 * configuration are both set up in initData, and the listeners depend on both.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView

/**
 * Address entry form. Save checks receiver, mobile, region and detail address in that order, and
 * stops with a toast at the first one that fails; a complete form is sent to the server.
 */
class InputAddressAct : BaseActivity() {
    lateinit var viewModel: PersonViewModel
    var type = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_address_input
    }

    /**
     * Follows the switch state and is sent as is_default, "1" for true and "0" for false.
     */
    var isDefault = false
    /**
     * One picker instance serves every tap. It is bound to this activity and configured in
     * initData before any tap can show it.
     */
    var mPicker =CityPickerView()
    /**
     * Province, city and district last chosen in the picker, sent with the address.
     */
    var region = arrayOf("", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Only a saved address is posted here: its message is shown and the form closes.
        viewModel.addUseraddressData?.observe(this, {
            ToastUtils.showShort(it.message)
            finish()
        })
        // init binds the picker to this activity, then setConfig applies the title, colours,
        // preset province and city, and the custom row layout. That row layout must contain the
        // item_city_name_tv text view.
        mPicker.init(this)
        val cityConfig = CityConfig.Builder()
            .titleBackgroundColor("#ffffff")
            .title("所在地区")
            .setLineColor("#dedede")
            .cancelTextColor("#5385F7")
           .confirTextColor("#5385F7")
            .province("广东省")
            .city("东莞市")

            .setCustomItemLayout(R.layout.item_city)
            .setCustomItemTextViewId(R.id.item_city_name_tv)
            .build()
        mPicker.setConfig(cityConfig)
    }

    override fun initView() {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<TextView>(R.id.tv_save).setOnClickListener(View.OnClickListener {
            // The text is trimmed before measuring, so a name made only of spaces counts as empty
            // and fails.
            if (findViewById<EditText>(R.id.input_people).text.trim().toString().length==0)
            {
                ToastUtils.showShort("请填写收货人信息")
                return@OnClickListener
            }
            // Only the length is checked: exactly 11 characters after trimming passes. For
            // example, 10 or 12 digits fail, while non-digit characters are not rejected here.
            if (findViewById<EditText>(R.id.input_mobile).text.trim().toString().length!=11)
            {
                ToastUtils.showShort("请填写手机号")
                return@OnClickListener
            }


            // The region is judged from the label text, which is set only by the picker's
            // onSelected. The values actually sent come from region.
            if(findViewById<TextView>(R.id.tv_select_Provincial_and_urban_areas).text.equals("")){
                ToastUtils.showShort("请选择省市区")
                return@OnClickListener

            }

            if (findViewById<EditText>(R.id.input_address_details).text.trim().toString().length==0)
            {
                ToastUtils.showShort("请填写详情地址")
                return@OnClickListener
            }
            // Each field is read and trimmed again the same way as in the checks, so the sent
            // values match what was validated. The role is fixed to user.
            val map = HashMap<String, String>()
            map["role"] = "user"
            map["name"] = findViewById<EditText>(R.id.input_people).text.trim().toString()
            map["mobile"] = findViewById<EditText>(R.id.input_mobile).text.trim().toString()
            map["province"] = region[0]
            map["city"] = region[1]
            map["area"] = region[2]
            map["address"] = findViewById<EditText>(R.id.input_address_details).text.trim().toString()
            map["is_default"] = if (isDefault) "1" else "0"
            // The server reply arrives through addUseraddressData, which is observed in initData.
            viewModel.addUserAddress(map)

        })


        findViewById<Switch>(R.id.switch_details).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if(isChecked){
                        isDefault=true
                    }else{
                       isDefault=false
                    }
            }

        })


        findViewById<TextView>(R.id.tv_select_Provincial_and_urban_areas).setOnClickListener {
            // The listener is set on every tap before showCityPicker, so the latest choice always
            // writes this label and region.
            mPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
                override fun onSelected(
                    province: ProvinceBean?,
                    city: CityBean?,
                    district: DistrictBean?
                ) {
                    // Kotlin's nullable string plus and toString turn a null bean or name into the
                    // text "null". For example, a null district still fills the label and
                    // region[2].
                    findViewById<TextView>(R.id.tv_select_Provincial_and_urban_areas).text = province?.name + city?.name + district?.name
                    region = arrayOf(province?.name.toString(), city?.name.toString(), district?.name.toString())

                }

                override fun onCancel() {
                }
            })
            mPicker.showCityPicker()
        }

    }

}
