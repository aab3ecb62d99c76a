/**
 * Gathers references to shared objects, from painter and cache to screen controller, audio and
 * code input, in one place. It has no methods, and every field starts null.
 */
public final class GameContext2 {
    public Painter buttons;

    public ValueSet languages;

    public Unlocks unlocks;

    public KeyLayout keyLayout;

    public KeySequencer sequencer;

    public ProgressTracker tournament;

    public NodeQueue screens;

    public Code[] codes;

    public StoreSettings store;

    public MoveController stages;

    public Display spinner;

    public KeyStack bootStages;

    public Cache cache;

    public SettingsAccess options;

    public MenuHandler dispatcher;

    public Selection selection;

    public SpriteSet profile;

    public MusicController sound;

    public ContextHolder gameSlot;

    public Audio audio;

    public CodeInput codeInput;

}
