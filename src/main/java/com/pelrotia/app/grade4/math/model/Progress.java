/*
 * Plain record of saved progress: an id, a name, a level that starts at 1, a score that starts at
 * 0 and an elapsed value that starts at 0, all read and written through setters and getters
 * without checks.
 */
package com.pelrotia.app.grade4.math.model;

public class Progress {

    private long id;
    private String name;

    private int level = 1;
    private int score = 0;

    private long elapsed = 0;

    public long getId() {
        return id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public long getElapsed() {
        return elapsed;
    }
}
