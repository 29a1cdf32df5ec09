/*
 * Backs the picker grid with one Button per list entry, labelled with the platform's name, whose
 * click goes back to the owning PlatformPage. Each subclass fixes the column count, and
 * PlatformPage reads it when sizing the grid.
 */
package brivivel.cn.com.woschool.onekeyshare.themes.classic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * 平台宫格的适配器，每个平台一个按钮
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> platformList;
	private final int columns;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList, int columns) {
		this.page = page;
		this.platformList = platformList;
		this.columns = columns;
	}

	public int getColumns() {
		return columns;
	}

	@Override
	public int getCount() {
		return platformList.size();
	}

	@Override
	public Object getItem(int position) {
		return platformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Entries come in as Object, so each must be a Platform or this cast throws; convertView
		// is not used, and every call builds a new Button.
		final Platform platform = (Platform) platformList.get(position);
		Button button = new Button(parent.getContext());
		button.setText(platform.getName());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.onPlatformClick(platform);
			}
		});
		return button;
	}
}
