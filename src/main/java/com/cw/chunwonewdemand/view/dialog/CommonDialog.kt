/*
 * A modal dialog built from the dialog_common layout that shows itself as soon as it is
 * constructed. Callers fill the exposed title and content views and set onBtnClick after
 * construction. The listener is read only when a button is tapped.
 */
package com.cw.chunwonewdemand.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.melrera.goujinbao.R

class CommonDialog(context: Context) : Dialog(context, R.style.MyDialog), View.OnClickListener {

    var content: TextView? = null
        private set

    var title: TextView? = null
        private set

    var btnOk: Button? = null
        private set

    var btnCancel: Button? = null
        private set
    var onBtnClick: OnBtnClick? = null

    init {
        // Calling show here runs onCreate before the constructor returns, so the view properties
        // are already filled in when the caller receives the dialog.
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        title = findViewById(R.id.tv_title)
        content = findViewById(R.id.tv_content)
        btnOk = findViewById(R.id.btn_ok)
        btnCancel = findViewById(R.id.btn_cancel)
        btnCancel!!.setOnClickListener(this)
        btnOk!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The cancel button matches no branch, so it only dismisses.
            R.id.btn_ok -> onBtnClick?.onOkClick()
        }
        dismiss()
    }

    /**
     * Only the confirm action is exposed to listeners; either button closes the dialog.
     */
    interface OnBtnClick {
        fun onOkClick()
    }
}
