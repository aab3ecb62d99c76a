/**
 * Holds timing counters for one game: interval starts at 300, and both counts start at zero.
 */
public final class TimerState
{
    public int interval;

    public int tickCount;

    public int retryCount;

	public Game engine;

    public TimerState(Game engine)
    {
        this.engine = engine;
        interval = 300;
        retryCount = 0;
        tickCount = 0;
    }
}
