/*
 * Portrait variant of the classic platform page. It requests portrait orientation before running
 * the base onCreate and supplies PlatformPageAdapterPort for the platform list.
 */
package brivivel.cn.com.woschool.onekeyshare.themes.classic.port;

import java.util.ArrayList;

import brivivel.cn.com.woschool.onekeyshare.OnekeyShareThemeImpl;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPage;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPageAdapter;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl themeImpl) {
		super(themeImpl);
	}

	@Override
	public void onCreate() {
		// The request comes first so the orientation is set before any base setup runs.
		requestPortraitOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}

}
