/*
 * Collects a points amount and a mobile number, and on confirm checks both before calling
 * rewardPoints, which builds a request map with role set to "user". The all-points button copies
 * all_points into the amount input, and all_points starts as an empty string.
 */
package com.melrera.goujinbao.ui.fragment

import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.utils.ClickUtils

class RewardPointsFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_rewardpoints
    }

    override fun initView() {

    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_confirm_reward).setOnClickListener {
            // Validation and submission run only when ClickUtils.isFastClicks returns true.
            if (ClickUtils.isFastClicks()) {
                // Trimming makes a blank or spaces-only entry count as empty. The amount is
                // checked before the number, so only the first missing field is reported.
                if (requireView().findViewById<EditText>(R.id.input_pointsdata).text.trim().toString().isEmpty()) {
                    ToastUtils.showShort("请输入积分")
                    return@setOnClickListener
                }
                if (requireView().findViewById<EditText>(R.id.input_mobile).text.trim().toString().isEmpty()) {
                    ToastUtils.showShort("请输入手机号")
                    return@setOnClickListener
                }
                rewardPoints()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_all_points).setOnClickListener {
            requireView().findViewById<EditText>(R.id.input_pointsdata).setText(all_points)
        }
    }

    var all_points: String = ""
    override fun initData() {
    }

    /**
     * 打赏积分
     * role             用户方=user
     */
    private fun rewardPoints() {
        val rewardMap = HashMap<String, String>()
        rewardMap.put("role", "user")
    }
}
