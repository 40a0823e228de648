/*
 * Creation passes straight to BaseActivity's onCreate, so subclasses get BaseActivity's startup
 * order unchanged.
 */
package com.pririfen;

import android.os.Bundle;

import com.pririfen.base.BaseActivity;

/**
 * This layer adds nothing over BaseActivity; PayActivity and GameActivity build on it.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
