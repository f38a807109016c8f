/*
 * Listener given to the storage-permission request in BaseFragment. Both the grant and the deny
 * callbacks are empty, so neither outcome changes anything.
 */
package com.pelrotia.app.grade4.math.widget;

import com.pelrotia.app.grade4.math.util.permission.PermissionRequester;

class PermissionCallback implements PermissionRequester.PermissionListener {
    final BaseFragment fragment;

    PermissionCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
    }

    @Override
    public void onDenied() {
    }
}
