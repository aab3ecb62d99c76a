/**
 * Runs a modal overlay on a StageScreen as a small state machine whose behaviour depends on mode.
 * The constructor sets the panel index and countdown for each mode. Once resourceSlot is filled,
 * loadPanels picks the panels and isReady reports when the needed slots are active. open shows the
 * overlay, registers this object in the controller's controls and moves focus to a node chosen by
 * mode. update counts down to exit, which hides the overlay and calls finish; finish unregisters
 * this object and steers the screen by its pending exit code, and close detaches the left panel
 * and releases the slot.
 */
public final class GameState extends BaseTask {
   public ObjectSlot ownerLayer;
   public int panelOffset;
   public Label frame;
   public TextBox textBox;
   /**
    * Values used are 0, 1 during open, 2 once open, and 3 during exit; finish always resets it to
    * 0, so 1 and 3 never outlast the call that sets them.
    */
   public int state;
   public ScoreTable scoreTable;
   public ControlSwitch primarySwitch;
   public Label altFrame;
   public StageScreen gameScreen;
   public ContainerNode leftPanel;
   public ContainerNode rightPanel;
   public ControlSwitch secondarySwitch;
   public SelectionList list;
   public ObjectSlot resourceSlot;
   public int exitCode;
   public ContainerNode image;
   public byte mode;
   /**
    * Copied into remainingTime by open; 0 means update never triggers an exit.
    */
   public int timer;
   public int remainingTime;


   /**
    * Every mode runs init first, which sets panelOffset to -1, and mode 0 keeps that. Modes 1, 4,
    * 5 and 6 use 0, and any other mode uses 1. Only mode 6 gets a nonzero timer, 6000.
    */
   public GameState(StageScreen screen, ControlSwitch primary, ControlSwitch secondary, int mode) {
      super();
      this.mode = (byte)mode;
      switch(mode) {
      case 0:
         this.init(screen, primary, secondary);
         return;
      case 1:
      case 4:
      case 5:
         this.init(screen, primary, secondary);
         this.panelOffset = 0;
         this.timer = 0;
         return;
      case 6:
         this.init(screen, primary, secondary);
         this.panelOffset = 0;
         this.timer = 6000;
         return;
      default:
         this.init(screen, primary, secondary);
         this.panelOffset = 1;
         this.timer = 0;
         return;
      }
   }

   private void init(StageScreen screen, ControlSwitch primary, ControlSwitch secondary) {
      this.gameScreen = screen;
      this.primarySwitch = primary;
      this.secondarySwitch = secondary;
      this.panelOffset = -1;
      this.state = 0;
      this.exitCode = 0;
   }

   /**
    * Counts down only while open with time left. In mode 6 with delta 16, remainingTime drops from
    * 6000 to 0 after 375 calls, and that call runs exit(0).
    */
   public final void update(int time, int delta) {
      if(this.state == 2 && this.remainingTime > 0) {
         this.remainingTime -= delta;
         if(this.remainingTime <= 0) {
            this.exit(0);
         }
      }

   }

   /**
    * Acts only once rightPanel is loaded. It hides the overlay and unregisters this object, but
    * leaves state and exitCode unchanged and does not call finish.
    */
   public final void cancel() {
      if(this.rightPanel != null) {
         this.rightPanel.setVisible(false);
         this.hideFrame();
         Game.host.controller.controls.remove(this);
      }

   }

   /**
    * Requires resourceSlot to be set. Object 0 is always the left panel, and the right one is at 1
    * + panelOffset: mode 0 reuses index 0, modes 1, 4, 5 and 6 take index 1, and other modes take
    * index 2.
    */
   public final void loadPanels() {
      ObjectReader reader = this.resourceSlot.current;
      this.leftPanel = (ContainerNode)reader.getObject(0);
      this.rightPanel = (ContainerNode)reader.getObject(1 + this.panelOffset);
   }

   /**
    * Needs loadPanels first. It also needs image in every mode but 0, list in mode 1 and textBox
    * in modes 2 and 3.
    */
   public final void open(boolean flag) {
      Widget panel = this.leftPanel;
      ContainerNode parent = panel.parent;
      // With more than one child, the left panel is unlinked and appended, so it ends up last
      // among its siblings; a lone child stays where it is.
      if(parent.head != parent.tail) {
         parent.removeChild(panel);
         parent.appendChild(panel);
      }

      panel.refresh();
      this.rightPanel.setVisible(true);
      // Focus goes to the controller itself before the mode branch picks a target, so in mode 0 it
      // stays there.
      Game.host.controller.moveToNode(Game.host.controller);
      this.remainingTime = this.timer;
      Game.host.controller.controls.add(this);
      this.state = 1;
      switch(this.mode) {
      case 0:
         this.state = 2;
         return;
      case 1:
         Game.host.controller.moveToNode(this.list);
         this.list.select(0, true, false, true);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 2:
         Game.host.controller.moveToNode(this.textBox);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 3:
         Game.host.controller.moveToNode(this.textBox);
         this.textBox.press();
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 4:
         Game.host.controller.moveToNode(this.gameScreen.touchArea);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 5:
         Game.host.controller.moveToNode(this.gameScreen.touchArea);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 6:
         Game.host.controller.moveToNode(this.gameScreen.touchArea);
         this.image.setVisible(true);
         this.state = 2;
         return;
      default:
         Game.host.controller.moveToNode(this.gameScreen.touchArea);
         this.image.setVisible(true);
         this.state = 2;
         return;
      }
   }

   /**
    * resourceSlot is nulled after release, so a second close does not release it again.
    */
   public final void close() {
      if(this.leftPanel != null) {
         this.leftPanel.setParent((ContainerNode)null);
      }

      if(this.resourceSlot != null) {
         Game.release(this.resourceSlot);
         this.resourceSlot = null;
      }

      Game.host.controller.controls.remove(this);
   }

   // Returns the screen to the mode it was waiting in once this state ends.
   private void finish() {
      this.rightPanel.setVisible(false);
      Game.host.controller.controls.remove(this);
      this.state = 0;
      Game.host.controller.moveToNode(this.gameScreen.touchArea);
      StageScreen screen = this.gameScreen;
      int code = this.exitCode;
      // The screen's pending code is cleared before releaseTransition and picks the branch. Codes
      // 4 and 5 restore the left key and HUD in phase 3, codes 2 and 3 go to results, and other
      // codes depend on this object's exitCode, where 3 returns to play phase 1.
      byte pending = screen.exitCode;
      screen.exitCode = 0;
      screen.releaseTransition();
      Game.host.controller.model.keyLayout.setMode(2);
      if(pending == 4) {
         screen.leftKey.addSprite(Game.string(4, -2145222600));
         screen.leftKey.setFrame(15);
         screen.setHudVisible(true);
         screen.playPhase = 3;
         screen.game.setMode((byte)2);
      } else if(pending == 5) {
         screen.leftKey.addSprite(Game.string(4, -2145222600));
         screen.leftKey.setFrame(15);
         screen.setHudVisible(true);
         screen.playPhase = 3;
      } else if(pending != 2 && pending != 3) {
         if(pending != 6 && pending != 7) {
            if(code == 3) {
               screen.playPhase = 1;
            } else {
               screen.onCommand(-53);
            }
         } else if(code == 3) {
            screen.playPhase = 1;
         } else {
            // Any other exitCode sends command 27 for pending 6 and -53 for pending 7.
            int target = 27;
            if(pending == 7) {
               target = -53;
            }

            screen.onCommand(target);
         }
      } else if(!screen.game.isDone()) {
         screen.startResult((byte)1);
      } else {
         ProgressTracker tracker = Game.host.controller.model.tournament;
         tracker.addStep(screen.game.slideDir);
         // Once the cursor reaches size, the step is finished and selection mode 0 or 1 picks the
         // next screen; any other selection mode leaves playPhase unchanged. A smaller cursor
         // returns to play phase 1.
         if(tracker.cursor >= tracker.size) {
            tracker.finishStep();
            Game.host.controller.update();
            byte kind = Game.host.controller.model.selection.mode;
            if(kind == 0) {
               // Because of the byte cast, a level of 6 matches; with type 4 this sends command 23
               // instead of starting result 6.
               if(tracker.type == 4 && (byte)(tracker.level - 1) == 5) {
                  screen.onCommand(23);
               } else {
                  screen.startResult((byte)6);
               }
            } else if(kind == 1) {
               screen.startResult((byte)7);
            }
         } else {
            screen.playPhase = 1;
         }
      }

      screen.resetKeys();
   }

   private boolean isResourceLoaded() {
      if(this.resourceSlot != null && this.resourceSlot.isActive()) {
         return true;
      }

      return false;
   }

   /**
    * Mode 0 needs only an active resource slot; every other mode also needs an active ownerLayer.
    */
   public final boolean isReady() {
      switch(this.mode) {
      case 0:
         return this.isResourceLoaded();
      case 1:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 2:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 3:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 4:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 5:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 6:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      default:
         if(this.ownerLayer != null && this.ownerLayer.isActive() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      }
   }

   /**
    * Mode 2 starts the score table before finish runs; finish then resets state from 3 to 0.
    */
   public final void exit(int code) {
      this.hideFrame();
      Game.host.controller.moveToNode(Game.host.controller);
      this.exitCode = code;
      this.state = 3;
      if(this.mode != 2) {
         this.finish();
      } else {
         this.scoreTable.start();
         this.finish();
      }
   }

   /**
    * Mode 0 never touches image, so image can stay null in that mode.
    */
   private void hideFrame() {
      switch(this.mode) {
      case 0:
         return;
      case 1:
         this.image.setVisible(false);
         return;
      case 2:
         this.image.setVisible(false);
         return;
      case 3:
         this.image.setVisible(false);
         return;
      case 4:
         this.image.setVisible(false);
         return;
      case 5:
         this.image.setVisible(false);
         return;
      case 6:
         this.image.setVisible(false);
         return;
      default:
         this.image.setVisible(false);
         return;
      }
   }

}
