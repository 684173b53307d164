/*
 * Runs one matching exercise. Shuffled hole pictures sit on target snappoints and shuffled blocks
 * sit on source snappoints, and the player drags or taps each block onto the hole whose tag
 * matches it. A DETouchControl turns raw touches into callbacks on this screen (start, move, drop,
 * restore, move-marked), while handleTimer drives the slide animation, the wrong-answer pause and
 * the Nar celebration. The drop, tap and slide paths that place a block all end in evaluateAnswer,
 * which starts the Nar animation once every target carries tag -1. After that animation, a touch
 * or repeated strong Z acceleration makes update() set up a new exercise; gameState decides which
 * input and timer events are accepted at each point.
 */
package fenrovio.edu.studio4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Scen3Screen extends ScaledScreen implements DETouchInterface {

    /**
     * Index of this screen in Settings.scenLevel, and the value update() compares with
     * Settings.nextRandomScenario() to decide whether another scenario is asked for.
     */
    private static final int SCENARIO_IDX = 2;

    /**
     * Timer ids passed to the timers helper; handleTimer switches on them and throws if one
     * arrives outside the states it expects.
     */
    private static final int TIMER_ANIMATE_NAR = 1;
    private static final int TIMER_OBJECT_SLIDING = 2;
    private static final int TIMER_WRONG_ANSWER = 3;

    /**
     * Targets are numbered from 1 and sources from 31. At most 12 targets are created (ides 1 to
     * 12), so an ide below 31 identifies a target in handleTimer.
     */
    private static final int SNAP_IDE_TARGET = 1;
    private static final int SNAP_IDE_SOURCE = 31;

    /**
     * gsObjectSliding and gsRestoreSliding are entered only through setStateSliding; setGameState
     * throws for them.
     */
    enum Gamestate { gsNone, gsFirstExercise, gsNewExercise, gsTouchControl, gsObjectSliding, gsRestoreSliding, 
    	gsShowWrongAnswer, gsAnimateNar, gsAnimateNarDone }

    private Gamestate gameState = Gamestate.gsNone;

    private DEFrame bottomFrame;
    private DEFrame topFrame;

    private DESnapManager snapManager;
    private DETouchControl touchControl;
    private DESprite dragSprite;

    private DESprite narSprite;
    private DESnappoint slideToSnappoint;
    /**
     * Sized for level 3, which cuts 24 holes and 24 blocks so initGame can pick either half of 12.
     */
    private final DESprite[] holeSprites = new DESprite[24];
    private final DESprite[] blokSprites = new DESprite[24];

    // how many objects should get dropped for each level, where level is range 1-3 (index 0 is not used)
    private final int [] objectForLevel = {0, 4, 12, 12};

    private int accelerationZ;                  // read from the input on calls to update()
    private int accelerationCount = 0;          // incremented when accelerationZ > 12 while the animation is done

    // sliding object
    private DESprite slidingSprite = null;
    /**
     * Slide origin and distance in pixels, set by startObjectSliding and interpolated by
     * updateSliding.
     */
    private int slidingXStart = 0;
    private int slidingXDelta = 0;
    private int slidingYStart = 0;
    private int slidingYDelta = 0;
    /**
     * Length of the current slide in timer time units; startObjectSliding replaces it with the
     * distance divided by 10.
     */
    private int slidingMaxTime = 100;

    // markers
    private Pixmap markerPixmap = null;
    /**
     * Snappoint that the cached markerPixmap was built for; drawGUI rebuilds the pixmap only when
     * the marked snappoint changes.
     */
    private DESnappoint displayedMarker = null;

    private Pixmap errorPixmap = null;
    /**
     * Same caching as displayedMarker, for the red error frame.
     */
    private DESnappoint displayedError = null;

    // -----------------------------------------------------------------------------------------------------------------
    public Scen3Screen(Game game) {
        super(game);
        name = "Scenario 3";
        // Snappoints and sprites are built once here for the level current at construction.
        // initGame reuses them but reads the level again, so the level must not change while this
        // screen is in use.
        initGUI();
        // The first update() sees this state, runs initGame and switches to touch control.
        setGameState(Gamestate.gsFirstExercise);
    }

    // -----------------------------------------------------------------------------------------------------------------
    private int getLevel() {
        // Read fresh from Settings on every call; the level switches below handle only 1, 2 and 3.
        return Settings.scenLevel[SCENARIO_IDX];
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    protected void handleTimer(int timerId) {
        // Repaints on every tick so the moved sprite or new Nar frame shows.
        invalidateScreen();
        switch (timerId) {
        case TIMER_ANIMATE_NAR:
            if (gameState != Gamestate.gsAnimateNar) {
                throw new RuntimeException("unexpected gamestate for timer event");
            }
            // updateNar gets the tick counter and returns false after its last frame. Only then is
            // the timer cancelled and the state moved to gsAnimateNarDone, where update() waits
            // for a touch or a shake.
            if (!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) {
                timers.cancelTimer(TIMER_ANIMATE_NAR);
                setGameState(Gamestate.gsAnimateNarDone);
            }
            break;
        case TIMER_OBJECT_SLIDING:
            if (gameState != Gamestate.gsObjectSliding  && gameState != Gamestate.gsRestoreSliding) {
                throw new RuntimeException("unexpected gamestate for timer event");
            }
            // When updateSliding returns false it has already linked the sprite to
            // slideToSnappoint, which is why getSprite() below returns the block that just slid.
            if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
                timers.cancelTimer(TIMER_OBJECT_SLIDING);
                if (gameState == Gamestate.gsObjectSliding) {
                    // A tap-move slides to a target only after moveMarkedObject matched the tags,
                    // so reaching a target here means a correct placement.
                    if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE) {
                        // we slided to a target, mark the object as placed
                        slideToSnappoint.getSprite().changeActivePixmap(1);
                        // Tag -1 marks the target as filled; evaluateAnswer counts a target as
                        // done only when its tag is negative.
                        slideToSnappoint.setTag(-1);
                        SoundManager.playClackSound();
                        if (evaluateAnswer()) {
                            // we have a winner, animate Nar !!
                            startAnimateNar();
                            // Same start sequence as the touch path in update(): reset Nar to
                            // frame 0, start the repeat timer, then enter gsAnimateNar so the
                            // ticks are accepted.
                            timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                            setGameState(Gamestate.gsAnimateNar);
                        } else {
                            setGameState(Gamestate.gsTouchControl);
                        }
                    } else {
                        setGameState(Gamestate.gsTouchControl);
                    }
                } else if (gameState == Gamestate.gsRestoreSliding) {
                    // A restore slide only returns the block to its source, so nothing is scored.
                    setGameState(Gamestate.gsTouchControl);
                }
                // Touch control is told after the state has changed, so it resumes with gameState
                // already set to touch control or Nar animation.
                touchControl.slidingCompleteEvent();
            }
            break;
        case TIMER_WRONG_ANSWER:
            if (gameState != Gamestate.gsShowWrongAnswer) {
                throw new RuntimeException("unexpected gamestate for timer event");
            }
            // The wrong-answer pause ends here on timeout, or in update() on a touch down; both
            // paths notify touch control and return to gsTouchControl.
            touchControl.rejectedTimingEvent();
            setGameState(Gamestate.gsTouchControl);
            break;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        switch (gameState) {
        case gsNewExercise: {
            // another scenario may be chosen for the next exercise
            int nextScenario = Settings.nextRandomScenario();
            if (nextScenario != SCENARIO_IDX) {
                // Even after asking the game to activate another scenario, this screen still falls
                // through and prepares its own next exercise.
                game.activateScenario(nextScenario);
            }
        }
        // fall through
        case gsFirstExercise:
            // Returning here skips touch and shake handling for the frame in which the exercise is
            // set up.
            initGame();
            setGameState(Gamestate.gsTouchControl);
            invalidateScreen();
            return;
        }

        // update accelerationZ
        accelerationZ = (int)game.getInput().getAccelZ();
        // Readings are counted per update() call and reset only in initGame. The 11th reading
        // above 12 in gsAnimateNarDone, consecutive or not, starts a new exercise.
        if (gameState == Gamestate.gsAnimateNarDone && accelerationZ > 12) {
            accelerationCount++;
            if (accelerationCount > 10) {
                setGameState(Gamestate.gsNewExercise);
            }
        }

        // Key events are fetched and not used.
        game.getInput().getKeyEvents();
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        // Each touch is routed by the current state; states not listed here, such as sliding or
        // Nar animating, ignore touches.
        for (int i = 0; i < touchEvents.size(); i++) {
            Input.TouchEvent event = touchEvents.get(i);
            switch (gameState) {
            case gsTouchControl:
                switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) {
                case tcrNone:
                    break;
                case tcrEventHandled:
                    // A handled event may have been a drop that filled the last target, so the
                    // answer is checked after every handled event.
                    if (evaluateAnswer()) {
                        // we have a winner, animate Nar !!
                        startAnimateNar();
                        timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                        setGameState(Gamestate.gsAnimateNar);
                    }
                    break;
                }
                invalidateScreen();
                break;

            case gsShowWrongAnswer:
                // A touch down ends the pause early, doing what the timer branch would do. The
                // timer is cancelled first so it cannot fire later into a different state.
                if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                    invalidateScreen();
                    timers.cancelTimer(TIMER_WRONG_ANSWER);
                    touchControl.rejectedTimingEvent();
                    setGameState(Gamestate.gsTouchControl);
                }
                break;

            case gsAnimateNarDone:
                if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                    invalidateScreen();
                    setGameState(Gamestate.gsNewExercise);
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void setGameState(Gamestate state) {
        // A repeated state returns early, so dragSprite and slidingSprite keep their values in
        // that case.
        if (gameState == state) {
            return;
        }
        // Only the non-sliding states are accepted here; the two sliding states throw and must go
        // through setStateSliding, which also records the sprite to animate.
        switch (state) {
        case gsFirstExercise:
        case gsNewExercise:
        case gsAnimateNar:
        case gsAnimateNarDone:
        case gsTouchControl:
        case gsShowWrongAnswer:
        case gsNone:
            // dragSprite is released after usage
            dragSprite = null;
            // Clearing slidingSprite stops drawGUI from painting a sprite that updateSliding has
            // already linked to its snappoint.
            slidingSprite = null;
            gameState = state;
            break;

        default:
            throw new RuntimeException("unexpected default case");
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void setStateSliding(Gamestate state, DESprite sprite) {
        // Null is rejected because updateSliding and drawGUI dereference slidingSprite for the
        // whole slide.
        if (sprite == null) {
            throw new RuntimeException("Sprite is null");
        }
        if (gameState == state) {
            return;
        }
        switch (state) {
        case gsObjectSliding:
        case gsRestoreSliding:
            // dragSprite has been released at start of slide, but we need to keep a pointer
            dragSprite = null;
            slidingSprite = sprite;
            gameState = state;
            break;
        default:
            throw new RuntimeException("unexpected default case");
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint markedSnappoint, DESnappoint targetSnappoint) {
        // Tap-to-move compares the marked block's tag with the target's tag, which initGame set to
        // the hole number. A block tagged 5 slides onto a target tagged 5; a filled target has tag
        // -1, which no block tag (0 to 23) matches, so it is rejected.
        if (markedSnappoint.getSpriteTag() == targetSnappoint.getTag()) {
            DESprite sprite = markedSnappoint.unlinkSprite();
            startObjectSliding(sprite, targetSnappoint);
            // The slide starts from the block's current position; handleTimer completes the
            // placement when updateSliding reports the end.
            timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
            SoundManager.playClickSound();
            setStateSliding(Gamestate.gsObjectSliding, sprite);
            return MoveMarkedReply.mmrSliding;
        }
        
        // object doesn't fit the target, indicate illegal move by creating a timer
        timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
        SoundManager.playErrorSound();
        setGameState(Gamestate.gsShowWrongAnswer);
        // Touch control later receives rejectedTimingEvent, either from handleTimer on timeout or
        // from a touch down in update().
        return MoveMarkedReply.mmrRejectedTiming;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean startDragObject(DESnappoint dragSnappoint, int dragX, int dragY) {
        // Only a snappoint holding a sprite can start a drag. The sprite is unlinked so drawGUI
        // paints it from dragSprite above the board.
        if (dragSnappoint.getSprite() != null) {
            dragSprite = dragSnappoint.unlinkSprite();
            // Centres the sprite on the finger; sprites are cut square in loadPictures, so width
            // also serves as height.
            dragSprite.setLeft(dragX - dragSprite.getWidth() / 2);
            dragSprite.setTop(dragY - dragSprite.getWidth() / 2);
            SoundManager.playPickupSound();
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void moveDragObject(DESnappoint draggedSnappoint, int x, int y) {
        if (draggedSnappoint != null) {
            dragSprite.setLeft(x - dragSprite.getWidth() / 2);
            dragSprite.setTop(y - dragSprite.getWidth() / 2);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean dropDragObject(DESnappoint targetSnappoint) {
        // A target whose sprite tag is -1 takes the block with a click and no scoring. A sprite
        // tag equal to the block's tag, such as hole 7 and block 7, is a correct placement: the
        // block is linked, changeActivePixmap(1) is applied, and the target tag becomes -1 for
        // evaluateAnswer.
        if (targetSnappoint.getSpriteTag() == -1) {
            targetSnappoint.linkSprite(dragSprite);
            SoundManager.playClickSound();
            dragSprite = null;
            return true;
            
        } else if (targetSnappoint.getSpriteTag() == dragSprite.getTag()) {
            targetSnappoint.linkSprite(dragSprite);
            SoundManager.playClackSound();
            dragSprite.changeActivePixmap(1);
            targetSnappoint.setTag(-1);
            dragSprite = null;
            return true;
        }
        
        SoundManager.playErrorSound();
        return false;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public AutoMoveReply autoMoveObject(DESnappoint dropSnappoint) {
        // No automatic placement is offered; every move is a drag or a tap.
        return DETouchInterface.AutoMoveReply.amrNone;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint restoreSnappoint) {
        // restore object to this point, we will use a sliding operation
        startObjectSliding(dragSprite, restoreSnappoint);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        // startObjectSliding has already read dragSprite's position. setStateSliding then moves
        // the reference from dragSprite to slidingSprite, so drawGUI keeps painting the block
        // while it slides back.
        setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
        return RestoreObjectReply.rorSliding;
    }

    // -----------------------------------------------------------------------------------------------------------------
    private boolean evaluateAnswer() {
        // Only the first objectForLevel targets exist for the level, ides 1 to 4 on level 1. Any
        // target with a tag of 0 or more is still waiting for its block.
        for (int i = 0; i < objectForLevel[getLevel()]; i++) {
            DESnappoint targetSnap = snapManager.getSnappointByIde(SNAP_IDE_TARGET + i);
            if (targetSnap.getTag() >= 0) {
                // still empty positions
                return false;
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void startObjectSliding(DESprite slideSprite, DESnappoint snap) {
        slideToSnappoint = snap;
        // Deltas run from the sprite's current top-left to the snappoint's position, so a slide
        // starts wherever the drag or tap left the sprite.
        slidingXStart = slideSprite.getLeft();
        slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
        slidingYStart = slideSprite.getTop();
        slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
        // The cast truncates the root before the integer division. A 300 by 400 pixel move gives
        // 500 / 10 = 50 time units, and a move under 10 pixels gives 0, which updateSliding treats
        // as already finished.
        slidingMaxTime = (int)Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;
    }

    // -----------------------------------------------------------------------------------------------------------------
    private boolean updateSliding(int time, int count) {
        // A negative elapsed time returns false without linking, and handleTimer then treats the
        // slide as ended.
        if (time < 0) {
            return false;
        }
        if (slidingSprite == null) {
            throw new RuntimeException("slidingSprite == null");
        }
        // This check comes before the division below, so a zero slidingMaxTime never divides. The
        // sprite is linked at its destination and slidingSprite cleared.
        if (time >= slidingMaxTime) {
            if (slideToSnappoint == null) {
                throw new RuntimeException("slideToSnappoint == null");
            }
            slideToSnappoint.linkSprite(slidingSprite);
            slidingSprite = null;
            return false;
        }
        // Linear interpolation: with start x 100, delta 200 and max time 50, time 25 puts the
        // sprite at 100 + 200 * 25 / 50 = 200.
        slidingSprite.setLeft(slidingXStart + (slidingXDelta * time) / slidingMaxTime);
        slidingSprite.setTop(slidingYStart + (slidingYDelta * time) / slidingMaxTime);
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void initGUI() {
        snapManager = new DESnapManager();
        dragSprite = new DESprite();
        
        // some grey frames for some functions
        topFrame = new DEFrame(scale(620), scale(232), "++.--");
        topFrame.setColorFrame(0xff868686);
        topFrame.setColorLight(0xffb2b2b2);
        topFrame.setColorShadow(0xff5f5f5f);

        bottomFrame = new DEFrame(scale(620), scale(148), "++.--");
        bottomFrame.setColorFrame(0xff868686);
        bottomFrame.setColorLight(0xffb2b2b2);
        bottomFrame.setColorShadow(0xff5f5f5f);

        // create the snappoints
        makeSnappoints();
        
        // load resources and prepare sprites
        loadPictures();
   }

    // -----------------------------------------------------------------------------------------------------------------
    private void makeSnappoints() {
        // Touch control gets this screen as its callback interface, and each snappoint is
        // registered with it as either a target or a source.
        touchControl = new DETouchControl(snapManager, this);
        DESnappoint snap;
        switch (getLevel()) {
        case 1:
            // Level 1 places 4 large targets in a zigzag: x = 60 + 140 * i gives 60, 200, 340,
            // 480, and y alternates between 25 and 123. The 4 sources line up below at y 270 with
            // the same x values.
            snap = new DESnappoint(0, 0, scale(98), scale(98));
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                snapManager.addSnapPoint(new DESnappoint(snap, SNAP_IDE_TARGET + i, scaleX(60 + 70 * i * 2), scaleY(25 + (i % 2) * 70 + (i % 2) * 28)));
                touchControl.addTarget(SNAP_IDE_TARGET + i);
            }
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                snapManager.addSnapPoint(new DESnappoint(snap, SNAP_IDE_SOURCE + i, scaleX(60 + 70 * i * 2), scaleY(270)));
                touchControl.addSource(SNAP_IDE_SOURCE + i);
            }
            break;

        case 2:
        case 3:
            // Levels 2 and 3 both use 12 smaller snappoints. Targets sit in 4 columns (x 55, 215,
            // 375, 535) and 3 rows (y 25, 95, 165); sources sit in 6 columns 96 apart from x 55
            // and 2 rows at y 260 and 330.
            snap = new DESnappoint(0, 0, scale(56), scale(56));
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                snapManager.addSnapPoint(new DESnappoint(snap, SNAP_IDE_TARGET + i, scaleX(55 + 80 * (i % 4) * 2), scaleY(25 + (i / 4) * 35 * 2)));
                touchControl.addTarget(SNAP_IDE_TARGET + i);
            }
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                snapManager.addSnapPoint(new DESnappoint(snap, SNAP_IDE_SOURCE + i, scaleX(55 + 48 * (i % 6) * 2), scaleY(260 + (i / 6) * 35 * 2)));
                touchControl.addSource(SNAP_IDE_SOURCE + i);
            }
            break;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void loadPictures() {
        // Colour maps for the block variants: changeGrey maps black to grey 178 and grey 178 to
        // black, changeRed maps red to blue, and changeGreyRed does both. This yields pixmap
        // indices 0 plain, 1 grey, 2 blue and 3 grey with blue.
        SVGChangeColors changeGrey = new SVGChangeColors();
        changeGrey.addColorChange(Color.rgb(0, 0, 0),  Color.rgb(178, 178, 178));
        changeGrey.addColorChange(Color.rgb(178, 178, 178),  Color.rgb(0, 0, 0));
        SVGChangeColors changeRed = new SVGChangeColors(Color.rgb(255, 0, 0), Color.rgb(0, 0, 255));
        SVGChangeColors changeGreyRed = new SVGChangeColors(Color.rgb(255, 0, 0), Color.rgb(0, 0, 255));
        changeGreyRed.addColorChange(Color.rgb(0, 0, 0),  Color.rgb(178, 178, 178));
        changeGreyRed.addColorChange(Color.rgb(178, 178, 178),  Color.rgb(0, 0, 0));


        Pixmap pixmapPipes;
        Pixmap[] pixmapObjects = new Pixmap[4];
        switch (getLevel()) {
        case 1:
            pixmapPipes = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1a.svg", null, getScaleFactor());
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                // Level 1 cuts 4 holes of 92 pixels from a strip, one every 100 scaled pixels;
                // hole i gets tag i so it matches block i.
                holeSprites[i] = new DESprite(game.getGraphics().newPixmap(pixmapPipes, scale(i * 100), 0, scale(92), scale(92), Graphics.PixmapFormat.ARGB4444));
                holeSprites[i].setTag(i);
            }
            pixmapObjects[0] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", null, getScaleFactor());
            pixmapObjects[1] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", changeGrey, getScaleFactor());
            pixmapObjects[2] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", changeRed, getScaleFactor());
            pixmapObjects[3] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv1b.svg", changeGreyRed, getScaleFactor());
            for (int i = 0; i < 4; i++) {
                // Each block receives all four colour variants cut from the same cell, added in
                // index order 0 to 3; initGame later chooses variant 0 or 2.
                blokSprites[i] = new DESprite(game.getGraphics().newPixmap(pixmapObjects[0], scale(i * 100), 0, scale(92), scale(92), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[1], scale(i * 100), 0, scale(92), scale(92), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[2], scale(i * 100), 0, scale(92), scale(92), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[3], scale(i * 100), 0, scale(92), scale(92), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].setTag(i);
            }
            break;
            
        case 2:
            pixmapPipes = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv2a.svg", null, getScaleFactor());
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                // Levels 2 and 3 cut cells from a 6-column grid with a 55-pixel pitch. Cell i sits
                // at column i % 6 and row i / 6, so cell 8 is at (110, 55) before scaling.
                holeSprites[i] = new DESprite(game.getGraphics().newPixmap(pixmapPipes, scale((i % 6) * 55), scale((i / 6) * 55), scale(50), scale(50), Graphics.PixmapFormat.ARGB4444));
                holeSprites[i].setTag(i);
            }
            pixmapObjects[0] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv2b.svg", null, getScaleFactor());
            pixmapObjects[1] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv2b.svg", changeGrey, getScaleFactor());
            pixmapObjects[2] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv2b.svg", changeRed, getScaleFactor());
            pixmapObjects[3] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv2b.svg", changeGreyRed, getScaleFactor());
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                blokSprites[i] = new DESprite(game.getGraphics().newPixmap(pixmapObjects[0], scale((i % 6) * 55), scale((i / 6) * 55), scale(50), scale(50), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[1], scale((i % 6) * 55), scale((i / 6) * 55), scale(50), scale(50), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[2], scale((i % 6) * 55), scale((i / 6) * 55), scale(50), scale(50), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[3], scale((i % 6) * 55), scale((i / 6) * 55), scale(50), scale(50), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].setTag(i);
            }
            break;
            
        case 3:
            pixmapPipes = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv3a.svg", null, getScaleFactor());
            // Level 3 cuts twice objectForLevel, 24 cells in 4 rows, so initGame can use either
            // the first 12 or the last 12.
            for (int i = 0; i < objectForLevel[getLevel()] * 2; i++) {
                holeSprites[i] = new DESprite(game.getGraphics().newPixmap(pixmapPipes, scale((i % 6) * 55), scale((i / 6) * 55), scale(51), scale(51), Graphics.PixmapFormat.ARGB4444));
                holeSprites[i].setTag(i);
            }
            pixmapObjects[0] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv3b.svg", null, getScaleFactor());
            pixmapObjects[1] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv3b.svg", changeGrey, getScaleFactor());
            pixmapObjects[2] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv3b.svg", changeRed, getScaleFactor());
            pixmapObjects[3] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen3/Niv3b.svg", changeGreyRed, getScaleFactor());
            for (int i = 0; i < objectForLevel[getLevel()] * 2; i++) {
                blokSprites[i] = new DESprite(game.getGraphics().newPixmap(pixmapObjects[0], scale((i % 6) * 55), scale((i / 6) * 55), scale(51), scale(51), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[1], scale((i % 6) * 55), scale((i / 6) * 55), scale(51), scale(51), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[2], scale((i % 6) * 55), scale((i / 6) * 55), scale(51), scale(51), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].addPixmap(game.getGraphics().newPixmap(pixmapObjects[3], scale((i % 6) * 55), scale((i / 6) * 55), scale(51), scale(51), Graphics.PixmapFormat.ARGB4444));
                blokSprites[i].setTag(i);
            }
            break;
        }
        // Five Nar frames, indexed 0 to 4 as updateNar expects; drawGUI draws the active one
        // directly.
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void initGame() {
        // The shake count restarts for each exercise.
        accelerationCount = 0;
        Random rnd = new Random();
        // On level 3 this single choice selects the same half for holes and for blocks, so each
        // hole on the board has its matching block among the sources.
        boolean topRow = rnd.nextBoolean();
        ArrayList<Integer> pipes = new ArrayList<Integer>();

        switch (getLevel()) {
        case 1:
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                pipes.add(i);
            }
            break;
        case 2:
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                pipes.add(i);
            }
            break;
        case 3:
            if (topRow) {
                for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                    pipes.add(i);
                }
            } else {
                for (int i = objectForLevel[getLevel()]; i < objectForLevel[getLevel()] * 2; i++) {
                    pipes.add(i);
                }
            }
            break;
        }
        // Shuffling assigns hole numbers to target positions at random. Target i then gets hole
        // sprite nr and tag nr, which the drop and tap checks compare with block tags.
        Collections.shuffle(pipes);

        for (int i = 0; i < objectForLevel[getLevel()]; i++) {
            int nr = pipes.get(i);
            snapManager.getSnappointByIde(SNAP_IDE_TARGET + i).setSprite(holeSprites[nr]);
            snapManager.getSnappointByIde(SNAP_IDE_TARGET + i).getSprite().setEnabled(false);
            snapManager.getSnappointByIde(SNAP_IDE_TARGET + i).setEnabled(true);
            snapManager.getSnappointByIde(SNAP_IDE_TARGET + i).setTag(nr);
        }
        
        ArrayList<Integer> objects = new ArrayList<Integer>();
        switch (getLevel()) {
        case 1:
        case 2:
            for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                objects.add(i);
            }
            break;
        case 3:
            if (topRow) {
                for (int i = 0; i < objectForLevel[getLevel()]; i++) {
                    objects.add(i);
                }
            } else {
                for (int i = objectForLevel[getLevel()]; i < objectForLevel[getLevel()] * 2; i++) {
                    objects.add(i);
                }
            }
            break;
        }

        // Blocks are shuffled independently of the holes. Each gets colour variant 0 or 2 at
        // random and its number as the source tag.
        Collections.shuffle(objects);
        for (int i = 0; i < objectForLevel[getLevel()]; i++) {
            int nr = objects.get(i);
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setSprite(blokSprites[nr]);
            if (rnd.nextBoolean()) {
                snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).getSprite().setActivePixmap(2);
            } else {
                snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).getSprite().setActivePixmap(0);
            }
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).getSprite().setEnabled(true);
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setEnabled(true);
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setTag(nr);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    private Pixmap createMarker(Rect rect, int strokeWidth, int lineColor, Paint.Style style) {
        // One extra pixel in each direction keeps the rectangle's right and bottom edges, drawn at
        // width and height, inside the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
        Paint markerPaint = new Paint();
        markerPaint.setStrokeWidth(strokeWidth);
        markerPaint.setStyle(style);
        markerPaint.setColor(lineColor);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(0, 0, rect.width(), rect.height(), markerPaint);
            return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
        }
        return null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    protected void drawGUI() {
        Graphics g = game.getGraphics();
        // Draw order sets the layering: background and frames, snapped sprites, cross and markers,
        // then the dragged or sliding sprite, with Nar on top.
        g.clear(0xff868686);

        g.drawPixmap(topFrame.pixmap, scaleX(10), scaleY(7));
        g.drawPixmap(bottomFrame.pixmap, scaleX(10), scaleY(246));

        snapManager.paintSprites(g);
        
        // The cross marks the snappoint a drag started from, or the one a restore slide returns
        // to.
        if (touchControl.getDraggedSnappoint() != null) {
            snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, Color.WHITE);
        } else if (touchControl.getRestoreSnappoint() != null) {
            snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, Color.WHITE);
        }

        DESnappoint markedSnappoint = touchControl.getMarkedSnappoint();
        if (markedSnappoint != null) {
            // Marker pixmaps are compared by snappoint identity and rebuilt only when touch
            // control marks a different one, which avoids creating a new bitmap every frame.
            if (markedSnappoint != displayedMarker) {
                markerPixmap = createMarker(markedSnappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
                displayedMarker = markedSnappoint;
            }
            g.drawPixmap(markerPixmap, markedSnappoint.getxPos(), markedSnappoint.getyPos());
        }

        DESnappoint errorSnappoint = touchControl.getErrorSnappoint();
        if (errorSnappoint != null) {
            if (errorSnappoint != displayedError) {
                errorPixmap = createMarker(errorSnappoint.getRect(), 5, Color.RED, Paint.Style.STROKE);
                displayedError = errorSnappoint;
            }
            g.drawPixmap(errorPixmap, errorSnappoint.getxPos(), errorSnappoint.getyPos());
        }

        // The sprite unlinked for dragging or sliding is drawn here at its own position, above the
        // snappoints.
        if (dragSprite != null) {
            g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
        } else if (slidingSprite != null) {
            g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
        }

        // Nar stays visible after its animation until the next exercise moves the state on.
        switch (gameState) {
        case gsAnimateNar:
        case gsAnimateNarDone:
            g.drawPixmap(narSprite.getPixmap(), scaleX(315), scaleY(160 - 10));
            break;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    private void startAnimateNar() {
        // Each celebration starts again from frame 0.
        narSprite.setActivePixmap(0);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // updates image for animation of sprite
    // returns true when animation has not completed
    boolean updateNar(int counter) {
        // show the first five frames in turn
        if (counter > 0 && counter < 6) {
            // Counter 1 shows frame 0 and counter 5 shows frame 4; counter 0 changes nothing but
            // still keeps the animation running.
            narSprite.setActivePixmap(counter - 1);
        }
        // now we play a sound
        if (counter == 4) {
            SoundManager.playBoingSound();
        }
        // alternate between the last two frames
        if (counter == 6 || counter == 8) {
            narSprite.setActivePixmap(3);
        }
        if (counter == 7 || counter == 9) {
            narSprite.setActivePixmap(4);
            // Counter 9 shows the last frame and ends the animation. handleTimer cancels the timer
            // on this false, so later counters do not arrive.
            if (counter == 9) {
                return false;
            }
        }
        return true;
    }
 }
