/*
 * Reacts to a power-up broadcast by showing the power-up's title over the countdown view and
 * fading it out over 1.5 seconds. It then tells the view's listener which power-up was used and
 * hides the view one second later.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

class CountDownReceiver extends BroadcastReceiver {
    final CountDownView countDownView;

    CountDownReceiver(CountDownView owner) {
        this.countDownView = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent must carry a PowerUp serializable under "type"; if the extras are missing,
        // this line fails.
        PowerUpManager.PowerUp powerUp = (PowerUpManager.PowerUp) intent.getExtras().getSerializable("type");
        String message = PowerUpManager.titleOf(countDownView.getContext(), powerUp);

        countDownView.setSize(-1);
        countDownView.setOverlay(countDownView.getResources().getDrawable(R.drawable.theme_transparent));
        countDownView.showMessage(1.0f, 2.0f, message).alpha(0.0f).
                setDuration(1500L).start();
        // The listener is optional and is skipped when null.
        if(countDownView.listener != null)
            countDownView.listener.onPowerUpUsed(countDownView, powerUp);
        countDownView.container.postDelayed(new HideViewRunnable(this), 1000L);
    }

}
