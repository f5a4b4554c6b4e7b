package core.otFoundation.application.android;

//inversion of control. Alternatively "dependency injection" container.
public final class IoC
{

    /**
     * Null until Graph(coreGraph) is called; not synchronized.
     */
    private static CoreObjectGraph mCoreObjectGraph;

    /**
     * Replaces the current graph with the given one
     */
    public static void Graph(CoreObjectGraph coreGraph)
    {
        // Passing null clears the graph.
        IoC.mCoreObjectGraph = coreGraph;
    }

    /*
        Returns the object graph if defined, else null.
     */
    public static CoreObjectGraph Graph()
    {
        return IoC.mCoreObjectGraph;
    }

}
