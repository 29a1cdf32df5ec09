/*
 * Confirm dialog whose accept button restarts UpdateService, passing the stored URL as the apkPath
 * extra, while cancel only dismisses. A static field caches one instance, reused for as long as
 * callers pass the identical context.
 */
package brivivel.cn.com.woschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivivel.cn.com.woschool.R;
import brivivel.cn.com.woschool.service.UpdateService;

public class EnsureDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	/**
	 * Last instance built by createEnsuredialog; it holds its context, so it lives until a
	 * different context replaces it.
	 */
	private static EnsureDialog dialog;
	private boolean flag;
	private TextView tv_errmsg;
	private String url = "";
	
	private EnsureDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EnsureDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}

	private  EnsureDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	
	public static EnsureDialog createEnsuredialog(Context context, int theme){
		EnsureDialog dialog ;
		// Identity comparison: a new dialog is built whenever the context object differs, and the
		// theme argument is ignored on reuse.
		if(EnsureDialog.dialog!=null && EnsureDialog.dialog.context==context){
			dialog = EnsureDialog.dialog;
		}else {
			EnsureDialog.dialog = new EnsureDialog(context,theme);
			dialog = EnsureDialog.dialog;
		}
		return dialog;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ensure_dialog_view);
		TextView tv_concel = (TextView) findViewById(R.id.tv_concel);
		TextView tv_ensure = (TextView) findViewById(R.id.tv_ensure);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		tv_concel.setOnClickListener(this);
		tv_ensure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_concel:
			dismiss();
			break;
		case R.id.tv_ensure:
			dismiss();
			// Stopping before starting ends a running UpdateService that is not bound, so the
			// instance that handles this start has its download counters and done flag at zero.
			Intent intent = new Intent(context,UpdateService.class);
			intent.putExtra("apkPath",url);
			context.stopService(intent);
			context.startService(intent);
			break;
			default:
				break;
		}
	}

	public void setflag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * tv_errmsg is looked up in onCreate, so this works only once the dialog has been created,
	 * normally by show().
	 */
	public void seterrmsg(String errmsg) {
		tv_errmsg.setText(errmsg);
	}
	
	public void setUrl(String url){
		this.url = url;
	}

}
