/*
 * Player lookup keyed by player id and backed by a synchronized Hashtable. add replaces any
 * earlier player with the same id, and getById returns null for unknown ids.
 */
package com.game.guess.message.manager;

import java.util.Collection;
import java.util.Hashtable;

import com.game.guess.message.Player;

/**
 * 用户表
 */
public class MemberTable implements IMemberTable {
    /**
     * 用户
     */
    private Hashtable<Integer, Player> players = new Hashtable<>();

    public Collection<Player> getAll() {
        // The result is a live view of the table, so later add or clear calls show through it.
        return players.values();
    }

    public Player getById(int id) {
        if (players.containsKey(id)) {
            return players.get(id);
        }
        return null;
    }

    /**
     * 清空
     */
    public void clear() {
        players.clear();
    }

    /**
     * 添加用户
     */
    public void add(Player player) {
        players.put(player.getId(), player);
    }
}
