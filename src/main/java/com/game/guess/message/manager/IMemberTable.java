/*
 * Holds room players by id; getAll returns the whole table and clear empties it.
 */
package com.game.guess.message.manager;

import java.util.Collection;

import com.game.guess.message.Player;

/**
 * 用户表
 */
public interface IMemberTable {
    Collection<Player> getAll();

    Player getById(int id);

    void clear();

    void add(Player player);
}
