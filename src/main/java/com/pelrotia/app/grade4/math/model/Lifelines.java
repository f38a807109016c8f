/*
 * Tracks lifeline state: a count with a used tally that is checked against 10, and three power-up
 * counters for time, joker and switch. isAvailable and its two helpers decide whether a lifeline
 * can still be used, while isAtMax, anyAtMax and hasAnyRemaining compare the power-up counters
 * with the PowerUpManager limits. A new object starts with count 2 and time set to maxExtraUses,
 * and reset clears only the used tally.
 */
package com.pelrotia.app.grade4.math.model;

import com.pelrotia.app.grade4.math.util.power.PowerUpManager;

public class Lifelines {

    private long id;
    private String name;

    private int count = 2;
    private int used;

    private int time = PowerUpManager.maxExtraUses;
    private int joker;
    private int switchCount;

    public long getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each counter is compared with PowerUpManager.maxPowerUps by exact equality, so a value above
     * the maximum reports false; any PowerUp constant besides the three handled ones also gives
     * false.
     */
    public boolean isAtMax(PowerUpManager.PowerUp power) {
        boolean result;
        switch (power) {
            case TIME:
                result = getTime() == PowerUpManager.maxPowerUps;
                break;
            case JOKER:
                result = getJoker() == PowerUpManager.maxPowerUps;
                break;
            case SWITCH:
                result = getSwitch() == PowerUpManager.maxPowerUps;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getCount() {
        return count;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getCountText() {
        return String.valueOf(getCount());
    }

    public void setJoker(int joker) {
        this.joker = joker;
    }

    public int getUsed() {
        return used;
    }

    public void setSwitch(int switchCount) {
        this.switchCount = switchCount;
    }

    /**
     * Leaves count and the three power-up counters unchanged.
     */
    public void reset() {
        used = 0;
    }

    /**
     * Example: count 2 with used 9 is available; used 10, or count 0, makes it unavailable.
     */
    public boolean isAvailable() {
        return hasCount() && isUnderLimit();
    }

    public boolean isUnderLimit() {
        return getUsed() < 10;
    }

    public boolean hasCount() {
        return getCount() > 0;
    }

    public int getTime() {
        return time;
    }

    public int getJoker() {
        return joker;
    }

    public int getSwitch() {
        return switchCount;
    }

    public boolean hasAnyRemaining() {
        return (getTime() > 0) || (getJoker() > 0) || (getSwitch() > 0);
    }

    public boolean anyAtMax() {
        return (getTime() == PowerUpManager.maxPowerUps) || (getJoker() == PowerUpManager.maxPowerUps)
                || (getSwitch() == PowerUpManager.maxPowerUps);
    }
}
