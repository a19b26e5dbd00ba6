/*
 * Shows the privacy policy when the "flag" extra is "p", and the user agreement for any other
 * value, including a missing extra, since "p".equals(null) is false. The back icon just finishes
 * the screen.
 */
package com.example.telshow.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.telshow.R;

public class TermsActivity extends BaseActivity {
    ImageView ivBack;
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        ivBack = findViewById(R.id.iv_back);
        tvContent = findViewById(R.id.tv_content);
        // "p" 为隐私政策，其余（"u"）为用户协议
        tvContent.setText("p".equals(getIntent().getStringExtra("flag")) ? R.string.privacy_policy_text : R.string.user_agreement_text);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
