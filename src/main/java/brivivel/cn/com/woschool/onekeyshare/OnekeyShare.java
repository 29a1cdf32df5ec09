/*
 * Collects share content into one map, then either shares straight to a named platform or shows a
 * platform picker. The setters fill shareParamsMap under fixed keys. show() hands that same map,
 * with the callback, to an OnekeyShareThemeImpl, which does the actual share on either path. The
 * picker's layout follows the context's orientation at the time show() runs.
 */
package brivivel.cn.com.woschool.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;

import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPage;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.land.PlatformPageLand;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.port.PlatformPagePort;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：未指定平台时显示平台选择页，指定平台并静默时直接分享
 */
public class OnekeyShare {
	private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private String platform;
	private boolean silent;
	private PlatformActionListener callback;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		shareParamsMap.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		ShareSDK.initSDK(context);
		OnekeyShareThemeImpl themeImpl = new OnekeyShareThemeImpl(context, shareParamsMap, callback);
		// A direct share needs both a platform name and silent set; a name without silent still
		// shows the picker, and the name is then not used.
		if (platform != null && silent) {
			themeImpl.share(ShareSDK.getPlatform(platform));
			return;
		}
		PlatformPage page;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(themeImpl);
		} else {
			page = new PlatformPagePort(themeImpl);
		}
		page.onCreate();
	}
}
