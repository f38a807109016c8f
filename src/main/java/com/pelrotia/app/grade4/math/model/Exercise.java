/*
 * Holds one exercise: an id, an order, a type and several text and media fields, filled through
 * setters and read back through getters. Text and solution pass through StringCipher on each set
 * and get, so those fields hold the encoded form and callers see what decrypt returns; hint, note,
 * tip and the URLs are stored as given. The type can be set directly or from a stored ordinal
 * through setTypeIndex, and hasContent reports whether a solution or a hint is present.
 */
package com.pelrotia.app.grade4.math.model;

import com.pelrotia.app.grade4.math.util.crypto.StringCipher;

public class Exercise {

    private long id;

    private long timestamp;

    private int order;

    // text and solution are kept encoded and decoded on read
    private String text;
    private String hint;
    private String solution;
    private String note;
    private String tip;

    private String imageUrl;
    private String audioUrl;

    private ExerciseType type;

    public Exercise() {
    }

    public long getId() {
        return id;
    }

    /**
     * Maps a stored ordinal to ExerciseType, so 0 is UNKNOW, 1 MONOQUESTION and 2 SEQUENTIAL. An
     * index outside 0 to 2 throws ArrayIndexOutOfBoundsException, and reordering the enum would
     * change what saved indexes mean.
     */
    public void setTypeIndex(int index) {
        type = ExerciseType.values()[index];
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(ExerciseType type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = StringCipher.encrypt(text);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Deprecated
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSolution(String solution) {
        this.solution = StringCipher.encrypt(solution);
    }

    public String getText() {
        return StringCipher.decrypt(text);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public ExerciseType getType() {
        return type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSolution() {
        return StringCipher.decrypt(solution);
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getHint() {
        return hint;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNote() {
        return note;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTip() {
        return tip;
    }

    @Deprecated
    public long getTimestamp() {
        return timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * True when either the decoded solution or the hint is non-null; note, tip and the media URLs
     * are not considered.
     */
    public boolean hasContent() {
        return getSolution() != null || getHint() != null;
    }

    @Override
    public String toString() {
        return text;
    }

    public enum ExerciseType {
        UNKNOW, MONOQUESTION, SEQUENTIAL
    }
}
