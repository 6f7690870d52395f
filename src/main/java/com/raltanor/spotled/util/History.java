package com.raltanor.spotled.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Undo/redo of a pixel grid. Every state is stored as a copy, and every state handed out is a copy
 * too, so the caller can keep drawing into its own array. position marks the state on screen;
 * adding a state after an undo drops the undone states.
 */
public class History {

    private final List<int[]> list = new ArrayList<>();
    private int position = -1;

    public History() {
    }

    /**
     * Starts from the given states with the last one current.
     */
    public History(List<int[]> list) {
        for (int[] data : list) {
            this.list.add(copy(data));
        }
        position = this.list.size() - 1;
    }

    /**
     * Starts over with one state, the grid as it is now.
     */
    public void setData(int[] data) {
        list.clear();
        list.add(copy(data));
        position = 0;
    }

    public void add(int[] data) {
        while (list.size() > position + 1) {
            list.remove(list.size() - 1);
        }
        list.add(copy(data));
        position = list.size() - 1;
    }

    /**
     * Makes the last state equal to data the current one, e.g. after restoring a snapshot. If none
     * matches, the position stays.
     */
    public void setPosition(int[] data) {
        for (int index = list.size() - 1; index >= 0; index--) {
            if (Arrays.equals(list.get(index), data)) {
                position = index;
                return;
            }
        }
    }

    /**
     * Undo: the previous state, or null at the first one.
     */
    public int[] revoke() {
        if (position <= 0) {
            return null;
        }
        position--;
        return copy(list.get(position));
    }

    /**
     * Redo: the next state, or null at the last one.
     */
    public int[] recover() {
        if (position < 0 || position >= list.size() - 1) {
            return null;
        }
        position++;
        return copy(list.get(position));
    }

    /**
     * The current state, or null while empty.
     */
    public int[] getLatestData() {
        if (position < 0) {
            return null;
        }
        return copy(list.get(position));
    }

    /**
     * All states, undone ones included. A History built from this list starts at its last state;
     * setPosition moves it back to the state on screen.
     */
    public List<int[]> getList() {
        List<int[]> result = new ArrayList<>(list.size());
        for (int[] data : list) {
            result.add(copy(data));
        }
        return result;
    }

    private static int[] copy(int[] data) {
        return data == null ? null : Arrays.copyOf(data, data.length);
    }
}
