/*
 * Keeps one process-wide tally of items by name, iterated in name order because of the TreeMap.
 */
package com.me.classic2;

import java.util.Map;
import java.util.TreeMap;

public class InventoryManager {
    private static final Map<String, Integer> sItems = new TreeMap<String, Integer>();

    public static void put(String item, int n) {
        // Adds n to an existing count, or inserts n.
        sItems.merge(item, n, Integer::sum);
    }

    // item name to count
    public static Map<String, Integer> items() {
        return sItems;
    }
}
