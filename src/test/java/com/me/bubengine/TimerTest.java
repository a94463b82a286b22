/*
 * Checks that a repeating Timer task receives its remaining-repeat count and can schedule a
 * further task from inside its own run.
 */
package com.me.bubengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimerTest {

    @Test
    void repeatsCountDownAndTasksScheduleTasks() {
        Timer timer = new Timer();
        StringBuilder runs = new StringBuilder();
        timer.schedule(rem -> {
            runs.append(rem);
            if (rem == 0)
                timer.schedule(last -> runs.append('!'), 1);
        }, 1, 0.5f, 2);
        // The first half-second falls inside the one-second delay, so nothing has run yet.
        timer.logic(0.5f);
        assertEquals("", runs.toString());
        for (int n = 0; n < 10; ++n)
            timer.logic(0.5f);
        assertEquals("210!", runs.toString());
    }
}
