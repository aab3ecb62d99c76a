/**
 * Drives screen changes as a per-tick state machine. request starts a transition, or parks the
 * screen in nextState while one is running. handleAction then moves the outgoing screen
 * (currentState) through phases 6, 7, 8, 2, 9 and back to 0. Only once that screen is gone does it
 * move the incoming one (queuedState) through phases 0 to 6, when it becomes activeState. A
 * request that arrives meanwhile is chained in, and the input handler stays registered only while
 * a transition is pending.
 */
public final class MoveController extends EventHandler {

	/**
	 * Delegates back to this controller. transition adds it to the root controls, and handleAction
	 * closes it when nothing is pending.
	 */
	public DelegatingHandler input;

    public StageScreen currentState;

	public StageScreen queuedState;

	public StageScreen activeState, nextState;

    /**
     * While true, request ignores every new screen.
     */
    public boolean locked;

    public final void request(StageScreen state)
    {
        if(!locked)
        {
            // With nothing in progress the screen starts at once, and the active screen becomes
            // the outgoing one. Otherwise only the latest request is kept in nextState.
            if(!hasPending())
            {
                transition(state, activeState);
                return;
            }

            if(nextState != null)
            {
                nextState = state;
                return;
            }
            nextState = state;
        }
    }

    // true while a screen is still being brought in or taken out
    private final boolean hasPending()
    {
        // False once a screen is active or when neither side is set. Right after transition,
        // active is null and queued is set, so it is true.
        return activeState == null && (queuedState != null || currentState != null);
    }

    private final void transition(StageScreen incoming, StageScreen outgoing)
    {
        // Focus moves to the root controller itself before the swap. Clearing activeState keeps
        // hasPending true until the incoming screen reaches phase 5.
        Game.host.controller.moveToNode(Game.host.controller);

        queuedState = incoming;
        currentState = outgoing;
        activeState = null;

        Game.host.controller.controls.add(input);
    }

    public final void handleAction(int time, int delta)
    {
        InputHandler root = Game.host.controller;
        Display spinner = root.model.spinner;

        if(currentState != null)
        {
            StageScreen state = currentState;

            // Phase 6 marks a screen that was active, and its first tick as outgoing moves it to
            // 7.
            if(state.changePhase == 6)
                state.changePhase = 7;

            // The outgoing screen waits here while the loading indicator is active and its first
            // sprite belongs to the current handler. After that the indicator is frozen.
            if(state.changePhase == 7)
            {
                boolean indicatorShown = spinner.target != null && spinner.target.isActive() && ((Sprite)spinner.target.current.getObject(0)).parent == Game.host.controller;
                if(!indicatorShown)
                {
                    spinner.setFrozen(true);
                    state.changePhase = 8;
                }
            } else
            if(state.changePhase == 8)
            {
                if(state.screenKind == 14)
                    Game.host.controller.model.profile.markDirty(0);
                state.changePhase = 2;
            }

            // Phases can cascade within one tick: from 8 the screen reaches 2, and if
            // acceptsKey(1) agrees, it reaches 9 and is removed at once.
            if(state.changePhase == 2 && state.acceptsKey(1))
                state.changePhase = 9;

            if(state.changePhase == 9)
            {
                // Removal detaches the node, cleans up and resets the phase to 0, the same phase
                // the incoming path starts from.
                state.attachNode(null);
                state.cleanup();
                state.changePhase = 0;
                state.touchArea = null;
                currentState = null;
                state = null;
                Cache cache = root.model.cache;
                // Only the 58 cache slots are scanned. A slot is cleared only when flag 0x4000 is
                // set and its masked field differs from the current selection.
                for(int i = 0; i < 58; i++)
                {
                    ObjectSlot slot = cache.slots[i];
                    if(slot != null && slot.current != null && slot.isActive())
                    {
                        boolean stale = (slot.elapsed & 0x4000) != 0 && (short)Game.maskShift(slot.elapsed, 0xff0000, 16) != SettingsAccess.getSelected();
                        if(stale)
                            slot.clear();
                    }
                }

            }

            // state is null only when removal finished this tick. A parked request then becomes
            // the incoming screen.
            if(state == null && nextState != null)
            {
                queuedState = nextState;
                nextState = null;
            }
        }

        // The incoming screen waits until the outgoing one is fully removed.
        if(queuedState != null && currentState == null)
        {
            StageScreen incoming = queuedState;
            if(incoming.changePhase == 0)
            {
                Cache cache = root.model.cache;
                // The cache is marked busy for the whole load, and its previous flag is restored
                // afterwards.
                boolean wasBusy = cache.busy;
                cache.busy = true;
                Unlocks unlocks = Game.host.controller.model.unlocks;
                boolean menusNeeded = (incoming.loadMode & 2) != 0;
                // Flags 1 or 2 need the resource groups. The unlocks.flags bits 1 and 2 mark
                // each group as loaded, so later screens skip reloading it.
                if(menusNeeded || (incoming.loadMode & 1) != 0)
                {
                    if((unlocks.flags & 1) == 0)
                    {
                        cache.execute(-2145550282);
                        cache.execute(1736757);
                        cache.execute(983070);
                        unlocks.flags |= 1;
                    }
                    if((unlocks.flags & 2) == 0)
                    {
                        cache.execute(360459);
                        cache.execute(-2145386441);
                        cache.execute(32769);
                        cache.execute(393228);
                        ObjectSlot sheet = Game.load(360459);
                        root.model.audio.load(sheet.current, (byte)1, 0, 1);
                        Game.release(sheet);
                        unlocks.flags |= 2;
                    }
                    ObjectSlot sheet = Game.load(983070);
                    ObjectReader reader = sheet.current;
                    if(!root.model.audio.isLoaded((byte)0))
                        root.model.audio.load(reader, (byte)0, 46, 1);
                    Game.release(sheet);
                } else
                {
                    unlocks.reset();
                }
                KeyLayout keyLayout = Game.host.controller.model.keyLayout;
                // Key layout mode follows loadMode: bit 2 gives 3, otherwise bit 8 gives 2,
                // otherwise 4. A loadMode of 10 therefore gives 3.
                if((incoming.loadMode & 2) != 0)
                    keyLayout.setMode(3);
                else
                if((incoming.loadMode & 8) != 0)
                    keyLayout.setMode(2);
                else
                    keyLayout.setMode(4);
                incoming.load();
                incoming.changePhase = 1;
                cache.busy = wasBusy;
            }
            if(incoming.changePhase == 1 && incoming.isLoaded())
                incoming.changePhase = 2;
            // 0 to 1, 1 to 2 and 2 to 3 can happen in one tick. The else makes 3 to 4 wait for a
            // later tick, and 4 to 5 then follows in that same tick.
            if(incoming.changePhase == 2 && incoming.acceptsKey(0))
                incoming.changePhase = 3;
            else
            if(incoming.changePhase == 3)
            {
                incoming.initPhase();
                incoming.changePhase = 4;
            }
            if(incoming.changePhase == 4)
            {
                incoming.attachNode(Game.host.controller);
                // Kind 13 is never activated here, and kind 15 only for stageType 4. Kinds 1 and
                // 17 also move the spinner.
                switch(incoming.screenKind)
                {
                case 1:
                    incoming.activate();
                    Font dialog = (Font)incoming.resourceTable.getObject(45);
                    ((Label)incoming.leftKey.sprite.childAt(0)).setFont(dialog);
                    ((Label)incoming.rightKey.sprite.childAt(0)).setFont(dialog);
                    incoming.createWallpaper();
                    Game.host.controller.model.spinner.moveTo((short)56, (short)72);
                    break;
                case 17:
                    incoming.activate();
                    Game.host.controller.model.spinner.moveTo((short)56, (short)131);
                    break;

                case 15:
                    if(incoming.stageType == 4)
                        incoming.activate();
                    break;
                case 13:
                    break;
                default:
                    incoming.activate();
                    break;
                }
                // Unfreezes the indicator that the outgoing screen froze.
                spinner.setFrozen(false);
                incoming.changePhase = 5;
            } else
            if(incoming.changePhase == 5)
            {
                // Clears 26 key-pressed entries and the pressed key, so input from before the
                // switch does not reach the new screen.
                Game.clearArray(root.keyPressed, 0, 26);
                root.pressedKey = 0;
                activeState = incoming;
                queuedState = null;
                incoming.changePhase = 6;
                // A request that arrived during loading starts at once, with this screen as the
                // outgoing one.
                if(nextState != null)
                {
                    transition(nextState, incoming);
                    nextState = null;
                } else
                {
                    switch(incoming.screenKind)
                    {
                    default:
                        // By default focus goes to the choice-list item at scrollLimit, which is
                        // also selected.
                        Button item = incoming.choiceList.itemAt(incoming.scrollLimit);
                        Game.host.controller.moveToNode(item);
                        incoming.choiceList.select(incoming.scrollLimit, true, false, true);
                        break;

                    case 10:
                    case 12:
                    case 15:
                        Game.host.controller.moveToNode(incoming.touchArea);
                        break;

                    case 11:
                    case 4:
                    case 8:
                    case 17:
                        Game.host.controller.moveToNode(incoming.touchArea);
                        Game.host.controller.moveToNode(incoming.textbox);
                        break;

                    case 1:
                        if(incoming.subStage == null)
                            Game.host.controller.moveToNode(incoming.touchArea);
                        break;
                    }
                }
            }
        }
        // Once no screen is in transit, the input handler is closed.
        if(!hasPending())
            input.close();
    }

    public MoveController()
    {
        input = new DelegatingHandler();
        input.handler = this;
    }
}
