package com.melrera.goujinbao.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.goujinbao.utils.FinishActivityManager;

/**
 * Template of every screen: onCreate sets the layout of getLayoutId(), then runs initView,
 * initData and initListener in that order. EventBus is not registered here: the screens that
 * need it register themselves.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept until onDestroy, so FinishActivityManager can close this screen by its class.
        FinishActivityManager.getManager().addActivity(this);
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    public abstract int getLayoutId();

    /** Finds views and creates adapters; runs first. */
    protected abstract void initView();

    /** Loads data; the adapters of initView exist already. */
    protected abstract void initData();

    /** Sets the click and other listeners; runs last. */
    protected abstract void initListener();

    /**
     * The screen itself. Kotlin subclasses read it both as context and as getContext().
     */
    public Context getContext() {
        return this;
    }

    /**
     * 关闭软键盘
     */
    public void closeKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        FinishActivityManager.getManager().removeActivity(this);
        super.onDestroy();
    }
}
