package brivivel.cn.com.woschool.broadcast_receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

import brivivel.cn.com.woschool.PushDetialActivity;

public class PushReceiver extends BroadcastReceiver{

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                // Malformed JSON throws into the catch below, so no screen opens; a missing url
                // key gives an empty string and is skipped by the check that follows.
                JSONObject jo = new JSONObject(message);
                String url = jo.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent pushDetailUrl = new Intent(context,PushDetialActivity.class);
                    if ((url.contains("http://") || url.contains("https://")) && !url.contains("http://h5host.example")) {
                        pushDetailUrl.putExtra("url",url);
                    } else {
                        pushDetailUrl.putExtra("url","file://"+context.getFilesDir().getPath()+"/newCampus/"+url);
                    }
                    // A receiver context has no activity task, so Android needs NEW_TASK to start
                    // an activity from here.
                    pushDetailUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushDetailUrl);
                }
            }catch (Exception e){

            }
        }
    }
}
