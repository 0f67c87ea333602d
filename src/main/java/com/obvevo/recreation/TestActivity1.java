/*
 * Shows test2_layout. login opens SetNewPasswordActivity without a uid extra, so that screen calls
 * finish as soon as it is created.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TestActivity1 extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test2_layout);
	}
	public void login(View v){
		startActivity(new Intent(this, SetNewPasswordActivity.class));
	}
	public void dismiss(View v){
	}
}
