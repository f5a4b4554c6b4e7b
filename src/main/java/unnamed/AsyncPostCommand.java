/*
 * Packages a record id and a query into a UsageReportTask, copies in this command's four
 * collaborators, and submits the task to its dispatcher.
 */
package unnamed;

public final class AsyncPostCommand extends ComparableObject {
    public ServiceConnector sender;
    public ApiClient assignment;
    public AppDeviceHolder clock;
    public BaseNode listener;
    public ThrottledTaskRunner dispatcher;

    /**
     * Fields are copied by position, not by name: sender becomes the task's database, assignment
     * its httpClient, clock its appContext and listener its deviceInfo. Each call builds a new
     * task, so later changes to these fields only affect tasks submitted afterwards.
     */
    public final void PostAsync(long recordId, BiFunction2 query) {
        UsageReportTask q = new UsageReportTask();
        q.recordId = recordId;
        q.query = query;
        q.database = this.sender;
        q.httpClient = this.assignment;
        q.appContext = this.clock;
        q.deviceInfo = this.listener;
        this.dispatcher.submit(q);
    }
}
