/**
 * Drives screen changes. A requested screen is queued, the current one is taken out phase by
 * phase, and then the queued one is brought in. At most one further request waits in nextState,
 * and input stays attached while a change is pending.
 */
public final class MoveController extends EventHandler {

	public DelegatingHandler input;

    public GameScreen currentState;

	public GameScreen queuedState;

	public GameScreen activeState, nextState;

    public boolean locked;

    /**
     * Ignored while locked. With nothing pending the change starts at once, with the active screen
     * as the outgoing one. Otherwise the waiting request is replaced, so only the latest one is
     * kept.
     */
    public final void request(GameScreen state)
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

    private final void transition(GameScreen incoming, GameScreen outgoing)
    {
        // Focus goes to the host's handler itself while neither screen owns it.
        GameScreen.host.current.moveToNode((InputHandler)GameScreen.host.current);

        queuedState = incoming;
        currentState = outgoing;
        activeState = null;

        // Keeps handleAction called each step until it detaches input once nothing is pending.
        GameScreen.host.current.controls.add(input);
    }

    /**
     * Steps the outgoing screen first (6, 7, 8, 2, 9, then disposed) and the incoming one after it
     * (0, 1, 2, 3, 4, 5, 6). Each call may pass several phases.
     */
    public final void handleAction(int action, int press)
    {
        InputHandler input1 = (InputHandler)GameScreen.host.current;
        Display camera = input1.model.camera;

        if(currentState != null)
        {
            GameScreen state = currentState;

            if(state.phase == 6)
                state.phase = 7;

            // The outgoing screen waits here while the camera target is active and its first
            // sprite belongs to the current handler. After that the camera is frozen.
            if(state.phase == 7)
            {
                boolean flag = false;
                if(camera.target != null && camera.target.isActive() && ((Sprite)camera.target.current.getObject(0)).owner == (InputHandler)GameScreen.host.current)
                    flag = true;
                if(!flag)
                {
                    camera.setFrozen(true);
                    state.phase = 8;
                }
            } else
            if(state.phase == 8)
            {
                if(state.mode == 12)
                    ((InputHandler)GameScreen.host.current).model.spriteSet.setIndex(0);
                state.phase = 2;
            }

            // Key permission 1 gates leaving, while permission 0 gates entering.
            if(state.phase == 2 && state.isKeyAllowed(1))
                state.phase = 9;

            if(state.phase == 9)
            {
                GameScreen state1 = currentState;
                state1.setListener(null);
                state1.dispose();
                state1.phase = 0;
                state1.renderer = null;
                currentState = null;
                state = null;
                Script script = input1.model.script;
                // Only the 58 script slots are scanned. A slot is cleared only when flag 0x4000 is
                // set and its masked field differs from the current selection.
                for(int i = 0; i < 58; i++)
                {
                    ObjectSlot slot = script.slots[i];
                    if(slot != null && slot.current != null && slot.isActive())
                    {
                        boolean flag1 = false;
                        if((slot.elapsed & 0x4000) != 0 && (short)GameBoard.maskShift(slot.elapsed, 0xff0000, 16) != SettingsAccess.getSelected())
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
            GameScreen state2 = queuedState;
            if(state2.phase == 0)
            {
                Script script1 = input1.model.script;
                boolean flag2 = script1.busy;
                // busy is forced on during setup and restored to its earlier value, so an outer
                // busy state survives.
                script1.busy = true;
                TaskQueue scheduler = ((InputHandler)GameScreen.host.current).model.scheduler;
                boolean flag3 = (state2.flags & 2) != 0;
                // Flags 1 or 2 need the resource groups. The scheduler.loaded bits 1 and 2 mark
                // each group as loaded, so later screens skip reloading it.
                if(flag3 || (state2.flags & 1) != 0)
                {
                    if((scheduler.loaded & 1) == 0)
                    {
                        Script script2 = ((InputHandler)GameScreen.host.current).model.script;
                        script2.execute(-2145550282);
                        script2.execute(1736757);
                        script2.execute(983070);
                        scheduler.loaded |= 1;
                    }
                    if((scheduler.loaded & 2) == 0)
                    {
                        InputHandler input2 = (InputHandler)GameScreen.host.current;
                        Script script3 = input2.model.script;
                        script3.execute(360459);
                        script3.execute(-2145386441);
                        script3.execute(32769);
                        script3.execute(393228);
                        ObjectSlot sheet = GameBoard.loadSheet(360459);
                        input2.model.renderer.load(sheet.current, (byte)1, 0, 1);
                        GameBoard.releaseResource(sheet);
                        scheduler.loaded |= 2;
                    }
                    InputHandler input3 = (InputHandler)GameScreen.host.current;
                    ObjectSlot sheet1 = GameBoard.loadSheet(983070);
                    ObjectReader reader = sheet1.current;
                    // Renderer slot 0 is filled only if empty, and the sheet is released either
                    // way.
                    if(!input3.model.renderer.isLoaded((byte)0))
                        input3.model.renderer.load(reader, (byte)0, 46, 1);
                    GameBoard.releaseResource(sheet1);
                } else
                {
                    scheduler.reset();
                }
                KeyLayout clock = ((InputHandler)GameScreen.host.current).model.clock;
                // Flag 2 takes priority over flag 8, and with neither flag set the mode is 4.
                if((state2.flags & 2) != 0)
                    clock.setMode(3);
                else
                if((state2.flags & 8) != 0)
                    clock.setMode(2);
                else
                    clock.setMode(4);
                state2.init();
                state2.phase = 1;
                script1.busy = flag2;
            }
            if(state2.phase == 1 && state2.canContinue())
                state2.phase = 2;
            // Because of the else, a screen reaching phase 3 here runs enterState only on the next
            // call. Likewise, phase 5 work waits a call after phase 4.
            if(state2.phase == 2 && state2.isKeyAllowed(0))
                state2.phase = 3;
            else
            if(state2.phase == 3)
            {
                state2.enterState();
                state2.phase = 4;
            }
            if(state2.phase == 4)
            {
                state2.setListener((InputHandler)GameScreen.host.current);
                switch(state2.mode)
                {
                case 5: // '\005'
                    state2.setupBoard();
                    // The same dialog object is added to both the queue frame and the preview
                    // frame.
                    Dialog dialog = (Dialog)state2.context.get(45);
                    ((Frame)state2.queue.root.childAt(0)).add(dialog);
                    ((Frame)state2.previewLayer.root.childAt(0)).add(dialog);
                    state2.onResume();
                    // lastStage is consumed once, so the board refresh and endLevel run a single
                    // time.
                    if(state2.lastStage)
                    {
                        state2.lastStage = false;
                        GameBoard board = state2.board;
                        switch(board.mode)
                        {
                        case 6: // '\006'
                            board.refreshSprites();
                            break;

                        case 9: // '\t'
                            board.refreshSprites();
                            StateSlot slot = board.countdown;
                            if(slot.flag && !slot.enabled && !slot.route.contains((byte)6))
                                slot.route.put((byte)6, (byte)1);
                            break;
                        case 0:
                            board.refreshSprites();
                            byte byte0 = board.state.current();
                            if(byte0 != 1 && byte0 != 2 && byte0 != 10)
                                board.setupSprites();
                            break;
                        default:
                            board.refreshSprites();
                            break;
                        }
                        state2.endLevel();
                    }
                    ((InputHandler)GameScreen.host.current).model.camera.scrollTo((short)56, (short)72);
                    break;
                case 16: // '\020'
                    state2.setupBoard();
                    ((InputHandler)GameScreen.host.current).model.camera.scrollTo((short)56, (short)131);
                    break;

                case 11: // '\013'
                    if(state2.kind == 4)
                        state2.setupBoard();
                    break;
                case 10: // '\n'
                    break;
                default:
                    state2.setupBoard();
                    break;
                }
                // Undoes the freeze applied while the outgoing screen was in phase 7.
                camera.setFrozen(false);
                state2.phase = 5;
            } else
            if(state2.phase == 5)
            {
                // Clears 26 key entries and pressedKey, so keys held during the change do not
                // reach the new screen.
                GameBoard.fillShorts(input1.keyPressed, 0, 26);
                input1.pressedKey = 0;
                activeState = state2;
                queuedState = null;
                state2.phase = 6;
                // A request made during the change starts at once with this screen as the outgoing
                // one, so focus is not moved here.
                if(nextState != null)
                {
                    transition(nextState, state2);
                    nextState = null;
                } else
                {
                    switch(state2.mode)
                    {
                    default:
                        Item scroll = state2.grid.itemAt(state2.scoreSnapshot);
                        GameScreen.host.current.moveToNode(scroll);
                        state2.grid.select(state2.scoreSnapshot, true, false, true);
                        break;

                    case 6: // '\006'
                    case 9: // '\t'
                    case 11: // '\013'
                        GameScreen.host.current.moveToNode(state2.renderer);
                        break;

                    case 13: // '\r'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 16: // '\020'
                        GameScreen.host.current.moveToNode(state2.renderer);
                        GameScreen.host.current.moveToNode(state2.textLayer);
                        break;

                    case 5: // '\005'
                        // an open menu that already holds the focus keeps it
                        if(state2.activeMenu != null && state2.activeMenu.state == 1 && state2.activeMenu.items.contains(GameScreen.host.current.focus))
                            break;
                        if(state2.nextPhase == null)
                            GameScreen.host.current.moveToNode(state2.renderer);
                        break;
                    }
                }
            }
        }
        if(!hasPending())
            input.detach();
    }

    public MoveController()
    {
        input = new DelegatingHandler();
        input.handler = this;
    }
}
