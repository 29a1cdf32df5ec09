/*
 * Landscape variant of the classic platform page. It requests landscape orientation before running
 * the base onCreate and supplies PlatformPageAdapterLand for the platform list.
 */
package brivivel.cn.com.woschool.onekeyshare.themes.classic.land;

import java.util.ArrayList;

import brivivel.cn.com.woschool.onekeyshare.OnekeyShareThemeImpl;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPage;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPageAdapter;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl themeImpl) {
		super(themeImpl);
	}

	@Override
	public void onCreate() {
		// The request comes first so the orientation is set before any base setup runs.
		requestLandscapeOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}

}
