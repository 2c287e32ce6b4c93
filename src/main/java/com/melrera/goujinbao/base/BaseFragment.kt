package com.melrera.goujinbao.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Template of every tab and page: the view is inflated from getLayoutId(), and once it exists
 * initView, initData and initListener run in that order. EventBus is not registered here: the
 * fragments that need it register themselves.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    /** Finds views and creates adapters; runs first, with the view in place. */
    abstract fun initView()

    /** Loads data; the adapters of initView exist already. */
    abstract fun initData()

    /** Sets the click and other listeners; runs last. */
    abstract fun initListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
    }

    /**
     * 关闭软键盘
     */
    fun closeKeyboard() {
        val focused = activity?.currentFocus ?: view ?: return
        val imm = focused.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
