/*
 * Keeps a coin count on each stored Lifelines record, and every public method does nothing unless
 * the POWER_UPS_ENABLED feature flag is on. applyDailyBonus asks getDailyBonus how many days have
 * passed since the day and year it last stored in Preferences. It raises each record's count
 * toward 2, then stores today's day and year under the same keys getDailyBonus reads. addCoin and
 * spendCoin move the current user's count by one within 0..99 and broadcast COINS_UPDATED so
 * listeners can refresh.
 */
package com.pelrotia.app.grade4.math.util.power;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.UserDao;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;

import java.util.Calendar;
import java.util.List;

/**
 * Manager for the application coins
 */
public class CoinManager {

    /**
     * Today is stored even when the bonus is 0, so a second call on the same day finds no elapsed
     * days and gives nothing.
     */
    public static void applyDailyBonus(Context context) {

        if (!FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.POWER_UPS_ENABLED)) {
            // ignore if the power up is not enabled
            return;
        }

        UserDao statsDao = new UserDao(context);

        final int sum = getDailyBonus(context);

        // apply daily bonus of coins
        if (sum > 0) {
            List<Lifelines> playerStats = statsDao.listAll();
            for (Lifelines t : playerStats) {
                // Only counts below 2 are raised, and only up to 2. With count 0 and sum 5 the
                // result is min(5, 2) = 2, while a count of 3 stays 3.
                if (t.getCount() < 2) {
                    t.setCount(Math.min(t.getCount() + sum, 2));
                }
                // Reset and save run for every record, including those already at or above 2.
                t.reset();
                statsDao.update(t);
            }
        }

        Calendar now = Calendar.getInstance();

        Preferences prefs = Preferences.getInstance(context);
        prefs.putInt("lIOP6IkY7YMH9X3m", now.get(Calendar.DAY_OF_YEAR));
        prefs.putInt("B#9jH8q6eaHBsvRe", now.get(Calendar.YEAR));
    }

    public static void addCoin(Context context) {

        if (!FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.POWER_UPS_ENABLED)) {
            // ignore if the power up is not enabled
            return;
        }

        UserDao statsDao = new UserDao(context);

        Lifelines player = statsDao.getCurrentUser();
        // The count is capped at 99. The toast picks the max message whenever the capped count
        // equals 99, also when it was already 99 before the call.
        player.setCount(Math.min(player.getCount() + 1, 99));
        statsDao.update(player);

        if (context instanceof Activity) {
            Toast.makeText(context, (player.getCount() == 99 ? R.string.max_coins_reached : R.string.coin_winned), Toast.LENGTH_SHORT).show();
        }

        BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.COINS_UPDATED);
    }

    public static void spendCoin(Context context) {

        if (!FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.POWER_UPS_ENABLED)) {
            // ignore if the power up is not enabled
            return;
        }

        UserDao statsDao = new UserDao(context);
        Lifelines player = statsDao.getCurrentUser();
        // The count floors at 0, but the used counter still grows by one when no coin was left.
        player.setCount(Math.max(player.getCount() - 1, 0));
        player.setUsed(player.getUsed() + 1);
        statsDao.update(player);

        AnalyticsHelper.sendCardEvent(context, "Scratched");

        BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.COINS_UPDATED);
    }

    /**
     * With day 40 stored and today 43 in the same year, the result is 3. On first use no year is
     * stored and the day defaults to today, so the result is 0. A stored year other than this year
     * gives a flat 2 whatever the gap. A stored day later than today in the same year gives a
     * negative value, which applyDailyBonus skips because it needs a sum above 0.
     */
    private static int getDailyBonus(Context context) {

        Preferences prefs = Preferences.getInstance(context);

        final Calendar now = Calendar.getInstance();
        final int today = now.get(Calendar.DAY_OF_YEAR);
        final int currentYear = now.get(Calendar.YEAR);
        final int lastDate = prefs.getInt("lIOP6IkY7YMH9X3m", today);
        final int lastYear = prefs.getInt("B#9jH8q6eaHBsvRe", 0);

        int sum = 0;

        if (lastYear == 0 && lastDate == today) {
            // don't count this day
        } else if (lastYear == 0 || currentYear != lastYear) {
            // without a stored year or on a new year, give a fixed bonus
            sum = 2;
        } else {
            sum = today - lastDate;
        }

        return sum;
    }
}
