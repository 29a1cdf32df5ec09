/*
 * Splash screen that fades the launch image in, then after 3000 ms opens WelcomeAcitivity on first
 * launch or HomeActivity otherwise, and finishes. The first-launch flag lives in SharedPreferences
 * and is cleared right after the welcome screen starts. onDestroy drops the pending jump, so
 * leaving early opens nothing.
 */
package brivivel.cn.com.woschool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {

    ImageView img_lunch;
    SharedPreferences sharedPreferences;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        img_lunch = (ImageView)findViewById(R.id.img_lunch);
        // Only the alpha animation goes into the set, so the image fades from 0.1 to full opacity
        // over 3000 ms. The later startAnimation call replaces this first one.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
        img_lunch.startAnimation(alphaAnimation);
//缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f);
//动画集
        AnimationSet animationSet = new AnimationSet(true);
//添加透明渐变动画到集合
        animationSet.addAnimation(alphaAnimation);
//设置动画时长
        animationSet.setDuration(3000);
//开始动画
        img_lunch.startAnimation(animationSet);

//延迟跳转
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isfirsttime must run first because it assigns the sharedPreferences field that
                // setfirsttime writes through.
                if(isfirsttime()){
                    //第一次启动
                    Intent intent = new Intent(MainActivity.this,WelcomeAcitivity.class);
                    MainActivity.this.startActivity(intent);
                    setfirsttime();
                    MainActivity.this.finish();
                }else {
                    Intent intent = new Intent(MainActivity.this,HomeActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                }

            }
        },3000);


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出启动页时不再跳转
        handler.removeCallbacksAndMessages(null);
    }
    private boolean isfirsttime(){
         sharedPreferences = getSharedPreferences("isfistTime", Context.MODE_PRIVATE);
         // A missing key defaults to true, so a fresh install counts as a first launch.
         boolean isfirsttime = sharedPreferences.getBoolean("isfistTime",true);
        System.out.println("isfirstime:"+isfirsttime);
        return isfirsttime;
    }
    private void setfirsttime(){
        // commit writes synchronously, so the flag is stored before finish and before any later
        // launch checks it.
        sharedPreferences.edit().putBoolean("isfistTime", false).commit();

    }
}
