/**
 * Plain holder of the shared game subsystems, with no behaviour of its own.
 */
public final class GameContext2 {
    public Painter scene;

    public ValueSet stats;

    public Unlocks scheduler;

    public KeyLayout clock;

    public KeySequencer input;

    public ProgressTracker frame;

    public NodeQueue layout;

    public Code[] cells;

    public StoreSettings timers;

    public MoveController controller;

    public Display camera;

    public KeyStack menu;

    public Cache script;

    public SettingsAccess ticker;

    public MenuHandler overlay;

    public Selection tiles;

    public SpriteSet spriteSet;

    public MusicController stage;

    public ContextHolder events;

    public Audio renderer;

    public CodeInput sounds;

}
