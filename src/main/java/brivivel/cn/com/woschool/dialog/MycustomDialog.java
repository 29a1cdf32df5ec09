/*
 * Message dialog with one confirm button, cached in a static field and rebuilt only when the
 * requested context changes. Confirm just hides it, unless finish() has registered an activity, in
 * which case confirm dismisses the dialog and finishes that activity.
 */
package brivivel.cn.com.woschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import brivivel.cn.com.woschool.R;

public class MycustomDialog extends Dialog implements View.OnClickListener {

	private static MycustomDialog dialog = null;
	private TextView tv_msg;
	private boolean finishactivity = false;
	private Activity acitivity;

	public MycustomDialog(Context context) {
		super(context);
	}

	public MycustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public MycustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * tv_msg is found in onCreate, so the dialog must have been created before this is called.
	 */
	public void setString(String string) {
		tv_msg.setText(string);
	}
	
	public static MycustomDialog createdialog(Context context,int theme){
		// A themed Dialog wraps its context, so the base context of that wrapper is compared with
		// the caller's context.
		if(dialog==null || ((ContextWrapper) dialog.getContext()).getBaseContext()!=context){
			dialog = new MycustomDialog(context, theme);		
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_view);
		TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
		TextView tv_ensure = (TextView) findViewById(R.id.tv_ensure);
		tv_msg = (TextView) findViewById(R.id.tv_errmsg);
		tv_ensure.setOnClickListener(this);
		TextPaint tp = tv_hint.getPaint();
		tp.setFakeBoldText(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if(!finishactivity){
			hide();
		}else{
			dismiss();
			acitivity.finish();
		}

	}
	/**
	 * The flag is never cleared, so the cached instance keeps finishing that activity on every
	 * later confirm.
	 */
	public void finish(Activity activity){
		finishactivity=true;
		this.acitivity=activity;
		
	}

}
