package com.garsadex.ssl.service.line;

import android.os.Handler;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runs line selections in the background, at most one per task type: a new one of a type
 * replaces the one running, whose result is then dropped. Results reach the callback on the
 * handler's thread, or on the selecting thread when there is no handler.
 */
public class LineSelectManager {
    private final Map<LineSelectionTask.TaskType, LineSelectionTask> mTasks =
            new EnumMap<>(LineSelectionTask.TaskType.class);

    private LineSelectManager() {
    }

    public static LineSelectManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void doLineSelectTask(String url, LineSelectionTask.TaskType type,
            SelectLineCallback callback, Handler handler) {
        doCancelLineTask(type);
        LineSelectionTask task = new LineSelectionTask(url, callback, handler);
        mTasks.put(type, task);
        new Thread(task, "line-select-" + type).start();
    }

    public synchronized void doCancelLineTask(LineSelectionTask.TaskType type) {
        LineSelectionTask task = mTasks.remove(type);
        if (task != null) {
            task.cancel();
        }
    }

    private static final class Holder {
        static final LineSelectManager INSTANCE = new LineSelectManager();
    }
}
