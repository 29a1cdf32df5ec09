/*
 * Picker adapter that fixes the grid at three columns, narrower than the five of the landscape
 * adapter.
 */
package brivivel.cn.com.woschool.onekeyshare.themes.classic.port;

import java.util.ArrayList;

import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPage;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPageAdapter;

public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList, 3);
	}
}
