/*
 * Drives a ProgressWheel from status messages whose Bundle carries STATUS, SIZE_R and SIZE_T.
 * Status 111 maps received over total bytes onto the wheel directly. Statuses 444, 555 and 666
 * start a timed loop on an internal Handler that nudges the percentage toward the next stage
 * threshold, and other statuses stop the loop, reset the wheel or fill it. Progress is measured on
 * top of basePercent, captured when a phase ends so the next phase continues from there, and scale
 * sets each phase's share. destroy belongs last, since it clears both wheel and handler.
 */
package com.pelrotia.app.grade4.math.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public class ProgressWheelAnimator {
    /**
     * Delay in ms and step in percent used while zeroSize is set; totals over 50 MB switch them to
     * 1000 and 1, and nothing here sets them back.
     */
    private int fastDelay = 250;

    private int fastStep = 2;

    private ProgressWheel progressWheel = null;

    /**
     * Set when a message reports under 1 byte received; it selects the fast pacing and the lower
     * stage thresholds.
     */
    private boolean zeroSize = false;
    /**
     * Wheel percent captured at the end of the previous phase; every threshold and the degree
     * mapping start from it.
     */
    private int basePercent = 0;

    /**
     * Highest status accepted so far; messages with a lower status are dropped until a
     * phase-ending status resets it to 0.
     */
    private int lastStatus = 0;

    /**
     * Share of the wheel one phase may fill; 0.5 lets a phase span half the percentages.
     */
    private double scale = 1;

    /**
     * Set to null by destroy; updateFromMessage and stop check for that before using it.
     */
    private ProgressWheelAnimator.AnimationHandler handler = new AnimationHandler(
            this);

    private void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Handles status 111 and clears zeroSize. With nothing received, no known total and the wheel
     * spinning, it restarts the wheel at basePercent and takes one step.
     */
    private void updateProgress(long progress, long total) {
        zeroSize = false;

        progressWheel.setVisibility(View.VISIBLE);

        if (progress == 0 && total <= 0 && progressWheel.spinning) {
            progressWheel.reset();
            progressWheel.setProgress(basePercent);
            progressWheel.advance();
        } else if (total > 0) {
            // The phase's degree sweep times the received fraction, plus the base. Multiplying
            // first keeps the fraction from truncating to 0: with scale 1 and base 0, 50 of 200
            // bytes gives 252*50/200 = 63.
            long lastProgress = (sweepDegrees() * progress)
                    / total + basePercentDegrees();

            while (progressWheel.getProgress() < lastProgress) {
                progressWheel.advance();
            }
        }
    }

    private void captureBasePercent() {
        basePercent = progressWheel.getProgressInPercent();
    }

    /**
     * Below the stage-one threshold the wheel jumps straight to it, between stage one and stage
     * two it creeps by stepSize, and at stage two or beyond it holds. The next two stages follow
     * the same pattern with the next pair of thresholds.
     */
    private void advanceStageOne() {
        if (progressWheel.getProgressInPercent() < stageTwoPercent()) {
            if (progressWheel.getProgressInPercent() < stageOnePercent())
                progressWheel.setProgressInPercent(stageOnePercent());
            else
                progressWheel.setProgressInPercent(progressWheel
                        .getProgressInPercent() + stepSize());
        }
    }

    private void advanceStageTwo() {
        if (progressWheel.getProgressInPercent() < stageThreePercent()) {
            if (progressWheel.getProgressInPercent() < stageTwoPercent())
                progressWheel.setProgressInPercent(stageTwoPercent());
            else
                progressWheel.setProgressInPercent(progressWheel
                        .getProgressInPercent() + stepSize());
        }
    }

    /**
     * The last stage climbs toward finalPercent, the full scaled phase above the base.
     */
    private void advanceStageThree() {
        if (progressWheel.getProgressInPercent() < finalPercent()) {
            if (progressWheel.getProgressInPercent() < stageThreePercent())
                progressWheel.setProgressInPercent(stageThreePercent());
            else
                progressWheel.setProgressInPercent(progressWheel
                        .getProgressInPercent() + stepSize());
        }
    }

    /**
     * Integer conversion of the base to degrees: 25 percent gives 9000/100 = 90.
     */
    private int basePercentDegrees() {
        return basePercent * 360 / 100;
    }

    private int finalPercent() {
        return (int) (100 * scale) + basePercent;
    }

    /**
     * Only 252 of 360 degrees are spread over received bytes. At scale 1 that equals 70 percent,
     * the same as the normal stage-one threshold.
     */
    private int sweepDegrees() {
        return (int) (252 * scale);
    }

    private int stepSize() {
        return zeroSize == false ? 1 : fastStep;
    }

    /**
     * Normal pace is one percent every 500 ms.
     */
    private int stepDelay() {
        return zeroSize == false ? 500 : fastDelay;
    }

    /**
     * With scale 0.5 and base 40, the normal thresholds are 75, 82 and 86, the zeroSize ones are
     * 40, 73 and 85, and finalPercent is 90.
     */
    private int stageOnePercent() {
        return (int) ((zeroSize == false ? 70 : 0) * scale) + basePercent;
    }

    private int stageTwoPercent() {
        return (int) ((zeroSize == false ? 85 : 66) * scale) + basePercent;
    }

    private int stageThreePercent() {
        return (int) ((zeroSize == false ? 92 : 90) * scale) + basePercent;
    }

    /**
     * Holds the animator weakly, so pending delayed messages do not keep it reachable. Once the
     * animator is gone or its wheel is cleared, messages are ignored and nothing is re-posted.
     */
    private static class AnimationHandler extends Handler {
        WeakReference<ProgressWheelAnimator> owner;

        public AnimationHandler(ProgressWheelAnimator progressWheelAnimator) {
            this.owner = new WeakReference<ProgressWheelAnimator>(
                    progressWheelAnimator);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressWheelAnimator wheelAnimator = owner.get();

            if (wheelAnimator != null && wheelAnimator.progressWheel != null) {
                wheelAnimator.progressWheel.setVisibility(View.VISIBLE);

                // Each stage keeps re-posting itself until the handler is cleared
                switch (msg.what) {
                    case 444:
                        wheelAnimator.advanceStageOne();
                        // The delay is read again on every tick, so a zeroSize change from a later
                        // message takes effect at the next step.
                        sendEmptyMessageDelayed(
                                444,
                                wheelAnimator.stepDelay());
                        break;
                    case 555:
                        wheelAnimator.advanceStageTwo();
                        sendEmptyMessageDelayed(
                                555,
                                wheelAnimator.stepDelay());
                        break;
                    case 666:
                        wheelAnimator.advanceStageThree();
                        sendEmptyMessageDelayed(
                                666,
                                wheelAnimator.stepDelay());
                        break;
                }
            }
        }
    }

    public ProgressWheelAnimator(ProgressWheel progressWheel) {
        super();

        this.progressWheel = progressWheel;
    }

    public void stopAnimation() {
        if (progressWheel != null)
            progressWheel.reset();
    }

    public void setColor(int color) {
        if (progressWheel != null)
            progressWheel.setTextColor(color);
    }

    public void update(Message msg) {
        // Reuses the scale from the previous message.
        updateFromMessage(msg, scale);
    }

    public void updateFromMessage(Message msg, double scale) {
        if (progressWheel != null && handler != null && msg != null) {
            Bundle ps = msg.getData();
            int status = ps.getInt("STATUS");

            // An equal status is accepted, so repeated updates for the same status keep flowing.
            if (status >= lastStatus) {
                lastStatus = status;

                setScale(scale);

                long sizeReceived = ps.getLong("SIZE_R");
                long sizeTotal = ps.getLong("SIZE_T");

                switch (status) {
                    case 111:
                        updateProgress(sizeReceived, sizeTotal);
                        break;
                    default:
                        // Statuses other than 111 set zeroSize from the received size before
                        // handling, which changes the stage thresholds and the pacing.
                        zeroSize = sizeReceived < 1;

                        // Slow the animation down for files larger than 50 MB
                        if (
                                (sizeTotal / 1048576L)
                                        > 50L
                        ) {
                            fastDelay = 1000;
                            fastStep = 1;
                        }

                        handleStatus(status);
                }
            }
        }
    }

    /**
     * Clears the text, resets the wheel and starts it spinning; status 333 comes here.
     */
    public void reset() {
        if (progressWheel != null) {
            progressWheel.setText("");
            progressWheel.reset();
            progressWheel.startSpinning();
        }
    }

    public void setVisibility(int visibility) {
        if (progressWheel != null)
            progressWheel.setVisibility(visibility);
    }

    /**
     * Cancels every pending stage message, drops basePercent to 0 and resets the wheel; lastStatus
     * keeps its value.
     */
    public void stop() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        resetBasePercent();

        if (progressWheel != null)
            progressWheel.reset();
    }

    public void handleStatus(int status) {
        switch (status) {
            // These statuses end a phase without filling it. The loop stops, the percent reached
            // becomes the new base, and any status is accepted again.
            case 8:
            case 16:
            case 776:
                handler.removeCallbacksAndMessages(null);

                captureBasePercent();

                lastStatus = 0;

                break;
            case 32:
            case 111:
                // Restarts the wheel from zero progress with one step.
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.setProgress(0);
                progressWheel.advance();

                break;
            case 333:
                progressWheel.setVisibility(View.VISIBLE);

                reset();

                break;
            case 777:
                // Completes the phase by filling to finalPercent first, so that value becomes the
                // next base.
                handler.removeCallbacksAndMessages(null);

                progressWheel.setProgressInPercent(finalPercent());

                captureBasePercent();

                lastStatus = 0;

                break;
            case 444:
            case 555:
            case 666:
                // Clearing before sending keeps only one stage loop running at a time.
                handler.removeCallbacksAndMessages(null);

                handler.sendEmptyMessage(status);

                break;
        }
    }

    public void destroy() {
        // After this, the null checks turn stop, reset, update and the wheel setters into no-ops.
        stop();

        handler = null;
        progressWheel = null;
    }

    public void resetBasePercent() {
        this.basePercent = 0;
    }
}
