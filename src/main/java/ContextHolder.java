/**
 * Links a ProgressTracker to an engine that starts unset.
 */
public final class ContextHolder
{
    public Game engine;

    public ProgressTracker owner;

    public ContextHolder(ProgressTracker rt)
    {
        engine = null;
        owner = rt;
    }
}
