package com.game.guess.chat;

public interface ViewStateCallback {

    /**
     * The bottom panel's height and whether the soft keyboard shows, as the keyboard watcher
     * reports them.
     */
    int getPanelHeight();

    void setPanelHeight(int height);

    void setKeyboardShowing(boolean showing);

}
