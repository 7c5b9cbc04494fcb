/*
 * Holds the items of one face page; the list is stored as given, not copied.
 */
package com.game.guess.ui.face;

import java.util.List;

public class FaceGroup {
    private List<FaceItem> items;

    public FaceGroup(List<FaceItem> items){
        this.items = items;
    }

    public List<FaceItem> getItems() {
        return items;
    }
}
