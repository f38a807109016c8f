/*
 * Posted on the main looper after a delete. It sets state 15 for prepackaged content and 73
 * otherwise, as bindViews does for uninstalled content.
 */
package com.pelrotia.app.grade4.math.widget;

class RefreshRunnable implements Runnable {
    final ContentRow owner;

    RefreshRunnable(ContentRow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setState(owner.content.isPrepackaged(owner.getContext()) ?
                15 : 73);
    }
}
