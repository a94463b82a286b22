/*
 * Runs tasks on game time. Each logic call subtracts dt from every entry and runs each one whose
 * time has reached zero. A one-shot entry is removed before it runs, and a repeating one is pushed
 * back by its interval.
 */
package com.me.bubengine;

import com.badlogic.gdx.utils.Array;

public class Timer {

    public interface Task {
        // rem: the runs left after this one, -1 when it repeats until clear()
        public void run(int rem);
    }

    private static class Entry {
        Task task;
        float time;
        float interval;
        int rem;
    }

    private final Array<Entry> mEntries = new Array<Entry>();

    public void schedule(Task task, float delay) {
        schedule(task, delay, 0, 0);
    }

    public void schedule(Task task, float delay, float interval) {
        schedule(task, delay, interval, -1);
    }

    // runs repeatCount+1 times
    public void schedule(Task task, float delay, float interval, int repeatCount) {
        Entry e = new Entry();
        e.task = task;
        e.time = delay;
        e.interval = interval;
        // 0 means one-shot, -1 repeats forever, and n means n more runs.
        e.rem = repeatCount;
        mEntries.add(e);
    }

    public void logic(float dt) {
        // backwards, so tasks scheduled inside run wait for the next call
        for (int n = mEntries.size-1; n >= 0; --n) {
            Entry e = mEntries.get(n);
            // A time of exactly zero fires.
            e.time -= dt;
            if (e.time > 0)
                continue;
            int rem = e.rem;
            if (rem == 0)
                mEntries.removeIndex(n);
            else {
                // Adding the interval keeps later runs on schedule: interval 0.5 at time -0.1
                // gives 0.4. An entry runs at most once per call.
                e.time += e.interval;
                if (rem > 0)
                    --e.rem;
            }
            // The task receives rem from before the decrement.
            e.task.run(rem);
        }
    }

    public void clear() {
        mEntries.clear();
    }
}
