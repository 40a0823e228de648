/*
 * Activity layer between LoginActivity and GameActivity that adds nothing to onCreate.
 */
package com.pririfen;

import android.os.Bundle;

public class PayActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
