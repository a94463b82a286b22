/*
 * A set of groups sorted by ordinal; getFirst gives the lowest, or null.
 */
package com.me.bubengine;

import java.util.TreeSet;

public class GroupSet extends TreeSet<Group> {

    public Group getFirst() {
        return isEmpty() ? null : first();
    }
}
