/**
 * One class serves every screen; screenKind, fixed at construction, picks the branch taken in
 * load, isLoaded, initPhase, handleEvent, onCommand, handleAction and cleanup. Kind 1 is the play screen: it
 * owns game, playPhase, the HUD panels and the result transition. Kind 0 is the pause overlay that
 * kind 1 builds as subStage. Every other kind is a menu or message screen.
 */
public final class StageScreen extends EventHandler {
  /**
   * Background resource for menu kinds, loaded by loadAssets; for kind 0 it is the only resource
   * and its table supplies the overlay's backdrop and choice list. releaseResources and kind 0
   * cleanup release it and set it to null.
   */
  public ObjectSlot backgroundResource;
  /**
   * Play-screen label taken from table entry 4 in setupByType; it gets the same image as entry 7.
   */
  public Label iconLabel;
  /**
   * Set by closeSubStage when a pending result is restarted after the pause overlay closes;
   * handleAction phase 8 passes it to the Task's activate and then clears it.
   */
  public boolean resumeRequested;
  public int changePhase;
  /**
   * Play-screen node from table entry 6; setHudVisible shows or hides its parent, not the node
   * itself.
   */
  public ContainerNode rootNode;
  /**
   * Right soft button; setupTouchArea binds its sprite to table entry 2, and releaseScene unbinds
   * it.
   */
  public ControlSwitch rightKey;
  /**
   * Holds a remembered choice index for most kinds and is used to focus or select on entry.
   * releaseChoicesAndResources saves choiceList.selected here. Kind 4 uses it as the right
   * button's frame, and the one-argument constructor starts it at -1.
   */
  public int scrollLimit;
  /**
   * Play screen only: true from construction and again whenever handleAction phase 2 sets up a new
   * game. setupScene runs the kind-specific game start only while it is set and then clears it.
   */
  public boolean firstEntry;
  /**
   * Fixed at construction; selects the branch taken in nearly every method.
   */
  public byte screenKind;
  /**
   * When non-null, its record loads with the primary resource and must be active for hasResource.
   * Its event widget is the marker that handleScreenEvent moves onto focused buttons.
   */
  public Slot nodeLayers;
  /**
   * Result Task created by startResult; handleAction phase 8 shows it and releaseTransition frees
   * it.
   */
  public Task transition;
  /**
   * Pause overlay (kind 0), created by onCommand -11 or by load on re-entry and shown by
   * showSubStage.
   */
  public StageScreen subStage;
  /**
   * Six texts from table entries 6 to 11, used by the default kinds; handleScreenEvent shows the
   * one matching the selected item.
   */
  public Text[] textBuffer;
  /**
   * Second HUD panel, created as HudPanel(0); it is attached and updated only when the game
   * reports showsNext.
   */
  public HudPanel goalPanel;
  public Overlay overlay;
  /**
   * Shared model audio, taken only by the play-screen constructor; cleanup checks it for null
   * before releasing group 1.
   */
  public Audio audio;
  /**
   * Resource id that loadPrimaryResource loads; it is passed in by every constructor except the
   * kind 0 one.
   */
  public int levelId;
  public ObjectSlot loadedResource;
  /**
   * Kind-specific value: for kind 4 the table index of the left label, for kinds 9 and 13 the
   * first button's command.
   */
  public int substate;
  public ScrollBar scrollBar;
  /**
   * Kind 4 only: the frame given to the left soft button.
   */
  public int leftAction;
  /**
   * Store entries, reordered in initPhase to follow the store's item order; entries without a
   * matching store key are dropped.
   */
  public StoreSlot[] slots;
  /**
   * Table entry 0 of the primary resource, the root of the screen's widgets. setupTouchArea
   * attaches it under the touch area, and the wallpaper and Task roots are attached beneath it.
   */
  public ContainerNode cursor;
  /**
   * Its meaning depends on the kind: the overlay's root for kind 0, table entry 34 on the play
   * screen, and a detached child or an added panel for stage types 16, 19 and 21.
   */
  public ContainerNode backdrop;
  public Label wallpaper;
  /**
   * Set per constructor: 8 for the play screen, 1 for the four-argument constructor, 0 for kinds
   * 10 and 15, and 2 otherwise.
   */
  public int loadMode;
  /**
   * Play screen: set in initPhase when the screen is entered again (firstEntry false); activate
   * then does not open the pause overlay for a pending exit.
   */
  public boolean deferredStart;
  public Label titleLabel;
  public Game game;
  public DefaultInputHandler touchArea;
  /**
   * Read by activate: when set, it is cleared and the pause overlay opens, unless the start was
   * deferred.
   */
  public boolean pendingExit;
  /**
   * Wallpaper picture choice for stage type 27; -1 means it has not been chosen yet.
   */
  public byte wallpaperVariant;
  /**
   * Only read by kind 14: when the parent is stage type 27, the item with command -29 is removed.
   */
  public StageScreen parentStage;
  /**
   * The playPhase that was current when the pause overlay opened; closeSubStage restores it.
   */
  public byte savedPhase;
  public int stageType;
  public HudPanel scorePanel;
  /**
   * Play HUD frame, table entry 5, attached under cursor by setupScene.
   */
  public ContainerNode hudFrame;
  public SelectionList choiceList;
  public TextBox textbox;
  /**
   * Kind-specific counter or index. It is the slot count for the store, the unlocked level for
   * round select, the message index for kind 4, the elapsed time for kinds 15 and 17, and the
   * selected text for the default kinds.
   */
  public int currentIndex;
  public Label dialogLabel;
  /**
   * Kind-specific value: the last shown round for kind 3, the page for kind 17, the time limit for
   * kind 15, and the message index for kinds 4, 9 and 13.
   */
  public int extraValue;
  /**
   * Key repeat state for the play screen. It is rebuilt around each new Game in createGame: count
   * is the first held direction key, elapsed an overriding key, and state the countdown to the
   * next repeat.
   */
  public ProgressState keyRepeat;
  /**
   * Play-screen node from table entry 40; cleanup sets it to null.
   */
  public ContainerNode ghostNode;
  /**
   * Play-screen node from table entry 39; setupScene hides it.
   */
  public ContainerNode overlayNode;
  /**
   * Table of loadedResource; every lookup by index goes through it, and releaseScene uses it to
   * test whether loadedResource is still held.
   */
  public ObjectReader resourceTable;
  /**
   * Play-screen state stepped by handleAction: 1 replaces the game, 2 waits for it, 3 plays, 4
   * ends the game, 5 shows a result, 6 is paused, 7 waits for a pointer hit, 8 waits for the
   * result Task, 9 waits for the overlay.
   */
  public byte playPhase;
  /**
   * Created in setupScene around the game's board; clearScene detaches its visible cells and sets
   * it to null.
   */
  public BoardView boardView;
  /**
   * Result code last passed to startResult. A non-zero value makes closeSubStage start that result
   * again, and codes 2, 3, 6 and 7 keep checkPendingInput from playing game music.
   */
  public byte exitCode;
  public ControlSwitch leftKey;

  /**
   * Used by kinds 4, 8, 11 and 17: the text box comes from the sequential read position that
   * restoreMenuState has just set.
   */
  private void initMessageBox() {
    restoreMenuState();
    textbox = (TextBox) resourceTable.getObject(-1);
  }

  /**
   * Used by the list kinds: the choice list comes from the sequential read position that
   * restoreMenuState sets.
   */
  private void initChoiceList() {
    restoreMenuState();
    choiceList = (SelectionList) resourceTable.getObject(-1);
  }

  /**
   * First step of setupByType for every kind except 0: cursor is table entry 0, and a present
   * nodeLayers gets its marker reread from entry 0 of its own record.
   */
  private void restoreMenuState() {
    ObjectReader table = resourceTable;
    cursor = (ContainerNode) table.getObject(0);
    // Entries 1 and 2 are the soft-button sprites that setupTouchArea reads by index, so the
    // getObject(-1) reads that follow start at entry 3.
    table.nextIndex = 3;
    if (nodeLayers != null) {
      Slot layers = nodeLayers;
      layers.event = (Widget) layers.record.current.getObject(0);
    }
  }

  /**
   * Sets up a round in selection mode 0. The round becomes both the tournament's default level and
   * the selection's last round, and the tournament is configured for three matches against
   * distinct opponents.
   */
  private void startRound(int round) {
    ProgressTracker tournament = Game.host.controller.model.tournament;
    Selection selection = Game.host.controller.model.selection;
    tournament.defaultLevel = (byte) round;
    tournament.dirty = false;
    tournament.configure((byte) 0, 3);
    // used marks the eleven opponent values already drawn; each pick is redrawn until it is
    // unused, so the three slots never repeat an opponent.
    boolean[] used = new boolean[11];
    for (int n = 0; n < 11; n++) {
      used[n] = false;
    }
    for (int n = 0; n < 3; n++) {
      short pick;
      do {
        pick = Game.random((short) 0, (short) 10);
      } while (used[pick]);
      used[pick] = true;
      tournament.slots[n] = pick;
    }
    // Mode 0 makes createGame take the level from defaultLevel and lets createWallpaper follow
    // lastRound.
    selection.mode = 0;
    selection.lastRound = (byte) round;
  }

  /**
   * Returns a new Text copied from table entry 5, followed by a newline and the text at index;
   * kind 17 calls it with page numbers 6 to 9.
   */
  private Text buildTextLine(int index) {
    Text line = new Text((Text) resourceTable.getObject(5));
    Text suffix = (Text) resourceTable.getObject(index);
    line.append(Game.text("\n").chars);
    line.append(suffix.chars);
    return line;
  }

  /**
   * Frees the result Task's widgets and records, but only when the Task reports canProceed.
   * transition is set to null in every case, whether or not that test passes.
   */
  public final void releaseTransition() {
    if (this.transition != null && this.transition.canProceed()) {
      Task current = this.transition;
      // Each mode detaches controlEntity and releases record before reset. Mode 4 only resets,
      // since startResult loads no record for it. Mode 2 also clears the score table and releases
      // its resource.
      switch (current.mode) {
        case 0:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
        case 1:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
        case 2:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.scoreTable != null) {
            ScoreTable list = current.scoreTable;
            list.clear();
            if (list.resource != null) {
              Game.release(list.resource);
              list.resource = null;
            }
            current.scoreTable = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
        case 3:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
        case 4:
          current.reset();
          break;
        case 5:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
        case 6:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
        default:
          if (current.controlEntity != null) {
            current.controlEntity.setParent((ContainerNode) null);
            current.controlEntity = null;
          }
          if (current.record != null) {
            Game.release(current.record);
          }
          current.reset();
          break;
      }
    }
    this.transition = null;
  }

  /**
   * Shared by the six-argument constructor: it fixes loadMode 2 and stores three kind-specific
   * values, whose meaning each kind's initPhase decides.
   */
  private void initWithValues(int kind, int level, int sub, int index, int extra) {
    initFields(kind, level);
    loadMode = 2;
    substate = sub;
    currentIndex = index;
    extraValue = extra;
  }

  /**
   * Load step for the menu kinds: the primary resource, the background resource and, outside bonus
   * stage types, the shared menu music. isLoaded waits for the same set.
   */
  private void loadAssets() {
    loadPrimaryResource();
    backgroundResource = Game.load(360459);
    // Menu music lives in the shared sound bank and is loaded only if absent, so it survives from
    // one menu screen to the next.
    if (!isBonusStage()) {
      SoundBank bank = Game.host.controller.model.sound.bank;
      if (bank.menuMusic == null) {
        bank.menuMusic = Game.load(393228);
      }
    }
  }

  /**
   * The screen's own resource; its table becomes resourceTable. hasResource, isLoaded and
   * releaseScene all follow this pair of fields.
   */
  private void loadPrimaryResource() {
    loadedResource = Game.load(levelId);
    resourceTable = loadedResource.current;
    if (nodeLayers != null) {
      // The layer record loads together with the primary resource, and hasResource demands that it
      // be active too.
      nodeLayers.record = Game.load(32769);
    }
  }

  /**
   * True only for stage types 18, 5, 6 and 7. These types neither load, wait for nor start the
   * menu music.
   */
  private boolean isBonusStage() {
    int type = stageType;
    if (type != 18 && type != 5 && type != 6 && type != 7) {
      return false;
    }
    return true;
  }

  /**
   * Shows or hides the play HUD as one unit: frame, root node's parent, both panel frames and
   * board layers 0, 5, 6 and 8. Layer 5 carries the next piece and layer 6 the held piece.
   */
  public final void setHudVisible(boolean visible) {
    hudFrame.setVisible(visible);
    rootNode.parent.setVisible(visible);
    scorePanel.frame.setVisible(visible);
    goalPanel.frame.setVisible(visible);
    BoardView view = boardView;
    view.layers[0].setVisible(visible);
    view.layers[5].setVisible(visible);
    view.layers[6].setVisible(visible);
    view.layers[8].setVisible(visible);
  }

  /**
   * Clears both remembered direction keys and turns fast drop off, so no movement carries over
   * after a pause, a result or a new scene.
   */
  public final void resetKeys() {
    ProgressState repeat = keyRepeat;
    repeat.count = 0;
    repeat.elapsed = 0;
    game.setFastDrop(false);
  }

  /**
   * Scans only the first five items for one whose command maps to item through mapItemCode; with
   * no match it returns 0, so the first item is the fallback.
   */
  private int findChoiceIndex(int item) {
    for (int n = 0; n < 5; n++) {
      if (item == mapItemCode(choiceList.itemAt(n).command)) {
        return n;
      }
    }
    return 0;
  }

  /**
   * Only games that report showsNext have the goal panel, so its label is refreshed from nextLabel
   * only then.
   */
  public final void refreshHud() {
    if (game.showsNext()) {
      HudPanel panel = goalPanel;
      panel.label.setText(new Text(panel.game.nextLabel()));
    }
  }

  /**
   * Releases the background resource first, then everything releaseScene owns.
   */
  private void releaseResources() {
    if (backgroundResource != null) {
      Game.release(backgroundResource);
      backgroundResource = null;
    }
    releaseScene();
  }

  /**
   * Saves the list's selection into scrollLimit before dropping the list, so the same screen
   * object can refocus that entry when initPhase runs again.
   */
  private void releaseChoicesAndResources() {
    if (choiceList != null) {
      scrollLimit = choiceList.selected;
      choiceList = null;
    }
    releaseResources();
  }

  /**
   * Undoes setup for menu and play kinds. It removes the touch area from the controls, detaches
   * the wallpaper, unbinds both soft-button sprites, releases the layer record and finally the
   * primary resource. Kind 0 never calls it.
   */
  private void releaseScene() {
    if (touchArea != null) {
      Game.host.controller.controls.remove(touchArea);
    }
    if (wallpaper != null) {
      wallpaper.setParent((ContainerNode) null);
      wallpaper = null;
    }
    leftKey.sprite = null;
    rightKey.sprite = null;
    if (nodeLayers != null) {
      Slot layers = nodeLayers;
      if (layers.record != null) {
        // The marker is detached only while its record is still active; the record is released
        // either way.
        if (layers.record.isActive() && layers.event != null) {
          layers.event.setParent((ContainerNode) null);
        }
        Game.release(layers.record);
        layers.record = null;
      }
    }
    if (cursor != null) {
      cursor.setParent((ContainerNode) null);
      cursor = null;
    }
    // resourceTable is the table of loadedResource, so it serves as the test for whether that
    // resource is still held.
    if (resourceTable != null) {
      Game.release(loadedResource);
      loadedResource = null;
      resourceTable = null;
    }
  }

  /**
   * Maps the five commands -83 to -79 to 23, 20, 18, 17 and 3, and every other command to 1.
   * Example: -81 gives 18, while -70 gives 1.
   */
  private static int mapItemCode(int command) {
    switch (command) {
      case -83:
        return 23;
      case -82:
        return 20;
      case -81:
        return 18;
      case -80:
        return 17;
      case -79:
        return 3;
      default:
        return 1;
    }
  }

  /**
   * Draws the head of the piece queue on board layer 5; a null head leaves the layer unchanged.
   */
  public final void showNextPiece() {
    Piece next = game.queue.get(0);
    if (next != null) {
      BoardView view = boardView;
      view.add(next, (byte) 5);
      view.refresh(next);
    }
  }

  /**
   * Leaves the pause overlay. Input returns to the touch area, playPhase takes back savedPhase,
   * the overlay is hidden and the soft buttons are relabelled. restoreLabels false, used by
   * restart, leaves the left label as the overlay set it.
   */
  private void closeSubStage(boolean restoreLabels) {
    Game.host.controller.moveToNode(touchArea);
    playPhase = savedPhase;
    subStage.backdrop.setVisible(false);
    if (restoreLabels) {
      leftKey.addSprite(Game.string(4, -2145222600));
      leftKey.setFrame(15);
    }
    rightKey.addSprite(Game.string(2, -2145222600));
    rightKey.setFrame(-11);
    Game.host.controller.model.keyLayout.setMode(2);
    // A result that was running when the pause opened is started again, since showSubStage
    // released its Task but kept exitCode. Without one, the HUD returns only when the pause began
    // in phase 3.
    if (exitCode != 0) {
      resumeRequested = true;
      startResult(exitCode);
    } else if (savedPhase == 3) {
      setHudVisible(true);
    }
    // The overlay is cleaned up before the reference is dropped, so its backdrop and resource are
    // released.
    resetKeys();
    subStage.cleanup();
    subStage = null;
  }

  /**
   * Linear search over the first count entries that skips nulls; when keys repeat, the earliest
   * matching slot wins.
   */
  private StoreSlot findMatchingSlot(StoreSlot[] candidates, int count, Text key) {
    for (int n = 0; n < count; n++) {
      StoreSlot slot = candidates[n];
      if (slot != null && slot.key.matches(key)) {
        return slot;
      }
    }
    return null;
  }

  /**
   * Does nothing without a cursor. Otherwise it builds a 128 by 160 label under the cursor whose
   * picture comes from a shared record that is released once the picture array has been read.
   */
  public final void createWallpaper() {
    if (cursor != null) {
      ObjectSlot record = Game.load(983070);
      ObjectReader table = record.current;
      short[] image;
      if (stageType == 27) {
        if (wallpaperVariant == -1) {
          // The variant is chosen only on first use: in selection mode 0 it follows the last
          // round, otherwise randomInt modulo 6. Example: lastRound 2 picks entry 35.
          if (Game.host.controller.model.selection.mode == 0) {
            wallpaperVariant = Game.host.controller.model.selection.lastRound;
          } else {
            wallpaperVariant = (byte) (0 + Game.randomInt(false) % 6);
          }
        }
        image = (short[]) table.getObject(33 + wallpaperVariant);
      } else {
        image = (short[]) table.getObject(41);
      }
      Game.release(record);
      this.wallpaper = new Label(1);
      this.wallpaper.setSize((short) 128, (short) 160);
      this.wallpaper.setImage(image);
      this.wallpaper.setParent(cursor);
      Widget background = this.wallpaper;
      background.parent.addChild(background);
      background.refresh();
    }
  }

  /**
   * Shared event handler. It first updates button visuals for focus-type events, then dispatches:
   * -127 switches text for kind 18, -125 runs a button command, and -121, -120 and -119 drive code
   * entry, play keys and the soft buttons. It returns whether the event was consumed.
   */
  private boolean handleScreenEvent(Widget source, int event, int value) {
    boolean handled = false;
    // For events -128 to -125 and -122, style -2 and -3 buttons are registered with the painter on
    // -127. The four scroll styles set their child scroll bar to mode 1 when checked and focused,
    // 0 when only checked, and 2 when unchecked.
    if (event == -127 || event == -126 || event == -128 || event == -125 || event == -122) {
      Painter buttons = Game.host.controller.model.buttons;
      if (source instanceof Button) {
        Button button = (Button) source;
        byte style = button.style;
        if (style != -2 && style != -3 || event != -127) {
          if (style == -7 || style == -6 || style == -8 || style == -9) {
            ScrollBar bar = (ScrollBar) button.childAt(0);
            if (button.checked) {
              if (button.focused) {
                bar.setMode(1);
              } else {
                bar.setMode(0);
              }
            } else {
              bar.setMode(2);
            }
          }
        } else {
          buttons.register(button);
        }
      }
      // On -127 with value 1, the layer marker jumps to the grid cell of a style -1 or -2 button
      // and is reparented beside it.
      if (event == -127 && value == 1) {
        Slot layers = nodeLayers;
        if (layers != null && source instanceof Button) {
          byte style = ((Button) source).style;
          if (style == -2 || style == -1) {
            Widget marker = layers.event;
            short[] cell = Game.cellAt(source.x, source.y);
            marker.setPosition(cell[0], cell[1]);
            layers.event.setParent(source.parent);
            Widget movedMarker = layers.event;
            movedMarker.parent.addChild(movedMarker);
            movedMarker.refresh();
          }
        }
      }
    }
    switch (event) {
      case -127:
        {
          // Only kind 18 handles -127 here. A newly selected item shows its textBuffer entry, and
          // every value-1 event counts as handled even without a change.
          if (screenKind != 18) {
            handled = false;
            break;
          }
          int changed = 0;
          if (value == 1) {
            int selected = choiceList.selected;
            if (selected != currentIndex) {
              currentIndex = selected;
              Game.setText(textbox, textBuffer[selected]);
            }
            changed = 1;
          }
          boolean result = changed != 0;
          handled = result;
          break;
        }
      case -125:
        {
          Button button = (Button) source;
          boolean result = false;
          // Only value 0 runs the command; -125 with other values goes unhandled.
          if (value == 0) {
            result = onCommand(button.command);
          }
          handled = result;
          break;
        }
      case -121:
      case -120:
      case -119:
        {
          int keyDown;
          // keyDown is 1 only for -121, which the branches below treat as the key coming up; -120
          // and -119 give 0. Event -119 skips code entry entirely.
          if (event == -121) {
            keyDown = 1;
          } else {
            keyDown = 0;
          }
          int isPress = keyDown;
          boolean result = false;
          if (event != -119) {
            CodeInput input = Game.host.controller.model.codeInput;
            boolean consumed = false;
            // A key going down while code entry is active is consumed. Keys 7 to 16 are appended
            // as digits and matched against every non-null code of the seventeen.
            if (keyDown == 0) {
              if (input.active) {
                input.idleTime = 0;
                int complete = 1;
                codeCheck: {
                  if (value >= 7 && value <= 16) {
                    input.digits[input.length++] = value;
                    Code[] codes = Game.host.controller.model.codes;
                    for (int c = 0; c < 17; c++) {
                      Code code = codes[c];
                      if (code != null) {
                        int[] digits = input.digits;
                        int length = input.length;
                        int[] sequence = code.sequence;
                        int prefix = code.prefixLength;
                        int argLength = code.argLength;
                        // Each code compares only as many digits as are entered, capped at its
                        // prefix length. match is 0 on a mismatch, 2 when exactly prefix plus
                        // argument digits are entered, and 1 otherwise. Example: prefix 4 and
                        // argLength 2 give 1 after five matching digits and 2 after six.
                        int limit = prefix;
                        if (length < prefix) {
                          limit = length;
                        }
                        int compareCount = limit;
                        int pos = 0;
                        int match;
                        while (true) {
                          if (pos >= compareCount) {
                            if (length == prefix + argLength) {
                              match = 2;
                            } else {
                              match = 1;
                            }
                            break;
                          }
                          if (digits[pos] != sequence[pos]) {
                            match = 0;
                            break;
                          }
                          pos++;
                        }
                        // A complete match runs the code's action; a code already marked used is
                        // only consumed again.
                        if (match == 2) {
                          if (code.used) {
                            code.consume();
                          } else {
                            int[] entered = input.digits;
                            int count = input.length;
                            int argDigits = code.argLength;
                            int argument = 0;
                            // The argument is the last argLength keys read as decimal digits, key
                            // 7 being digit 0. Example: argLength 2 with last keys 9 and 12 gives
                            // 2, then 2 * 10 + 5 = 25.
                            for (int d = argDigits - 1; d >= 0; d--) {
                              int shifted = argument * 10;
                              int key = entered[count - 1 - d];
                              int digit;
                              if (key >= 7 && key <= 16) {
                                digit = key - 7;
                              } else {
                                digit = -1;
                              }
                              argument = shifted + digit;
                            }
                            switch (code.action) {
                              case 0:
                                {
                                  InputHandler root = Game.host.controller;
                                  // Arguments 0 to 4 select that entry of the allowed language
                                  // table before command -52; larger arguments do nothing.
                                  if (argument < 5) {
                                    root.model.options.setSelected(root.model.languages.allowed[argument]);
                                    root.model.dispatcher.handleKey(-52);
                                  }
                                  break;
                                }
                              case 1:
                                {
                                  // Starts the key sequencer from its first step with a random
                                  // countdown and adds its repeater to the controls; the code
                                  // stays used.
                                  code.used = true;
                                  KeySequencer sequencer = Game.host.controller.model.sequencer;
                                  sequencer.running = true;
                                  sequencer.seqIndex = 0;
                                  sequencer.step = 0;
                                  sequencer.countdown = Game.random((short) 0, (short) 100);
                                  sequencer.restart();
                                  Game.host.controller.controls.add(sequencer.repeater);
                                  break;
                                }
                              case 2:
                                {
                                  // The argument itself is dispatched as a key command.
                                  Game.host.controller.model.dispatcher.handleKey(argument);
                                  break;
                                }
                              case 3:
                                {
                                  code.used = true;
                                  int target = code.target;
                                  // For a stage type 27 screen with a game, steps the tournament
                                  // with addStep(0) until the cursor reaches the last slot or
                                  // passes the end. It then marks the game finished and skipped
                                  // and sets its state to 10.
                                  if (target == 14) {
                                    StageScreen screen = Game.findScreen(Game.host.controller.model.screens);
                                    if (screen != null && screen.stageType == 27) {
                                      Game running = screen.game;
                                      if (running != null) {
                                        ProgressTracker tournament = Game.host.controller.model.tournament;
                                        while (true) {
                                          int last;
                                          if (tournament.cursor == tournament.size - 1) {
                                            last = 1;
                                          } else {
                                            last = 0;
                                          }
                                          if (last != 0) {
                                            break;
                                          }
                                          int over;
                                          if (tournament.cursor >= tournament.size) {
                                            over = 1;
                                          } else {
                                            over = 0;
                                          }
                                          if (over != 0) {
                                            break;
                                          }
                                          tournament.addStep(0);
                                        }
                                        running.finished = true;
                                        running.skipped = true;
                                        running.state.set((byte) 10);
                                      }
                                    }
                                    code.consume();
                                    break;
                                  }
                                  if (target == 15) {
                                    // On a stage type 11 screen, plays out all five rounds. Each
                                    // round starts through startRound, and each of its three
                                    // matches repeats addStep(2) until the cursor reaches size,
                                    // then calls finishStep. Command 27 follows.
                                    StageScreen screen = Game.findScreen(Game.host.controller.model.screens);
                                    if (screen != null && screen.stageType == 11) {
                                      for (int round = 0; round < 5; round++) {
                                        screen.startRound(round);
                                        int matchIndex = 0;
                                        while (matchIndex < 3) {
                                          ProgressTracker tournament = Game.host.controller.model.tournament;
                                          while (true) {
                                            int over;
                                            if (tournament.cursor >= tournament.size) {
                                              over = 1;
                                            } else {
                                              over = 0;
                                            }
                                            if (over != 0) {
                                              tournament.finishStep();
                                              matchIndex++;
                                              break;
                                            }
                                            tournament.addStep(2);
                                          }
                                        }
                                      }
                                      Game.host.controller.model.dispatcher.handleKey(27);
                                    }
                                    code.consume();
                                  }
                                  break;
                                }
                              case 4:
                                {
                                  // Store settings: target 9 changes mode (0 to 3) through
                                  // setMode, 10 and 11 set buyMode and catMode (0 to 2), 12 clamps
                                  // itemCount into 0..maxItems and reapplies the catalog, and 13
                                  // rotates the items. Out-of-range arguments change nothing, and
                                  // -53 always follows.
                                  int target = code.target;
                                  InputHandler root = Game.host.controller;
                                  StoreSettings store = root.model.store;
                                  if (target == 9) {
                                    int mode = argument;
                                    if ((argument == 0 || argument == 1 || argument == 2
                                        || argument == 3) && store.mode != mode) {
                                      store.setMode(mode);
                                    }
                                  } else if (target == 10) {
                                    int mode = argument;
                                    if (argument == 0 || argument == 1 || argument == 2) {
                                      store.buyMode = mode;
                                    }
                                  } else if (target == 11) {
                                    int mode = argument;
                                    if (argument == 0 || argument == 1 || argument == 2) {
                                      store.catMode = mode;
                                    }
                                  } else if (target == 12) {
                                    if (argument < 0) {
                                      store.itemCount = 0;
                                    } else if (argument > store.maxItems) {
                                      store.itemCount = store.maxItems;
                                    } else {
                                      store.itemCount = argument;
                                    }
                                    store.applyList(Game.getCatalog().list());
                                  } else if (target == 13) {
                                    // Swapping adjacent pairs from the front carries item 0 to the
                                    // last used position. Example: A, B, C becomes B, A, C, then
                                    // B, C, A.
                                    int last = store.itemCount - 1;
                                    for (int n = 0; n < last; n++) {
                                      Text swap = store.items[n];
                                      store.items[n] = store.items[n + 1];
                                      store.items[n + 1] = swap;
                                    }
                                  }
                                  root.model.dispatcher.handleKey(-53);
                                  break;
                                }
                              case 5:
                                {
                                  InputHandler root = Game.host.controller;
                                  // Marks the first profile record dirty and creates a SaveTask
                                  // before finishGame.
                                  root.model.profile.records.get(0).dirty = true;
                                  new SaveTask();
                                  System.currentTimeMillis();
                                  root.finishGame();
                                  break;
                                }
                              default:
                                // Any other action only marks the code used.
                                code.used = true;
                                break;
                            }
                          }
                          // A complete match resets the input and ends the scan over the remaining
                          // codes.
                          input.reset();
                          break codeCheck;
                        }
                        // A partial match on any code keeps the entered digits for the next key.
                        if (match == 1) {
                          complete = 0;
                        }
                      }
                    }
                  }
                  // Reached without a complete match: if no code matched even partially, the
                  // digits are discarded. Keys outside 7..16 also land here and reset the input.
                  if (complete != 0) {
                    input.reset();
                  }
                }
                // While entry is active, each such key is consumed and never reaches the screen
                // handling below.
                consumed = true;
              } else if (value == 7 && input.firstKey == 0) {
                input.firstKey = value;
                input.timer = 0;
                Game.host.controller.controls.add(input.timeout);
              }
            } else {
              // A key coming up clears the pending first key.
              input.firstKey = 0;
            }
            result = consumed;
          }
          if (!result) {
            // Key coming up (-121): kind 17 pages, kind 5 toggles all items, and the play screen
            // releases repeat keys. Other kinds leave it unhandled.
            if (isPress != 0) {
              byte kind = screenKind;
              if (kind != 1) {
                if (kind != 17) {
                  if (kind != 15) {
                    if (kind != 5) {
                      result = false;
                    } else {
                      // Key 17 sets the toggle of every checked item on while fewer than all
                      // eleven opponents are selected, and off when all are. The confirm button
                      // follows the same state.
                      if (value == 17) {
                        Selection selection = Game.host.controller.model.selection;
                        int count = choiceList.count;
                        boolean allOn = selection.count() != 11;
                        for (int n = 0; n < count; n++) {
                          Button item = choiceList.itemAt(n);
                          if (item.checked) {
                            SelectionList toggle = (SelectionList) item.childAt(1);
                            int state;
                            if (allOn) {
                              state = 1;
                            } else {
                              state = 0;
                            }
                            toggle.select(state, false, false, true);
                            selection.setSelected(n, allOn);
                            ControlSwitch confirm = leftKey;
                            confirm.sprite.setEnabled(allOn);
                            confirm.sprite.setVisible(allOn);
                          }
                        }
                      }
                      result = false;
                    }
                  } else {
                    result = false;
                  }
                } else {
                  // Paging works only once code 16 has been used. Key 4 advances and key 3 goes
                  // back through pages 6 to 9 with wraparound. Example: page 9 plus key 4 gives 6.
                  if (Game.host.controller.model.codes[16].used) {
                    int page = extraValue;
                    if (value == 4) {
                      if (++page > 9) {
                        page = 6;
                      }
                    } else if (value == 3 && --page < 6) {
                      page = 9;
                    }
                    if (extraValue != page) {
                      extraValue = page;
                      ((Label) textbox.lineAt(0)).setText(buildTextLine(page));
                      textbox.layout();
                    }
                  }
                  result = false;
                }
              } else {
                int handledKey = 0;
                if (playPhase == 3) {
                  ProgressState repeat = keyRepeat;
                  int known = 1;
                  // Releasing the overriding key clears elapsed. Releasing the first held key
                  // hands count to the overriding key, so a still-held opposite key keeps
                  // repeating.
                  if (value == repeat.elapsed) {
                    repeat.elapsed = 0;
                  } else if (value == repeat.count) {
                    repeat.count = repeat.elapsed;
                    repeat.elapsed = 0;
                  }
                  // Keys 2 and 15 coming up end fast drop; only these two count as handled.
                  switch (value) {
                    case 2:
                    case 15:
                      repeat.owner.setFastDrop(false);
                      break;
                    default:
                      known = 0;
                      break;
                  }
                  if (known != 0) {
                    handledKey = 1;
                  }
                }
                boolean keyResult = handledKey != 0;
                result = keyResult;
              }
            } else if (event == -119) {
              result = false;
            } else if (screenKind != 1) {
              result = false;
            } else {
              int handledKey = 0;
              // Key down during play: values 3 and 11 are direction 0, and 4 and 13 direction 1. A
              // key opposite to the held one overrides it through elapsed; otherwise a direction
              // key becomes count. Both restart a 300 countdown that handleAction reduces by
              // delta.
              if (playPhase == 3) {
                ProgressState repeat = keyRepeat;
                int held = repeat.count;
                int heldDirection = 2;
                switch (held) {
                  case 3:
                  case 11:
                    heldDirection = 0;
                    break;
                  case 4:
                  case 13:
                    heldDirection = 1;
                    break;
                  default:
                    break;
                }
                int keyDirection = 2;
                switch (value) {
                  case 3:
                  case 11:
                    keyDirection = 0;
                    break;
                  case 4:
                  case 13:
                    keyDirection = 1;
                    break;
                  default:
                    break;
                }
                int direction = keyDirection;
                if (heldDirection == 0 && keyDirection == 1 || heldDirection == 1 && direction == 0) {
                  repeat.elapsed = value;
                  repeat.state = 300;
                } else if (direction == 0 || direction == 1) {
                  repeat.count = value;
                  repeat.state = 300;
                }
                Game active = repeat.owner;
                int known;
                // Game keys act only while the game reports playing; otherwise the key is
                // unhandled and may still reach the soft buttons.
                if (!active.isPlaying()) {
                  known = 0;
                } else {
                  int matched = 1;
                  switch (value) {
                    // Keys 1 and 9 act only in state 4: they lock, place and stop the current
                    // piece, then settle it, with game kind 1 using settleSingle.
                    case 1:
                    case 9:
                      if (active.state.get() != 4) {
                        break;
                      }
                      active.locked = true;
                      active.place(active.current);
                      active.stopMove();
                      if (active.kind != 1) {
                        active.settle();
                        break;
                      }
                      active.settleSingle();
                      break;
                    case 2:
                    case 15:
                      active.setFastDrop(true);
                      break;
                    case 3:
                    case 11:
                      active.step(0);
                      break;
                    case 4:
                    case 13:
                      active.step(1);
                      break;
                    // Key 7 holds a piece. It works only while canHold is set and the state is 4
                    // or 5. An empty hold stores the current piece and spawns the next; otherwise
                    // the two swap. The held piece is drawn on layer 6 and the current on layer 4,
                    // and a delay of 19, the ghost and the next preview are refreshed.
                    case 7:
                      if (active.canHold && (active.state.get() == 4 || active.state.get() == 5)) {
                        active.stopMove();
                        if (active.held == null) {
                          active.held = active.current;
                          active.spawnNext();
                        } else {
                          Piece swap = active.held;
                          active.held = active.current;
                          active.current = swap;
                        }
                        active.current.reset();
                        active.held.rotation = 0;
                        StageScreen screen = active.screen;
                        Game owner = screen.game;
                        Piece heldPiece = owner.held;
                        BoardView view = screen.boardView;
                        view.add(heldPiece, (byte) 6);
                        view.refresh(heldPiece);
                        Piece currentPiece = owner.current;
                        screen.boardView.add(currentPiece, (byte) 4);
                        active.canHold = false;
                        active.resetMove();
                        active.delay = 19;
                        active.updateGhost();
                        active.screen.showNextPiece();
                      }
                      break;
                    case 8:
                    case 16:
                    case 17:
                      active.step(3);
                      break;
                    case 10:
                    case 12:
                    case 14:
                    case 18:
                    case 20:
                      active.step(2);
                      break;
                    default:
                      matched = 0;
                      break;
                  }
                  known = matched;
                }
                if (known != 0) {
                  handledKey = 1;
                }
              }
              result = handledKey != 0;
            }
          }
          boolean finalResult;
          if (!result) {
            // Unhandled keys 6 and 5 drive the two soft buttons: 6 rightKey, 5
            // leftKey. They go down on -120 or -119 and up on -121.
            if (value == 6) {
              ControlSwitch button = this.rightKey;
              boolean down = isPress == 0;
              button.setEnabled(down);
              finalResult = true;
            } else if (value == 5) {
              ControlSwitch button = leftKey;
              boolean down = isPress == 0;
              button.setEnabled(down);
              finalResult = true;
            } else {
              finalResult = result;
            }
          } else {
            finalResult = result;
          }
          handled = finalResult;
          break;
        }
      default:
        break;
    }
    return handled;
  }

  /**
   * Maps result codes to Task modes: 1 to 3, 2 to 5, 3 to 7, 4 to 0, 5 to 1, 6 to 6 and 7 to 2.
   * The soft buttons are cleared, the spinner frozen, and playPhase 8 waits for the Task.
   */
  public final void startResult(byte result) {
    leftKey.setFrame(0);
    rightKey.setFrame(0);
    exitCode = result;
    switch (result) {
      case 1:
        this.transition = new Task(this, leftKey, rightKey, 3);
        break;
      case 2:
        this.transition = new Task(this, leftKey, rightKey, 5);
        break;
      case 3:
        this.transition = new Task(this, leftKey, rightKey, 7);
        break;
      case 4:
        this.transition = new Task(this, leftKey, rightKey, 0);
        break;
      case 5:
        this.transition = new Task(this, leftKey, rightKey, 1);
        break;
      case 6:
        this.transition = new Task(this, leftKey, rightKey, 6);
        break;
      case 7:
        this.transition = new Task(this, leftKey, rightKey, 2);
        break;
      default:
        break;
    }
    playPhase = 8;
    Game.host.controller.model.spinner.setFrozen(true);
    Task current = this.transition;
    // Every mode loads the same target record; all modes except 4 add a mode-specific record, and
    // mode 2 also a score-table resource. releaseTransition frees exactly this set.
    switch (current.mode) {
      case 0:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(163845);
        return;
      case 1:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(294921);
        return;
      case 2:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(262152);
        current.scoreTable = new ScoreTable();
        current.scoreTable.resource = Game.load(1638450);
        return;
      case 3:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(196614);
        return;
      case 4:
        current.targetRecord = Game.load(65538);
        return;
      case 5:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(229383);
        return;
      case 6:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(131076);
        return;
      default:
        current.targetRecord = Game.load(65538);
        current.record = Game.load(98307);
        return;
    }
  }

  /**
   * Common field setup for every constructor that calls it. wallpaperVariant -1 means no
   * wallpaper variant has been chosen yet.
   */
  private void initFields(int kind, int level) {
    levelId = level;
    loadMode = 0;
    stageType = kind;
    changePhase = 0;
    wallpaperVariant = -1;
    leftKey = new ControlSwitch();
    rightKey = new ControlSwitch();
  }

  /**
   * Passes the command to the model dispatcher and returns whether it was handled.
   */
  private static boolean dispatchKey(int key) {
    return Game.host.controller.model.dispatcher.handleKey(key);
  }

  /**
   * Builds the Game for the opponent at the tournament cursor and stores it both in the shared
   * game slot and here, disposing any earlier game first. keyRepeat is rebuilt around the new
   * game.
   */
  private void createGame() {
    ContextHolder slot = Game.host.controller.model.gameSlot;
    Game created = null;
    ProgressTracker tournament = slot.tournament;
    int current = tournament.cursor;
    int opponent = tournament.slots[current];
    ProgressTracker roundInfo = slot.tournament;
    // The level comes from defaultLevel in selection mode 0 and from level - 1 in mode 1, and a
    // result of 5 is lowered to 4. Example: mode 1 with tournament level 6 gives 5, then 4.
    int level = roundInfo.defaultLevel;
    if (Game.host.controller.model.selection.mode == 1) {
      level = roundInfo.level - 1;
    }
    if (level == 5) {
      level--;
    }
    int gameLevel = level;
    // Each of the eleven opponent values selects a distinct game kind; that kind decides the table
    // layout in setupScene and the kind branches in clearScene and handleAction.
    switch (opponent) {
      case 0:
        created = new Game(0);
        break;
      case 1:
        created = new Game(9);
        break;
      case 2:
        created = new Game(2);
        break;
      case 3:
        created = new Game(4);
        break;
      case 4:
        created = new Game(1);
        break;
      case 5:
        created = new Game(11);
        break;
      case 6:
        created = new Game(5);
        break;
      case 7:
        created = new Game(7);
        break;
      case 8:
        created = new Game(8);
        break;
      case 9:
        created = new Game(3);
        break;
      case 10:
        created = new Game(10);
        break;
      default:
        break;
    }
    created.level = gameLevel;
    Game next = created;
    // Kind 5 games also stop their timer and kind 7 games drop their clock bar widths before the
    // common release of sprites, board and queue.
    if (slot.game != null) {
      Game old = slot.game;
      byte kind = old.kind;
      if (kind != 5) {
        if (kind != 7) {
          old.sprites = null;
          old.board = null;
          old.queue = null;
          old.dispose();
        } else {
          old.clock.barWidths = null;
          old.sprites = null;
          old.board = null;
          old.queue = null;
          old.dispose();
        }
      } else {
        old.stopTimer();
        old.sprites = null;
        old.board = null;
        old.queue = null;
        old.dispose();
      }
      slot.game = null;
    }
    slot.game = next;
    game = created;
    keyRepeat = new ProgressState(game);
  }

  /**
   * Runs from handleAction phase 9 once the overlay is loaded. It hides the HUD, pauses the game,
   * cancels any result Task and builds the overlay, resetting and registering all its items and
   * focusing the first.
   */
  public final void showSubStage() {
    setHudVisible(false);
    game.pause();
    if (transition != null) {
      transition.cancel();
      releaseTransition();
    }
    subStage.setupByType();
    subStage.attachNode(cursor);
    StageScreen menu = subStage;
    int count = menu.choiceList.count;
    Painter buttons = Game.host.controller.model.buttons;
    for (int n = 0; n < count; n++) {
      Button item = menu.choiceList.itemAt(n);
      item.setState(false, false, true);
      buttons.register(item);
    }
    menu.choiceList.select(0, true, false, true);
    Widget back = menu.backdrop;
    ContainerNode parent = back.parent;
    // The backdrop is moved to the end of its parent's children, except when head and tail are the
    // same node.
    if (parent.head != parent.tail) {
      parent.removeChild(back);
      parent.appendChild(back);
    }
    back.refresh();
    menu.backdrop.setVisible(true);
    leftKey.addSprite(Game.string(1, -2145222600));
    leftKey.setFrame(-59);
    rightKey.addSprite(Game.string(0, -2145222600));
    rightKey.setFrame(13);
    // Key layout 3 and phase 6 mark the screen as paused; activate checks phase 6 when the screen
    // is entered again.
    Game.host.controller.model.keyLayout.setMode(3);
    playPhase = 6;
  }

  /**
   * The touch area is created once, covering the root node, and setupByType runs with it. The soft
   * buttons are rebound and the cursor reattached each time.
   */
  private void setupTouchArea() {
    if (touchArea == null) {
      Widget root = Game.host.controller;
      touchArea = new DefaultInputHandler();
      touchArea.handler = this;
      touchArea.setBounds(root.x, root.y, root.width, root.height);
      setupByType();
    }
    if (cursor != null) {
      Button left = (Button) resourceTable.getObject(1);
      leftKey.sprite = left;
      Button right = (Button) resourceTable.getObject(2);
      rightKey.sprite = right;
      cursor.setParent(touchArea);
    }
  }

  /**
   * True only when the primary resource is active and, if nodeLayers exists, its record is too. A
   * null loadedResource, before load or after release, gives false.
   */
  private boolean hasResource() {
    ObjectSlot record = loadedResource;
    if (record != null && record.isActive()) {
      if (nodeLayers != null) {
        ObjectSlot layerResource = nodeLayers.record;
        if (layerResource == null || !layerResource.isActive()) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the current game's visuals by kind, then the overlay's sprites and pool, the board's
   * visible cell sprites, and the HUD frame with the backdrop. Runs before a game is replaced and
   * from cleanup, and leaves overlay and boardView null.
   */
  private void clearScene() {
    Game.host.controller.model.sound.stop();
    Game active = game;
    switch (active.kind) {
      case 0:
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
        active.releaseView();
        break;
      case 2:
        if (active.kind != 9) {
          active.releaseSprites();
        } else {
          active.releaseColorSprites();
        }
        active.releaseView();
        break;
      case 7:
        {
          if (active.clockNode != null) {
            active.clockNode.setParent((ContainerNode) null);
            active.clockNode = null;
          }
          // Kind 7 also drops game sound 7, detaches the clock frame, and removes clock sounds 5
          // and 6 when 5 is present.
          if (active.sounds.contains((byte) 7)) {
            active.sounds.remove((byte) 7);
          }
          StateSlot clock = active.clock;
          if (clock.frame != null) {
            clock.frame.setParent((ContainerNode) null);
          }
          if (clock.audio.contains((byte) 5)) {
            clock.audio.remove((byte) 5);
            clock.audio.remove((byte) 6);
          }
          active.releaseView();
          break;
        }
      case 8:
        if (active.leftMarker != null) {
          active.leftMarker.setParent((ContainerNode) null);
          active.leftMarker = null;
        }
        if (active.rightMarker != null) {
          active.rightMarker.setParent((ContainerNode) null);
          active.rightMarker = null;
        }
        active.releaseView();
        break;
      case 9:
        if (active.kind != 9) {
          active.releaseSprites();
        } else {
          active.releaseColorSprites();
        }
        active.colors = null;
        active.releaseView();
        break;
      case 10:
        if (active.effects != null) {
          active.effects.reset((byte) 8);
          active.effects.reset((byte) 9);
        }
        if (active.markers != null) {
          for (int n = 0; n < active.lineCount; n++) {
            if (active.markers[n] != null) {
              active.markers[n].setParent((ContainerNode) null);
              active.markers[n] = null;
            }
          }
          active.markers = null;
        }
        if (active.columnMarkers != null) {
          for (int n = 0; n < 10; n++) {
            if (active.columnMarkers[n] != null) {
              active.columnMarkers[n].setParent((ContainerNode) null);
              active.columnMarkers[n] = null;
            }
          }
        }
        active.columnMarkers = null;
        active.releaseView();
        break;
      default:
        if (active.leftMarker != null) {
          active.leftMarker.setParent((ContainerNode) null);
          active.leftMarker = null;
        }
        if (active.rightMarker != null) {
          active.rightMarker.setParent((ContainerNode) null);
          active.rightMarker = null;
        }
        active.releaseView();
        break;
    }
    if (this.overlay != null) {
      Overlay layer = this.overlay;
      // Sprites are emptied first, then each used pool entry is freed, and then any of the first
      // ten entries still present is freed and nulled before the arrays are dropped.
      for (int n = 0; n < layer.count; n++) {
        Sprite sprite = layer.sprites[n];
        sprite.set(null, 0);
        sprite.image = null;
      }
      layer.active = 0;
      for (int n = 0; n < layer.used; n++) {
        if (layer.pool[n] != null) {
          layer.free(layer.pool[n]);
        }
      }
      layer.used = 0;
      for (int n = 0; n < 10; n++) {
        if (layer.pool[n] != null) {
          layer.free(layer.pool[n]);
          layer.pool[n] = null;
        }
      }
      layer.sprites = null;
      layer.pool = null;
      layer.buffer = null;
    }
    if (boardView != null) {
      BoardView view = boardView;
      // Only rows 20 to 39 are on screen. Each of those rows with occupied or reserved cells has
      // the sprite of every occupied column detached.
      for (int n = 0; n < 20; n++) {
        Lane row = view.board.rows[n + 20];
        if (row.occupied != 0 || row.reserved != 0) {
          for (int c = 0; c < 10; c++) {
            if (row.isOccupied(c)) {
              row.units[c].sprite.setParent((ContainerNode) null);
            }
          }
        }
      }
      view.layers = null;
    }
    // The backdrop is detached together with the HUD frame; cleanup nulls hudFrame first, so there
    // this step is skipped.
    if (hudFrame != null) {
      hudFrame.setParent((ContainerNode) null);
      backdrop.setParent((ContainerNode) null);
    }
    this.overlay = null;
    boardView = null;
  }

  /**
   * Starts music for the kind, puts the touch area into the controls, and opens the pause overlay
   * for a pending exit unless the start was deferred.
   */
  public final void activate() {
    checkPendingInput();
    Game.host.controller.controls.add(touchArea);
    if (pendingExit) {
      pendingExit = false;
      if (!deferredStart) {
        onCommand(-11);
      }
    }
    // A play screen entered again while paused (back from the settings) shows the overlay again.
    if (playPhase == 6) {
      playPhase = 9;
    }
  }

  /**
   * Reads the game's per-level values and binds the HUD, key map and board layers. On first entry
   * it runs the kind start, then attaches the game view and its markers. Called from initPhase and
   * handleAction phase 2.
   */
  private void setupScene() {
    Game active = game;
    // Each kind's table starts with a header (readHeader with the row width) and then one row per
    // level from entry 4. Example: kind 1 at level 2 reads speed from 4 + 16 = 20 and target score
    // from 23.
    switch (active.kind) {
      case 0:
      case 8:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(5);
          active.targetScore = (Integer) table.getObject(4 + 5 * active.level);
          break;
        }
      case 1:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(8);
          active.speed = (Integer) table.getObject(4 + 8 * active.level);
          active.lineCount = (Integer) table.getObject(5 + 8 * active.level);
          active.goal = (Integer) table.getObject(6 + 8 * active.level);
          active.targetScore = (Integer) table.getObject(7 + 8 * active.level);
          break;
        }
      case 2:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(7);
          active.goal = (Integer) table.getObject(4 + 7 * active.level);
          active.startRow = (Integer) table.getObject(5 + 7 * active.level);
          active.speed = (Integer) table.getObject(6 + 7 * active.level);
          active.rightMarker = (Label) table.getObject(36);
          active.leftMarker = (Label) table.getObject(35);
          break;
        }
      case 3:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(8);
          active.lineCount = (Integer) table.getObject(4 + 8 * active.level);
          active.garbageRows = (Integer) table.getObject(5 + 8 * active.level);
          active.goal = (Integer) table.getObject(6 + 8 * active.level);
          active.startRow = (Integer) table.getObject(7 + 8 * active.level);
          active.speed = active.startRow;
          break;
        }
      case 4:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(8);
          active.speed = (Integer) table.getObject(4 + 8 * active.level);
          active.minRow = (Integer) table.getObject(5 + 8 * active.level);
          active.garbageRows = (Integer) table.getObject(6 + 8 * active.level);
          active.lineCount = (Integer) table.getObject(7 + 8 * active.level);
          active.startRow = active.garbageRows;
          break;
        }
      case 5:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(8);
          active.targetScore = (Integer) table.getObject(4 + 8 * active.level);
          active.goal = (Integer) table.getObject(5 + 8 * active.level);
          active.startRow = (Integer) table.getObject(6 + 8 * active.level);
          active.lineCount = (Integer) table.getObject(7 + 8 * active.level);
          break;
        }
      case 6:
        break;
      case 7:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(6);
          active.targetScore = (Integer) table.getObject(4 + 6 * active.level);
          active.speed = (Integer) table.getObject(5 + 6 * active.level);
          // Kind 7 loads its clock frame, bar, alarm and two clock sounds from a separate record,
          // which is released at once.
          active.sounds.load(table, (byte) 7, 30);
          active.clockNode = (ContainerNode) table.getObject(32);
          StateSlot clock = active.clock;
          ObjectSlot record = Game.load(884763);
          ObjectReader clockTable = record.current;
          clock.frame = (ContainerNode) clockTable.getObject(0);
          clock.bar = (ContainerNode) clockTable.getObject(5);
          clock.alarm = (ContainerNode) clockTable.getObject(6);
          clock.audio.load(clockTable, (byte) 5, 1);
          clock.audio.load(clockTable, (byte) 6, 3);
          Game.release(record);
          break;
        }
      case 9:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(7);
          active.speed = (Integer) table.getObject(4 + 7 * active.level);
          active.minRow = (Integer) table.getObject(5 + 7 * active.level);
          active.goal = (Integer) table.getObject(6 + 7 * active.level);
          // Kind 9 reads goal + 1 colour values one after another from entry 36. Example: goal 3
          // reads entries 36 to 39.
          int colorCount = active.goal + 1;
          active.colors = new byte[colorCount];
          table.nextIndex = 36;
          for (int n = 0; n < colorCount; n++) {
            byte color = (byte) ((Integer) table.getObject(-1)).intValue();
            active.colors[n] = color;
          }
          active.palette = (short[]) table.getObject(57);
          break;
        }
      case 10:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(7);
          active.startRow = (Integer) table.getObject(4 + 7 * active.level);
          active.speed = (Integer) table.getObject(5 + 7 * active.level);
          active.goal = (Integer) table.getObject(6 + 7 * active.level);
          break;
        }
      default:
        {
          ObjectReader table = active.resource.current;
          active.readHeader(6);
          int target = (Integer) table.getObject(4 + 6 * active.level);
          active.goal = (Integer) table.getObject(5 + 6 * active.level);
          active.targetScore = target;
          break;
        }
    }
    scorePanel.game = active;
    goalPanel.game = active;
    resetKeys();
    InputHandler root = Game.host.controller;
    // Key state is cleared, and every key mapped to 0 is mapped to itself; play cleanup undoes
    // exactly the self-mapped entries.
    Game.clearArray(root.keyPressed, 0, 26);
    root.pressedKey = 0;
    for (short key = 0; key < 26; key++) {
      if (root.keyMap[key] == 0) {
        root.keyMap[key] = key;
      }
    }
    boardView = new BoardView(active.board);
    BoardView view = boardView;
    ObjectReader table = resourceTable;
    // The nine board layers are read one after another starting at entry 28.
    table.nextIndex = 28;
    for (int n = 0; n < 9; n++) {
      view.layers[n] = (ContainerNode) table.getObject(-1);
    }
    this.overlay = new Overlay();
    overlayNode.setVisible(false);
    ContainerNode layer = (ContainerNode) resourceTable.getObject(0);
    hudFrame = (ContainerNode) resourceTable.getObject(5);
    hudFrame.setParent(layer);
    backdrop = (ContainerNode) resourceTable.getObject(34);
    backdrop.setParent(layer);
    // A held piece kept from before is drawn again on layer 6.
    Piece held = game.held;
    if (held != null) {
      BoardView heldView = boardView;
      heldView.add(held, (byte) 6);
      heldView.refresh(held);
    }
    scorePanel.attach(this);
    if (active.showsNext()) {
      goalPanel.attach(this);
    }
    titleLabel.setText(Game.string(game.titleId(), -2145222600));
    // The kind start and its random choices happen once per game; re-entering after a pause keeps
    // the game's state.
    if (firstEntry) {
      firstEntry = false;
      switch (active.kind) {
        case 0:
        case 6:
        case 8:
          active.start();
          break;
        case 1:
          {
            active.start();
            active.configure(active.lineCount, active.speed, active.goal, (byte) 13);
            // Kind 1 start row is speed + 3, capped at 38. Example: speed 10 gives 13, and speed
            // 40 gives 38.
            int row = active.speed + 3;
            int limit = 38;
            if (row < 38) {
              limit = row;
            }
            active.startRow = limit;
            break;
          }
        case 2:
          active.start();
          active.configure(active.startRow, active.goal, active.speed, (byte) 9);
          active.column = Game.random((short) 0, (short) 9);
          break;
        case 3:
          active.start();
          active.configure(active.garbageRows, active.lineCount, active.startRow, (byte) 10);
          active.minRow = 0;
          active.fillRows(active.goal - 1, 3);
          break;
        case 4:
          active.start();
          active.configure(active.minRow, active.speed, active.garbageRows, (byte) 11);
          active.fillRows(active.lineCount - 1, 3);
          break;
        case 5:
          active.start();
          active.setRange(19, 19);
          active.speed = active.lineCount;
          break;
        case 7:
          {
            active.start();
            StateSlot clock = active.clock;
            // Kind 7 precomputes one bar width per whole second of the limit, which handleAction
            // indexes by elapsed / 1000. Each step adds 59 / seconds, with one extra for indexes
            // below the remainder. Example: limit 30000 gives step 1 and remainder 29; widths rise
            // by 2 to 56 at second 28, then 57 and 58.
            int limit = active.speed;
            clock.limit = limit;
            int seconds = limit / 1000;
            int stepSize = 59 / seconds;
            int remainder = 59 - stepSize * seconds;
            int markCount = seconds + 1;
            clock.barWidths = new short[markCount];
            clock.barWidths[0] = 0;
            for (int n = 1; n < markCount; n++) {
              short[] marks = clock.barWidths;
              int index = n;
              short previous;
              if (n > 0) {
                previous = clock.barWidths[n - 1];
              } else {
                previous = 0;
              }
              marks[index] = previous;
              clock.barWidths[n] = (short) (clock.barWidths[n] + stepSize);
              short[] updated = clock.barWidths;
              int position = n;
              short mark = updated[n];
              int extra;
              if (n < remainder) {
                extra = 1;
              } else {
                extra = 0;
              }
              updated[position] = (short) (mark + extra);
            }
            break;
          }
        case 9:
          active.start();
          active.startRow = Game.random((short) active.minRow, (short) active.speed);
          active.lineCount = Game.random((short) active.minRow, (short) active.speed);
          // Kind 9 draws both start rows between minRow and speed, and a target colour from its
          // colour list.
          active.colorIndex = active.colors[Game.random((short) 0, (short) active.goal)];
          break;
        case 10:
          active.start();
          active.pendingRows = active.goal;
          break;
        default:
          active.start();
          // The default kind assigns colours 6 and 1 to left and right in a random order.
          if (Game.random((short) 0, (short) 1) == 0) {
            active.leftColor = 6;
            active.rightColor = 1;
            break;
          }
          active.leftColor = 1;
          active.rightColor = 6;
          break;
      }
    }
    // Unless paused, a game still in state 1 hides the HUD and waits in phase 7 for a pointer hit.
    if (playPhase != 6 && game.state.get() == 1) {
      setHudVisible(false);
      playPhase = 7;
    }
    refreshHud();
    showNextPiece();
    switch (active.kind) {
      case 0:
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
        active.attach(this);
        return;
      case 2:
        {
          active.attach(this);
          // Kind 2 markers frame the chosen column: x = 34 + 6 * column, with the left marker one
          // pixel before. Example: column 3 gives 52 and 51.
          int markerX = 34 + active.column * 6;
          active.rightMarker.setPosition((short) markerX, active.rightMarker.y);
          active.leftMarker.setPosition((short) (markerX - 1), active.leftMarker.y);
          active.leftMarker.setParent(active.view.layers[8]);
          active.rightMarker.setParent(active.view.layers[8]);
          return;
        }
      case 7:
        {
          active.attach(this);
          active.clock.frame.setParent(active.view.layers[0]);
          active.clockNode.setParent(active.view.layers[8]);
          active.goal = 0;
          active.startClock();
          return;
        }
      case 8:
        {
          active.attach(this);
          ObjectReader gameTable = active.resource.current;
          active.leftMarker = (Label) gameTable.getObject(25);
          active.leftMarker.setParent(active.view.layers[7]);
          active.rightMarker = (Label) gameTable.getObject(26);
          active.rightMarker.setParent(active.view.layers[8]);
          return;
        }
      case 9:
        {
          active.attach(this);
          short[] pointerImage = (short[]) active.resource.current.getObject(50 + active.colorIndex);
          active.leftPointer = new Label(1);
          active.leftPointer.setImage(pointerImage);
          // Visible rows are 20..39, 6 pixels high. Lane 30 puts the pointer at y 63.
          active.leftPointer.setBounds((short) 3, (short) ((active.startRow - 20) * 6 + 3), (short) 5, (short) 5);
          active.leftPointer.setParent(active.view.layers[1]);
          active.rightPointer = new Label(1);
          active.rightPointer.setImage(pointerImage);
          active.rightPointer.setBounds((short) 57, (short) ((active.lineCount - 20) * 6 + 3), (short) 5, (short) 5);
          active.rightPointer.setParent(active.view.layers[1]);
          // Lane 30 gives 139 - 60 - 1 = 78, and the marker is placed one pixel lower at 79.
          int leftY = 139 - (40 - active.startRow) * 6 - 1;
          int rightY = 139 - (40 - active.lineCount) * 6 - 1;
          short[] markerImage = (short[]) active.resource.current.getObject(43 + active.colorIndex);
          active.leftMarker = new Label(1);
          active.leftMarker.setImage(markerImage);
          active.leftMarker.setBounds((short) 33, (short) (leftY + 1), (short) 1, (short) 5);
          active.leftMarker.setParent(active.view.layers[8]);
          active.rightMarker = new Label(1);
          active.rightMarker.setImage(markerImage);
          active.rightMarker.setBounds((short) 94, (short) (rightY + 1), (short) 1, (short) 5);
          active.rightMarker.setParent(active.view.layers[8]);
          return;
        }
      case 10:
        active.attach(this);
        return;
      default:
        active.attach(this);
        active.leftMarker = new Label(1);
        active.leftMarker.setImage(active.colorImage(active.leftColor));
        // The default kind draws two 120-high colour bars at x 1 and 61 on layer 0.
        active.leftMarker.setBounds((short) 1, (short) 11, (short) 1, (short) 120);
        active.leftMarker.setParent(active.view.layers[0]);
        active.rightMarker = new Label(1);
        active.rightMarker.setImage(active.colorImage(active.rightColor));
        active.rightMarker.setBounds((short) 61, (short) 11, (short) 1, (short) 120);
        active.rightMarker.setParent(active.view.layers[0]);
        return;
    }
  }

  /**
   * Binds resource entries to fields for each kind. Runs once, from setupTouchArea when the touch
   * area is created, or from showSubStage for the overlay.
   */
  private void setupByType() {
    switch (screenKind) {
      case 0:
        {
          // The overlay reads its backdrop and list from the background resource and then focuses
          // the list through initPhase.
          ObjectReader table = this.backgroundResource.current;
          backdrop = (ContainerNode) table.getObject(0);
          choiceList = (SelectionList) table.getObject(1);
          initPhase();
          return;
        }
      case 1:
        {
          restoreMenuState();
          // Paired with the audio.release(1, 3) call in cleanup.
          audio.load(resourceTable, (byte) 1, 8, 3);
          // Both HUD panels bind to their loaded resources before setupScene attaches them.
          scorePanel.bind();
          goalPanel.bind();
          titleLabel = (Label) resourceTable.getObject(38);
          dialogLabel = (Label) resourceTable.getObject(41);
          overlayNode = (ContainerNode) resourceTable.getObject(39);
          // Entry 37 is added to its parent again and refreshed.
          Widget frame = (ContainerNode) resourceTable.getObject(37);
          frame.parent.addChild(frame);
          frame.refresh();
          rootNode = (ContainerNode) resourceTable.getObject(6);
          ghostNode = (ContainerNode) resourceTable.getObject(40);
          short[] image = (short[]) resourceTable.getObject(3);
          iconLabel = (Label) resourceTable.getObject(4);
          // The image of entry 3 is shared by the icon label and the label at entry 7.
          iconLabel.setImage(image);
          ((Label) resourceTable.getObject(7)).setImage(image);
          return;
        }
      case 2:
      case 7:
      case 14:
      case 16:
        initChoiceList();
        return;
      case 3:
        initChoiceList();
        scrollBar = (ScrollBar) resourceTable.getObject(6);
        dialogLabel = (Label) resourceTable.getObject(5);
        return;
      case 4:
        initMessageBox();
        // Stage type 19 swaps the cursor's first child for the label at entry 16; kind 4 cleanup
        // reverses this and resets the soft-button fonts.
        if (stageType == 19) {
          backdrop = (ContainerNode) cursor.childAt(0);
          backdrop.setParent((ContainerNode) null);
          dialogLabel = (Label) resourceTable.getObject(16);
          dialogLabel.setParent(cursor);
          Widget dialog = dialogLabel;
          dialog.parent.addChild(dialog);
          dialog.refresh();
        }
        return;
      case 5:
        initChoiceList();
        return;
      case 6:
        initChoiceList();
        // Stage type 16 replaces the cursor's first child with panel 24 and backdrop 25 and moves
        // the list into the backdrop at 2, 3 with size 120 by 124; kind 6 cleanup restores the
        // original layout.
        if (stageType == 16) {
          dialogLabel = (Label) cursor.childAt(0);
          dialogLabel.setParent((ContainerNode) null);
          Widget panel = (ContainerNode) resourceTable.getObject(24);
          panel.setParent(cursor);
          panel.parent.addChild(panel);
          panel.refresh();
          backdrop = (ContainerNode) resourceTable.getObject(25);
          backdrop.setParent(cursor);
          choiceList.setBounds((short) 2, (short) 3, (short) 120, (short) 124);
          Widget firstItem = (ContainerNode) choiceList.childAt(1);
          firstItem.setPosition(firstItem.x, (short) 0);
          choiceList.setParent(backdrop);
        }
        return;
      case 8:
        initMessageBox();
        return;
      case 9:
      case 13:
        initChoiceList();
        if (stageType == 21) {
          backdrop = (ContainerNode) cursor.childAt(0);
          backdrop.setParent((ContainerNode) null);
          dialogLabel = (Label) resourceTable.getObject(16);
          dialogLabel.setParent(cursor);
          Widget dialog = dialogLabel;
          dialog.parent.addChild(dialog);
          dialog.refresh();
        }
        return;
      case 10:
      case 15:
        restoreMenuState();
        return;
      case 11:
        initMessageBox();
        return;
      case 12:
        restoreMenuState();
        return;
      case 17:
        {
          initMessageBox();
          // Kind 17 opens on a random page from 6 to 9.
          short page = Game.random((short) 6, (short) 9);
          extraValue = page;
          Game.setText(textbox, buildTextLine(page));
          return;
        }
      default:
        {
          initChoiceList();
          ObjectReader table = resourceTable;
          // Default kinds take six texts from entries 6 to 11 and the text box from entry 4.
          for (int n = 0; n < 6; n++) {
            textBuffer[n] = (Text) table.getObject(6 + n);
          }
          textbox = (TextBox) table.getObject(4);
          return;
        }
    }
  }

  /**
   * Stores three kind-specific values through initWithValues, with loadMode 2, for whichever kind
   * is given.
   */
  public StageScreen(int kind, int level, int sub, int index, int extra, int screen) {
    screenKind = (byte) screen;
    if (screen != 9) {
      initWithValues(kind, level, sub, index, extra);
      return;
    }
    initWithValues(kind, level, sub, index, extra);
  }

  /**
   * Only kind 14 filters keys: key 1 is accepted only when the profile records contain entry 1.
   */
  public final boolean acceptsKey(int key) {
    if (screenKind != 14) {
      return true;
    }
    boolean accepted;
    if (key == 1) {
      accepted = Game.host.controller.model.profile.records.has(1);
    } else {
      accepted = true;
    }
    return accepted;
  }

  /**
   * Starts music where due. Menu kinds start track 0 once per music session when sound is enabled,
   * the bank is ready and the stage type is not a bonus one. Kind 15 with stage type 4 starts it
   * every time, and kinds 10 and 17 never do.
   */
  public final void checkPendingInput() {
    byte kind = screenKind;
    if (kind != 1) {
      if (kind != 17 && kind != 10) {
        if (kind != 15) {
          MusicController sound = Game.host.controller.model.sound;
          if (SettingsAccess.isEnabled() && !sound.musicStarted && !isBonusStage() && sound.bank.isReady()) {
            sound.musicStarted = true;
            sound.play(0, true, false);
          }
          return;
        }
        if (stageType == 4) {
          MusicController sound = Game.host.controller.model.sound;
          if (sound.bank.isReady() && SettingsAccess.isEnabled()) {
            sound.play(0, true, false);
            sound.musicStarted = true;
          }
        }
        return;
      }
      return;
    }
    // The play screen plays track 2 + baseLevel while game music is active, unless the exit code
    // is 2, 3, 6 or 7.
    InputHandler root = Game.host.controller;
    MusicController sound = root.model.sound;
    SoundBank bank = sound.bank;
    if (bank.gameMusic != null && bank.gameMusic.isActive() && exitCode != 2 && exitCode != 3 && exitCode != 6 && exitCode != 7) {
      sound.play(2 + root.model.tournament.baseLevel, true, false);
    }
  }

  /**
   * The overlay moves its backdrop under node; other kinds move their touch area. Kind 0 cleanup
   * passes null to detach.
   */
  public final void attachNode(ContainerNode node) {
    if (screenKind != 0) {
      if (touchArea != null) {
        touchArea.setParent(node);
      }
      return;
    }
    backdrop.setParent(node);
  }

  /**
   * Used for kind 4 message screens: index selects the message, sub and extra the two labels, and
   * leftAction and selection the two button frames.
   */
  public StageScreen(int kind, int level, int index, int leftAction, int sub, int selection, int extra, int screen) {
    screenKind = (byte) screen;
    initFields(kind, level);
    loadMode = 2;
    currentIndex = index;
    this.leftAction = leftAction;
    scrollLimit = selection;
    substate = sub;
    extraValue = extra;
  }

  /**
   * Routes by kind. Kind 0 uses the base handler, and kinds 2, 3, 5, 6, 9, 13 and 14 add their own
   * behaviour around handleScreenEvent.
   */
  public final boolean handleEvent(Widget source, int event, int value) {
    switch (screenKind) {
      case 0:
        return super.handleEvent(source, event, value);
      case 1:
      case 4:
      case 7:
      case 8:
      case 10:
      case 11:
      case 12:
      case 15:
      case 16:
      case 17:
        return handleScreenEvent(source, event, value);
      case 2:
        {
          boolean result = handleScreenEvent(source, event, value);
          // Store: focusing a store entry shows its title and detail and rebuilds the option list
          // from the buy and catalog buttons.
          if (event == -127 && value == 1) {
            int selected = choiceList.selected;
            if (selected != -1 && source == choiceList.itemAt(selected)) {
              StoreSlot slot = slots[selected];
              ObjectReader table = resourceTable;
              ((Label) table.getObject(7)).setText(new Text(slot.title));
              ((Label) table.getObject(9)).setText(new Text(slot.detail));
              SelectionList options = (SelectionList) table.getObject(4);
              Button buyButton = (Button) table.getObject(5);
              Button catButton = (Button) table.getObject(6);
              StoreSettings store = Game.host.controller.model.store;
              // Both buttons are removed from the front when attached, so each rebuild starts
              // without them.
              if (buyButton.attached) {
                Game.removeItem(options, 0);
              }
              if (catButton.attached) {
                Game.removeItem(options, 0);
              }
              Text buyKey = slot.key;
              int buyCommand = 0;
              // Buy is offered only with a non-zero store mode, online, an app property named
              // after the slot key, and buyMode not 2. It then carries -23 and goes first.
              if (store.mode != 0 && store.isOnline()) {
                boolean available = StoreSettings.hasValue(Game.appProperty(Game.text("MG_BUYURI_").append(buyKey.chars)));
                if (store.buyMode == 2) {
                  available = false;
                }
                if (available) {
                  Game.markStoreLink();
                  buyCommand = -23;
                }
              }
              buyButton.command = (byte) buyCommand;
              int position = 0;
              if (buyCommand != 0) {
                position = 1;
                Game.insertItem(options, buyButton, 0);
              }
              Text catKey = slot.key;
              int catCommand = 0;
              // Catalog uses -24 under the same online rule with catMode. Otherwise store mode 1
              // or 3 falls back to -19, and mode 2 offers nothing. It follows buy when both exist.
              catalogCheck: {
                if (store.mode != 0) {
                  if (store.isOnline()) {
                    boolean available = StoreSettings.hasValue(Game.appProperty(Game.text("MG_CATURI_").append(catKey.chars)));
                    if (store.catMode == 2) {
                      available = false;
                    }
                    if (available) {
                      Game.markStoreLink();
                      catCommand = -24;
                      break catalogCheck;
                    }
                  }
                  if (store.mode == 2) {
                    catCommand = 0;
                  } else {
                    catCommand = -19;
                  }
                }
              }
              catButton.command = (byte) catCommand;
              if (catCommand != 0) {
                Game.insertItem(options, catButton, position);
              }
              // With at least one option, the first is focused, the marker shown and confirm
              // enabled; with none they are hidden.
              if (options.count > 0) {
                options.select(0, false, false, true);
                options.itemAt(0).setState(true, false, true);
                if (options.count > 1) {
                  options.itemAt(1).setState(false, false, true);
                }
                Slot layers = nodeLayers;
                if (layers.event != null) {
                  layers.event.setVisible(true);
                }
                ControlSwitch confirm = leftKey;
                confirm.sprite.setEnabled(true);
                confirm.sprite.setVisible(true);
              } else {
                Slot layers = nodeLayers;
                if (layers.event != null) {
                  layers.event.setVisible(false);
                }
                ControlSwitch confirm = leftKey;
                confirm.sprite.setEnabled(false);
                confirm.sprite.setVisible(false);
              }
            }
          }
          return result;
        }
      case 3:
        // Round select: each newly selected round updates the dialog label, the confirm button and
        // the scroll bar before the shared handler runs.
        if (event == -127) {
          int selected = choiceList.selected;
          byte selectedRound = (byte) selected;
          if (selected != extraValue) {
            extraValue = selected;
            dialogLabel.setVisible(true);
            ControlSwitch confirm = leftKey;
            confirm.sprite.setEnabled(true);
            confirm.sprite.setVisible(true);
            boolean unlocked;
            // Example with currentIndex 3: rounds 0 and 1 hide the label and show the bar, round 2
            // shows entry 7 with " X" and 3 - streak, and rounds 3 and 4 show the locked string
            // and hide confirm.
            unlocked = selectedRound < currentIndex - 1;
            boolean showBar = unlocked;
            if (selectedRound >= currentIndex) {
              dialogLabel.setText(Game.string(62, -2145386441));
              ControlSwitch locked = leftKey;
              locked.sprite.setEnabled(false);
              locked.sprite.setVisible(false);
            } else if (unlocked) {
              dialogLabel.setVisible(false);
            } else {
              int lives = Game.host.controller.model.tournament.streak;
              Text line = new Text((Text) resourceTable.getObject(7));
              line.append(Game.text(" X").chars);
              line.append(new Text(3 - lives).chars);
              dialogLabel.setText(line);
            }
            scrollBar.setVisible(showBar);
          }
        }
        return handleScreenEvent(source, event, value);
      case 5:
        {
          boolean result = handleScreenEvent(source, event, value);
          // Opponent list: a toggle changing to value 1 sets or clears the selected opponent's
          // bit, and confirm is shown while any bit is set.
          if (event == -111 && value == 1 && source != choiceList) {
            Selection selection = Game.host.controller.model.selection;
            SelectionList toggle = (SelectionList) source;
            int selected = choiceList.selected;
            boolean checked = toggle.selected == 1;
            selection.setSelected(selected, checked);
            ControlSwitch confirm = leftKey;
            boolean anySelected = selection.mask != 0;
            confirm.sprite.setEnabled(anySelected);
            confirm.sprite.setVisible(anySelected);
          }
          return result;
        }
      case 6:
        {
          boolean result = handleScreenEvent(source, event, value);
          // Unhandled focus on a button relabels both soft buttons from entry 4 + 3 * choice
          // index, the right label being one further, or two for stage type 7. Example: choice 2
          // gives entries 10 and 11.
          if (!result && event == -128 && source instanceof Button && value == 1) {
            int labelIndex = 4 + 3 * findChoiceIndex(mapItemCode(((Button) source).command));
            Text leftLabel = (Text) resourceTable.getObject(labelIndex);
            leftKey.addSprite(leftLabel);
            int rightIndex = labelIndex + 1;
            if (stageType == 7) {
              rightIndex = labelIndex + 2;
            }
            Text rightLabel = (Text) resourceTable.getObject(rightIndex);
            rightKey.addSprite(rightLabel);
            result = true;
          }
          return result;
        }
      case 9:
      case 13:
        {
          boolean result;
          // The text box at entry 4 gets the event first; the shared handler sees it only if the
          // box declines.
          if (((TextBox) resourceTable.getObject(4)).handleEvent(source, event, value)) {
            result = true;
          } else {
            result = handleScreenEvent(source, event, value);
          }
          return result;
        }
      case 14:
        {
          boolean result = handleScreenEvent(source, event, value);
          // Focus on a style -2 button enables confirm while focused. A toggle change runs the
          // chosen item's command unless that item is style -2.
          if (event == -127 && source instanceof Button) {
            if (((Button) source).style == -2) {
              ControlSwitch confirm = leftKey;
              boolean focused = value == 1;
              confirm.sprite.setEnabled(focused);
              confirm.sprite.setVisible(focused);
            }
          } else if (event == -111 && value == 1) {
            SelectionList toggle = (SelectionList) source;
            Button item = toggle.itemAt(toggle.selected);
            if (item.style != -2) {
              result = onCommand(item.command);
            }
          }
          return result;
        }
      default:
        // Default kinds also let their text box claim the event first.
        if (textbox != null && textbox.handleEvent(source, event, value) || handleScreenEvent(source, event, value)) {
          return true;
        }
        return false;
    }
  }

  /**
   * Per-frame update. Kinds 15 and 17 run timers, kind 0 uses the base, kind 1 steps playPhase,
   * ticks the game, repeats keys and refreshes the score; all other kinds do nothing.
   */
  public final void handleAction(int time, int delta) {
    byte kind = screenKind;
    if (kind != 1) {
      if (kind != 0) {
        if (kind != 17) {
          if (kind != 15) {
            return;
          }
          // currentIndex gathers delta; past extraValue, the touch area leaves the controls and
          // -56 is issued.
          currentIndex += delta;
          if (currentIndex > extraValue) {
            Game.host.controller.controls.remove(touchArea);
            onCommand(-56);
          }
          return;
        }
        // After 6000 of delta the touch area leaves the controls, and -54 follows only while code
        // 16 is unused.
        currentIndex += delta;
        if (currentIndex > 6000) {
          Game.host.controller.controls.remove(touchArea);
          if (!Game.host.controller.model.codes[16].used) {
            onCommand(-54);
          }
        }
        return;
      }
      super.handleAction(time, delta);
      return;
    }
    int playing = 0;
    switch (playPhase) {
      case 1:
        // A new game replaces the old: input moves to the controller and the scene is cleared
        // before createGame, and phase 2 waits for readiness.
        Game.host.controller.moveToNode(Game.host.controller);
        // Clearing wallpaperVariant lets createWallpaper choose the wallpaper again for the new game.
        wallpaperVariant = -1;
        clearScene();
        keyRepeat = null;
        createGame();
        game.reset();
        playPhase = 2;
        break;
      case 2:
        // Once the game is ready, setupScene runs with firstEntry set so the kind start executes.
        // The goal panel frame is detached first, and setupScene attaches it again when the game
        // shows the next label.
        if (game.isReady()) {
          firstEntry = true;
          HudPanel panel = goalPanel;
          if (panel.frame != null) {
            panel.frame.setParent((ContainerNode) null);
          }
          setupScene();
          activate();
          playPhase = 7;
          Game.host.controller.moveToNode(touchArea);
        }
        break;
      case 3:
        playing = 1;
        break;
      case 4:
        // A win leads to result 2 (Task mode 5) and a loss to result 3 (mode 7).
        if (game.hasWon()) {
          startResult((byte) 2);
          break;
        }
        startResult((byte) 3);
        break;
      case 7:
        // Phase 7 waits for a pointer hit on the touch area, then starts result 4 (Task mode 0).
        if (touchArea.hitTest(Game.host.controller.pointerPos)) {
          startResult((byte) 4);
        }
        break;
      case 8:
        // Once the Task can proceed, the spinner resumes, the Task binds its widgets per mode and
        // attaches them under its root, the game pauses and the Task fills its texts and
        // activates. The HUD is then hidden and playPhase becomes 5.
        if (this.transition.canProceed()) {
          Game.host.controller.model.spinner.setFrozen(false);
          Task loading = this.transition;
          switch (loading.mode) {
            case 0:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.titleLabel = (Label) table.getObject(1);
                loading.textLabel = (Label) table.getObject(2);
                break;
              }
            case 1:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.titleLabel = (Label) table.getObject(1);
                loading.textLabel = (Label) table.getObject(2);
                break;
              }
            case 2:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.textBox = (TextBox) table.getObject(1);
                ScoreTable list = loading.scoreTable;
                list.table = list.resource.current;
                break;
              }
            case 3:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.itemList = (SelectionList) table.getObject(1);
                break;
              }
            case 4:
              loading.bindSlots();
              break;
            case 5:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.textLabel = (Label) table.getObject(1);
                break;
              }
            case 6:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.textBox = (TextBox) table.getObject(2);
                break;
              }
            default:
              {
                loading.bindSlots();
                ObjectReader table = loading.record.current;
                loading.controlEntity = (ContainerNode) table.getObject(0);
                loading.titleLabel = (Label) table.getObject(1);
                loading.textLabel = (Label) table.getObject(2);
                break;
              }
          }
          Task prepared = this.transition;
          switch (prepared.mode) {
            case 0:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              break;
            case 1:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              break;
            case 2:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              break;
            case 3:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              // Mode 3 also selects the first item of its list.
              Game.setSelection(prepared.itemList, 0, true, true);
              break;
            case 4:
              prepared.cancel();
              break;
            case 5:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              break;
            case 6:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              break;
            default:
              prepared.cancel();
              prepared.controlEntity.setParent(prepared.rootEntity);
              break;
          }
          game.pause();
          this.rightKey.addSprite(Game.string(2, -2145222600));
          this.rightKey.setFrame(-11);
          this.transition.rootEntity.setParent(this.cursor);
          Task shown = this.transition;
          boolean resume = resumeRequested;
          switch (shown.mode) {
            case 0:
              {
                Game active = shown.stageScreen.game;
                shown.titleLabel.setText(Game.string(active.titleId(), -2145222600));
                Text text = new Text();
                byte gameKind = active.kind;
                Text detail;
                // Mode 0 shows the game's hint. For kind 0 "[X]" becomes the target score, for
                // kind 3 it becomes the goal, and for kind 9 "[COLOR]" becomes string 74 +
                // colorIndex.
                if (gameKind != 0) {
                  if (gameKind != 9) {
                    if (gameKind != 3) {
                      detail = new Text(Game.string(active.hintId(), -2145222600));
                    } else {
                      Text line = new Text(new Text(Game.string(active.hintId(), -2145222600)));
                      Game.replace(line, Game.text("[X]"), new Text(active.goal));
                      detail = line;
                    }
                  } else {
                    Text line = new Text(new Text(Game.string(active.hintId(), -2145222600)));
                    Text color = Game.string(74 + active.colorIndex, -2145222600);
                    Game.replace(line, Game.text("[COLOR]"), color);
                    detail = line;
                  }
                } else {
                  Text line = new Text(new Text(Game.string(active.hintId(), -2145222600)));
                  Game.replace(line, Game.text("[X]"), new Text(active.targetScore));
                  detail = line;
                }
                text.append(detail.chars);
                shown.textLabel.setText(text);
                shown.leftKey.addSprite(Game.string(3, -2145222600));
                shown.leftKey.setFrame(11);
                shown.activate(resume);
                break;
              }
            case 1:
              {
                Game active = shown.stageScreen.game;
                shown.titleLabel.setText(Game.string(active.titleId(), -2145222600));
                Text text = new Text();
                text.append(active.summary().chars);
                shown.textLabel.setText(text);
                shown.leftKey.addSprite(Game.string(5, -2145222600));
                shown.leftKey.setFrame(11);
                shown.activate(resume);
                break;
              }
            case 2:
              {
                ProgressTracker tournament = Game.host.controller.model.tournament;
                ObjectReader table = shown.record.current;
                // Mode 2 builds one 11-high row per tournament slot, each with a name cell and a
                // result cell. A text box, when present, is resized to hold them, keeping its
                // existing items up to its old capacity.
                int count = tournament.size;
                ContainerNode template = (ContainerNode) table.getObject(2);
                ScoreTable list = shown.scoreTable;
                short rows = (short) count;
                TextBox box = shown.textBox;
                list.count = rows;
                list.rows = new ContainerNode[rows];
                list.cells = new Label[rows * 2];
                for (int n = 0; n < list.rows.length; n++) {
                  list.rows[n] = null;
                }
                for (int n = 0; n < list.cells.length; n++) {
                  list.cells[n] = null;
                }
                Font nameFont = (Font) list.table.getObject(2);
                list.table.getObject(0);
                Font resultFont = (Font) list.table.getObject(0);
                short width = template.width;
                if (box != null) {
                  box.count = rows;
                  Widget[] items = new Widget[box.count];
                  int copyLimit;
                  if (box.count < box.capacity) {
                    copyLimit = box.count;
                  } else {
                    copyLimit = box.capacity;
                  }
                  int copyCount = copyLimit;
                  for (int n = 0; n < copyCount; n++) {
                    items[n] = box.items[n];
                  }
                  box.items = items;
                  box.capacity = rows;
                }
                for (int n = 0; n < list.count; n++) {
                  ContainerNode row = new ContainerNode(template);
                  list.rows[n] = row;
                  // Rows stack down by 11. Example: row 3 starts at y 33.
                  row.setBounds((short) 0, (short) (11 * n), width, (short) 11);
                  row.clipped = true;
                  if (box != null) {
                    box.items[n] = row;
                  }
                  Label nameCell = new Label(row, nameFont, new Text(), (short) 0, (short) 0, width, (short) 11, (byte) 0,
                      0);
                  list.cells[n * 2 + 0] = nameCell;
                  Label resultCell = new Label(row, resultFont, new Text(), (short) 0, (short) 0, width, (short) 11,
                      (byte) 2, 0);
                  list.cells[n * 2 + 1] = resultCell;
                }
                if (box != null) {
                  box.layout();
                }
                for (int n = 0; n < count; n++) {
                  ScoreTable names = shown.scoreTable;
                  Text name = (Text) names.table.getObject(3 + tournament.slots[n]);
                  names.cells[n * 2 + 0].setText(name);
                  ScoreTable results = shown.scoreTable;
                  // The result text is entry 16 + outcome, or entry 14 for outcome -1. Example:
                  // outcome 1 shows entry 17.
                  int outcome = tournament.history[n];
                  int index = n;
                  int entry = 16 + outcome;
                  if (outcome == -1) {
                    entry = 14;
                  }
                  Text outcomeLabel = (Text) results.table.getObject(entry);
                  Text copy = new Text();
                  copy.append(outcomeLabel.chars);
                  results.cells[index * 2 + 1].setText(copy);
                }
                shown.leftKey.addSprite(Game.string(3, -2145222600));
                shown.leftKey.setFrame(5);
                shown.rightKey.addSprite(Game.string(2, -2145550282));
                shown.rightKey.setFrame(3);
                shown.activate(resume);
                break;
              }
            case 3:
              shown.leftKey.addSprite(Game.string(1, -2145222600));
              shown.leftKey.setFrame(-59);
              shown.activate(resume);
              break;
            case 4:
              shown.activate(resume);
              break;
            case 5:
              {
                Game active = shown.stageScreen.game;
                // Mode 5 shows string 24 + rank.
                shown.textLabel.setText(Game.string(24 + active.rank, -2145550282));
                shown.leftKey.addSprite(Game.string(6, -2145222600));
                shown.leftKey.setFrame(11);
                shown.activate(resume);
                break;
              }
            case 6:
              {
                ProgressTracker tournament = Game.host.controller.model.tournament;
                ObjectReader table = shown.record.current;
                int count = tournament.size;
                // Mode 6 fills three or more name and result labels from the slot and history
                // values. The round label is string 27, a space, and defaultLevel + 1, so round 0
                // shows 1. Track 12 plays when the tournament is finished.
                for (int n = 0; n < count; n++) {
                  ((Label) table.getObject(3 + n)).setText((Text) table.getObject(15 + tournament.slots[n]));
                  ((Label) table.getObject(6 + n)).setText((Text) table.getObject(12 + tournament.history[n]));
                }
                Label roundLabel = (Label) table.getObject(1);
                Text line = new Text(Game.string(27, -2145222600));
                line.append(Game.text(" ").chars);
                line.append(new Text(tournament.defaultLevel + 1).chars);
                roundLabel.setText(line);
                shown.leftKey.addSprite(Game.string(3, -2145222600));
                shown.leftKey.setFrame(5);
                shown.rightKey.addSprite(Game.string(2, -2145550282));
                shown.rightKey.setFrame(3);
                if (tournament.finished) {
                  Game.host.controller.model.sound.play(12, false, false);
                }
                shown.activate(resume);
                break;
              }
            default:
              {
                shown.titleLabel.setText(new Text(Game.string(23, -2145550282)));
                Text text = new Text();
                text.append(shown.stageScreen.game.summary().chars);
                shown.textLabel.setText(text);
                shown.leftKey.addSprite(Game.string(3, -2145222600));
                shown.leftKey.setFrame(11);
                shown.activate(resume);
                break;
              }
          }
          // resumeRequested applies to a single activation only.
          resumeRequested = false;
          setHudVisible(false);
          Game.host.controller.model.keyLayout.setMode(3);
          playPhase = 5;
        }
        break;
      case 9:
        // Phase 9 waits until the pause overlay has loaded before showing it.
        if (subStage.isLoaded()) {
          Game.host.controller.model.spinner.setFrozen(false);
          showSubStage();
        }
        break;
      default:
        break;
    }
    if (playing != 0) {
      Game active = game;
      byte gameKind = active.kind;
      // Game ticks run only in phase 3; kinds 7 and 10 add their clock and rising-row logic around
      // the tick.
      if (gameKind != 10) {
        if (gameKind != 7) {
          active.tick(delta);
        } else {
          byte state = active.state.get();
          if (state != 2) {
            StateSlot clock = active.clock;
            // The clock advances while the state is not 2. Before the limit, the bar width is
            // barWidths[elapsed / 1000]; at the limit the bar is set to 59, sound 6 starts and
            // timeUp is set. Example: elapsed 2500 uses barWidths[2].
            clock.elapsed += delta;
            if (!clock.timeUp) {
              if (clock.elapsed < clock.limit) {
                clock.bar.setSize(clock.barWidths[clock.elapsed / 1000], (short) 2);
              } else {
                clock.bar.setSize((short) 59, (short) 2);
                if (!clock.audio.isPlaying((byte) 6)) {
                  clock.audio.play((byte) 6, (byte) 1);
                }
                clock.timeUp = true;
              }
            } else if (clock.audio.isDone((byte) 5)) {
              clock.audio.reset((byte) 5);
            }
          }
          // In state 6 after time is up, the alarm is shown once, sound 6 stops and sound 5 and
          // game sound 7 start.
          if (state == 6 && active.clock.timeUp && !active.clock.alarmShown) {
            StateSlot clock = active.clock;
            if (clock.audio.isPlaying((byte) 6)) {
              clock.audio.reset((byte) 6);
              clock.bar.setVisible(true);
            }
            clock.alarmShown = true;
            clock.alarm.setVisible(true);
            if (!clock.audio.isPlaying((byte) 5)) {
              clock.audio.play((byte) 5, (byte) 1);
            }
            active.sounds.play((byte) 7, (byte) 1);
          }
          if (active.sounds.isDone((byte) 7)) {
            active.sounds.reset((byte) 7);
          }
          active.tick(delta);
        }
      } else {
        if (active.sounds.isDone((byte) 9)) {
          active.sounds.reset((byte) 9);
          active.effects.reset((byte) 9);
        }
        if (active.pendingRows > 0) {
          short low = (short) active.startRow;
          short high = (short) active.speed;
          Board board = active.board;
          int blocked;
          // A block in row 0 stops the rise; pendingRows is not reduced, so the rise is tried
          // again next frame.
          if (board.rows[0].occupied != 0) {
            blocked = 1;
          } else {
            // Every row from the current height down to 38 takes the contents of the row below it.
            // Lane 39 is then rebuilt from the hole mask.
            for (int n = board.height - 1; n < 39; n++) {
              board.rows[n].copyFrom(board.rows[n + 1]);
            }
            blocked = 0;
          }
          if (blocked == 0) {
            short holes = Game.random(low, high);
            // mask starts with all ten columns set, and each of the holes clears one column.
            int mask = 1023;
            for (int n = 0; n < holes; n++) {
              int bit;
              // A position already cleared is left by moving three places lower, wrapping below 0
              // by first shifting up by 10. Since 3 and 10 share no factor, every position can be
              // reached. Example: with position 1 taken, bit 2 becomes 2048, then 256, which is
              // position 8.
              for (bit = 1 << Game.random((short) 0, (short) 9); (mask & bit) == 0; bit >>= 3) {
                if (bit < 8) {
                  bit <<= 10;
                }
              }
              mask &= ~bit;
            }
            // Columns whose bit is still set get a block on layer 3; cleared bits stay as holes.
            // Example: holes at 4 and 1 leave mask 1023 - 16 - 2 = 1005.
            short cells = (short) mask;
            Lane row = active.board.rows[39];
            row.tick(active, (byte) -1);
            for (int c = 0; c < 10; c++) {
              if ((cells & 1 << c) != 0) {
                Piece block = active.createPiece((byte) 8);
                block.setPosition(c, 40);
                row.place(c, Game.cellValue(block.units));
                active.view.add(block, (byte) 3);
              }
            }
            active.pendingRows--;
            Board grid = active.board;
            // Each added row lowers the board height by one and redraws rows 0 to 39.
            grid.height--;
            grid.redraw(0, 39);
          }
          // After the last pending row, lineCount becomes the number of filled cells in row 39 and
          // onRowsCleared runs.
          if (active.pendingRows == 0) {
            int filled = 0;
            for (int c = 0; c < 10; c++) {
              if (!active.board.isFree(c, 39)) {
                filled++;
              }
            }
            active.lineCount = filled;
            active.onRowsCleared();
          }
        }
        // The game does not tick while rows are being cleared.
        if (!active.isClearing()) {
          active.tick(delta);
        }
      }
      ProgressState repeat = keyRepeat;
      // Repeat: the countdown runs down first; then the overriding key, or else the held key,
      // steps the game each time the countdown is spent. Example: with key 3 held, step(0) runs
      // and 30 is added back, giving a step every 30 of delta.
      if (repeat.state > 0) {
        repeat.state -= delta;
      } else {
        int key;
        if (repeat.elapsed != 0) {
          key = repeat.elapsed;
        } else {
          key = repeat.count;
        }
        if (key != 0) {
          Game owner = repeat.owner;
          if (owner.isPlaying()) {
            switch (key) {
              case 3:
              case 11:
                owner.step(0);
                break;
              case 4:
              case 13:
                owner.step(1);
                break;
              default:
                break;
            }
          }
          repeat.state += 30;
        }
      }
    }
    // The score panel redraws once its elapsed time reaches 1000 and then starts counting again.
    if (game != null && game.isReady()) {
      HudPanel panel = scorePanel;
      panel.elapsed += delta;
      if (panel.elapsed >= 1000) {
        panel.elapsed = 0;
        panel.showScore(panel.game.score);
      }
    }
  }

  /**
   * Constructor for most kinds. The play screen takes the shared audio, starts in phase 0 with
   * savedPhase 5 and firstEntry set, and clears musicStarted so menus can start music again later.
   * The default branch prepares the six-text buffer.
   */
  public StageScreen(int kind, int level, int screen) {
    screenKind = (byte) screen;
    switch (screen) {
      case 1:
        initFields(kind, level);
        audio = Game.host.controller.model.audio;
        savedPhase = 5;
        exitCode = 0;
        playPhase = 0;
        firstEntry = true;
        loadMode = 8;
        Game.host.controller.model.sound.musicStarted = false;
        return;
      case 2:
        initFields(kind, level);
        loadMode = 2;
        slots = null;
        return;
      case 3:
        initFields(kind, level);
        loadMode = 2;
        extraValue = -1;
        return;
      case 4:
      case 5:
      case 8:
      case 9:
      case 13:
      case 16:
      case 17:
        initFields(kind, level);
        loadMode = 2;
        return;
      case 6:
      case 7:
      case 14:
        initFields(kind, level);
        loadMode = 2;
        return;
      case 10:
      case 15:
        initFields(kind, level);
        return;
      case 11:
        initFields(kind, level);
        loadMode = 2;
        return;
      case 12:
        initFields(kind, level);
        loadMode = 2;
        return;
      default:
        initFields(kind, level);
        loadMode = 2;
        textBuffer = null;
        currentIndex = -1;
        textBuffer = new Text[6];
        return;
    }
  }

  /**
   * Runs a command from a button or a key. Most kinds pass it to the dispatcher, and some first
   * adjust state; it returns whether anything handled it.
   */
  public final boolean onCommand(int command) {
    byte kind = screenKind;
    if (kind != 1) {
      if (kind != 3) {
        if (kind != 13) {
          if (kind != 5) {
            if (kind != 14) {
              if (kind != 2) {
                if (kind != 6) {
                  return dispatchKey(command);
                }
                boolean result = dispatchKey(command);
                // Kind 6: commands -64 to -83 that the dispatcher ignores set the option and mode
                // through mapItemCode, then -56 is dispatched.
                if (!result && command <= -64 && command >= -83) {
                  SettingsAccess options = Game.host.controller.model.options;
                  short item = (short) mapItemCode(command);
                  options.setSelected(item);
                  SettingsAccess.setMode(item);
                  result = dispatchKey(-56);
                }
                return result;
              }
              boolean result = false;
              Button buyButton = (Button) resourceTable.getObject(5);
              Button catButton = (Button) resourceTable.getObject(6);
              // Store: -31 or a buy or catalog command records the selected entry's key in
              // purchases and runs the focused option's command.
              if (command != 0 && (command == -31 || command == buyButton.command || command == catButton.command)) {
                Game.host.controller.model.store.purchases.add(slots[choiceList.selected].key);
                SelectionList options = (SelectionList) resourceTable.getObject(4);
                if (options.count > 0) {
                  result = dispatchKey(options.itemAt(options.selected).command);
                }
              } else {
                result = dispatchKey(command);
              }
              return result;
            }
            Object previous = null;
            int restartMusic = 0;
            // -34 with sound disabled beforehand calls checkPendingInput after dispatch, so music
            // starts if the command enabled sound.
            if (command == -34) {
              if (!SettingsAccess.isEnabled()) {
                restartMusic = 1;
              } else {
                restartMusic = 0;
              }
            }
            boolean result = dispatchKey(command);
            if (restartMusic != 0) {
              checkPendingInput();
            }
            return result;
          }
          // Command 16 with no opponent selected does nothing but reports handled. Otherwise the
          // tournament is set up in mode 1 with the selected opponents in increasing order.
          // Example: mask 0b101 fills the slots with 0 and 2.
          if (command == 16) {
            ProgressTracker tournament = Game.host.controller.model.tournament;
            Selection selection = Game.host.controller.model.selection;
            int anySelected;
            if (selection.mask != 0) {
              anySelected = 1;
            } else {
              anySelected = 0;
            }
            if (anySelected == 0) {
              return true;
            }
            tournament.configure((byte) 1, selection.count());
            selection.mode = 1;
            int slot = 0;
            for (int n = 0; n < 11; n++) {
              int opponent = n;
              if ((selection.mask & 1 << n) != 0) {
                tournament.slots[slot] = opponent;
                slot++;
              }
            }
          }
          return dispatchKey(command);
        }
        boolean result = dispatchKey(command);
        // Kind 13 follows -34 and -35 with -56.
        if (command == -34 || command == -35) {
          result = dispatchKey(-56);
        }
        return result;
      }
      int key = command;
      // Commands 17 and 18 start the selected round and are dispatched as 16.
      if (command == 18 || command == 17) {
        startRound(choiceList.selected);
        key = 16;
      }
      return dispatchKey(key);
    }
    int known = 1;
    switch (command) {
      // Opens the pause overlay. The phase in which pause was first pressed is kept: a second
      // pause while already paused (phase 6) does not overwrite it, and the overlay it had is
      // released before the new one replaces it.
      case -11:
        Game.host.controller.model.spinner.setFrozen(true);
        if (playPhase != 6) {
          savedPhase = playPhase;
        } else {
          subStage.cleanup();
        }
        leftKey.setFrame(0);
        rightKey.setFrame(0);
        playPhase = 9;
        subStage = new StageScreen(0);
        subStage.load();
        break;
      // Commands 3 to 5 pass to the current Task unchanged, and 11 passes as 0; they need a result
      // Task to exist.
      case 3:
      case 4:
      case 5:
        transition.begin(command);
        break;
      case 11:
        transition.begin(0);
        break;
      case 12:
        // Restart: cancels any Task, closes the overlay with no result to resume, and enters phase
        // 1, where handleAction replaces the game.
        Game.host.controller.model.spinner.setFrozen(true);
        savedPhase = 5;
        if (transition != null) {
          transition.cancel();
          releaseTransition();
        }
        exitCode = 0;
        closeSubStage(false);
        playPhase = 1;
        break;
      case 13:
        closeSubStage(true);
        break;
      // Command 15 starts result 5, shown as Task mode 1.
      case 15:
        startResult((byte) 5);
        break;
      default:
        known = 0;
        break;
    }
    // Commands the play screen does not know go to the dispatcher.
    if (known == 0 && !dispatchKey(command)) {
      return false;
    }
    return true;
  }

  /**
   * Runs after loading: creates the touch area, starts music and fills widgets for each kind.
   */
  public final void initPhase() {
    switch (screenKind) {
      case 0:
        Game.focus(choiceList, 0, 0);
        return;
      case 1:
        {
          // deferredStart records whether this entry came after the game was already set up.
          setupTouchArea();
          boolean deferred;
          deferred = !firstEntry;
          deferredStart = deferred;
          setupScene();
          return;
        }
      case 2:
        {
          setupTouchArea();
          checkPendingInput();
          ObjectReader table = resourceTable;
          // Store entries come from the table: the count at entry 10, titles from 11, details from
          // 14 and keys from 20. Captions come from the existing list items.
          int slotCount = (Integer) table.getObject(10);
          slots = new StoreSlot[slotCount];
          currentIndex = slotCount;
          Text empty = new Text();
          for (int n = 0; n < slotCount; n++) {
            Text title = (Text) table.getObject(11 + n);
            Text detail = (Text) table.getObject(14 + n);
            Text key = (Text) table.getObject(20 + n);
            Text caption = ((Label) choiceList.itemAt(n).childAt(0)).text;
            slots[n] = new StoreSlot(title, key, empty, caption, detail);
          }
          StoreSettings store = Game.host.controller.model.store;
          Text[] items = store.items;
          int itemCount = store.itemCount;
          StoreSlot[] ordered = new StoreSlot[currentIndex];
          int found = 0;
          // Entries are reordered to follow the store's item list; store items without a matching
          // entry are skipped.
          for (int n = 0; n < itemCount; n++) {
            StoreSlot slot = findMatchingSlot(slots, currentIndex, items[n]);
            if (slot != null) {
              ordered[found++] = slot;
            }
          }
          // Entries absent from the store list are nulled before the array is replaced by the
          // ordered one.
          for (int n = 0; n < currentIndex; n++) {
            if (findMatchingSlot(ordered, currentIndex, slots[n].key) == null) {
              slots[n] = null;
            }
          }
          slots = null;
          slots = ordered;
          currentIndex = found;
          SelectionList list = choiceList;
          StoreSlot[] visible = slots;
          int visibleCount = currentIndex;
          // The list keeps one item per visible entry, and surplus items are removed from the end.
          // Example: three items with two entries removes item 2.
          int listCount = list.count;
          int largest = listCount;
          if (visibleCount > listCount) {
            largest = visibleCount;
          }
          int total = largest;
          int removed = 0;
          for (int n = 0; n < total; n++) {
            if (n < visibleCount) {
              ((Label) list.itemAt(n).childAt(0)).setText(new Text(visible[n].caption));
            } else {
              Game.removeItem(list, listCount - removed - 1);
              removed++;
            }
          }
          list.count = visibleCount;
          Game.focus((SelectionList) resourceTable.getObject(4), 0, 0);
          // The selection saved in scrollLimit is restored.
          Game.setSelection(list, scrollLimit, true, true);
          return;
        }
      case 3:
        {
          setupTouchArea();
          checkPendingInput();
          ProgressTracker tournament = Game.host.controller.model.tournament;
          Selection selection = Game.host.controller.model.selection;
          currentIndex = tournament.level;
          int itemIndex = 0;
          // Only the first tournament.level rounds get command 18. Locked rounds get 0 and do
          // nothing when chosen.
          for (int n = 0; n < 5; n++) {
            int open;
            if (n < currentIndex) {
              open = 1;
            } else {
              open = 0;
            }
            int command = 0;
            if (open != 0) {
              command = 18;
            }
            choiceList.itemAt(itemIndex).command = (byte) command;
            itemIndex++;
          }
          // Focus starts on the last round chosen.
          scrollLimit = selection.lastRound;
          Game.focus(choiceList, 0, scrollLimit);
          return;
        }
      case 4:
        {
          setupTouchArea();
          checkPendingInput();
          textbox.layout();
          ObjectReader table = resourceTable;
          // Kind 4 takes its message, labels and frames from the indexes stored by the
          // constructor.
          Text message = (Text) table.getObject(currentIndex);
          Game.setText(textbox, message);
          Text leftLabel = (Text) table.getObject(substate);
          leftKey.addSprite(leftLabel);
          leftKey.setFrame(leftAction);
          Text rightLabel = (Text) table.getObject(extraValue);
          this.rightKey.addSprite(rightLabel);
          this.rightKey.setFrame(scrollLimit);
          // Stage type 19 gives both soft-button labels the font at entry 17.
          if (stageType == 19) {
            Font font = (Font) resourceTable.getObject(17);
            ((Label) leftKey.sprite.childAt(0)).setFont(font);
            ((Label) this.rightKey.sprite.childAt(0)).setFont(font);
          }
          return;
        }
      case 5:
        {
          setupTouchArea();
          checkPendingInput();
          Selection selection = Game.host.controller.model.selection;
          // Each of the eleven items gets its toggle as target, set from the selection mask. A
          // scrollLimit of -1 becomes 0 on the first item.
          for (int n = 0; n < 11; n++) {
            Button item = choiceList.itemAt(n);
            SelectionList toggle = (SelectionList) item.childAt(1);
            item.target = toggle;
            int checked;
            if ((selection.mask & 1 << n) != 0) {
              checked = 1;
            } else {
              checked = 0;
            }
            Game.setSelection(toggle, checked, true, true);
            if (scrollLimit == -1) {
              scrollLimit = n;
            }
            item.setEnabled(true);
            item.setVisible(true);
          }
          Game.focus(choiceList, 0, scrollLimit);
          ControlSwitch confirm = leftKey;
          boolean anySelected = selection.mask != 0;
          confirm.sprite.setEnabled(anySelected);
          confirm.sprite.setVisible(anySelected);
          return;
        }
      case 6:
        setupTouchArea();
        checkPendingInput();
        // The list focuses the item matching the current option.
        scrollLimit = findChoiceIndex(SettingsAccess.getSelected());
        Game.focus(choiceList, 0, scrollLimit);
        // Stage type 16 uses right frame -44 and the font at entry 27; other stage types use frame
        // -43.
        if (stageType == 16) {
          this.rightKey.setFrame(-44);
          Font font = (Font) resourceTable.getObject(27);
          ((Label) leftKey.sprite.childAt(0)).setFont(font);
          ((Label) this.rightKey.sprite.childAt(0)).setFont(font);
          return;
        }
        this.rightKey.setFrame(-43);
        return;
      case 7:
        {
          setupTouchArea();
          checkPendingInput();
          int storeEnabled;
          // Without a store mode, the item with command -18 is removed.
          if (Game.host.controller.model.store.mode != 0) {
            storeEnabled = 1;
          } else {
            storeEnabled = 0;
          }
          if (storeEnabled == 0) {
            Game.removeItem(choiceList, Game.indexOfCommand(choiceList, -18));
          }
          Game.focus(choiceList, 0, scrollLimit);
          return;
        }
      case 8:
        setupTouchArea();
        checkPendingInput();
        textbox.layout();
        return;
      case 9:
      case 13:
        {
          setupTouchArea();
          checkPendingInput();
          ObjectReader table = resourceTable;
          // The two buttons at entries 6 and 7 take the commands stored in substate and
          // currentIndex, and extraValue selects the message.
          Button firstButton = (Button) table.getObject(6);
          Button secondButton = (Button) table.getObject(7);
          firstButton.command = (byte) substate;
          secondButton.command = (byte) currentIndex;
          Game.setSelection(choiceList, scrollLimit, true, true);
          table.getObject(5);
          table.getObject(4);
          Text message = (Text) table.getObject(extraValue);
          Game.setText((TextBox) table.getObject(4), message);
          if (stageType == 21) {
            Font font = (Font) table.getObject(17);
            ((Label) leftKey.sprite.childAt(0)).setFont(font);
            ((Label) this.rightKey.sprite.childAt(0)).setFont(font);
          }
          return;
        }
      case 10:
        setupTouchArea();
        return;
      case 11:
        {
          setupTouchArea();
          checkPendingInput();
          textbox.layout();
          // About text: entries 5 and 6, then the version, then entries 7 and 8, with blank lines
          // between them.
          Text about = new Text();
          about.append(((Text) resourceTable.getObject(5)).chars);
          about.append(Game.text("\n\n").chars);
          about.append(((Text) resourceTable.getObject(6)).chars);
          Text version = new Text();
          Text dot = new Text(Game.text("."));
          Text number = new Text((byte) 1);
          number.append(dot.chars);
          number.append(new Text((byte) 21).chars);
          number.append(dot.chars);
          number.append(new Text((short) 28).chars);
          Text expected = new Text(number);
          // The expected version is built from three numbers joined by dots; if the application's
          // version property differs, "-Error" is appended. Lower-case ASCII letters are then made
          // upper case by subtracting 32.
          if (!new Text(Game.appProperty(Game.text("MIDlet-Version"))).matches(expected)) {
            expected.append(Game.text("-Error").chars);
          }
          version.append(expected.chars);
          int length = Game.length(version.chars);
          for (int n = 0; n < length; n++) {
            short ch = version.chars[n];
            if (ch >= 97 && ch <= 122) {
              version.chars[n] = (byte) (ch - 32);
            }
          }
          about.append(version.chars);
          about.append(Game.text("\n\n").chars);
          about.append(((Text) resourceTable.getObject(7)).chars);
          about.append(Game.text("\n\n").chars);
          about.append(((Text) resourceTable.getObject(8)).chars);
          Game.setText(textbox, about);
          return;
        }
      case 12:
      case 16:
        setupTouchArea();
        checkPendingInput();
        return;
      case 14:
        {
          setupTouchArea();
          checkPendingInput();
          // Reached from a stage type 27 parent, the item with command -29 is removed.
          StageScreen parent = parentStage;
          if (parent != null && parent.stageType == 27) {
            int index = Game.indexOfCommand(choiceList, -29);
            Game.removeItem(choiceList, index);
          }
          SelectionList soundToggle = (SelectionList) resourceTable.getObject(4);
          int soundOn;
          if (SettingsAccess.isEnabled()) {
            soundOn = 1;
          } else {
            soundOn = 0;
          }
          // The two toggles start from the sound setting and the ghostShown flag, and confirm
          // starts hidden.
          Game.setSelection(soundToggle, soundOn, true, true);
          SelectionList selectionToggle = (SelectionList) resourceTable.getObject(5);
          int enabled;
          if (Game.host.controller.model.selection.ghostShown) {
            enabled = 1;
          } else {
            enabled = 0;
          }
          Game.setSelection(selectionToggle, enabled, true, true);
          ControlSwitch confirm = leftKey;
          confirm.sprite.setEnabled(false);
          confirm.sprite.setVisible(false);
          Game.focus(choiceList, 0, scrollLimit);
          return;
        }
      case 15:
        setupTouchArea();
        // A non-zero time limit puts the touch area into the controls so that handleAction can run
        // its timer.
        if (extraValue != 0) {
          Game.host.controller.controls.add(touchArea);
        }
        checkPendingInput();
        if (stageType == 2) {
          Widget logo = (Label) resourceTable.getObject(3);
          // Centres the logo in the 128 by 160 area. Example: width 100 gives x 14.
          logo.x = (short) (0 + (128 - logo.width >> 1));
          logo.y = (short) (0 + (160 - logo.height >> 1));
        }
        return;
      case 17:
        setupTouchArea();
        checkPendingInput();
        textbox.layout();
        // Kind 17 puts its touch area into the controls; its cleanup removes it again.
        Game.host.controller.controls.add(touchArea);
        return;
      default:
        setupTouchArea();
        checkPendingInput();
        Game.setSelection(choiceList, scrollLimit, false, true);
        return;
    }
  }

  /**
   * Starts loading for the kind; isLoaded checks the same set. The overlay loads only its
   * background, kinds 10 and 15 only the primary resource (15 with stage type 4 also the menu
   * music), and menu kinds use loadAssets.
   */
  public final void load() {
    byte kind = screenKind;
    if (kind != 1) {
      if (kind != 0) {
        if (kind != 3) {
          if (kind != 15) {
            if (kind != 10) {
              loadAssets();
              return;
            }
            loadPrimaryResource();
            return;
          }
          loadPrimaryResource();
          if (stageType == 4) {
            SoundBank bank = Game.host.controller.model.sound.bank;
            if (bank.menuMusic == null) {
              bank.menuMusic = Game.load(393228);
            }
          }
          return;
        }
        loadAssets();
        return;
      }
      backgroundResource = Game.load(1409067);
      return;
    }
    loadPrimaryResource();
    // The play screen adds the shared game music, both HUD panels and a Game, which is created
    // only if none exists yet.
    SoundBank bank = Game.host.controller.model.sound.bank;
    if (bank.gameMusic == null) {
      bank.gameMusic = Game.load(425997);
    }
    scorePanel = new HudPanel(1);
    goalPanel = new HudPanel(0);
    scorePanel.load();
    goalPanel.load();
    if (game == null) {
      createGame();
    }
    game.reset();
    // On re-entry the pause overlay also loads; isLoaded waits for it while playPhase is 6.
    if (!firstEntry) {
      subStage = new StageScreen(0);
      subStage.load();
    }
  }

  /**
   * The overlay (kind 0) sets only screenKind, so it has no soft buttons and never uses them. Kind
   * 17 starts on page 6, and the others start with scrollLimit -1.
   */
  public StageScreen(int screen) {
    screenKind = (byte) screen;
    if (screen != 0) {
      if (screen != 17) {
        initFields(12, 1671219);
        loadMode = 2;
        scrollLimit = -1;
        return;
      }
      initFields(18, 1605681);
      loadMode = 2;
      extraValue = 6;
      loadMode = 2;
      return;
    }
  }

  /**
   * Stores one extra value with loadMode 1.
   */
  public StageScreen(int kind, int level, int extra, int screen) {
    screenKind = (byte) screen;
    initFields(kind, level);
    extraValue = extra;
    loadMode = 1;
  }

  /**
   * Releases everything the kind set up, and for stage types 16, 19 and 21 restores the layout
   * that setupByType changed.
   */
  public final void cleanup() {
    switch (screenKind) {
      case 0:
        if (backdrop != null) {
          attachNode(null);
        }
        if (backgroundResource != null) {
          Game.release(backgroundResource);
          backgroundResource = null;
        }
        return;
      case 1:
        {
          // Play screen: clears keys and the self-mapped entries, stops and frees the game music,
          // cleans up the overlay and Task, releases the panels and HUD, then clears the scene,
          // audio group 1 and the resources.
          InputHandler root = Game.host.controller;
          Game.clearArray(root.keyPressed, 0, 26);
          root.pressedKey = 0;
          for (short key = 0; key < 26; key++) {
            // Undoes the self-mapping from setupScene; any entry equal to its own index is
            // cleared.
            if (root.keyMap[key] == key) {
              root.keyMap[key] = 0;
            }
          }
          root.model.sound.stop();
          SoundBank bank = root.model.sound.bank;
          if (bank.gameMusic != null) {
            Game.release(bank.gameMusic);
            bank.gameMusic = null;
          }
          if (rootNode != null) {
            rootNode = null;
          }
          if (ghostNode != null) {
            ghostNode = null;
          }
          // The overlay is cleaned up only once it has loaded, but the reference is always
          // dropped.
          if (subStage != null && subStage.isLoaded()) {
            subStage.cleanup();
          }
          subStage = null;
          releaseTransition();
          if (scorePanel != null) {
            scorePanel.release();
            scorePanel = null;
          }
          if (goalPanel != null) {
            goalPanel.release();
            goalPanel = null;
          }
          if (hudFrame != null) {
            hudFrame.setParent((ContainerNode) null);
            hudFrame = null;
          }
          if (backdrop != null) {
            backdrop.setParent((ContainerNode) null);
            backdrop = null;
          }
          clearScene();
          if (audio != null) {
            audio.release((byte) 1, 3);
          }
          releaseScene();
          return;
        }
      case 2:
        if (slots != null) {
          for (int n = 0; n < currentIndex; n++) {
            slots[n] = null;
          }
        }
        slots = null;
        currentIndex = 0;
        releaseChoicesAndResources();
        return;
      case 3:
        extraValue = -1;
        releaseChoicesAndResources();
        return;
      case 4:
        // Stage type 19 puts the backdrop back under the cursor and resets both soft-button fonts
        // to entry 18.
        if (stageType == 19) {
          dialogLabel.setParent((ContainerNode) null);
          dialogLabel = null;
          backdrop.setParent(cursor);
          Widget back = backdrop;
          back.parent.addChild(back);
          back.refresh();
          Font font = (Font) resourceTable.getObject(18);
          ((Label) leftKey.sprite.childAt(0)).setFont(font);
          ((Label) rightKey.sprite.childAt(0)).setFont(font);
        }
        textbox = null;
        releaseResources();
        return;
      case 5:
      case 7:
      case 14:
        releaseChoicesAndResources();
        return;
      case 6:
        {
          // Stage type 16 returns the list and dialog label to the cursor and drops the added
          // backdrop.
          if (stageType == 16) {
            backdrop.setParent((ContainerNode) null);
            backdrop = null;
            choiceList.setParent(cursor);
            Widget list = choiceList;
            list.parent.addChild(list);
            list.refresh();
            dialogLabel.setParent(cursor);
            Widget dialog = dialogLabel;
            dialog.parent.addChild(dialog);
            dialog.refresh();
            dialogLabel = null;
          }
          Game.host.controller.model.unlocks.refresh();
          Unlocks unlocks = Game.host.controller.model.unlocks;
          // When unlock flag 1 is set, audio group 0 is released and three cached resources are
          // evicted before the flag is cleared.
          if ((unlocks.flags & 1) != 0) {
            InputHandler root = Game.host.controller;
            Cache cache = root.model.cache;
            root.model.audio.release((byte) 0, 1);
            cache.evict(-2145550282);
            cache.evict(1736757);
            cache.evict(983070);
            unlocks.flags &= ~1;
          }
          releaseChoicesAndResources();
          return;
        }
      case 8:
      case 11:
        textbox = null;
        releaseResources();
        return;
      case 9:
      case 13:
        if (stageType == 21) {
          dialogLabel.setParent((ContainerNode) null);
          dialogLabel = null;
          backdrop.setParent(cursor);
          Widget back = backdrop;
          back.parent.addChild(back);
          back.refresh();
          Font font = (Font) resourceTable.getObject(18);
          ((Label) leftKey.sprite.childAt(0)).setFont(font);
          ((Label) rightKey.sprite.childAt(0)).setFont(font);
        }
        releaseChoicesAndResources();
        return;
      case 10:
        releaseScene();
        return;
      case 12:
        releaseResources();
        return;
      case 15:
        releaseScene();
        return;
      case 16:
        releaseChoicesAndResources();
        return;
      case 17:
        // Kind 17 removes the touch area that initPhase added to the controls.
        if (touchArea != null) {
          Game.host.controller.controls.remove(touchArea);
        }
        textbox = null;
        releaseResources();
        return;
      default:
        this.textBuffer = null;
        releaseChoicesAndResources();
        return;
    }
  }

  /**
   * Reports whether load has finished for the kind; each branch mirrors what load requested.
   */
  public final boolean isLoaded() {
    byte kind = screenKind;
    if (kind != 1) {
      if (kind != 0) {
        if (kind != 15) {
          if (kind != 10) {
            int backgroundReady;
            if (backgroundResource != null && backgroundResource.isActive()) {
              backgroundReady = 1;
            } else {
              backgroundReady = 0;
            }
            // Menu kinds need the primary resource, the background and, except for bonus stage
            // types, a ready sound bank.
            if (hasResource() && backgroundReady != 0 && (isBonusStage() || Game.host.controller.model.sound.bank.isReady())) {
              return true;
            }
            return false;
          }
          return hasResource();
        }
        InputHandler root = Game.host.controller;
        int needsMusic;
        if (stageType == 4) {
          needsMusic = 1;
        } else {
          needsMusic = 0;
        }
        // Kind 15 waits for the sound bank only for stage type 4.
        if (hasResource() && (needsMusic == 0 || root.model.sound.bank.isReady())) {
          return true;
        }
        return false;
      }
      // The overlay needs only its background resource.
      if (backgroundResource != null && backgroundResource.isActive()) {
        return true;
      }
      return false;
    }
    InputHandler root = Game.host.controller;
    // The play screen needs its resource, a ready game, both panel resources and active game
    // music. While paused it also needs the overlay loaded.
    if (hasResource() && game != null && game.isReady()) {
      HudPanel panel = scorePanel;
      if (panel.resource != null && panel.resource.isActive()) {
        HudPanel secondPanel = goalPanel;
        if (secondPanel.resource != null && secondPanel.resource.isActive()) {
          SoundBank bank = root.model.sound.bank;
          if (bank.gameMusic != null && bank.gameMusic.isActive() && (playPhase != 6 || subStage.isLoaded())) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
