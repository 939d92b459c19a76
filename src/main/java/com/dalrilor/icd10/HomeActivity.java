/*
 * Stores the screen width in dp, the API key, the Android ID and the platform name in DeviceInfo
 * in onCreate, before any tile can be tapped, so later network calls find them set. A tile's index
 * in TILES is the value passed as the "key" extra.
 */
package com.dalrilor.icd10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalrilor.icd10.common.DeviceInfo;

/**
 * The start screen. It fills DeviceInfo, then each tile opens TabSelecterActivity on its tab: 0
 * search, 1 conversion, 2 range, 3 favorites, 4 search history.
 */
public class HomeActivity extends Activity implements View.OnClickListener
{
	/**
	 * The order matters because a tile's index here becomes the tab number; reordering changes
	 * which tab each tile opens.
	 */
	private static final int[] TILES = { R.id.imgBtn_Search, R.id.imgBtn_Conversion,
			R.id.imgBtn_Range, R.id.imgBtn_FavoriteCode, R.id.imgBtn_SearchHistory };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Dividing pixels by density gives dp; for example, a 1080-pixel-wide screen at density
		// 3.0 stores 360.
		DeviceInfo.setWidthDP(metrics.widthPixels / metrics.density);
		DeviceInfo.setApikey(getString(R.string.api_key));
		DeviceInfo.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		DeviceInfo.setMobileType("android");

		for (int tile : TILES)
		{
			findViewById(tile).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view)
	{
		for (int key = 0; key < TILES.length; key++)
		{
			if (TILES[key] == view.getId())
			{
				startActivity(new Intent(this, TabSelecterActivity.class).putExtra("key", key));
			}
		}
	}
}
