package com.game.guess.chat;

public interface ViewStateCallback {

    /**
     * Index and flag are state that implementing views keep for the caller.
     */
    int getIndex();

    void setIndex(int index);

    void setFlag(boolean flag);

}
