/**
 * Drives screen changes. A requested screen is queued, the current one is taken out phase by
 * phase, and then the queued one is brought in. At most one further request waits in nextState,
 * and input stays attached while a change is pending.
 */
public final class MoveController extends EventHandler {

	public DelegatingHandler input;

    public StageScreen currentState;

	public StageScreen queuedState;

	public StageScreen activeState, nextState;

    public boolean locked;

    /**
     * Ignored while locked. With nothing pending the change starts at once, with the active screen
     * as the outgoing one. Otherwise the waiting request is replaced, so only the latest one is
     * kept.
     */
    public final void request(StageScreen state)
    {
        if(!locked)
        {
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
        // activeState is set again only when the incoming screen reaches phase 5, so this stays
        // true for the whole change.
        return activeState == null && (queuedState != null || currentState != null);
    }

    private final void transition(StageScreen incoming, StageScreen outgoing)
    {
        // Focus goes to the host's handler itself while neither screen owns it.
        Game.host.controller.moveToNode(Game.host.controller);

        queuedState = incoming;
        currentState = outgoing;
        activeState = null;

        // Keeps handleAction called each step until it detaches input once nothing is pending.
        Game.host.controller.controls.add(input);
    }

    /**
     * Steps the outgoing screen first (6, 7, 8, 2, 9, then disposed) and the incoming one after it
     * (0, 1, 2, 3, 4, 5, 6). Each call may pass several phases.
     */
    public final void handleAction(int action, int press)
    {
        InputHandler input1 = Game.host.controller;
        Display camera = input1.model.spinner;

        if(currentState != null)
        {
            StageScreen state = currentState;

            if(state.stepCounter == 6)
                state.stepCounter = 7;

            // The outgoing screen waits here while the loading indicator is active and its first
            // sprite belongs to the current handler. After that the indicator is frozen.
            if(state.stepCounter == 7)
            {
                boolean flag = false;
                if(camera.target != null && camera.target.isActive() && ((Sprite)camera.target.current.getObject(0)).parent == Game.host.controller)
                    flag = true;
                if(!flag)
                {
                    camera.setFrozen(true);
                    state.stepCounter = 8;
                }
            } else
            if(state.stepCounter == 8)
            {
                if(state.screenKind == 14)
                    Game.host.controller.model.profile.setIndex(0);
                state.stepCounter = 2;
            }

            // Key permission 1 gates leaving, while permission 0 gates entering.
            if(state.stepCounter == 2 && state.acceptsKey(1))
                state.stepCounter = 9;

            if(state.stepCounter == 9)
            {
                StageScreen state1 = currentState;
                state1.attachNode(null);
                state1.cleanup();
                state1.stepCounter = 0;
                state1.touchArea = null;
                currentState = null;
                state = null;
                Cache script = input1.model.cache;
                // Only the 58 script slots are scanned. A slot is cleared only when flag 0x4000 is
                // set and its masked field differs from the current selection.
                for(int i = 0; i < 58; i++)
                {
                    ObjectSlot slot = script.slots[i];
                    if(slot != null && slot.current != null && slot.isActive())
                    {
                        boolean flag1 = false;
                        if((slot.elapsed & 0x4000) != 0 && (short)Game.maskShift(slot.elapsed, 0xff0000, 16) != SettingsAccess.getSelected())
                            flag1 = true;
                        if(flag1)
                            slot.clear();
                    }
                }

            }

            // A waiting request moves to the queue only once the outgoing screen is fully gone.
            if(state == null && nextState != null)
            {
                queuedState = nextState;
                nextState = null;
            }
        }

        // The incoming screen does not advance while an outgoing one remains.
        if(queuedState != null && currentState == null)
        {
            StageScreen state2 = queuedState;
            if(state2.stepCounter == 0)
            {
                Cache script1 = input1.model.cache;
                boolean flag2 = script1.busy;
                // busy is forced on during setup and restored to its earlier value, so an outer
                // busy state survives.
                script1.busy = true;
                Unlocks scheduler = Game.host.controller.model.unlocks;
                boolean flag3 = (state2.loadMode & 2) != 0;
                // Flags 1 or 2 need the resource groups. The scheduler.flags bits 1 and 2 mark
                // each group as loaded, so later screens skip reloading it.
                if(flag3 || (state2.loadMode & 1) != 0)
                {
                    if((scheduler.flags & 1) == 0)
                    {
                        Cache script2 = Game.host.controller.model.cache;
                        script2.execute(-2145550282);
                        script2.execute(1736757);
                        script2.execute(983070);
                        scheduler.flags |= 1;
                    }
                    if((scheduler.flags & 2) == 0)
                    {
                        InputHandler input2 = Game.host.controller;
                        Cache script3 = input2.model.cache;
                        script3.execute(360459);
                        script3.execute(-2145386441);
                        script3.execute(32769);
                        script3.execute(393228);
                        ObjectSlot sheet = Game.load(360459);
                        input2.model.audio.load(sheet.current, (byte)1, 0, 1);
                        Game.release(sheet);
                        scheduler.flags |= 2;
                    }
                    InputHandler input3 = Game.host.controller;
                    ObjectSlot sheet1 = Game.load(983070);
                    ObjectReader reader = sheet1.current;
                    // Renderer slot 0 is filled only if empty, and the sheet is released either
                    // way.
                    if(!input3.model.audio.isLoaded((byte)0))
                        input3.model.audio.load(reader, (byte)0, 46, 1);
                    Game.release(sheet1);
                } else
                {
                    scheduler.reset();
                }
                KeyLayout clock = Game.host.controller.model.keyLayout;
                // Flag 2 takes priority over flag 8, and with neither flag set the mode is 4.
                if((state2.loadMode & 2) != 0)
                    clock.setMode(3);
                else
                if((state2.loadMode & 8) != 0)
                    clock.setMode(2);
                else
                    clock.setMode(4);
                state2.load();
                state2.stepCounter = 1;
                script1.busy = flag2;
            }
            if(state2.stepCounter == 1 && state2.isLoaded())
                state2.stepCounter = 2;
            // Because of the else, a screen reaching phase 3 here runs enterState only on the next
            // call. Likewise, phase 5 work waits a call after phase 4.
            if(state2.stepCounter == 2 && state2.acceptsKey(0))
                state2.stepCounter = 3;
            else
            if(state2.stepCounter == 3)
            {
                state2.initPhase();
                state2.stepCounter = 4;
            }
            if(state2.stepCounter == 4)
            {
                state2.attachNode(Game.host.controller);
                switch(state2.screenKind)
                {
                case 1:
                    state2.activate();
                    // The same dialog object is added to both the queue frame and the preview
                    // frame.
                    Font dialog = (Font)state2.menuListener.getObject(45);
                    ((Label)state2.panelB.sprite.childAt(0)).setFont(dialog);
                    ((Label)state2.actionsPanel.sprite.childAt(0)).setFont(dialog);
                    state2.createWallpaper();
                    Game.host.controller.model.spinner.scrollTo((short)56, (short)72);
                    break;
                case 17:
                    state2.activate();
                    Game.host.controller.model.spinner.scrollTo((short)56, (short)131);
                    break;

                case 15:
                    if(state2.stageType == 4)
                        state2.activate();
                    break;
                case 13:
                    break;
                default:
                    state2.activate();
                    break;
                }
                // Undoes the freeze applied while the outgoing screen was in phase 7.
                camera.setFrozen(false);
                state2.stepCounter = 5;
            } else
            if(state2.stepCounter == 5)
            {
                // Clears 26 key entries and pressedKey, so keys held during the change do not
                // reach the new screen.
                Game.clearArray(input1.keyPressed, 0, 26);
                input1.pressedKey = 0;
                activeState = state2;
                queuedState = null;
                state2.stepCounter = 6;
                // A request made during the change starts at once with this screen as the outgoing
                // one, so focus is not moved here.
                if(nextState != null)
                {
                    transition(nextState, state2);
                    nextState = null;
                } else
                {
                    switch(state2.screenKind)
                    {
                    default:
                        Button scroll = state2.choiceList.itemAt(state2.scrollLimit);
                        Game.host.controller.moveToNode(scroll);
                        state2.choiceList.select(state2.scrollLimit, true, false, true);
                        break;

                    case 10:
                    case 12:
                    case 15:
                        Game.host.controller.moveToNode(state2.touchArea);
                        break;

                    case 11:
                    case 4:
                    case 8:
                    case 17:
                        Game.host.controller.moveToNode(state2.touchArea);
                        Game.host.controller.moveToNode(state2.textbox);
                        break;

                    case 1:
                        if(state2.subStage == null)
                            Game.host.controller.moveToNode(state2.touchArea);
                        break;
                    }
                }
            }
        }
        if(!hasPending())
            input.close();
    }

    public MoveController()
    {
        input = new DelegatingHandler();
        input.handler = this;
    }
}
