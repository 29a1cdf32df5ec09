/*
 * Plain ProgressDialog subclass that only passes the context and theme on to ProgressDialog.
 */
package brivivel.cn.com.woschool.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
