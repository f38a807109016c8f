/*
 * Runnable that shows a random waiting message on a SplashWaitingMessage and reschedules itself
 * every six seconds on the owner's handler. It avoids repeats until every message has been shown
 * once.
 */
package com.pelrotia.app.grade4.math.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class SplashMessageRotator implements Runnable {
    final SplashWaitingMessage owner;
    /**
     * Indices shown in the current cycle.
     */
    private final List<Integer> recentIndices;
    private final Random random;

    SplashMessageRotator(SplashWaitingMessage splashWaitingMessage) {
        this.owner = splashWaitingMessage;
        recentIndices = new ArrayList<Integer>();
        random = new Random();
    }

    // Picks a message not shown since the last full cycle
    private int nextMessage() {
        int index = random.nextInt(SplashWaitingMessage.waitingMessages.length);
        // Draws again while the pick was already shown; once the list holds as many entries as
        // there are messages, any pick is accepted.
        while (recentIndices.contains(index) && recentIndices.size() < SplashWaitingMessage.waitingMessages.length) {
            index = random.nextInt(SplashWaitingMessage.waitingMessages.length);
        }
        // A full list is cleared so the new pick starts the next cycle. With 3 messages, the 4th
        // pick follows 3 distinct ones and may repeat any of them.
        if (recentIndices.size() >= SplashWaitingMessage.waitingMessages.length)
            recentIndices.clear();
        recentIndices.add(index);
        return SplashWaitingMessage.waitingMessages[index];
    }

    @Override
    public void run() {
        owner.setTextResId(nextMessage());
        owner.setVisibility(View.VISIBLE);

        // Nothing here ends the loop; it runs until this runnable is removed from the owner's
        // handler.
        owner.handler.postDelayed(this, 6000);
    }
}
