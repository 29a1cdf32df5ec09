/*
 * Report dialog offering fixed reasons; tapping one dismisses the dialog and posts the caller's
 * parameters plus the chosen reason to the report endpoint through Fileupload. The dialog is also
 * the upload listener, turning success and error callbacks into toasts on the UI thread, which
 * needs the context to be an Activity.
 */
package brivivel.cn.com.woschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import brivivel.cn.com.woschool.R;
import brivivel.cn.com.woschool.constants.Const;
import brivivel.cn.com.woschool.listener.UpLoadListener;
import brivivel.cn.com.woschool.utils.Fileupload;

public class ReportIllagelDialog extends Dialog implements View.OnClickListener,
		UpLoadListener {

	String reason = null;
	/**
	 * Extra request parameters copied into every report; setHashMap must be called before a reason
	 * is tapped, because the upload copies them with putAll.
	 */
	Map<String, String> hashMap;
	Context context;

	public ReportIllagelDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.report_illegal_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(true);
		 TextView tv_xlys = (TextView) findViewById(R.id.tv_xlys);
		 TextView tv_rsgj = (TextView) findViewById(R.id.tv_rsgj);
		 TextView tv_yhsq = (TextView) findViewById(R.id.tv_yhsq);
		 TextView tv_ljgg = (TextView) findViewById(R.id.tv_ljgg);
		 TextView tv_mgxx = (TextView) findViewById(R.id.tv_mgxx);
		 TextView tv_others = (TextView) findViewById(R.id.tv_others);
		 TextView tv_concel = (TextView) findViewById(R.id.tv_concel);
		 tv_xlys.setOnClickListener(this);
		 tv_rsgj.setOnClickListener(this);
		 tv_yhsq.setOnClickListener(this);
		 tv_ljgg.setOnClickListener(this);
		 tv_mgxx.setOnClickListener(this);
		 tv_others.setOnClickListener(this);
		 tv_concel.setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}
	
	public void setHashMap(Map<String,String> hashMap){
		this.hashMap = hashMap;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so any tap closes the dialog whatever follows.
		dismiss();
		switch(v.getId()){
		case R.id.tv_concel:
			dismiss();
			// cancelling must not submit a report
			return;
		case R.id.tv_xlys:
			reason = "泄露隐私"; 
			break;
		case R.id.tv_rsgj:
			reason = "人生攻击"; 
			break;
		case R.id.tv_yhsq:
			reason = "淫秽色情"; 
			break;
		case R.id.tv_ljgg:
			reason = "垃圾广告"; 
			break;
		case R.id.tv_mgxx:
			reason = "敏感信息";
			break;
		case R.id.tv_others:
			reason = "其他";
			break;
			// An unknown id leaves reason as it was, null on the first report or the previous
			// choice afterwards, and still uploads.
			default:
				break;
		}
		Fileupload fu = new Fileupload(Const.REPORT_ILLAGEL, this, null) {

			@Override
			public void beforeDoInbackground(Map<String, String> mParams) {
				// The reason is put after the caller's map, so it replaces any reason key the map
				// carries.
				mParams.putAll(hashMap);
				mParams.put("reason", reason);
			}

		};
		fu.execute();

	}

	@Override
	public void onResultSuccess(String url, Object data) {
		Log.d("HomeActivity", "resultsuccess:" + data.toString());
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, "您已经成功举报此信息", Toast.LENGTH_LONG).show();
				
			}
		});
	}

	@Override
	public void onResultError(String url, final String errmsg) {
		Log.d("HomeActivity", "errmsg:" + errmsg);
		// A null message is only logged and shows no toast.
		if (errmsg != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (errmsg != null) {
						Toast.makeText(context, errmsg, Toast.LENGTH_LONG)
								.show();
					}

				}
			});
		}
	}

}
