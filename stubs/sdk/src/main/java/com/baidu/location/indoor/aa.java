// Stand-in for the Baidu location SDK's indoor.aa (not served), which the app's own indoor.y
// creates as its periodic task: one run performs y's smoothing tick (the Runnable y keeps in n).
package com.baidu.location.indoor;

import java.lang.reflect.Field;

public class aa implements Runnable {
    private final Object owner;

    public aa(Object owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Field tick = owner.getClass().getDeclaredField("n");
            tick.setAccessible(true);
            ((Runnable) tick.get(owner)).run();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
