package com.me.classic2.bubs;

import com.me.bubengine.BubbleBase;
import com.me.bubengine.Group;

public class Bubble extends BubbleBase {

    public enum Type {
        RED, GREEN, BLUE, CYAN, MAGENTA, YELLOW, DUCK, AIR, MAGIC, MOLD, VENT, SOAP, FOAM, MINE;

        public static Type value(int ordinal) {
            return values()[ordinal];
        }
    }

    // the type a FOAM or MOLD bubble covers
    protected Type mFormedOver;

    public Bubble(Type type, float x, float y) {
        super(type.ordinal(), x, y);
        // the colours and DUCK share their ordinals with their groups
        if (type.ordinal() <= Type.DUCK.ordinal())
            getGroupSet().add(Group.value(type.ordinal()));
    }

    public Type getFormedOver() {
        return mFormedOver;
    }
}
