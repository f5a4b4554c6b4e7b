/*
 * Opens a session by passing key to factory, casting the result to SqliteDataContext and calling
 * Open(2) before returning it.
 */
package unnamed;

public class ServiceConnector extends ComparableObject implements ContextFactory
{
    public UnaryFunction factory;

    public FileEntry2 key;

    public final SqliteDataContext openSession()
    {
        SqliteDataContext session = (SqliteDataContext) factory.invoke_4(key);

        session.Open(2);
        return session;
    }
}
