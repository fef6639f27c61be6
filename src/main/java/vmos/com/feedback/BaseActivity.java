/*
 * Template activity: onCreate calls setContentView and then initView, so subclasses can look up
 * views in initView knowing the layout is already set.
 */
package vmos.com.feedback;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 类的用途 Activity 基类: onCreate 先设置布局(并绑定控件), 再初始化界面 <br/>
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initView();
    }

    protected abstract void setContentView();

    protected abstract void initView();
}
