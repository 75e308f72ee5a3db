/*
 * Shows the speed screen's layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.vellenia.jindouyun.activity;

import android.os.Bundle;

import com.vellenia.jindouyun.R;

public class SpeedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed);
	}

}
