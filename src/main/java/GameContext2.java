/**
 * Plain holder of the shared game subsystems, with no behaviour of its own.
 */
public final class GameContext2 {
    public Timeline scene;

    public ValueSet stats;

    public TaskQueue scheduler;

    public KeyLayout clock;

    public KeySequencer input;

    public ProgressTracker frame;

    public NodeQueue layout;

    public CellSlot[] cells;

    public TextTable timers;

    public MoveController controller;

    public Display camera;

    public KeyStack menu;

    public Script script;

    public SettingsAccess ticker;

    public Overlay overlay;

    public TileSet tiles;

    public SpriteSet spriteSet;

    public SoundPlayer stage;

    public ContextHolder events;

    public Flags renderer;

    public SoundBank sounds;

}
