/*
 * Base activity that registers each instance with ActivityLifecycleHelper in onCreate and
 * unregisters it in onDestroy, so subclasses must call super in both.
 */
package com.seltavio.beautycamera.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lifecycle.ActivityLifecycleHelper;

public class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLifecycleHelper.INSTANCE.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityLifecycleHelper.INSTANCE.unregister(this);
    }
}
