/*
 * Implementers receive the chosen Platform and the ShareParams object to adjust for it.
 */
package brivivel.cn.com.woschool.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享前按平台自定义分享内容的回调接口
 *
 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
