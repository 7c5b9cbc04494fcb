/*
 * Lets face items report a selection and ask for their cell size in pixels.
 */
package com.game.guess.ui.face;

interface FacePagerCallback {
    void onFaceSelected(FaceItem item);
    int[] getItemSize();
}
