public final class GameState extends BaseState {
   public ObjectSlot ownerLayer;
   public int panelOffset;
   public Frame frame;
   public Effect effect1;
   public int state;
   public Transition transition;
   public ControlSwitch primarySwitch;
   public Frame altFrame;
   public GameScreen gameScreen;
   public ContainerNode leftPanel;
   public ContainerNode rightPanel;
   public ControlSwitch secondarySwitch;
   public SelectionList effect;
   public ObjectSlot resourceSlot;
   public int exitCode;
   public ContainerNode image;
   public byte mode;
   public int timer;
   public int remainingTime;


   public GameState(GameScreen screen, ControlSwitch primary, ControlSwitch secondary, int mode) {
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

   private void init(GameScreen screen, ControlSwitch primary, ControlSwitch secondary) {
      this.gameScreen = screen;
      this.primarySwitch = primary;
      this.secondarySwitch = secondary;
      this.panelOffset = -1;
      this.state = 0;
      this.exitCode = 0;
   }

   public final void tick(int time, int delta) {
      if(this.state == 2 && this.remainingTime > 0) {
         this.remainingTime -= delta;
         if(this.remainingTime <= 0) {
            this.exit(0);
         }
      }

   }

   public final void cancel() {
      if(this.rightPanel != null) {
         this.rightPanel.setVisible(false);
         this.hideFrame();
         this.release();
      }

   }

   public final void loadPanels() {
      ObjectReader reader = this.resourceSlot.reader;
      this.leftPanel = (ContainerNode)reader.get(0);
      this.rightPanel = (ContainerNode)reader.get(1 + this.panelOffset);
   }

   public final void open(boolean flag) {
      Node panel = this.leftPanel;
      ContainerNode parent = panel.parent;
      if(parent.firstChild != parent.lastChild) {
         parent.remove(panel);
         parent.append(panel);
      }

      panel.invalidate();
      this.rightPanel.setVisible(true);
      GameScreen.host.controller.setFocus((InputHandler)GameScreen.host.controller);
      this.remainingTime = this.timer;
      GameScreen.host.controller.activeStates.add(this);
      this.state = 1;
      switch(this.mode) {
      case 0:
         this.state = 2;
         return;
      case 1:
         GameScreen.host.controller.setFocus(this.effect);
         this.effect.select(0, true, false, true);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 2:
         GameScreen.host.controller.setFocus(this.effect1);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 3:
         GameScreen.host.controller.setFocus(this.effect1);
         this.effect1.restart();
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 4:
         GameScreen.host.controller.setFocus(this.gameScreen.mainView);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 5:
         GameScreen.host.controller.setFocus(this.gameScreen.mainView);
         this.image.setVisible(true);
         this.state = 2;
         return;
      case 6:
         GameScreen.host.controller.setFocus(this.gameScreen.mainView);
         this.image.setVisible(true);
         this.state = 2;
         return;
      default:
         GameScreen.host.controller.setFocus(this.gameScreen.mainView);
         this.image.setVisible(true);
         this.state = 2;
         return;
      }
   }

   public final void close() {
      if(this.leftPanel != null) {
         this.leftPanel.attachTo((ContainerNode)null);
      }

      if(this.resourceSlot != null) {
         GameBoard.releaseResource(this.resourceSlot);
         this.resourceSlot = null;
      }

      this.release();
   }

   // Returns the screen to the mode it was waiting in once this state ends.
   private void finish() {
      this.rightPanel.setVisible(false);
      this.release();
      this.state = 0;
      GameScreen.host.controller.setFocus(this.gameScreen.mainView);
      GameScreen screen = this.gameScreen;
      int code = this.exitCode;
      byte pending = screen.pendingMode;
      screen.pendingMode = 0;
      screen.reset();
      ((InputHandler)GameScreen.host.controller).model.status.set(2);
      if(pending == 4) {
         screen.queue.push(GameBoard.lookupValue(4, -2145222600));
         screen.queue.push(15);
         screen.setSound(true);
         screen.substate = 3;
         screen.board.setState((byte)2);
      } else if(pending == 5) {
         screen.queue.push(GameBoard.lookupValue(4, -2145222600));
         screen.queue.push(15);
         screen.setSound(true);
         screen.substate = 3;
      } else if(pending != 2 && pending != 3) {
         if(pending != 6 && pending != 7) {
            if(code == 3) {
               screen.substate = 1;
            } else {
               screen.showScreen(-53);
            }
         } else if(code == 3) {
            screen.substate = 1;
         } else {
            int target = 27;
            if(pending == 7) {
               target = -53;
            }

            screen.showScreen(target);
         }
      } else if(!screen.board.checkReady()) {
         screen.setMode((byte)1);
      } else {
         ProgressTracker tracker = ((InputHandler)GameScreen.host.controller).model.progress;
         tracker.record(screen.board.alignment);
         if(tracker.bufferIndex >= tracker.minValue) {
            tracker.commit();
            ((InputHandler)GameScreen.host.controller).update();
            byte kind = ((InputHandler)GameScreen.host.controller).model.options.kind;
            if(kind == 0) {
               if(tracker.type == 4 && (byte)(tracker.level - 1) == 5) {
                  screen.showScreen(23);
               } else {
                  screen.setMode((byte)6);
               }
            } else if(kind == 1) {
               screen.setMode((byte)7);
            }
         } else {
            screen.substate = 1;
         }
      }

      screen.refresh();
   }

   private boolean isResourceLoaded() {
      if(this.resourceSlot != null && this.resourceSlot.isLoaded()) {
         return true;
      }

      return false;
   }

   public final boolean isReady() {
      switch(this.mode) {
      case 0:
         return this.isResourceLoaded();
      case 1:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 2:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 3:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 4:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 5:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      case 6:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      default:
         if(this.ownerLayer != null && this.ownerLayer.isLoaded() && this.isResourceLoaded()) {
            return true;
         }

         return false;
      }
   }

   public final void exit(int code) {
      this.hideFrame();
      GameScreen.host.controller.setFocus((InputHandler)GameScreen.host.controller);
      this.exitCode = code;
      this.state = 3;
      if(this.mode != 2) {
         this.finish();
      } else {
         this.transition.play();
         this.finish();
      }
   }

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
