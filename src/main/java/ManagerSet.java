/**
 * Plain holder for references to the game's managers, settings and stores, with no behaviour of
 * its own. profileSlots starts null, and every other field keeps the Java default until it is
 * assigned.
 */
public final class ManagerSet {
	public AudioManager audioManager;
	public Settings settings;
	public LevelManager levelManager;
	public StatsManager statsManager;
	public StageManager stageManager;
	public SpriteManager spriteManager;
	public FontManager fontManager;
	public ProfileManager profileManager;
	public ProfileSlot[] profileSlots = null;
	public ScoreManager scoreManager;
	public MusicController musicController;
	public InputManager inputManager;
	public ModeManager modeManager;
	public SaveManager saveManager;
	public CacheStore cacheStore;
	public Preferences preferences;
	public ThemeManager themeManager;
	public TimerManager timerManager;
	public PlayMode playMode;
	public ActionQueue actionQueue;
	public ScreenStack screenStack;
}
