/**
 * Links a ProgressTracker to a game that starts unset.
 */
public final class ContextHolder
{
    public Game game;

    public ProgressTracker tournament;

    public ContextHolder(ProgressTracker tournament)
    {
        this.game = null;
        this.tournament = tournament;
    }
}
