/*
 * Insertion-ordered map: a Hashtable gives key lookup and a LinkedList of the same entries gives
 * order and positions. Every method locks the instance, which keeps both structures in step.
 */
package com.game.guess.chat;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

// 保持插入顺序、同时支持按键查找的线程安全列表
public class HashList<K, T> {
    private LinkedList<HashEntry> list = null;
    private Hashtable<K, HashEntry> map = null;

    /**
     * Entries use identity equality, so list.remove drops exactly the entry found in the map.
     */
    class HashEntry {
        private K key = null;
        private T value = null;

        public HashEntry(K k, T v) {
            this.key = k;
            this.value = v;
        }

        public T getValue() {
            return this.value;
        }
    }

    public HashList() {
        this.map = new Hashtable<>();
        this.list = new LinkedList<>();
    }

    /**
     * An out-of-range position logs and returns null, as does a stored null value.
     */
    public synchronized T getByPosition(int index) {
        T value;
        if (index < 0 || index >= size()) {
            AppLogger.warn("HashList(getByPosition) : pos=" + index + "/size=" + size());
            value = null;
        } else {
            value = this.list.get(index).getValue();
        }
        return value;
    }

    public synchronized T remove(K k) {
        T value;
        HashEntry hashEntry = this.map.get(k);
        if (hashEntry == null) {
            value = null;
        } else {
            this.map.remove(k);
            this.list.remove(hashEntry);
            value = hashEntry.getValue();
        }
        return value;
    }

    public synchronized void clear() {
        this.list.clear();
        this.map.clear();
    }

    public synchronized void put(K k, T v) {
        // Hashtable rejects null keys, so a null k throws here. put calls the synchronized remove
        // under the same reentrant lock, and re-putting moves a key to the end: a,b,c then put(a)
        // gives b,c,a.
        if (this.map.containsKey(k)) {
            remove(k);
        }
        HashEntry hashEntry = new HashEntry(k, v);
        this.map.put(k, hashEntry);
        this.list.add(hashEntry);
    }

    public synchronized int size() {
        return this.list.size();
    }

    public synchronized T get(K k) {
        T v;
        HashEntry hashEntry = this.map.get(k);
        if (hashEntry == null) {
            v = null;
        } else {
            v = hashEntry.getValue();
        }
        return v;
    }

    public synchronized boolean containsKey(K k) {
        return this.map.containsKey(k);
    }

    /**
     * Compares values by reference and returns the first match, or -1.
     */
    public synchronized int indexOf(T obj) {
        Iterator<HashEntry> it = this.list.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (it.next().getValue() == obj) {
                break;
            }
            i++;
        }
        if (i >= size()) {
            i = -1;
        }
        return i;
    }

    public synchronized int indexOfKey(K k) {
        // A missing key passes null, so this returns the position of the first null value if there
        // is one, else -1.
        return indexOf(get(k));
    }
}
