/*
 * Shows one question's details from string intent extras, and closes on the back control.
 */
package vmos.com.feedback;

import android.widget.TextView;

/**
 * 类的用途 问题详情: 分类标题, 问题名称和说明 <br/>
 */
public class DetailsActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_details);
    }

    /**
     * Reads the extras title, secondTitle and description; a missing extra is null, which setText
     * shows as empty text.
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_second_title)).setText(getIntent().getStringExtra("secondTitle"));
        ((TextView) findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("description"));
        // finish only closes this activity, returning to the one beneath it.
        findViewById(R.id.ll_back).setOnClickListener(view -> finish());
    }
}
