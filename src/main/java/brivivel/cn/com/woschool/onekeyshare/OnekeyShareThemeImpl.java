/*
 * Carries the context, the share map and the listener from OnekeyShare to whichever page shares;
 * share() attaches the listener to the chosen platform and sends the map as ShareParams.
 */
package brivivel.cn.com.woschool.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享界面与分享动作之间的桥梁：保存分享内容和回调，把内容分享到选中的平台
 */
public class OnekeyShareThemeImpl {
	private final Context context;
	private final HashMap<String, Object> shareParamsMap;
	private final PlatformActionListener callback;

	public OnekeyShareThemeImpl(Context context, HashMap<String, Object> shareParamsMap,
			PlatformActionListener callback) {
		this.context = context;
		// The map is kept by reference, so values set on OnekeyShare after this constructor still
		// reach a later share().
		this.shareParamsMap = shareParamsMap;
		this.callback = callback;
	}

	public Context getContext() {
		return context;
	}

	public void share(Platform platform) {
		platform.setPlatformActionListener(callback);
		platform.share(new Platform.ShareParams(shareParamsMap));
	}
}
