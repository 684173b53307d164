/*
 * Runs a sequencing puzzle screen. Blocks cut from an SVG sprite sheet are shuffled into source
 * slots, and the player moves them into a row of target slots, either by dragging or by marking a
 * source and then a target. The level read from Settings sets the block count (6, 10 or 14) and
 * picks from every layout table at index level minus one. DETouchControl turns touches into calls
 * to the DETouchInterface methods here; those accept or reject each move and start either a slide
 * animation or an error display, and handleTimer advances both. The gameState field decides which
 * touch and timer events are legal. Once every target holds a block, a short animation plays, and
 * a tap or a sustained Z acceleration starts the next exercise.
 */
package fenrovio.edu.studio4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.util.List;
import java.util.Random;

public class Scen7Screen extends ScaledScreen implements DETouchInterface {
    /**
     * Gameplay states. setGameState accepts only the non-moving ones, while the two sliding states
     * are entered only through setStateSliding so that the sliding sprite gets recorded.
     */
    enum Gamestate {
        gsNone,
        gsFirstExercise, gsNewExercise, gsDragging, gsAnimateNar, gsAnimateNarDone, gsSliding, gsTouchControl, gsObjectSliding, gsRestoreSliding, gsShowWrongAnswer
    }

    /**
     * Index of this screen in Settings.scenLevel, and the value compared with
     * Settings.nextRandomScenario to decide whether to stay on this screen.
     */
    private static final int SCENARIO_IDX = 6;
    private static final int TIMER_ANIMATE_NAR = 1;
    private static final int TIMER_OBJECT_SLIDING = 2;
    private static final int TIMER_WRONG_ANSWER = 3;
    /**
     * Source slots use ides 15 upward and target slots use ides 1 upward. With at most 14 blocks
     * the two ranges never overlap, so a test of ide < SNAP_IDE_SOURCE is enough to identify a
     * target slot.
     */
    private static final int SNAP_IDE_SOURCE = 15;
    private static final int SNAP_IDE_TARGET = 1;

    private Gamestate gameState = Gamestate.gsNone;
    private final Random generator = new Random();
    private DESprite dragSprite = null;
    /**
     * Block images cut from the level's sprite sheet, 10 for levels 1 and 2 and 14 for level 3.
     * They are indexed by the value in opgavereeks, not by slot.
     */
    private final DESprite[] blokSprite = new DESprite[14];
    private DESprite narSprite;
    private int gameNiveau = 1;
    /**
     * The targetFrame* arrays, nBlok and blokHeight each hold one entry per level and are always
     * read at gameNiveau - 1.
     */
    private final int[] targetFrameLeft = {scaleX(76), scaleX(42), scaleX(43)};
    private final int[] targetFrameTop = {scaleY(22), scaleY(37), scaleY(47)};
    private final int[] targetFrameWidth = {scale(488), scale(556), scale(554)};
    private final int[] targetFrameHeight = {scale(118), scale(89), scale(68)};
    private final int[] nBlok = {6, 10, 14};
    /**
     * Side length of the square snappoints; it matches the square block pixmaps cut for the same
     * level.
     */
    private final int[] blokHeight = {scale(98), scale(69), scale(49)};
    private final int[] sourcePosLeft = new int[14];
    private final int[] sourcePosTop = new int[14];
    private final int[] targetPosLeft = new int[14];
    private final int[] targetPosTop = new int[14];
    /**
     * A permutation of 0..n-1. getalrij[k] is the target position whose block starts in source
     * slot k.
     */
    private int[] getalrij;
    /**
     * Block image number for each target position: consecutive values from a random start that
     * wrap around.
     */
    private int[] opgavereeks;
    private int accelerationZ;
    /**
     * Counts update frames with Z acceleration above 12 while the finished animation is showing.
     * It is reset only in initGame.
     */
    private int accelerationCount = 0;
    private DEFrame topFrame;
    private DEFrame bottomFrame;
    private DEFrame targetFrame;
    private DETouchControl touchControl;
    private DESnapManager snapManager;
    private int slidingXStart = 0;
    private int slidingXDelta = 0;
    private int slidingYStart = 0;
    private int slidingYDelta = 0;
    /**
     * Length of the current slide in timer elapsed-time units, recomputed by startObjectSliding
     * from the distance to travel.
     */
    private int slidingMaxTime = 100;
    private DESprite slidingSprite = null;
    private DESnappoint slideToSnappoint;
    /**
     * Cached outline pixmaps. They are rebuilt only when the marked or error snappoint differs
     * from the one they were drawn for.
     */
    private Pixmap markerPixmap = null;
    private DESnappoint displayedMarker = null;
    private Pixmap errorPixmap = null;
    private DESnappoint displayedError = null;

    public Scen7Screen(Game game) {
        super(game);
        name = "Scen7";
        // initGUI must run first because it builds the snap manager and sprites that initGame,
        // triggered by the first update in gsFirstExercise, fills.
        initGUI();
        setGameState(Gamestate.gsFirstExercise);
    }

    @Override
    protected void handleTimer(int id) {
        // Every timer tick changes something on screen, so a redraw is requested before
        // dispatching.
        invalidateScreen();
        switch (id) {
            case TIMER_ANIMATE_NAR:
                if (gameState != Gamestate.gsAnimateNar) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // The repeat timer's tick counter drives the animation frame, and the timer stops
                // once updateNar reports that the last frame has been shown.
                if (!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) {
                    timers.cancelTimer(TIMER_ANIMATE_NAR);
                    setGameState(Gamestate.gsAnimateNarDone);
                }
                break;
            case TIMER_OBJECT_SLIDING:
                if (gameState != Gamestate.gsObjectSliding && gameState != Gamestate.gsRestoreSliding) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // Moves the sliding sprite by elapsed time. When updateSliding returns false the
                // sprite has already been linked to slideToSnappoint, so the code that follows
                // only settles the state.
                if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
                    timers.cancelTimer(TIMER_OBJECT_SLIDING);
                    if (gameState == Gamestate.gsObjectSliding) {
                        // A slide that ended on a target slot fills that position. Setting its tag
                        // to -1 makes checkDropPos reject it as a drop target from then on, and
                        // the completion test can start the animation.
                        if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE) {
                            slideToSnappoint.setTag(-1);
                            SoundManager.playClackSound();
                            if (checkGameCompleted()) {
                                startAnimateNar();
                                timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                                setGameState(Gamestate.gsAnimateNar);
                            } else {
                                setGameState(Gamestate.gsTouchControl);
                            }
                        } else {
                            setGameState(Gamestate.gsTouchControl);
                        }
                    } else if (gameState == Gamestate.gsRestoreSliding) {
                        setGameState(Gamestate.gsTouchControl);
                    }
                    // Tells the touch control the slide is over, after the state is back to a
                    // non-sliding one.
                    touchControl.slidingCompleteEvent();
                }
                break;
            case TIMER_WRONG_ANSWER:
                if (gameState != Gamestate.gsShowWrongAnswer) {
                    throw new RuntimeException("unexpected gamestate for timer event");
                }
                // The error display time has run out: the touch control clears its rejected move
                // and input is accepted again.
                touchControl.rejectedTimingEvent();
                setGameState(Gamestate.gsTouchControl);
                break;
        } // switch id
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        switch (gameState) {
            case gsNewExercise:
                // For a new exercise another scenario may be chosen. This screen still resets its
                // own game, and the state it is left in is gsTouchControl.
                int nextScenario = Settings.nextRandomScenario();
                if (nextScenario != SCENARIO_IDX) {
                    game.activateScenario(nextScenario);
                }
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;
            case gsFirstExercise:
                invalidateScreen();
                initGame();
                setGameState(Gamestate.gsTouchControl);
                break;
            default:
                // Z acceleration is sampled every frame, but it only counts while the finished
                // animation is showing. More than 10 frames above 12 (for example 11 frames in a
                // row, or spread out, since the counter is not reset when the value drops) start a
                // new exercise.
                accelerationZ = (int) game.getInput().getAccelZ();
                if (gameState == Gamestate.gsAnimateNarDone) {
                    if (accelerationZ > 12) {
                        accelerationCount++;
                        if (accelerationCount > 10) {
                            setGameState(Gamestate.gsNewExercise);
                        }
                    }
                }
                // Key events are fetched and ignored, which keeps them from piling up for this
                // screen.
                game.getInput().getKeyEvents();
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
                for (int i = 0; i < touchEvents.size(); i++) {
                    Input.TouchEvent touchEvent = touchEvents.get(i);
                    switch (gameState) {
                        case gsTouchControl:
                            // The touch control calls back into the DETouchInterface methods
                            // below. After any handled event the board is checked for completion,
                            // because a drop onto a target fills a slot without a slide.
                            switch (touchControl.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y)) {
                                case tcrEventHandled:
                                    invalidateScreen();
                                    if (checkGameCompleted()) {
                                        startAnimateNar();
                                        timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                                        setGameState(Gamestate.gsAnimateNar);
                                    }
                                    break;
                                case tcrNone:
                                    break;
                            }
                            invalidateScreen();
                            break;
                        case gsShowWrongAnswer:
                            // A tap during the error display cuts it short with the same steps the
                            // TIMER_WRONG_ANSWER handler takes.
                            if (touchEvent.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                timers.cancelTimer(TIMER_WRONG_ANSWER);
                                touchControl.rejectedTimingEvent();
                                setGameState(Gamestate.gsTouchControl);
                            }
                            break;
                        case gsAnimateNarDone:
                            if (touchEvent.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                setGameState(Gamestate.gsNewExercise);
                            }
                            break;
                    } // switch gamestate
                } // for i<touchEvents.size
                break; // input handling
        } // switch gamestate (non time update)
    }

    private void initGUI() {
        // The level is read once here, so every table and slot built below stays fixed for the
        // life of this screen.
        gameNiveau = Settings.scenLevel[SCENARIO_IDX];
        snapManager = new DESnapManager();
        touchControl = new DETouchControl(snapManager, this);
        int posLeft = 0;
        int pitch = 0;
        int posTop = 0;
        // Start, spacing and row height of the target row for each level. For level 1 the six
        // targets lie at x = 89, 162, 235, … in unscaled units.
        switch (gameNiveau) {
            case 1:
                posLeft = scaleX(89);
                pitch = scale(73);
                posTop = scaleY(32);
                break;
            case 2:
                posLeft = scaleX(56);
                pitch = scale(51);
                posTop = scaleY(47);
                break;
            case 3:
                posLeft = scaleX(66);
                pitch = scale(35);
                posTop = scaleY(57);
        } // switch gameNiveau
        // Target positions form a single row spaced by pitch.
        for (int i = 0; i < nBlok[gameNiveau - 1]; i++) {
            targetPosLeft[i] = posLeft;
            targetPosTop[i] = posTop;
            posLeft += pitch;
        }
        switch (gameNiveau) {
            case 1:
                posLeft = scaleX(76);
                pitch = scale(194);
                posTop = scaleY(173);
                break;
            case 2:
                posLeft = scaleX(42);
                pitch = scale(121);
                posTop = scaleY(192);
                break;
            case 3:
                posLeft = scaleX(43);
                pitch = scale(86);
                posTop = scaleY(205);
        } // switch gameNiveau
        // Source positions are laid out in two rows. After slot 2 (level 1), slot 4 (level 2) or
        // slot 6 (level 3), x goes back to the left edge and y moves down, giving 3, 5 or 7 slots
        // per row.
        for (int i = 0; i < nBlok[gameNiveau - 1]; i++) {
            sourcePosLeft[i] = posLeft;
            sourcePosTop[i] = posTop;
            posLeft += pitch;
            switch (gameNiveau) {
                case 1:
                    if (i == 2) {
                        posLeft = scaleX(76);
                        posTop = scaleY(284);
                        break;
                    }
                    break;
                case 2:
                    if (i == 4) {
                        posLeft = scaleX(42);
                        posTop = scaleY(291);
                        break;
                    }
                    break;
                case 3:
                    if (i == 6) {
                        posLeft = scaleX(43);
                        posTop = scaleY(298);
                        break;
                    }
            } // switch gameNiveau

        } // for i
        // Top frame behind the target row and bottom frame behind the source slots. drawGUI paints
        // them at fixed positions.
        topFrame = new DEFrame(scale(620), scale(148), "++.--");
        topFrame.setColorFrame(0xff868686);
        topFrame.setColorLight(0xffb2b2b2);
        topFrame.setColorShadow(0xff5f5f5f);
        bottomFrame = new DEFrame(scale(620), scale(232), "++.--");
        bottomFrame.setColorFrame(0xff868686);
        bottomFrame.setColorLight(0xffb2b2b2);
        bottomFrame.setColorShadow(0xff5f5f5f);

        // Dark outline around the target row, sized per level to enclose all target slots.
        targetFrame = new DEFrame(targetFrameWidth[gameNiveau - 1], targetFrameHeight[gameNiveau - 1], null);
        targetFrame.setColorFrame(0xff003300);

        getalrij = new int[nBlok[gameNiveau - 1]];
        opgavereeks = new int[nBlok[gameNiveau - 1]];
        // All target points share one parent snappoint that gives them the block's square size,
        // and a second parent does the same for the sources.
        DESnappoint parentSnappoint = new DESnappoint(0, 0, blokHeight[gameNiveau - 1], blokHeight[gameNiveau - 1]);
        int snapIde;
        for (int i = 0; i < nBlok[gameNiveau - 1]; i++) {
            snapIde = i + SNAP_IDE_TARGET;
            // Targets are added before sources. initGame relies on this order, addressing targets
            // at list indices 0..n-1 and sources at n..2n-1 of snapManager.snapPoints.
            int snapIndex = snapManager.addSnapPoint(new DESnappoint(parentSnappoint, snapIde, targetPosLeft[i], targetPosTop[i])) - 1;
            touchControl.addTarget(snapIde);
            // A target's tag is the position a block must carry to be accepted there. initGame
            // sets it again and it becomes -1 once the slot is filled.
            snapManager.snapPoints.get(snapIndex).setTag(snapIndex);
        }
        parentSnappoint = new DESnappoint(0, 0, blokHeight[gameNiveau - 1], blokHeight[gameNiveau - 1]);
        for (int i = 0; i < nBlok[gameNiveau - 1]; i++) {
            snapIde = i + SNAP_IDE_SOURCE;
            int snapIndex = snapManager.addSnapPoint(new DESnappoint(parentSnappoint, snapIde, sourcePosLeft[i], sourcePosTop[i])) - 1;
            touchControl.addSource(snapIde);
            // Sources carry tag -1, which dropDragObject accepts for any block when the slot is
            // empty.
            snapManager.snapPoints.get(snapIndex).setTag(-1);
        }
        Pixmap pxBlokken;
        switch (gameNiveau) {
            case 1:
                // Slices the sprite sheet into square cells. For level 1 these are 98 wide on a
                // 110 stride, five per row over two rows; level 2 uses 69 on 75, and level 3 uses
                // 49 on 55 with seven per row.
                pxBlokken = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/Scen7_1.svg", null, getScaleFactor());
                posLeft = 0;
                posTop = 0;
                for (int i = 0; i < 10; i++) {
                    Pixmap pixmap = game.getGraphics().newPixmap(pxBlokken, posLeft, posTop, scale(98), scale(98), Graphics.PixmapFormat.ARGB8888);
                    blokSprite[i] = new DESprite(pixmap);
                    posLeft = posLeft + scale(110);
                    if (i == 4) {
                        posTop = posTop + scale(110);
                        posLeft = 0;
                    }
                }
                break;
            case 2:
                pxBlokken = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/Scen7_2.svg", null, getScaleFactor());
                posLeft = 0;
                posTop = 0;
                for (int i = 0; i < 10; i++) {
                    Pixmap pixmap = game.getGraphics().newPixmap(pxBlokken, posLeft, posTop, scale(69), scale(69), Graphics.PixmapFormat.ARGB8888);
                    blokSprite[i] = new DESprite(pixmap);
                    posLeft = posLeft + scale(75);
                    if (i == 4) {
                        posTop = posTop + scale(75);
                        posLeft = 0;
                    }
                }
                break;
            case 3:
                pxBlokken = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen7/Scen7_3.svg", null, getScaleFactor());
                posLeft = 0;
                posTop = 0;
                for (int i = 0; i < 14; i++) {
                    Pixmap pixmap = game.getGraphics().newPixmap(pxBlokken, posLeft, posTop, scale(49), scale(49), Graphics.PixmapFormat.ARGB8888);
                    blokSprite[i] = new DESprite(pixmap);
                    posLeft = posLeft + scale(55);
                    if (i == 6) {
                        posTop = posTop + scale(55);
                        posLeft = 0;
                    }
                }
        } // switch gameNiveau

        // create NAR animation
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }

    private void initGame() {
        // The shake counter is cleared so that a new exercise needs a fresh series of shakes.
        accelerationCount = 0;
        int idx = 0;
        // Empties every slot and restores the target tags to their positions 0..n-1 and the source
        // tags to -1, undoing the -1 tags that placed blocks left behind.
        for (int blokcount = 0; blokcount < nBlok[gameNiveau - 1]; blokcount++) {
            snapManager.getSnappointByIde(blokcount + SNAP_IDE_TARGET).setSprite(null);
            snapManager.getSnappointByIde(blokcount + SNAP_IDE_TARGET).setTag(blokcount);
            snapManager.getSnappointByIde(blokcount + SNAP_IDE_SOURCE).setSprite(null);
            snapManager.getSnappointByIde(blokcount + SNAP_IDE_SOURCE).setTag(-1);
        }
        genereerGetalrij();
        switch (gameNiveau) {
            case 1:  // the simplest case
                // Block numbers run from a random start and wrap after 9. A start of 7 on level 1
                // gives 7, 8, 9, 0, 1, 2 for positions 0..5.
                int startOpgave = generator.nextInt(10);
                for (int i = 0; i < nBlok[0]; i++) {
                    opgavereeks[i] = startOpgave;
                    startOpgave++;
                    if (startOpgave > 9) {
                        startOpgave = 0;
                    }
                }
                for (int i = 0; i < 12; i++) {
                    snapManager.snapPoints.get(i).setSprite(null);
                }
                for (int blok = 0; blok < 6; blok++) {
                    // Source slot k gets the image for target position getalrij[k], and its sprite
                    // tag records that position. dropDragObject and moveMarkedObject compare this
                    // tag with the target's tag.
                    snapManager.snapPoints.get(blok + 6).setSprite(blokSprite[opgavereeks[getalrij[blok]]]);
                    snapManager.snapPoints.get(blok + 6).setSpriteTag(getalrij[blok]);
                    snapManager.snapPoints.get(blok + 6).getSprite().setEnabled(true);
                }
                // One random source block is moved straight onto its own target, so checkDropPos
                // always has a placed block to grow from.
                startOpgave = generator.nextInt(6);
                snapManager.snapPoints.get(startOpgave + 6).getSprite().setEnabled(false);
                DESprite rs = snapManager.snapPoints.get(startOpgave + 6).getSprite();
                // The sprite tag is a target position, and targets sit at list indices 0..n-1, so
                // the tag is also the index of that block's target slot.
                snapManager.snapPoints.get(rs.getTag()).setSprite(rs);
                snapManager.snapPoints.get(startOpgave + 6).setSprite(null);
                break;
            case 2:
                startOpgave = generator.nextInt(10);
                for (int i = 0; i < nBlok[1]; i++) {
                    opgavereeks[i] = startOpgave;
                    startOpgave++;
                    if (startOpgave > 9) {
                        startOpgave = 0;
                    }
                }
                for (int i = 0; i < 20; i++) {
                    snapManager.snapPoints.get(i).setSprite(null);
                }
                for (int blok = 0; blok < 10; blok++) {
                    snapManager.snapPoints.get(blok + 10).setSprite(blokSprite[opgavereeks[getalrij[blok]]]);
                    snapManager.snapPoints.get(blok + 10).setSpriteTag(getalrij[blok]);
                    snapManager.snapPoints.get(blok + 10).getSprite().setEnabled(true);
                }
                startOpgave = generator.nextInt(10);
                snapManager.snapPoints.get(startOpgave + 10).getSprite().setEnabled(false);
                DESprite rs1 = snapManager.snapPoints.get(startOpgave + 10).getSprite();
                snapManager.snapPoints.get(rs1.getTag()).setSprite(rs1);
                snapManager.snapPoints.get(startOpgave + 10).setSprite(null);
                break;
            case 3: // the worst case
                // On level 3 the start is still below 10, but values wrap only after 13. This
                // matches the 14 cut images.
                startOpgave = generator.nextInt(10);
                for (int i = 0; i < nBlok[2]; i++) {
                    opgavereeks[i] = startOpgave;
                    startOpgave++;
                    if (startOpgave > 13) {
                        startOpgave = 0;
                    }
                }
                for (int i = 0; i < 28; i++) {
                    snapManager.snapPoints.get(i).setSprite(null);
                }
                for (int blok = 0; blok < 14; blok++) {
                    snapManager.snapPoints.get(blok + 14).setSprite(blokSprite[opgavereeks[getalrij[blok]]]);
                    snapManager.snapPoints.get(blok + 14).setSpriteTag(getalrij[blok]);
                    snapManager.snapPoints.get(blok + 14).getSprite().setEnabled(true);
                }
                startOpgave = generator.nextInt(14);
                snapManager.snapPoints.get(startOpgave + 14).getSprite().setEnabled(false);
                DESprite rs2 = snapManager.snapPoints.get(startOpgave + 14).getSprite();
                snapManager.snapPoints.get(rs2.getTag()).setSprite(rs2);
                snapManager.snapPoints.get(startOpgave + 14).setSprite(null);
        } // switch gameNiveau  // init game
        // Enables every source and target slot of the current level.
        while (idx < nBlok[gameNiveau - 1]) {
            snapManager.getSnappointByIde(idx + SNAP_IDE_SOURCE).setEnabled(true);
            snapManager.getSnappointByIde(idx + SNAP_IDE_TARGET).setEnabled(true);
            idx++;
        }
    }

    private void setGameState(Gamestate state) {
        // Re-entering the current state does nothing. Otherwise, entering any allowed state drops
        // any dragged or sliding sprite, so drawGUI stops painting it.
        if (gameState == state) return;
        switch (state) {
            case gsNewExercise:
            case gsFirstExercise:
            case gsTouchControl:
            case gsShowWrongAnswer:
            case gsAnimateNarDone:
            case gsNone:
            case gsAnimateNar:
                dragSprite = null;
                slidingSprite = null;
                gameState = state;
                break;
            case gsObjectSliding:
            case gsRestoreSliding:
            case gsDragging:
            default:
                // Sliding states need a sprite and must go through setStateSliding, and gsDragging
                // is not accepted here at all.
                throw new RuntimeException("unexpected default case");
        }
    }

    private void setStateSliding(Gamestate state, DESprite sprite) {
        // The sprite is checked before the same-state shortcut, so a null sprite fails even if the
        // state would not change.
        if (sprite == null) throw new RuntimeException("sprite == null");
        if (gameState == state) return;
        switch (state) {
            case gsObjectSliding:
            case gsRestoreSliding:
                dragSprite = null;
                slidingSprite = sprite;
                gameState = state;
                break;
            default:
                throw new RuntimeException("unexpected default case");
        }
    }

    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint sourceSnappoint, DESnappoint targetSnappoint) {
        // A marked move is accepted only if the block's position equals the target's tag and a
        // neighbour of that target is already filled. A filled target has tag -1, so it fails both
        // tests.
        if (checkDropPos(targetSnappoint.getTag()) & sourceSnappoint.getSpriteTag() == targetSnappoint.getTag()) {
            // The sprite leaves its source slot and is drawn through slidingSprite until
            // updateSliding links it to the target.
            DESprite sprite = sourceSnappoint.unlinkSprite();
            startObjectSliding(sprite, targetSnappoint);
            timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
            SoundManager.playClickSound();
            setStateSliding(Gamestate.gsObjectSliding, sprite);
            return MoveMarkedReply.mmrSliding;
        } else {
            // A rejected move shows the error until TIMER_WRONG_ANSWER fires or the player taps.
            timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
            SoundManager.playErrorSound();
            setGameState(Gamestate.gsShowWrongAnswer);
            return MoveMarkedReply.mmrRejectedTiming;
        }
    }

    @Override
    public boolean startDragObject(DESnappoint fromSnappoint, int x, int y) {
        if (fromSnappoint.getSprite() != null) {
            dragSprite = fromSnappoint.unlinkSprite();
            // Centres the block on the finger. The blocks are square, so half the width also
            // serves as the vertical offset.
            dragSprite.setLeft(x - dragSprite.getWidth() / 2);
            dragSprite.setTop(y - dragSprite.getWidth() / 2);
            SoundManager.playPickupSound();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void moveDragObject(DESnappoint draggedSnappoint, int x, int y) {
        if (draggedSnappoint != null) {
            dragSprite.setLeft(x - dragSprite.getWidth() / 2);
            dragSprite.setTop(y - dragSprite.getWidth() / 2);
        }
    }

    @Override
    public boolean dropDragObject(DESnappoint dropSnappoint) {
        // A drop is accepted onto an empty slot whose tag is -1, meaning a source slot, or onto an
        // empty target whose tag equals the block's position when checkDropPos allows it.
        if (((dropSnappoint.getTag() == -1 || (dropSnappoint.getTag() == dragSprite.getTag() && checkDropPos(dropSnappoint.getTag())))
                & (dropSnappoint.getSprite() == null))) {
            dropSnappoint.linkSprite(dragSprite);
            SoundManager.playClickSound();
            // Only a drop onto a target slot returns true. A drop back onto a source slot links
            // the sprite but returns false.
            if (dropSnappoint.getIde() < SNAP_IDE_SOURCE) {  // target snappoint
                // The filled target is given tag -1 so that it no longer accepts blocks and no
                // longer counts as an open position in checkDropPos.
                dropSnappoint.setTag(-1);
                checkGameCompleted();
                dragSprite = null;
                return true;
            }
            return false;
        } else {
            SoundManager.playErrorSound();
            return false;
        }
    }

    /**
     * A target tag t at ide t+1 may be filled only when a neighbouring target is occupied: for t =
     * 0 the slot at ide 2, for the last tag the slot just before it, and otherwise either side.
     * Any other tag, including -1, returns false.
     */
    boolean checkDropPos(int targetTag) {
        // a block may only be placed next to an already placed neighbour
        if (targetTag == 0 & snapManager.getSnappointByIde(2).getSprite() != null) {
            return true;
        } else if (targetTag == nBlok[gameNiveau - 1] - 1 & snapManager.getSnappointByIde(nBlok[gameNiveau - 1] + SNAP_IDE_TARGET - 2).getSprite() != null) {
            return true;
        } else if (targetTag > 0 & targetTag < nBlok[gameNiveau - 1] - 1) {
            if (snapManager.getSnappointByIde(targetTag + SNAP_IDE_TARGET - 1).getSprite() != null) {
                return true;
            } else if (snapManager.getSnappointByIde(targetTag + SNAP_IDE_TARGET + 1).getSprite() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint snappoint) {
        // This screen never moves blocks automatically.
        return AutoMoveReply.amrNone;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint dropSnappoint) {
        // The dragged block slides back to the snappoint the touch control supplies, using the
        // same state and timer as an accepted move.
        startObjectSliding(dragSprite, dropSnappoint);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        setStateSliding(Gamestate.gsObjectSliding, dragSprite);
        return RestoreObjectReply.rorSliding;
    }

    private boolean checkGameCompleted() {
        // Target slots sit at list indices 0..n-1, so the board is complete once each of them
        // holds a sprite.
        for (int i = 0; i < nBlok[gameNiveau - 1]; i++) {
            if (snapManager.snapPoints.get(i).getSprite() == null) {
                return false;
            }
        }
        return true;
    }

    private void startObjectSliding(DESprite sprite, DESnappoint targetSnappoint) {
        slideToSnappoint = targetSnappoint;
        slidingXStart = sprite.getLeft();
        slidingXDelta = targetSnappoint.getxPos() - slidingXStart;
        slidingYStart = sprite.getTop();
        slidingYDelta = targetSnappoint.getyPos() - slidingYStart;
        // The duration is the straight-line distance divided by 10. A move of 300 across and 400
        // down gives 500 / 10 = 50. Under 10 pixels it is 0, and updateSliding then links the
        // sprite on the first tick.
        slidingMaxTime = (int) (Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10);
    }

    private void genereerGetalrij() {
        // Builds a permutation of 0..n-1 by drawing random values and redrawing any value found in
        // positions 0..n-2. The last value drawn is the only one still missing, so each index
        // appears exactly once.
        getalrij[0] = generator.nextInt(getalrij.length);
        for (int i = 0; i < getalrij.length - 1; i++) {
            int index = generator.nextInt(getalrij.length);
            while (checkInGetalrij(index)) {
                index = generator.nextInt(getalrij.length);
            }
            getalrij[i + 1] = index;
        }
    }

    private boolean checkInGetalrij(int waarde) {
        // Only positions 0..n-2 are checked, and any of them not yet filled in this pass still
        // hold earlier values. This never blocks every remaining value, so the redraw loop always
        // ends.
        for (int i = 0; i < getalrij.length - 1; i++) {
            if (getalrij[i] == waarde) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawGUI() {
        Graphics g = game.getGraphics();
        // Drawing order sets layering: background, frames, slot crosses, placed sprites, markers,
        // then the moving block and the animation on top.
        g.clear(0xff868686);
        g.drawPixmap(topFrame.pixmap, scaleX(10), scaleY(7));
        g.drawPixmap(bottomFrame.pixmap, scaleX(10), scaleY(161));
        g.drawPixmap(targetFrame.pixmap, targetFrameLeft[gameNiveau - 1], targetFrameTop[gameNiveau - 1]);
        // A white cross shows the slot a block was dragged from, or otherwise the slot it will be
        // restored to.
        if (touchControl.getDraggedSnappoint() != null) {
            snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, 0xffffffff);
        } else if (touchControl.getRestoreSnappoint() != null) {
            snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, 0xffffffff);
        }
        snapManager.paintSprites(g);
        DESnappoint markedSnapPoint = touchControl.getMarkedSnappoint();
        if (markedSnapPoint != null) {
            // create markerPixmap lazy
            if (markedSnapPoint != displayedMarker) {
                // The marker outline is redrawn only when a different snappoint is marked, and the
                // cached pixmap is reused on later frames.
                markerPixmap = createMarker(markedSnapPoint.getRect(), 1, 0xffffffff, Paint.Style.STROKE);
                displayedMarker = markedSnapPoint;
            }
            g.drawPixmap(markerPixmap, markedSnapPoint.getxPos(), markedSnapPoint.getyPos());
        }
        DESnappoint redMarkedSnapPoint = touchControl.getErrorSnappoint();
        if (redMarkedSnapPoint != null) {
            // create errorPixmap lazy
            if (redMarkedSnapPoint != displayedError) {
                // The error outline is red and 5 wide, against 1 for the white marker.
                errorPixmap = createMarker(redMarkedSnapPoint.getRect(), 5, 0xffff0000, Paint.Style.STROKE);
                displayedError = redMarkedSnapPoint;
            }
            g.drawPixmap(errorPixmap, redMarkedSnapPoint.getxPos(), redMarkedSnapPoint.getyPos());
        }
        // At most one loose block is drawn: the dragged one wins over a sliding one.
        if (dragSprite != null) {
            g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
        } else if (slidingSprite != null) {
            g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
        }

        switch (gameState) {
            case gsAnimateNar:
            case gsAnimateNarDone:
                g.drawPixmap(narSprite.getPixmap(), scaleX(416), scaleY(160));
                break;
        }
    }

    private boolean updateSliding(int elapsedTime, int elapsedCounter) {
        // A negative elapsed time ends the slide without linking the sprite.
        if (elapsedTime < 0) return false;
        if (slidingSprite == null) throw new RuntimeException("slidingSprite == null");
        if (elapsedTime < slidingMaxTime) {
            // Linear interpolation in integer arithmetic, with the multiply done before the
            // divide. With start 100, delta 300, maxTime 50 and elapsed 25, left = 100 + 300 * 25
            // / 50 = 250.
            slidingSprite.setLeft(slidingXStart + slidingXDelta * elapsedTime / slidingMaxTime);
            slidingSprite.setTop(slidingYStart + slidingYDelta * elapsedTime / slidingMaxTime);
            return true;
        } else {
            if (slideToSnappoint == null) throw new RuntimeException("slideToSnappoint == null");
            // The sprite is linked to its destination only when time has run out, and clearing
            // slidingSprite stops drawGUI from painting it separately.
            slideToSnappoint.linkSprite(slidingSprite);
            slidingSprite = null;
            return false;
        }
    }

    private Pixmap createMarker(Rect r, int lineWidth, int col, Paint.Style style) {
        // The bitmap is one pixel larger than the rectangle in each direction, so the stroke along
        // the right and bottom edges at r.width() and r.height() is not clipped.
        Bitmap markerBitmap = Bitmap.createBitmap(r.width() + 1, r.height() + 1, Bitmap.Config.ARGB_8888);
        Paint markerPaint = new Paint();
        markerPaint.setStrokeWidth(lineWidth);
        markerPaint.setStyle(style);
        markerPaint.setColor(col);
        if (markerBitmap != null) {
            Canvas markerCanvas = new Canvas(markerBitmap);
            markerCanvas.drawRect(0, 0, r.width(), r.height(), markerPaint);
            return new AndroidPixmap(markerBitmap, Graphics.PixmapFormat.ARGB8888);
        } else {
            return null;
        }
    } // rectangle form Android

    private void startAnimateNar() {
        narSprite.setActivePixmap(0);
    }

    boolean updateNar(int timerTicks) {
        // Ticks 1 to 5 show frames 0 to 4 in turn, with a sound at tick 4. Ticks 6 to 9 then
        // alternate frames 3 and 4, and tick 9 returns false so handleTimer stops the timer and
        // enters gsAnimateNarDone.
        if (timerTicks > 0 && timerTicks < 6) {
            narSprite.setActivePixmap(timerTicks - 1);
        }
        if (timerTicks == 4) {
            SoundManager.playBoingSound();
        }
        if (timerTicks == 6 || timerTicks == 8) {
            narSprite.setActivePixmap(3);
        }
        if (timerTicks == 7 || timerTicks == 9) {
            narSprite.setActivePixmap(4);
            if (timerTicks == 9) {
                return false;
            }
        }
        return true;
    }

}
