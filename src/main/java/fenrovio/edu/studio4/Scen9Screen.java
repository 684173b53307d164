/*
 * Runs a pattern-continuation exercise whose size depends on the scenario level. A random short
 * pattern of coloured shapes is slid one piece at a time from the supply slots in the bottom frame
 * into the first slots of a track in the top frame. The player then fills the rest of the track by
 * tapping or dragging pieces so that the pattern repeats. Everything goes through the Gamestate
 * field: update polls input and starts exercises, handleTimer advances the pattern, object and
 * animation timers, and the DETouchInterface callbacks from DETouchControl start drags and slides.
 * Pressing confirm checks every slot after the model; a full match plays the nar animation,
 * otherwise missing and wrong slots are marked until the next touch.
 */
package fenrovio.edu.studio4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Polling in update, timer ticks and DETouchControl callbacks all read or set gameState, so each
 * handler first checks or changes it. While set, dragSprite and slidingSprite are drawn on top of
 * the placed sprites.
 */
public class Scen9Screen extends ScaledScreen implements DETouchInterface {
    /**
     * Index of this screen in Settings.scenLevel, and the value update compares with
     * Settings.nextRandomScenario to decide whether to switch screens.
     */
    private static final int SCENARIO_IDX = 8;
    private static final int TIMER_ANIMATE_NAR = 1; // nar animation
    private static final int TIMER_OBJECT_SLIDING = 2; // object sliding
    private static final int TIMER_PATTERN_DELAY = 3; // delay before next pattern slide
    private static final int TIMER_PATTERN_SLIDING = 4; // pattern sliding

    /**
     * Pattern slots take ides from 1 upward and supply slots from 31 upward, so ide >=
     * SNAP_IDE_SUPPLIES tells the two apart; the longest track (level 3) ends at ide 24, below 31.
     */
    private static final int SNAP_IDE_PATTERN = 1;
    private static final int SNAP_IDE_SUPPLIES = 31;

    /**
     * Starts at gsNone so the constructor's switch to gsFirstExercise is not skipped by the
     * same-state check in setGameState.
     */
    private Gamestate gameState = Gamestate.gsNone;

    /**
     * Z acceleration truncated to int on each polled frame; it is only compared with 12 after the
     * nar animation has finished.
     */
    private int accelerationZ;
    private DETouchControl touchControl;
    private DESnapManager snapManager;
    private DEFrame topFrame;
    private DEFrame bottomFrame;
    private DEPictureButton confirmButton;
    private DESprite dragSprite;

    /**
     * Shape pixmaps indexed [shape][colour]; loadPictures fills four shapes in the first three
     * colour columns on level 1, or five on levels 2 and 3, so the sixth column stays empty.
     */
    private final Pixmap[][] vormPixmaps = new Pixmap[4][6];
    private Pixmap vraagtekenPixmap;
    private Pixmap kruisPixmap;
    private DESprite narSprite;

    private int narPositionX;
    private int narPositionY;

    /**
     * Frames around every pattern slot, in the order makeSnappointFrames meets them; initGame
     * reads entry i as the frame of pattern ide i + 1.
     */
    private final ArrayList<DEFrame> targetFrames = new ArrayList<>();
    /**
     * Model pattern held as supply tags: entry v names supply ide v + SNAP_IDE_SUPPLIES, whose
     * sprite tag is v. Its size (2, 3 or 4 by level) is the period evaluateObjects repeats.
     */
    private ArrayList<Integer> patternList = new ArrayList<>();
    /**
     * Outline around the frames of the model slots, recomputed by initGame and drawn in white by
     * drawGUI.
     */
    private Rect patternMarkerRect;
    /**
     * Index into patternList of the model piece now sliding; fillPattern(true) resets it to -1 and
     * each call advances it by one.
     */
    private int patternIdx;

    /**
     * Linear slide state shared by object, restore and model slides: start corner, offset to the
     * target and duration in the timer's elapsed units. A new slide overwrites these fields, so
     * two slides cannot run together.
     */
    private int slidingXStart = 0;
    private int slidingXDelta = 0;
    private int slidingYStart = 0;
    private int slidingYDelta = 0;
    private int slidingMaxTime = 100;
    private DESprite slidingSprite = null;
    private DESnappoint slideToSnappoint = null;

    /**
     * Counts frames with Z acceleration above 12 after the animation. It is not reset when the
     * value drops below 12, so 11 such frames in total, not in a row, start the next exercise;
     * initGame resets it.
     */
    private int accelerationCount = 0;

    /**
     * Slots that failed the last evaluation; empty before an evaluation and after a correct one,
     * and cleared by the first touch in gsShowEvaluation so the marks disappear.
     */
    private final ArrayList<ObjectResultData> objectResultData = new ArrayList<>();

    /**
     * Outline pixmap cached for displayedMarker; it is rebuilt only when a different snappoint is
     * marked.
     */
    private Pixmap markerPixmap = null;
    private DESnappoint displayedMarker = null;

    public Scen9Screen(Game game) {
        super(game);
        name = "Scenario 9";
        // initGUI reads the level through getGameLevel, so frames, slots and pictures are laid out
        // for the level current at construction.
        initGUI();
        // gsFirstExercise makes the first update fall through to the code that starts an exercise.
        setGameState(Gamestate.gsFirstExercise);
    }

    /**
     * initGUI builds the layout once from this value while initGame and evaluateObjects read it
     * again, so they agree only while the level stays the same.
     */
    private int getGameLevel() {
        return Settings.scenLevel[SCENARIO_IDX];
    }

    @Override
    protected void handleTimer(int timer) {
        // Every tick redraws, including the tick that ends a timer.
        invalidateScreen();
        switch (timer) {
            case TIMER_ANIMATE_NAR:
                // Each timer belongs to one state (the object timer to two); a tick in any other
                // state throws rather than being ignored.
                if (gameState != Gamestate.gsAnimateNar) throw new RuntimeException("unexpected gamestate for timer event");
                // updateNar returns false after its last frame; the timer is then cancelled and
                // gsAnimateNarDone lets a touch or a shake start a new exercise.
                if (! updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) {
                    timers.cancelTimer(TIMER_ANIMATE_NAR);
                    setGameState(Gamestate.gsAnimateNarDone);
                }
                break;
            case TIMER_PATTERN_DELAY:
                if (gameState != Gamestate.gsPatternDelay) throw new RuntimeException("unexpected gamestate for timer event");
                // One-shot delay: cancelled on its first tick, before the first model piece is
                // started.
                timers.cancelTimer(TIMER_PATTERN_DELAY);
                // fillPattern(true) restarts at the first model entry and creates the repeating
                // TIMER_PATTERN_SLIDING timer; it returns null only for an empty patternList,
                // which leaves the state at gsPatternDelay.
                DESprite sprite = fillPattern(true);
                if (sprite != null) {
                    setStateSliding(Gamestate.gsPatternSliding, sprite);
                }
                break;
            case TIMER_PATTERN_SLIDING:
                if (gameState != Gamestate.gsPatternSliding) throw new RuntimeException("unexpected gamestate for timer event");
                // Each tick moves the model piece; once updateSliding links it to its slot, the
                // timer is cancelled and update picks up gsPatternSlidingDone to start the next
                // piece.
                if (!updateSliding(timers.getElapsedTime(TIMER_PATTERN_SLIDING), timers.getElapsedCounter(TIMER_PATTERN_SLIDING))) {
                    timers.cancelTimer(TIMER_PATTERN_SLIDING);
                    setGameState(Gamestate.gsPatternSlidingDone);
                }
                break;
            case TIMER_OBJECT_SLIDING:
                // Shared by a move started in moveMarkedObject (gsObjectSliding) and a slide back
                // started by restoreDragObject (gsRestoreSliding).
                if ((gameState != Gamestate.gsObjectSliding) && (gameState != Gamestate.gsRestoreSliding)) throw new RuntimeException("unexpected gamestate for timer event");
                if (! updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
                    timers.cancelTimer(TIMER_OBJECT_SLIDING);
                    // Only a completed move plays the clack sound; a restore ends silently.
                    if (gameState == Gamestate.gsObjectSliding) SoundManager.playClackSound();
                    // The state is back to gsTouchControl before DETouchControl is told that the
                    // slide has ended.
                    setGameState(Gamestate.gsTouchControl);
                    touchControl.slidingCompleteEvent();
                }
                break;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        switch (gameState) {
            case gsFirstExercise:
                break;
            case gsNewExercise:
                // Asks Settings for the next scenario and activates it only when another index
                // comes back; in both cases the break falls through and this screen starts a new
                // exercise.
                int scenToStart = Settings.nextRandomScenario();
                if (scenToStart != SCENARIO_IDX) game.activateScenario(scenToStart);
                break;
            case gsPatternSlidingDone:
                // Continues the model: the next piece slides from its supply slot, or after the
                // last entry the player takes over.
                DESprite sprite = fillPattern(false);
                if (sprite != null) {
                    setStateSliding(Gamestate.gsPatternSliding, sprite);
                } else setGameState(Gamestate.gsTouchControl);
                // Returning here and at the end of the default branch keeps these states out of
                // the new-exercise code below the switch.
                return;
            default:
                // Read on every polled frame in all remaining states, though only used in
                // gsAnimateNarDone.
                accelerationZ = (int) game.getInput().getAccelZ();
                if ((gameState == Gamestate.gsAnimateNarDone) && (accelerationZ > 12)) {
                    accelerationCount++;
                    if (accelerationCount > 10) {
                        setGameState(Gamestate.gsNewExercise);
                    }
                }

                List<Input.KeyEvent> kEvents = game.getInput().getKeyEvents();
                List<Input.TouchEvent> events = game.getInput().getTouchEvents();
                int len = events.size();
                // An index loop, so a touch can be handled a second time by stepping i back.
                for(int i = 0; i < len; i++) {
                    Input.TouchEvent event = events.get(i);
                    switch (gameState) {
                        case gsShowEvaluation:
                            switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                                case berButtonArmed:
                                case berButtonShoot:
                                    invalidateScreen();
                                    break;
                                default:
                                    // Any touch down that the confirm button neither arms nor
                                    // shoots dismisses the marks and goes straight back to
                                    // editing.
                                    if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                                        invalidateScreen();
                                        objectResultData.clear();
                                        setGameState(Gamestate.gsTouchControl);
                                        // handle this touch event again in the touch-control state
                                        i--;
                                    }
                                    break;
                            }
                            break;
                        case gsTouchControl:
                            // Only when DETouchControl answers tcrNone is the event passed on to
                            // the confirm button.
                            switch(touchControl.handleTouchEvent(event.type, event.x, event.y)) {
                                case tcrNone:
                                    invalidateScreen();
                                    switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                                        case berButtonArmed:
                                        case berButtonEntry:
                                        case berButtonExit:
                                            invalidateScreen();
                                            break;
                                        case berButtonShoot:
                                            invalidateScreen();
                                            // On berButtonShoot the whole track after the model is
                                            // checked at once; evaluateObjects also refills
                                            // objectResultData.
                                            boolean isCorrect = evaluateObjects();
                                            if (isCorrect) {
                                                startAnimateNar();
                                                // Each TIMER_ANIMATE_NAR tick passes its counter to
                                                // updateNar, which picks the nar frame.
                                                timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                                                setGameState(Gamestate.gsAnimateNar);
                                            } else {
                                                // Icons must be attached before the next drawGUI,
                                                // which draws data.sprite for each result.
                                                displayEvaluation();
                                                SoundManager.playErrorSound();
                                                setGameState(Gamestate.gsShowEvaluation);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    invalidateScreen();
                                    break;
                            }
                            break;
                        case gsAnimateNarDone:
                            // After the animation, any touch down starts the next exercise, like
                            // the shake counted above.
                            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                                invalidateScreen();
                                setGameState(Gamestate.gsNewExercise);
                            }
                            break;
                    }
                }
                return;
        }
        // start a new exercise
        invalidateScreen();
        // Reached from gsFirstExercise and gsNewExercise: slots and pattern are reset, then a
        // short one-shot delay runs before the model slides in.
        initGame();
        timers.createOneShotTimer(TIMER_PATTERN_DELAY, 20);
        setGameState(Gamestate.gsPatternDelay);
    }

    private Gamestate getGameState() {
        return gameState;
    }

    private void setGameState(Gamestate newState) {
        // Same-state calls do nothing, so dragSprite and slidingSprite survive them.
        if (gameState == newState) return;
        switch (newState) {
            case gsNone:
            case gsFirstExercise:
            case gsNewExercise:
            case gsTouchControl:
            case gsAnimateNar:
            case gsAnimateNarDone:
            case gsShowEvaluation:
            case gsPatternDelay:
            case gsPatternSlidingDone:
                // Entering any non-sliding state drops both the dragged and the sliding sprite
                // from drawing.
                dragSprite = null;
                slidingSprite = null;
                gameState = newState;
                break;
            default:
                // Sliding states must go through setStateSliding, which also sets slidingSprite.
                throw new RuntimeException("unexpected default case");
        }
    }

    private void setStateSliding(Gamestate newState, DESprite sprite) {
        // A null sprite is rejected here, before a timer tick can reach updateSliding with it.
        if (sprite == null) throw new RuntimeException("sprite == null");
        // Calling with the current state keeps the old slidingSprite.
        if (gameState == newState) return;
        switch (newState) {
            case gsPatternSliding:
            case gsObjectSliding:
            case gsRestoreSliding:
                dragSprite = null;
                slidingSprite = sprite;
                gameState = newState;
                break;
            default:
                throw new RuntimeException("unexpected default case");
        }
    }

    // Touchcontrol interface
    // -----------------------
    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint startPoint, DESnappoint endPoint) {
        // Handles a move from the marked snappoint to another one. Supply to empty pattern slot
        // places a copy, pattern to empty pattern slot moves the piece, pattern to supply returns
        // it only to the supply with the same tag, and supply to supply is redirected to the drag
        // path. Each accepted case sets up the slide before creating TIMER_OBJECT_SLIDING and
        // entering gsObjectSliding; updateSliding later links the sprite to endPoint.
        DESprite sprite;
        // Source is a supply snappoint
        if (startPoint.getIde() >= SNAP_IDE_SUPPLIES) {
            // End is a pattern snappoint: create copy and slide it there when empty
            if (endPoint.getIde() < SNAP_IDE_SUPPLIES) {
                sprite = endPoint.getSprite();
                if (sprite != null) {
                    SoundManager.playErrorSound();
                    return MoveMarkedReply.mmrRejected;
                } else {
                    // The supply keeps its own sprite; a copy slides, so the same piece can be
                    // used any number of times.
                    sprite = new DESprite(startPoint.getSprite());
                    startObjectSliding(sprite, endPoint);
                    timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
                    SoundManager.playClickSound();
                    setStateSliding(Gamestate.gsObjectSliding, sprite);
                    return MoveMarkedReply.mmrSliding;
                }
            } else return MoveMarkedReply.mmrRedirect; // both are supply snappoints: redirect to 'DragObject'
        } else if (endPoint.getIde() >= SNAP_IDE_SUPPLIES) {
            // Supplies keep their tag, so a piece goes back only to the supply holding the same
            // shape and colour; a piece with tag 5 is accepted only by ide 36.
            if (startPoint.getSpriteTag() == endPoint.getTag()) {
                sprite = startPoint.unlinkSprite();
                startObjectSliding(sprite, endPoint);
                timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
                SoundManager.playClickSound();
                setStateSliding(Gamestate.gsObjectSliding, sprite);
                return MoveMarkedReply.mmrSliding;
            } else {
                SoundManager.playErrorSound();
                return MoveMarkedReply.mmrRejected;
            }
        } else {
            // Both are pattern snappoints: accept only when the end is empty
            if (endPoint.getSprite() == null) {
                // The piece leaves its old slot before sliding, so that slot is already empty
                // while it moves.
                sprite = startPoint.unlinkSprite();
                startObjectSliding(sprite, endPoint);
                timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
                SoundManager.playClickSound();
                setStateSliding(Gamestate.gsObjectSliding, sprite);
                return MoveMarkedReply.mmrSliding;
            } else {
                SoundManager.playErrorSound();
                return MoveMarkedReply.mmrRejected;
            }
        }
    }

    /**
     * Picks up a piece under the touch: a supply gives a copy, a filled pattern slot gives up its
     * own piece, and an empty pattern slot refuses the drag. The sprite is centred on the touch
     * point.
     */
    @Override
    public boolean startDragObject(DESnappoint startPoint, int x, int y) {
        // Source is supply snappoint: create copy object
        if (startPoint.getIde() >= SNAP_IDE_SUPPLIES) {
            dragSprite = new DESprite(startPoint.getSprite());
            // Width serves for both offsets because the shape pixmaps are cut square; a 40-wide
            // sprite touched at (200, 300) gets its corner at (180, 280).
            dragSprite.setLeft(x - (dragSprite.getWidth() / 2));
            dragSprite.setTop(y - (dragSprite.getWidth() / 2));
            SoundManager.playPickupSound();
            return true;
        } else {
            // source is pattern snappoint: unlink object and move it
            if (startPoint.getSprite() != null) {
                dragSprite = startPoint.unlinkSprite();
                dragSprite.setLeft(x - (dragSprite.getWidth() / 2));
                dragSprite.setTop(y - (dragSprite.getWidth() / 2));
                SoundManager.playPickupSound();
                return true;
            } else return false;
        }
    }

    /**
     * Follows the finger only while DETouchControl passes a snappoint; with null the sprite keeps
     * its last position.
     */
    @Override
    @SuppressWarnings("IntegerDivisionInFloatingPointContext")
    public void moveDragObject(DESnappoint snappoint, int x, int y) {
        if (snappoint != null) {
            dragSprite.setLeft(x - (dragSprite.getWidth() / 2));
            dragSprite.setTop(y - (dragSprite.getWidth() / 2));
        }
    }

    /**
     * On a supply, only a matching tag is accepted, and the dragged sprite is then dropped rather
     * than linked, so a copy or a removed piece disappears. On a pattern slot the sprite is linked
     * only if the slot is empty. A false return keeps dragSprite set, which restoreDragObject
     * needs.
     */
    @Override
    public boolean dropDragObject(DESnappoint endPoint) {
        if (endPoint.getIde() >= SNAP_IDE_SUPPLIES) {
            if (dragSprite.getTag() == endPoint.getTag()) {
                SoundManager.playClickSound();
                dragSprite = null;
                return true;
            } else {
                SoundManager.playErrorSound();
                return false;
            }
        } else {
            // End is a pattern snappoint: accept when empty
            if (endPoint.getSprite() == null) {
                endPoint.linkSprite(dragSprite);
                SoundManager.playClackSound();
                dragSprite = null;
                return true;
            } else {
                SoundManager.playErrorSound();
                return false;
            }
        }
    }

    /**
     * Automatic moves are not offered on this screen.
     */
    @Override
    public AutoMoveReply autoMoveObject(DESnappoint startPoint) {
        return AutoMoveReply.amrNone;
    }

    /**
     * Slides the dragged sprite back to the snappoint it came from; setStateSliding moves it from
     * dragSprite to slidingSprite, and updateSliding links it there when done.
     */
    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint startPoint) {
        startObjectSliding(dragSprite, startPoint);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
        return RestoreObjectReply.rorSliding;
    }

    /**
     * Records the start corner and the offset to endPoint for updateSliding; the sprite must
     * already be positioned, as its current left and top become the start.
     */
    private void startObjectSliding(DESprite sprite, DESnappoint endPoint) {
        slideToSnappoint = endPoint;
        slidingXStart = sprite.getLeft();
        slidingXDelta = endPoint.getxPos() - slidingXStart;
        slidingYStart = sprite.getTop();
        slidingYDelta = endPoint.getyPos() - slidingYStart;
        // Duration grows with distance at one elapsed unit per 10 pixels, so an offset of (120,
        // 160) is 200 pixels and takes 20. Under 10 pixels gives 0, and updateSliding then links
        // on the first tick without dividing.
        slidingMaxTime = (int)Math.sqrt((slidingXDelta * slidingXDelta) + (slidingYDelta * slidingYDelta)) / 10;
    }

    /**
     * Model pieces always take 25 units whatever the distance, so each piece of the model arrives
     * at the same pace.
     */
    private void startModelSliding(DESprite sprite, DESnappoint endPoint) {
        slideToSnappoint = endPoint;
        slidingXStart = sprite.getLeft();
        slidingXDelta = endPoint.getxPos() - slidingXStart;
        slidingYStart = sprite.getTop();
        slidingYDelta = endPoint.getyPos() - slidingYStart;
        slidingMaxTime = 25;
    }

    /**
     * Moves slidingSprite in a straight line and returns true while moving; at or past
     * slidingMaxTime it links the sprite to slideToSnappoint, clears slidingSprite and returns
     * false so the caller cancels its timer. A negative elapsed value returns false without
     * linking, and counter is not used.
     */
    private boolean updateSliding(int elapsed, int counter) {
        if (elapsed < 0) return false;
        if (slidingSprite == null) throw new RuntimeException("slidingSprite == null");
        if (elapsed < slidingMaxTime) {
            // Integer arithmetic: with start 100, delta 200, maxTime 20 and elapsed 5, left = 100
            // + 1000 / 20 = 150.
            slidingSprite.setLeft(slidingXStart + ((slidingXDelta * elapsed) / slidingMaxTime));
            slidingSprite.setTop(slidingYStart + ((slidingYDelta * elapsed) / slidingMaxTime));
            return true;
        } else {
            if (slideToSnappoint != null) slideToSnappoint.linkSprite(slidingSprite);
            else throw new RuntimeException("slideToSnappoint == null");
            slidingSprite = null;
            return false;
        }
    }

    /**
     * Starts the slide of the next model piece and returns its new sprite, or null once every
     * entry has been placed. Entry k goes to pattern ide k + 1, and its copy is taken from supply
     * ide value + 31.
     */
    private DESprite fillPattern(boolean start) {
        DESprite sprite;
        if (start) patternIdx = -1;
        if (patternIdx < (patternList.size() - 1)) {
            patternIdx++;
            // For patternList [7, 2] the second call has patternIdx 1: target ide 2, source ide
            // 33.
            DESnappoint target = snapManager.getSnappointByIde(patternIdx + SNAP_IDE_PATTERN);
            DESnappoint source = snapManager.getSnappointByIde(patternList.get(patternIdx) + SNAP_IDE_SUPPLIES);
            sprite = new DESprite(source.getSprite());
            startModelSliding(sprite, target);
            // Repeat timer for this piece; handleTimer cancels it when updateSliding finishes,
            // before fillPattern creates the next one.
            timers.createRepeatTimer(TIMER_PATTERN_SLIDING, 3);
        } else sprite = null;
        return sprite;
    }

    /**
     * Builds the level-dependent layout once: frames, confirm button, snappoints, slot frames and
     * pictures. The level must be 1, 2 or 3, as only these cases create the frames used below.
     */
    private void initGUI() {
        snapManager = new DESnapManager();
        dragSprite = null;

        switch (getGameLevel()) {
            case 1:
                topFrame = new DEFrame(scaleX(10), scaleY(7), scale(620), scale(270), "++.--");
                bottomFrame = new DEFrame(scaleX(10), scaleY(284), scale(620), scale(110), "++.--");
                break;
            case 2:
            case 3:
                topFrame = new DEFrame(scaleX(10), scaleY(7), scale(620), scale(290), "++.--");
                bottomFrame = new DEFrame(scaleX(10), scaleY(304), scale(620), scale(90), "++.--");
                break;
        }
        topFrame.setColorFrame(0xff868686);
        topFrame.setColorLight(0xffb2b2b2);
        topFrame.setColorShadow(0xff5f5f5f);
        bottomFrame.setColorFrame(0xff003300);
        bottomFrame.setColorLight(0xffb2b2b2);
        bottomFrame.setColorShadow(0xff5f5f5f);
        // Confirm Button
        confirmButton = new DEPictureButton(66, 41, "..", getScaleFactor());
        confirmButton.setLeft(scaleX(287));
        confirmButton.setTop(scaleY(190));
        confirmButton.setColorBorder(0xffcccccc);
        AndroidPixmap aPixmap;
        aPixmap = (AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen5/Confirm.svg", getScaleFactor());
        confirmButton.setBitmap(aPixmap.bitmap);
        // Order matters: makeSnappoints places slots inside the frame rects, and
        // makeSnappointFrames needs those slots to exist.
        makeSnappoints();
        makeSnappointFrames();
        loadPictures();
    }

    /**
     * Creates DETouchControl and all snappoints, registering each as both source and target.
     * Supply slots come first from ide 31, with two middle grid columns left empty on levels 1 and
     * 2; pattern slots follow from ide 1, and setEnabled is called only for those after the model.
     */
    private void makeSnappoints() {
        Point pt;
        DESnappoint startPoint = null;
        int snappointIdx;

        touchControl = new DETouchControl(snapManager, this);
        switch (getGameLevel()) {
            case 1: // pattern: 2 elementen; supplies: 2 x 6 elementen
                // Template whose size the other slots copy; positions subtract half its size (21)
                // so each slot is centred on its grid point.
                startPoint = new DESnappoint(0, 0, scale(42), scale(42), true);
                ScreenMatrix smatrix1 = new ScreenMatrix(bottomFrame.getRect(), 8, 2, scale(60), scale(30));
                snappointIdx = SNAP_IDE_SUPPLIES;
                for (int setIdx = 0; setIdx < 2; setIdx++) {
                    for (int elementIdx = 0; elementIdx < 3; elementIdx++) {
                        pt = smatrix1.getElement(setIdx, elementIdx);
                        snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(21), pt.y - scale(21)));
                        touchControl.addSource(snappointIdx);
                        touchControl.addTarget(snappointIdx);
                        snappointIdx++;
                    }
                    for (int elementIdx = 5; elementIdx < 8; elementIdx++) {
                        pt = smatrix1.getElement(setIdx, elementIdx);
                        snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(21), pt.y - scale(21)));
                        touchControl.addSource(snappointIdx);
                        touchControl.addTarget(snappointIdx);
                        snappointIdx++;
                    }
                }
                // Level 1 track: 8 slots in one row, ides 1 to 8; ides 1 and 2 hold the model, so
                // setEnabled is called for 3 to 8.
                snappointIdx = SNAP_IDE_PATTERN;
                smatrix1 = new ScreenMatrix(topFrame.getRect(), 8, 1, scale(60), scale(124));
                for (int elementIdx = 0; elementIdx < 8; elementIdx++) {
                    pt = smatrix1.getElement(0, elementIdx);
                    snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(21), pt.y - scale(21)));
                    touchControl.addSource(snappointIdx);
                    touchControl.addTarget(snappointIdx);
                    if (snappointIdx > 2) snapManager.getSnappointByIde(snappointIdx).setEnabled(true);
                    snappointIdx++;
                }
                break;
            case 2: // pattern: 3 elementen; supplies 2 x 8 elementen
            case 3: // pattern: 4 element; supplies 2 x 10 elementen
                startPoint = new DESnappoint(0, 0, scale(30), scale(30), true);
                ScreenMatrix smatrix2 = new ScreenMatrix(bottomFrame.getRect(), 10, 2, scale(60), scale(24));
                snappointIdx = SNAP_IDE_SUPPLIES;
                for (int setIdx = 0; setIdx < 2; setIdx++) {
                    // Level 3 takes columns 0-4 and 5-9 of each row (20 supplies, tags 0 to 19);
                    // level 2 takes 0-3 and 6-9 (16 supplies, tags 0 to 15).
                    for (int elementIdx = 0; elementIdx < ((getGameLevel() == 3) ? 5 : 4); elementIdx++) {
                        pt = smatrix2.getElement(setIdx, elementIdx);
                        snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(15), pt.y - scale(15)));
                        touchControl.addSource(snappointIdx);
                        touchControl.addTarget(snappointIdx);
                        snappointIdx++;
                    }
                    for (int elementIdx = ((getGameLevel() == 3) ? 5 : 6); elementIdx < 10; elementIdx++) {
                        pt = smatrix2.getElement(setIdx, elementIdx);
                        snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(15), pt.y - scale(15)));
                        touchControl.addSource(snappointIdx);
                        touchControl.addTarget(snappointIdx);
                        snappointIdx++;
                    }
                }
                snappointIdx = SNAP_IDE_PATTERN;
                // Track for levels 2 and 3 in a 10 by 6 grid: the whole top row (ides 1 to 10),
                // down the last column (ides 11 to 15) and, on level 3, back along the bottom row
                // from column 8 to 0 (ides 16 to 24).
                ScreenMatrix smatrix3 = new ScreenMatrix(topFrame.getRect(), 10, 6, scale(60), scale(34));
                for (int elementIdx = 0; elementIdx < 10; elementIdx++) {
                    pt = smatrix3.getElement(0, elementIdx);
                    snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(15), pt.y - scale(15)));
                    touchControl.addSource(snappointIdx);
                    touchControl.addTarget(snappointIdx);
                    // The model takes the first 3 (level 2) or 4 (level 3) slots, so setEnabled is
                    // called only for later ones.
                    if (snappointIdx > ((getGameLevel() == 3) ? 4 : 3)) snapManager.getSnappointByIde(snappointIdx).setEnabled(true);
                    snappointIdx++;
                }
                for (int setIdx = 1; setIdx < 6; setIdx++) {
                    pt = smatrix3.getElement(setIdx, 9);
                    snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(15), pt.y - scale(15)));
                    touchControl.addSource(snappointIdx);
                    touchControl.addTarget(snappointIdx);
                    snapManager.getSnappointByIde(snappointIdx).setEnabled(true);
                    snappointIdx++;
                }
                if (getGameLevel() == 3) {
                    for (int elementIdx = 8; elementIdx >= 0; elementIdx--) {
                        pt = smatrix3.getElement(5, elementIdx);
                        snapManager.addSnapPoint(new DESnappoint(startPoint, snappointIdx, pt.x - scale(15), pt.y - scale(15)));
                        touchControl.addSource(snappointIdx);
                        touchControl.addTarget(snappointIdx);
                        snapManager.getSnappointByIde(snappointIdx).setEnabled(true);
                        snappointIdx++;
                    }
                }
                break;
        }
    }

    /**
     * Adds a frame 5 scaled pixels wider on each side around every pattern slot. initGame reads
     * targetFrames by position as pattern ide minus one, so snapPoints must yield pattern slots in
     * ide order.
     */
    private void makeSnappointFrames() {
        DEFrame frame;
        for (DESnappoint snappoint : snapManager.snapPoints) {
            if (snappoint.getIde() < SNAP_IDE_SUPPLIES) {
                Rect rect = snappoint.getRect();
                rect.inset(scale(-5), scale(-5));
                frame = new DEFrame(rect, "+.-");
                frame.setColorFrame(0xff969696);
                frame.setColorLight(0xffb2b2b2);
                frame.setColorShadow(0xff5f5f5f);
                targetFrames.add(frame);
            }
        }
    }

    /**
     * Renders the shape sheet once per colour, cuts each sheet into four shape pixmaps, then loads
     * the evaluation icons and the nar frames.
     */
    private void loadPictures() {
        int setIdx;
        final int colors[] = new int[]{
                Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 255),
                Color.rgb(255, 255, 0),
                Color.rgb(0, 153, 0),
                Color.rgb(0, 204, 255),
                Color.rgb(255, 153, 0)
        };

        // Change setIdx replaces the sheet's red with colour setIdx; changes[0] is never used,
        // since org[0] is rendered without a change.
        SVGChangeColors changes[] = new SVGChangeColors[6];
        for (setIdx = 0; setIdx < 6; setIdx++) {
            changes[setIdx] = new SVGChangeColors(colors[0], colors[setIdx]);
        }
        final Pixmap[] org = new Pixmap[6];

        switch (getGameLevel()) {
            case 1:
                // Level 1 renders three colour sheets at 0.45 scale; levels 2 and 3 render five at
                // 0.3 for their smaller slots.
                org[0] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", null, getScaleFactor(0.45f));
                for (setIdx = 1; setIdx < 3; setIdx++) {
                    org[setIdx] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", changes[setIdx], getScaleFactor(0.45f));
                }
                for (int shapeIdx = 0; shapeIdx < 4; shapeIdx++) {
                    for (int colorIdx = 0; colorIdx < 3; colorIdx++) {
                        // Shape shapeIdx is cut from the sheet at x = 100 * shapeIdx (scaled) as a
                        // 92 px square, and column colorIdx is its colour. Tag shapeIdx * colours +
                        // colorIdx in initGame indexes the same grid.
                        vormPixmaps[shapeIdx][colorIdx] = game.getGraphics().newPixmap(org[colorIdx], scale(100 * shapeIdx, 0.45f), 0, scale(92, 0.45f), scale(92, 0.45f), Graphics.PixmapFormat.ARGB4444);
                    }
                }
                break;
            case 2:
            case 3:
                org[0] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", null, getScaleFactor(0.3f));
                for (setIdx = 1; setIdx < 5; setIdx++) {
                    org[setIdx] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", changes[setIdx], getScaleFactor(0.3f));
                }
                for (int shapeIdx = 0; shapeIdx < 4; shapeIdx++) {
                    for (int colorIdx = 0; colorIdx < 5; colorIdx++) {
                        vormPixmaps[shapeIdx][colorIdx] = game.getGraphics().newPixmap(org[colorIdx], scale(100 * shapeIdx, 0.3f), 0, scale(92, 0.3f), scale(92, 0.3f), Graphics.PixmapFormat.ARGB4444);
                    }
                }
                break;
        }
        // vraagtekenPixmap is drawn at 0.85 of the scale on levels 2 and 3, whose slots are 30
        // rather than 42 scaled pixels.
        if (getGameLevel() == 1) {
            vraagtekenPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/Vraagteken.svg", null, getScaleFactor());
        } else {
            vraagtekenPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/Vraagteken.svg", null, getScaleFactor() * 0.85f);
        }
        kruisPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/Kruis.svg", null, getScaleFactor());
        // Five frames, 0 to 4, which updateNar steps through during the animation.
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }

    /**
     * Builds count values in 1..option where the last one added differs from all earlier ones, so
     * for a count of 2 or more the pattern holds at least two different pieces; the list is then
     * shuffled. With option 11 and count 3 it may draw [4, 4], redraw until not 4, say 9, and
     * shuffle [4, 4, 9]. The retry loop can end only if option exceeds the distinct earlier
     * values, which count - 1 < option ensures.
     */
    private void generatePatternList(int option, int count) {
        Random r = new Random();
        int value = 0;
        boolean go;
        patternList = new ArrayList<>();
        // count now means the number of free draws; one more, unique value is added after the
        // loop.
        count -= 1;
        // make a list with random entries
        for (int i = 0; i < count; i++) {
            patternList.add(r.nextInt(option) + 1);
        }
        // add a random entry that is not yet in the list
        go = true;
        while (go) {
            value = r.nextInt(option) + 1;
            go = patternList.contains(value);
        }
        patternList.add(value);
        // mix it up
        Collections.shuffle(patternList);
    }

    /**
     * Resets the track and supplies: empties every pattern slot (8, 15 or 24), gives supply ide 31
     * + k a fresh sprite with tag and sprite tag k = shape * colours + colour, draws a new pattern
     * and recomputes the model outline.
     */
    private void initGame() {
        int num = 0;
        int start;
        accelerationCount = 0;
        switch (getGameLevel()) {
            case 1: // pattern: 2 elementen; supplies 2 x 6 elementen
                start = SNAP_IDE_SUPPLIES;
                for (int i = 0; i < 8; i++) {
                    snapManager.getSnappointByIde(++num).unlinkSprite();
                }
                for (int shapeIdx = 0; shapeIdx < 4; shapeIdx++) {
                    for (int colorIdx = 0; colorIdx < 3; colorIdx++) {
                        snapManager.getSnappointByIde(start).setSprite(new DESprite(vormPixmaps[shapeIdx][colorIdx]));
                        // On level 1, shape 2 with colour 1 gives tag 7 at ide 38.
                        snapManager.getSnappointByIde(start).setSpriteTag(shapeIdx * 3 + colorIdx);
                        snapManager.getSnappointByIde(start).setTag(shapeIdx * 3 + colorIdx);
                        snapManager.getSnappointByIde(start).setEnabled(true);
                        start++;
                    }
                }
                generatePatternList(11, 2);
                break;
            case 2: // pattern: 3 elementen; supplies 2 x 8 elementen
                start = SNAP_IDE_SUPPLIES;
                for (int i = 0; i < 15; i++) {
                    snapManager.getSnappointByIde(++num).unlinkSprite();
                }
                for (int shapeIdx = 0; shapeIdx < 4; shapeIdx++) {
                    for (int colorIdx = 0; colorIdx < 4; colorIdx++) {
                        snapManager.getSnappointByIde(start).setSprite(new DESprite(vormPixmaps[shapeIdx][colorIdx]));
                        snapManager.getSnappointByIde(start).setSpriteTag(shapeIdx * 4 + colorIdx);
                        snapManager.getSnappointByIde(start).setTag(shapeIdx * 4 + colorIdx);
                        snapManager.getSnappointByIde(start).setEnabled(true);
                        start++;
                    }
                }
                generatePatternList(15, 3);
                break;
            case 3: // pattern: 4 element; supplies 2 x 10 elementen
                start = SNAP_IDE_SUPPLIES;
                for (int i = 0; i < 24; i++) {
                    snapManager.getSnappointByIde(++num).unlinkSprite();
                }
                for (int shapeIdx = 0; shapeIdx < 4; shapeIdx++) {
                    for (int colorIdx = 0; colorIdx < 5; colorIdx++) {
                        snapManager.getSnappointByIde(start).setSprite(new DESprite(vormPixmaps[shapeIdx][colorIdx]));
                        snapManager.getSnappointByIde(start).setSpriteTag(shapeIdx * 5 + colorIdx);
                        snapManager.getSnappointByIde(start).setTag(shapeIdx * 5 + colorIdx);
                        snapManager.getSnappointByIde(start).setEnabled(true);
                        start++;
                    }
                }
                generatePatternList(19, 4);
                break;
        }
        // The first union replaces the empty Rect, so the outline covers exactly the 2, 3 or 4
        // model frames before growing by 4 scaled pixels on each side.
        patternMarkerRect = new Rect();
        for (int i = 0; i < patternList.size(); i++) {
            patternMarkerRect.union(targetFrames.get(i).getRect());
        }
        patternMarkerRect.inset(scale(-4), scale(-4));
    }

    /**
     * Compares each slot after the model with the pattern entry at its position modulo the pattern
     * length. A slot whose sprite tag is negative is recorded as missing, a different tag as
     * wrong; the result is true only when nothing was recorded.
     */
    private boolean evaluateObjects() {
        int ide;
        DESnappoint snappointPatroon;
        objectResultData.clear();
        switch (getGameLevel()) {
            case 1:
                for (int i = 0; i < 6; i++) {
                    // Level 1 checks ides 3 to 8; i = 3 is ide 6 and must match patternList[1], as
                    // ide 2 does.
                    ide = i + 3;
                    snappointPatroon = snapManager.getSnappointByIde(ide);
                    int spriteTag = snappointPatroon.getSpriteTag();
                    if (spriteTag >= 0) {
                        if (spriteTag != patternList.get(i % 2)) {
                            // snapIndex stores the ide as an offset from SNAP_IDE_PATTERN;
                            // displayEvaluation adds it back.
                            objectResultData.add(new ObjectResultData(ide - SNAP_IDE_PATTERN, ObjectResult.orWrongObject));
                        }
                    } else {
                        objectResultData.add(new ObjectResultData(ide - SNAP_IDE_PATTERN, ObjectResult.orObjectMissing));
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 12; i++) {
                    ide = i + 4;
                    snappointPatroon = snapManager.getSnappointByIde(ide);
                    int spriteTag = snappointPatroon.getSpriteTag();
                    if (spriteTag >= 0) {
                        // Ides 4 to 15 repeat the 3-entry pattern, and i % 3 picks the entry.
                        if (spriteTag != patternList.get(i % 3)) {
                            objectResultData.add(new ObjectResultData(ide - SNAP_IDE_PATTERN, ObjectResult.orWrongObject));
                        }
                    } else {
                        objectResultData.add(new ObjectResultData(ide - SNAP_IDE_PATTERN, ObjectResult.orObjectMissing));
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 20; i++) {
                    ide = i + 5;
                    snappointPatroon = snapManager.getSnappointByIde(ide);
                    int spriteTag = snappointPatroon.getSpriteTag();
                    if (spriteTag >= 0) {
                        // On level 3, i = 7 is ide 12 in the right column and is compared with
                        // patternList[3].
                        if (spriteTag != patternList.get(i % 4)) {
                            objectResultData.add(new ObjectResultData(ide - SNAP_IDE_PATTERN, ObjectResult.orWrongObject));
                        }
                    } else {
                        objectResultData.add(new ObjectResultData(ide - SNAP_IDE_PATTERN, ObjectResult.orObjectMissing));
                    }
                }
                break;
        }
        return (objectResultData.size() == 0);
    }

    /**
     * Attaches an icon to each result: vraagtekenPixmap for a missing piece, nudged left (and also
     * up on levels 2 and 3), and kruisPixmap centred for a wrong one.
     */
    private void displayEvaluation() {
        DESprite sprite;
        for (ObjectResultData data : objectResultData) {
            Rect rect = snapManager.getSnappointByIde(data.snapIndex + SNAP_IDE_PATTERN).getRect();
            switch (data.objectResult) {
                case orObjectMissing:
                    sprite = new DESprite(vraagtekenPixmap);
                    if (getGameLevel() == 1) {
                        sprite.setCenter(rect.centerX() - scale(3), rect.centerY());
                    } else {
                        sprite.setCenter(rect.centerX() - scale(5), rect.centerY() - scale(2));
                    }
                    data.sprite = sprite;
                    break;
                case orWrongObject:
                    sprite = new DESprite(kruisPixmap);
                    sprite.setCenter(rect.centerX(), rect.centerY());
                    data.sprite = sprite;
                    break;
            }
        }
    }

    /**
     * Builds an outline pixmap for a slot: the rect grows by 6 to the right and down and the
     * bitmap is one pixel larger still, so a 42 by 42 rect gives a 49 by 49 bitmap with a 48 by 48
     * stroked border. drawGUI places it 4 pixels up and left of the slot so it surrounds it. The
     * passed rect is changed in place.
     */
    private Pixmap createMarker(Rect rect, int width, int color, Paint.Style style) {
        rect.right += 6;
        rect.bottom += 6;
        Bitmap bitmap = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
        // A null bitmap gives a null marker pixmap.
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
            return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
        } else {
            return null;
        }
    }

    /**
     * Paints back to front: background, frames, model outline, placed sprites, evaluation icons,
     * selection outline, the dragged and sliding sprites, and the nar on top.
     */
    @Override
    protected void drawGUI() {
        Graphics g = game.getGraphics();
        g.clear(0xff868686);

        g.drawPixmap(topFrame.pixmap, topFrame.getLeft(), topFrame.getTop());
        g.drawPixmap(bottomFrame.pixmap, bottomFrame.getLeft(), bottomFrame.getTop());
        g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
        for (DEFrame frame : targetFrames) {
            g.drawPixmap(frame.pixmap, frame.getLeft(), frame.getTop());
        }
        g.drawRect(patternMarkerRect.left, patternMarkerRect.top, patternMarkerRect.width(), patternMarkerRect.height(), 0xffffffff);
        snapManager.paintSprites(g);

        for (ObjectResultData data : objectResultData) {
            // Each icon is shifted by half the difference between a 32-unit cell and its own size,
            // on top of the centring done in displayEvaluation.
            g.drawPixmap(data.sprite.getPixmap(), data.sprite.getLeft() + ((scale(32) - data.sprite.getWidth()) / 2), data.sprite.getTop() + ((scale(32) - data.sprite.getHeight()) / 2));
        }

        // Marker selected SnapPoint
        DESnappoint markedSnappoint = touchControl.getMarkedSnappoint();
        if (markedSnappoint != null) {
            // createMarker runs only when a different snappoint is marked, not on every frame.
            if (markedSnappoint != displayedMarker) {
                markerPixmap = createMarker(markedSnappoint.getRect(), 1, 0xffffffff, Paint.Style.STROKE);
                displayedMarker = markedSnappoint;
            }
            g.drawPixmap(markerPixmap, markedSnappoint.getxPos() - 4, markedSnappoint.getyPos() - 4);
        }

        if (dragSprite != null) {
            g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
        }
        if (slidingSprite != null) {
            g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
        }
        // The nar stays visible after its animation until the state leaves gsAnimateNarDone.
        switch(gameState) {
            case gsAnimateNar:
            case gsAnimateNarDone:
                g.drawPixmap(narSprite.getPixmap(), narPositionX, narPositionY);
                break;
        }
    }

    /**
     * Places the nar at a fixed point and shows frame 0 before the first timer tick.
     */
    private void startAnimateNar() {
        narPositionY = scaleY(130);
        narPositionX = scaleX(475);
        narSprite.setActivePixmap(0);
    }

    /**
     * Maps the tick count to a nar frame: ticks 1 to 5 show frames 0 to 4 (with the sound at tick
     * 4), then ticks 6 to 9 alternate frames 3 and 4. Tick 9 returns false and ends on frame 4;
     * every other tick returns true.
     */
    boolean updateNar(int counter) {
        if ((counter > 0) && (counter < 6)) {
            narSprite.setActivePixmap(counter - 1);
        }
        if (counter == 4) {
            SoundManager.playBoingSound();
        }
        if ((counter == 6) || (counter == 8)) {
            narSprite.setActivePixmap(3);
        }
        if ((counter == 7) || (counter == 9)) {
            narSprite.setActivePixmap(4);
            if (counter == 9) return false;
        }
        return true;
    }

    //
    // Inner Classes
    // -------------
    private static class ObjectResultData {
        /**
         * Ide offset from SNAP_IDE_PATTERN of the failed slot.
         */
        final int snapIndex;
        final ObjectResult objectResult;
        /**
         * Icon set by displayEvaluation; drawGUI uses it for every entry, so it must be set before
         * the next draw.
         */
        DESprite sprite;

        private ObjectResultData(int snapIndex, ObjectResult objectResult) {
            this.snapIndex = snapIndex;
            this.objectResult = objectResult;
        }
    }

    //
    // Enums
    // -----
    private enum ObjectResult {orNone, orObjectMissing, orWrongObject}

    /**
     * The three sliding states are entered only through setStateSliding, and setGameState accepts
     * only the others.
     */
    private enum Gamestate {
        gsNone,
        gsFirstExercise, gsNewExercise,
        gsTouchControl,
        gsObjectSliding, gsRestoreSliding,
        gsPatternDelay, gsPatternSliding,
        gsPatternSlidingDone,
        gsShowEvaluation,
        gsAnimateNar, gsAnimateNarDone
    }
}
