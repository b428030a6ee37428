/*
 * Holds named runnables in insertion order and runs them first in, first out. When enqueueing, a
 * task can replace the queued tasks that share its name.
 */
package app.task;

import java.util.LinkedList;
import java.util.List;

import util.CollectionUtils;

public class TaskQueue {
    private final List<NamedTask> tasks = new LinkedList<>();

    public void removeByName(String name) {
        CollectionUtils.removeIf(tasks, new CollectionUtils.Predicate<NamedTask>() {
            @Override
            public boolean test(NamedTask object) {
                // The queried name is the receiver of equals, so a null query throws, while tasks
                // whose name is null never match.
                return name.equals(object.getName());
            }
        });
    }

    public void enqueue(NamedTask task, boolean removeSameName) {
        if (removeSameName) removeByName(task.getName());
        tasks.add(task);
    }

    public void clear() {
        tasks.clear();
    }

    public void runAll() {
        while (!tasks.isEmpty()) {
            // Each task is removed before it runs. Tasks enqueued during a run are therefore
            // executed in the same call, and an exception thrown by a task leaves the remaining
            // tasks queued.
            NamedTask task = tasks.remove(0);
            task.run();
        }
    }

    public static abstract class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
