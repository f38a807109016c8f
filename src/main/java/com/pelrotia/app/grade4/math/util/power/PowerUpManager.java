/*
 * Draws power-ups from a fixed 100-slot weighted deck and applies them either to the current
 * user's Lifelines counters (time, switch, joker) or to the score of the Progress record for that
 * user and the selected Content. The constructor builds the deck, reads the online state once and
 * loads or creates that Progress record. applyPowerUp and consumePowerUp then fetch the current
 * user fresh on each call, change it and save it. The static jackpotPending flag and the limits
 * are shared by every instance, and the lookup methods map each enum value to its string or
 * drawable.
 */
package com.pelrotia.app.grade4.math.util.power;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.dao.UserProgressDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.model.Progress;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.NetworkUtils;

import java.util.Random;

/**
 * Helper manager for the power ups, including the jackpot power up.
 */
public class PowerUpManager {

    public enum PowerUp {
        TIME,
        SWITCH,
        JOKER,
        JACKPOT,
        POINTS_10,
        POINTS_50,
        POINTS_100,
        NONE
    }

    /**
     * Index i here pairs with typeCounts[i], so the two arrays must keep the same order and
     * length.
     */
    private static PowerUp[] powerUpTypes = {
            PowerUp.TIME,
            PowerUp.SWITCH,
            PowerUp.JOKER,
            PowerUp.JACKPOT,
            PowerUp.POINTS_10,
            PowerUp.POINTS_50,
            PowerUp.POINTS_100,
            PowerUp.NONE
    };

    /**
     * The counts sum to exactly 100, matching the deck size, so each one is a chance out of 100
     * (TIME 30%, NONE 15%). A larger sum makes fillDeck overrun the array, and a smaller one
     * leaves null slots that randomPowerUp can return.
     */
    private static int[] typeCounts = {30, 18, 18, 5, 6, 4, 4, 15};

    private final PowerUp[] deck = new PowerUp[100];

    private final Context context;

    /**
     * Holds the online state at construction and is not refreshed. It only decides whether a
     * pending jackpot may be handed out.
     */
    private final boolean settingEnabled;

    private final UserDao statsDao;

    private final UserProgressDao sessionDao;

    private final DownloadDao progressStore;

    /**
     * Loaded once per manager. Points power-ups add to this in-memory copy, and applyPowerUp saves
     * it on each call.
     */
    private final Progress currentSession;

    // power up limits
    public static int maxPowerUps = 3;
    public static int maxExtraUses = 2;

    // when set, the next random power up is the jackpot
    public static boolean jackpotPending = false;

    /**
     * fillDeck needs no other state and runs first. The session lookup expects a current user and
     * a selected Content to exist.
     */
    public PowerUpManager(Context context) {

        fillDeck();

        this.context = context;
        this.settingEnabled = NetworkUtils.isOnline(context);

        this.statsDao = new UserDao(this.context);
        this.progressStore = new DownloadDao(this.context);
        Content currentPlan = progressStore.findSelected();
        this.sessionDao = new UserProgressDao(this.context);
        this.currentSession = sessionDao.findOrCreateProgress(new UserDao(this.context).getCurrentUser().getId(), currentPlan.getUid());
    }

    /**
     * NONE has no title and falls to the empty string.
     */
    public static String titleOf(Context context, PowerUp pup) {

        switch (pup) {
            case TIME:
                return context.getString(R.string.power_time);
            case SWITCH:
                return context.getString(R.string.power_switch);
            case JOKER:
                return context.getString(R.string.power_joker);
            case JACKPOT:
                return context.getString(R.string.power_jackpot);
            case POINTS_10:
                return context.getString(R.string.power_points_10);
            case POINTS_50:
                return context.getString(R.string.power_points_50);
            case POINTS_100:
                return context.getString(R.string.power_points_100);
            default:
                return "";
        }
    }

    /**
     * JACKPOT and NONE give an empty string. The points types reuse their title strings as
     * descriptions.
     */
    public static String descriptionOf(Context context, PowerUp pup) {

        switch (pup) {
            case TIME:
                return context.getString(R.string.power_time_desc);
            case SWITCH:
                return context.getString(R.string.power_switch_desc);
            case JOKER:
                return context.getString(R.string.power_joker_desc);
            case POINTS_10:
                return context.getString(R.string.power_points_10);
            case POINTS_50:
                return context.getString(R.string.power_points_50);
            case POINTS_100:
                return context.getString(R.string.power_points_100);
            default:
                return "";
        }
    }

    /**
     * Returns 0 for JACKPOT and NONE, so callers must treat 0 as "no icon".
     */
    public static int smallIconOf(PowerUp pup) {

        switch (pup) {
            case TIME:
                return R.drawable.power_time_small;
            case SWITCH:
                return R.drawable.power_switch_small;
            case JOKER:
                return R.drawable.power_joker_small;
            case POINTS_10:
            case POINTS_50:
            case POINTS_100:
                return R.drawable.scratch_points;
            default:
                return 0;
        }
    }

    /**
     * Writes each type typeCounts[i] times into consecutive slots: TIME fills 0–29, SWITCH 30–47
     * and so on, with NONE in 85–99.
     */
    private void fillDeck() {
        int index = 0;

        for(int i = 0; i < typeCounts.length; i++) {
            int count = typeCounts[i];
            for(int c = 0; c < count; c++) {
                deck[index] = powerUpTypes[i];
                index++;
            }
        }
    }

    /**
     * A pending jackpot wins only when the manager was built online. Otherwise any of the 100
     * slots is equally likely, so NONE comes back 15 times in 100.
     */
    public PowerUp randomPowerUp() {

        PowerUp pwu;

        if (settingEnabled && jackpotPending) {
            jackpotPending = false;
            pwu = PowerUp.JACKPOT;
        } else {
            final int pu = new Random().nextInt(deck.length);
            pwu = deck[pu];
        }

        return pwu;
    }

    /**
     * Apply the power up to the player's stats or the session score
     */
    public void applyPowerUp(PowerUp power) {

        Lifelines player = statsDao.getCurrentUser();

        boolean isJackpot = power == PowerUp.JACKPOT;
        boolean isActivity = context instanceof Activity;

        // The limit check runs before the increment, so it reflects the state already saved. At
        // time 3 with a limit of 3 the toast shows, and min(4, 3) leaves the value at 3.
        if (!isJackpot && isActivity && player.isAtMax(power)) {
            // only show it when it's no jackpot and it has been already set to max limit
            Toast.makeText(context, context.getString(R.string.max_power_ups_reached, maxPowerUps), Toast.LENGTH_SHORT).show();
        }

        switch (power) {
            case TIME:
                player.setTime(Math.min(player.getTime() + 1, maxPowerUps));
                break;
            case SWITCH:
                player.setSwitch(Math.min(player.getSwitch() + 1, maxPowerUps));
                break;
            case JOKER:
                player.setJoker(Math.min(player.getJoker() + 1, maxPowerUps));
                break;
            case JACKPOT:
                // set max power ups!
                player.setTime(maxPowerUps);
                player.setSwitch(maxPowerUps);
                player.setJoker(maxPowerUps);
                break;
            // Points change only the session score, never the player. NONE matches no case, and
            // both records are still saved unchanged.
            case POINTS_10:
                currentSession.setScore(currentSession.getScore() + 10);
                break;
            case POINTS_50:
                currentSession.setScore(currentSession.getScore() + 50);
                break;
            case POINTS_100:
                currentSession.setScore(currentSession.getScore() + 100);
                break;
        }

        // show a message when the jackpot met the power up limit
        if (isJackpot && isActivity && player.anyAtMax()) {
            Toast.makeText(context, R.string.max_power_ups_reached_jackpot, Toast.LENGTH_SHORT).show();
        }

        sessionDao.update(currentSession);
        statsDao.update(player);
    }

    public void consumePowerUp(PowerUp pup) {

        Lifelines player = statsDao.getCurrentUser();

        if (pup == PowerUp.TIME) {
            // Each counter floors at 0. Any other type changes nothing but still saves the player.
            player.setTime(Math.max(player.getTime() - 1, 0));
            AnalyticsHelper.sendPowerUpEvent(context, "Time used");
        } else if (pup == PowerUp.SWITCH) {
            player.setSwitch(Math.max(player.getSwitch() - 1, 0));
            AnalyticsHelper.sendPowerUpEvent(context, "Switch used");
        } else if (pup == PowerUp.JOKER) {
            player.setJoker(Math.max(player.getJoker() - 1, 0));
            AnalyticsHelper.sendPowerUpEvent(context, "Joker used");
        }

        statsDao.update(player);
    }

    public String describe(PowerUp pup) {

        String res;

        // Counter power-ups get a generic first line above their title, while jackpot and points
        // show only the title.
        switch (pup) {
            case TIME:
            case JOKER:
            case SWITCH:
                res = context.getString(R.string.a_power_up) + "\n" + titleOf(context, pup);
                break;
            case JACKPOT:
            case POINTS_10:
            case POINTS_50:
            case POINTS_100:
                res = titleOf(context, pup);
                break;
            case NONE:
            default:
                res = "";
        }

        return res;
    }

    public int iconOf(PowerUp pup) {

        // Unlike smallIconOf, this also has a JACKPOT image. NONE gives 0.
        switch (pup) {
            case TIME:
                return R.drawable.power_time;
            case JOKER:
                return R.drawable.power_joker;
            case SWITCH:
                return R.drawable.power_switch;
            case JACKPOT:
                return R.drawable.power_jackpot;
            case POINTS_10:
            case POINTS_50:
            case POINTS_100:
                return R.drawable.scratch_points;
            default:
                return 0;
        }
    }
}
