/*
 * Picker adapter that fixes the grid at five columns, wider than the three of the portrait
 * adapter.
 */
package brivivel.cn.com.woschool.onekeyshare.themes.classic.land;

import java.util.ArrayList;

import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPage;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPageAdapter;

public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList, 5);
	}
}
