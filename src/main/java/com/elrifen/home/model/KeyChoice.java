package com.elrifen.home.model;

/**
 * A lock key offered in the key-choice list, with whether it is chosen.
 */
public class KeyChoice extends KdsLockKey {
    private static final long serialVersionUID = -4235460877230918215L;

    private boolean chosen;

    public KeyChoice(KdsLockKey key) {
        super(key);
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
