package com.sytevia.onmail;

import com.facebook.react.ReactActivity;

public class SplashActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must exactly match the name SplashPage registered in JavaScript.
        return "SplashPage";
    }

}
