package com.zallelin.nologin.javabeans;

/**
 * A feedback topic row (or a header row when isTitle); arrayId/arrayIndex locate its text in the
 * string-array it came from.
 */
public class TopicItem {
    public String text;
    public boolean isChecked;
    public int id;
    public boolean isTitle;
    public int arrayId;
    public int arrayIndex;

    public TopicItem(String text, boolean isChecked, int id, boolean isTitle, int arrayId, int arrayIndex) {
        this.text = text;
        this.isChecked = isChecked;
        this.id = id;
        this.isTitle = isTitle;
        this.arrayId = arrayId;
        this.arrayIndex = arrayIndex;
    }
}
