/*
 * Gives all three BaseActivity hooks empty bodies and sets no layout.
 */
package com.welrolor.securedcomm.activity;

public class FullImageActivity extends BaseActivity {

    @Override
    void inItUi() {

    }

    @Override
    void setData() {

    }

    @Override
    void setListener() {

    }
}
