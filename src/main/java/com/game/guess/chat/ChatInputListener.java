/*
 * Receives items picked in the face panel; ChatFootBar implements it to edit its text field.
 */
package com.game.guess.chat;

import com.game.guess.ui.face.FaceItem;

public interface ChatInputListener {

    void handleInput(FaceItem data);
}
