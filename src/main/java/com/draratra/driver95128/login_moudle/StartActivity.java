/*
 * Opens SplashActivity and finishes itself straight away, so back navigation from the splash does
 * not return here.
 */
package com.draratra.driver95128.login_moudle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=new Intent(this,SplashActivity.class);
        startActivity(intent);
        this.finish();

    }
}
