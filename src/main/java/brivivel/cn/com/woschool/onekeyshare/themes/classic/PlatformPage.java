/*
 * Shows every platform that ShareSDK lists as a grid inside a Dialog, and shares to the one
 * tapped. Subclasses choose the adapter, and with it the column count, through newAdapter.
 * onCreate must run before onPlatformClick, because only onCreate creates the dialog. The
 * orientation helpers lock the host Activity and remember its earlier setting, which the dismiss
 * listener puts back.
 */
package brivivel.cn.com.woschool.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

import brivivel.cn.com.woschool.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 平台选择页：以宫格列出各分享平台，点击后分享到该平台
 */
public abstract class PlatformPage {
	private final OnekeyShareThemeImpl impl;
	private Dialog dialog;
	/**
	 * Orientation to restore on dismiss; if neither request helper ran, dismissing still requests
	 * UNSPECIFIED on the host.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void onCreate() {
		Context context = impl.getContext();
		PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList())));
		GridView grid = new GridView(context);
		grid.setNumColumns(adapter.getColumns());
		grid.setAdapter(adapter);
		dialog = new Dialog(context);
		dialog.setContentView(grid);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				requestOrientation(orientation);
			}
		});
		dialog.show();
	}

	protected void requestPortraitOrientation() {
		orientation = requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void requestLandscapeOrientation() {
		orientation = requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** 页面显示期间锁定宿主界面的方向，返回原来的方向 */
	private int requestOrientation(int requested) {
		// A context that is not an Activity has no orientation to set, so nothing changes and
		// UNSPECIFIED comes back; the restore on dismiss then does nothing either.
		if (!(impl.getContext() instanceof Activity)) {
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		Activity activity = (Activity) impl.getContext();
		int previous = activity.getRequestedOrientation();
		activity.setRequestedOrientation(requested);
		return previous;
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);

	public void onPlatformClick(Platform platform) {
		// Dismissing first runs the listener from onCreate, which restores the host orientation
		// before the share starts.
		dialog.dismiss();
		impl.share(platform);
	}
}
