/*
 * Message dialog whose text becomes the network_unavailable string once it is created; HomeTest
 * sees it when the device has no active network.
 */
package brivivel.cn.com.woschool.dialog;

import android.content.Context;
import android.os.Bundle;

import brivivel.cn.com.woschool.R;

/**
 * 网络不可用时的提示框
 */
public class NetWorkDialog extends MycustomDialog {

	public NetWorkDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setString(getContext().getString(R.string.network_unavailable));
	}
}
