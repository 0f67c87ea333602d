/*
 * Shows the about screen: the app version read from CommonUtil.getNewParamsInfo behind a fixed
 * label, and a back control whose click just finishes this activity.
 */
package com.obvevo.recreation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvevo.recreation.util.CommonUtil;

/**
 * 关于：应用名称和当前版本
 */
public class AboutActivity extends CommonProcessCenter {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jm_about_layout);

		TextView tvCurrAppVersion = (TextView) findViewById(R.id.tvCurrAppVersion);
		tvCurrAppVersion.setText("当前版本：" + CommonUtil.getNewParamsInfo(this).getApp_version());

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
