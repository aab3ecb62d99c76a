/**
 * Routes key input to the focused widget and drives startup and saving for the whole game. The
 * constructor builds the shared model, the unlock-code rules and the boot stage stack, except in
 * mode 1, which sets up input state only. handleKey records held keys in keyPressed and sends down
 * events (-120, then -119) and release events (-121) to currentNode, which moveToNode changes.
 * dispatchAction advances the boot stages over repeated calls. update, reached through event -109,
 * stores the profile and passes pending requests to the midlet. setActive releases held keys and
 * posts -45 or -46 when activation flips.
 */
public final class InputHandler extends ContainerNode {
   public Controls controls;
   public short[] pointerPos;
   public Widget renderer;
   /**
    * Indexed by the value keyMap gives for a key's slot; holds the key code occupying that index,
    * or 0 when it is free.
    */
   public short[] keyPressed;
   /**
    * Maps a key code (0..25) to a shared slot; 0 means the key is its own slot, as slotOf shows.
    */
   public short[] keyMap;
   public byte phase;
   public boolean started;
   public Widget currentNode;
   /**
    * Last key pressed and not yet released, or 0.
    */
   public int pressedKey;
   public boolean active;
   /**
    * Mode 1 builds no model; any nonzero mode makes handleEvent defer to the superclass.
    */
   public byte mode;
   /**
    * Decides what happens when a key's held index is already taken by another key; see handleKey.
    */
   public boolean allowRepeat;
   public GameContext2 model;
   public int releaseTime;
   /**
    * While true, activation skips the music stop and the -45 post; the next deactivation clears it
    * and skips -46 as well.
    */
   public boolean skipNextRelease;

   private void initialize() {
      this.keyMap = new short[26];
      this.keyPressed = new short[26];
      this.pressedKey = 0;
      this.allowRepeat = true;
      this.phase = 0;
      this.pointerPos = new short[2];
      this.controls = new Controls();
      // Makes this object the one that Game.host.controller reaches here and in KeySequencer and
      // SelectionList; the constructor relies on this when adding itself to controls.
      Game.host.controller = this;
      this.currentNode = this;

      // Takes the bounds of Game.keyHandler, so that object must exist before construction.
      short[] bounds = Game.keyHandler.bounds;
      this.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
      // Keys 22, 23 and 25 share slot 6 and keys 20 and 24 share slot 5; events carry the slot,
      // not the raw key.
      this.setKeySlot(22, 6);
      this.setKeySlot(23, 6);
      this.setKeySlot(20, 5);
      this.setKeySlot(24, 5);
      this.setKeySlot(25, 6);
   }

   public final boolean handleEvent(Widget source, int code, int value) {
      boolean handled = false;
      // In mode 0 only code -109 is handled, by running update; every other code returns false.
      if (this.mode != 0) {
         return super.handleEvent(source, code, value);
      } else {
         if (code == -109) {
            this.update();
            handled = true;
         }

         return handled;
      }
   }

   public final void update() {
      // While the sequencer plays back keys, neither the profile store nor request processing
      // runs.
      if (this.model.sequencer.running) {
         return;
      }
      this.flushEffects();
      InputHandler controller = Game.host.controller;
      // started makes the -115 post to the renderer happen on the first update only.
      if (!controller.started) {
         Widget renderer = controller.renderer;
         if (renderer != null) {
            renderer.dispatch(renderer, -115, -1);
         }
         controller.started = true;
      }

      Game.midlet.processRequests();
   }

   public final void moveToNode(Widget node) {
      // Focus goes to whatever node.getCurrent() returns, which for a SelectionList is its
      // selected item.
      Widget target = node.getCurrent();
      Widget previous = this.currentNode;
      this.currentNode = target;

      // depth of each node counted along its parent chain
      Widget walker = target;
      // Depth counts the node itself, so a root has depth 1 and its child 2; Game.reorder receives
      // target depth minus previous depth, for example 3 - 1 = 2.
      int targetDepth = 0;
      do {
         ++targetDepth;
      } while ((walker = walker.parent) != null);

      walker = previous;
      int previousDepth = 0;
      do {
         ++previousDepth;
      } while ((walker = walker.parent) != null);

      Game.reorder(previous, target, targetDepth - previousDepth);
   }

   /**
    * No release events are sent for keys held before the remap; pressedKey is zeroed and
    * Game.clearArray runs over all 26 held indexes.
    */
   public final void setKeySlot(int key, int slot) {
      Game.clearArray(this.keyPressed, 0, 26);
      this.pressedKey = 0;
      this.keyMap[key] = (short)slot;
   }

   /**
    * The key text is first resolved through Game.appProperty to get the URL. Launching needs the
    * Browser-Launch-Enabled property to read exactly "1" and the URL to be non-null; the midlet
    * then processes the request, and any Throwable from that yields false.
    */
   public final boolean launchBrowser(Text key, boolean flag) {
      key = Game.appProperty(key);
      tetrispop midlet = Game.midlet;
      String url = Game.toText(key, 0, Game.length(key.chars));
      boolean launched = false;
      Text enabledValue = Game.appProperty(Game.text("Browser-Launch-Enabled"));
      String enabled = Game.toText(enabledValue, 0, Game.length(enabledValue.chars));
      if (enabled != null) {
         if (!enabled.equals("1")) {
            return launched;
         }

         if (url == null) {
            return launched;
         }
      } else {
         return launched;
      }

      try {
         midlet.launchRequested = true;
         midlet.launchUrl = url;
         midlet.processRequests();
         launched = true;
         return launched;
      } catch (Throwable error) {
         launched = false;
         return launched;
      }
   }

   public final void setActive(boolean active) {
      // Repeated calls with the same value do nothing, so each -45 or -46 post matches a real
      // change.
      if (this.active == active) {
         return;
      }
      this.active = active;
      if (active) {
         // Releases every held key before resuming; free entries are 0, which handleKey ignores.
         for(int slot = 0; slot < 26; ++slot) {
            this.handleKey(this.keyPressed[slot], true);
         }

         short[] pointer = this.pointerPos;
         // Records the handler's own x and y as the pointer position.
         short[] position = Game.makeShorts(this.x, this.y);
         pointer[0] = position[0];
         pointer[1] = position[1];
         // Mode 1 has no model, so these steps are skipped there.
         if (!this.skipNextRelease && this.mode != 1) {
            MusicController sound = Game.host.controller.model.sound;
            sound.stop();
            sound.musicStarted = false;
            this.model.dispatcher.handleKey(-45);
         }
      } else {
         // The flag is consumed here, so it suppresses only one deactivation.
         if (this.skipNextRelease) {
            this.skipNextRelease = false;
            return;
         }

         if (this.mode != 1) {
            this.model.dispatcher.handleKey(-46);
         }
      }

   }

   /**
    * Returns false only for key 0. The held index is keyMap[slotOf(key)]: with just the mappings
    * from initialize, key 22 gives slotOf 6 and keyMap[6] is 0, so it is held at index 0 and its
    * events carry 6.
    */
   public final boolean handleKey(int key, boolean release) {
      if (key == 0) {
         return false;
      } else {
         int slot = this.slotOf(key);
         short mapped = this.keyMap[slot];
         short held = this.keyPressed[mapped];
         Widget node = this.currentNode;
         if (release) {
            // Only the key holding the index releases it directly; otherwise, with allowRepeat,
            // the key actually holding the index is released in its place.
            if (held == key) {
               this.keyPressed[mapped] = 0;
               if (this.pressedKey == key) {
                  this.pressedKey = 0;
               }

               node.dispatch(node, -121, slot);
            } else if (this.allowRepeat) {
               this.handleKey(held, true);
            }
         } else if (held != 0) {
            // A second key for a slot that is already held, at a nonzero index, is swallowed as
            // handled.
            if (mapped != 0 && this.slotOf(held) == slot) {
               return true;
            }

            // The index is taken by another key: that key is released first, and the new key is
            // pressed in the same call only when allowRepeat is false.
            this.handleKey(held, true);
            if (!this.allowRepeat) {
               this.handleKey(key, false);
            }
         } else {
            // A free index: store the key and post -120; -119 follows only if the -120 handler
            // left focus on the same node.
            this.keyPressed[mapped] = (short)key;
            this.pressedKey = key;
            this.releaseTime = Integer.MAX_VALUE;
            node.dispatch(node, -120, slot);
            if (this.currentNode == node) {
               node.dispatch(node, -119, slot);
            }
         }

         return true;
      }
   }

   public final int slotOf(int key) {
      // key must be 0..25 because keyMap has 26 entries. For example slotOf(24) is 5 and slotOf(3)
      // is 3.
      if (this.keyMap[key] != 0) {
         key = this.keyMap[key];
      }

      return key;
   }

   /**
    * Ends the application.
    */
   public final void finishGame() {
      Game.midlet.exit();
   }

   public final void flushEffects() {
      if (this.mode != 1) {
         // Calls store for each of the three profile layers, then sync(1) on the same records that
         // boot stage 4 reads with sync(0).
         SpriteSet profile = this.model.profile;

         for(int layer = 0; layer < 3; ++layer) {
            profile.store(layer);
         }

         profile.records.sync(1);
      }
   }

   /**
    * Runs the startup stages from the boot stack, in the order 2, 4, 5, 6, 7, 8. A stage that
    * completes pops, and the following stages can then run in the same call. Stages 2 and 6 wait
    * across calls until their sheet is active.
    */
   public final void dispatchAction(int time, int delta) {
      if (this.mode != 1) {
         KeyStack stages = this.model.bootStages;
         InputHandler controller = Game.host.controller;
         // The top is read, not popped; a stage that is still waiting leaves it in place for the
         // next call.
         int current = stages.stack[stages.top];
         int step;
         if (current == 2) {
            Display spinner = controller.model.spinner;
            // stages.loadStarted makes the sheet load start once per stage. pop clears it for the
            // next stage.
            if (!stages.loadStarted) {
               spinner.sheet = Game.load(0);
               stages.loadStarted = true;
            }

            ObjectSlot sheet = spinner.sheet;
            if (sheet != null && sheet.isActive()) {
               spinner.setLoaded(true);
               // The popped value is not used and step stays 2, so stage 4 starts on the next call
               // rather than this one.
               stages.pop();
            }
            step = current;
         } else {
            step = current;
            if (current == 4) {
               SpriteSet profile = controller.model.profile;
               profile.records.sync(0);
               profile.backup.sync(0);
               // keep the newer of the two record sets
               if (profile.backup.version > profile.records.version) {
                  profile.backup.data.mergeFrom(profile.records.data);
                  profile.records = null;
                  profile.records = profile.backup;
                  profile.backup = null;
               } else {
                  profile.records.data.mergeFrom(profile.backup.data);
                  profile.backup = null;
               }

               for(int section = 0; section < 3; ++section) {
                  RecordSet records = profile.records;
                  switch(section) {
                  case 0:
                     SettingsAccess options = controller.model.options;
                     DataBuffer settingsRecord = records.get(0);
                     // Fields are read only when the record's flag is set; otherwise that
                     // section's object is left unchanged.
                     if (settingsRecord.flag) {
                        boolean soundEnabled = settingsRecord.readByte() == 1;

                        // Each 32-bit value is read as two shorts, high first, and masking the low
                        // half stops sign extension: high 1 and low -1 (0xFFFF) give 0x0001FFFF =
                        // 131071, while an unmasked -1 would give -1. Reads follow the stored
                        // order: sound byte, selection, language mode.
                        int high = settingsRecord.readShort();
                        int selection = high << 16 | settingsRecord.readShort() & 0xffff;
                        high = settingsRecord.readShort();
                        int languageMode = high << 16 | settingsRecord.readShort() & 0xffff;
                        controller.model.sound.setEnabled(soundEnabled);
                        options.setSelected((short)selection);
                        SettingsAccess.setMode((short)languageMode);
                     }
                     break;
                  case 1:
                     ProgressTracker tournament = controller.model.tournament;
                     DataBuffer tournamentRecord = records.get(1);
                     if (tournamentRecord.flag) {
                        // Order in this record: 32-bit streak, level byte, dirty byte.
                        int streakHigh = tournamentRecord.readShort();
                        tournament.streak = streakHigh << 16 | tournamentRecord.readShort() & 0xffff;
                        tournament.level = tournamentRecord.readByte();
                        boolean dirty = tournamentRecord.readByte() == 1;

                        tournament.dirty = dirty;
                     }
                     break;
                  case 2:
                     Selection selection = controller.model.selection;
                     DataBuffer selectionRecord = records.get(2);
                     if (selectionRecord.flag) {
                        // Order in this record: mode byte, 32-bit mask, ghost byte.
                        selection.mode = selectionRecord.readByte();
                        int maskHigh = selectionRecord.readShort();
                        selection.mask = maskHigh << 16 | selectionRecord.readShort() & 0xffff;
                        boolean ghostShown = selectionRecord.readByte() == 1;

                        selection.ghostShown = ghostShown;
                     }
                  }
               }

               // Here the popped value (5) is used, so stage 5 runs in this same call.
               step = stages.pop();
            }
         }

         if (step == 5) {
            ValueSet languages = controller.model.languages;
            int choice;
            // Mode 2 hands the choice to Game.detectLocale. A choice of 1 or 2 never changes the
            // selection; any other value is set when it differs, for example choice 0 with
            // selection 3 sets 0.
            if (languages.mode != 2) {
               choice = languages.mode;
            } else {
               choice = Game.detectLocale();
            }

            SettingsAccess settings = controller.model.options;
            if (choice != 2 && choice != 1 && choice != SettingsAccess.getSelected()) {
               settings.setSelected((short)choice);
            }

            step = stages.pop();
         }

         if (step == 6) {
            StoreSettings store = controller.model.store;
            // Same load-then-wait pattern as stage 2, but this pop's result is used, so stage 7
            // follows at once when the sheet is ready.
            if (!stages.loadStarted) {
               store.sheet = Game.load(327690);
               stages.loadStarted = true;
            }

            ObjectSlot storeSheet = store.sheet;
            if (storeSheet != null && storeSheet.isActive()) {
               store.parse();
               step = stages.pop();
            }
         }

         if (step == 7) {
            // Stage 7 finishes within one call after posting -55 to the dispatcher.
            controller.model.dispatcher.handleKey(-55);
            step = stages.pop();
         }

         if (step == 8) {
            // Stage 8 is never popped; the handler closes and model.bootStages becomes null.
            this.close();
            this.model.bootStages = null;
         }

      }
   }

   /**
    * Mode 1 only initializes input. Every other mode also seeds host.seed from the clock and
    * builds the full model.
    */
   public InputHandler(int mode) {
      this.mode = (byte)mode;
      if (mode != 1) {
         this.initialize();
         // The host seed comes from the low 32 bits of the clock.
         int seed = (int)System.currentTimeMillis();
         Game.host.seed = seed;
         this.model = new GameContext2();
         GameContext2 model = this.model;
         model.languages = new ValueSet();
         model.sound = new MusicController();
         model.options = new SettingsAccess();
         model.cache = new Cache();
         model.spinner = new Display();
         model.profile = new SpriteSet();
         model.bootStages = new KeyStack();
         model.tournament = new ProgressTracker();
         model.selection = new Selection();
         // gameSlot wraps the tournament tracker, so the tracker is built first.
         model.gameSlot = new ContextHolder(model.tournament);
         model.keyLayout = new KeyLayout();
         model.buttons = new Painter();
         model.audio = new Audio();
         model.unlocks = new Unlocks();
         model.stages = new MoveController();
         model.dispatcher = new MenuHandler();
         model.screens = new NodeQueue();
         // The overlay posts through the screen stack to the move controller, so both must exist
         // before any post.
         CommandHandler dispatcher = model.dispatcher;
         dispatcher.screens = model.screens;
         dispatcher.stages = model.stages;
         // Each rule is stored at its target index in a 17-entry table, so a later rule with the
         // same target would replace an earlier one; every pattern is a fresh array and the length
         // argument equals its size.
         model.codes = new Code[17];
         model.codeInput = new CodeInput();
         int[] pattern = new int[]{15, 14, 15, 16};
         Code rule = new Code(0);
         rule.define(0, pattern, 4, 2);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 16, 7};
         rule = new Code(2);
         rule.define(7, pattern, 4, 3);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 16, 8};
         rule = new Code(1);
         rule.define(6, pattern, 4, 0);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 16, 16};
         rule = new Code(5);
         rule.define(8, pattern, 4, 0);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 15, 11};
         rule = new Code(4);
         rule.define(9, pattern, 4, 1);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 15, 12};
         rule = new Code(4);
         rule.define(10, pattern, 4, 1);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 15, 13};
         rule = new Code(4);
         rule.define(11, pattern, 4, 1);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 15, 14};
         rule = new Code(4);
         rule.define(12, pattern, 4, 1);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 14, 16, 9};
         rule = new Code(4);
         rule.define(13, pattern, 4, 0);
         model.codes[rule.target] = rule;
         pattern = new int[]{12, 10, 15, 10, 12};
         rule = new Code(3);
         rule.define(14, pattern, 5, 0);
         model.codes[rule.target] = rule;
         pattern = new int[]{16, 13, 14, 12, 10, 14};
         rule = new Code(3);
         rule.define(15, pattern, 6, 0);
         model.codes[rule.target] = rule;
         pattern = new int[]{15, 11, 14, 14};
         rule = new Code(3);
         rule.define(16, pattern, 4, 0);
         model.codes[rule.target] = rule;
         model.sequencer = new KeySequencer();
         model.store = new StoreSettings();
         // Game.host.controller is this object after initialize, so the handler adds itself to its
         // own controls.
         Game.host.controller.controls.add(this);
      } else {
         // model stays null; flushEffects, dispatchAction and setActive check mode != 1 before
         // touching it.
         this.initialize();
      }

   }
}
