/*
 * Shows the welcome layout and waits for its enter button; a tap opens HomeActivity and finishes
 * this screen, so pressing back on the home screen does not come back here.
 */
package brivivel.cn.com.woschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 首次启动的欢迎页，点击进入后打开主页
 */
public class WelcomeAcitivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeAcitivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
