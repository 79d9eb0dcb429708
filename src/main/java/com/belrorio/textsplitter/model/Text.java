package com.belrorio.textsplitter.model;

/**
 * One piece of a split text, with its selection state. Each piece gets its own id.
 */
public class Text {

    private static long lastId = 0;

    private final long id;
    private final String value;
    private boolean selected = false;

    public Text(String value) {
        this.id = ++lastId;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
