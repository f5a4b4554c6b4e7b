/*
 * Carries a list of TaskInfo entries to listeners; the list reference is kept as given, so later
 * changes by the sender show through getTasks.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;

import java.util.List;

public class TaskInfoEvent {

    public static String type = TaskInfoEvent.class.getSimpleName();

    public TaskInfoEvent(List<TaskInfo> list) {
        this.list = list;
    }

    public List<TaskInfo> getTasks() {
        return list;
    }

    private final List<TaskInfo> list;
}
