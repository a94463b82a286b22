/*
 * An ordinary bubble that pops when shredded; groupToType maps an engine group to the bubble type
 * with the same ordinal.
 */
package com.me.classic2.bubs;

import com.me.bubengine.Group;

public class NormalBubble extends Bubble {

    public NormalBubble(Type type, float x, float y) {
        super(type, x, y);
    }

    public static Type groupToType(Group group) {
        return Type.value(group.ordinal());
    }

    // a vent destroys the shot
    public void shred() {
        onPop();
    }
}
