/*
 * Runs a row-ordering exercise: numbered kaars sprites stand on a row of snappoints with one slot
 * left empty, and the player rearranges them by dragging or by marking one and then choosing the
 * empty slot. The confirm button accepts the row when the gap sits at either end and the remaining
 * numbers run consecutively up or down. gameState is the hub: update() routes touch and tilt input
 * by state, and handleTimer() advances sliding, error display, vlam and nar animations by timer
 * index. State changes go through setGameState or setStateSliding. DETouchControl turns touches
 * into calls to the DETouchInterface methods here, which unlink, slide and relink sprites on the
 * snappoints held by snapManager.
 */
package fenrovio.edu.studio4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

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
 * Touch events reach touchControl only while gameState is gsTouchControl; the timer handler also
 * feeds it slidingCompleteEvent and rejectedTimingEvent so its own state stays in step with this
 * screen.
 */
public class Scen5Screen extends ScaledScreen implements DETouchInterface {

    /**
     * gsObjectSliding and gsRestoreSliding can only be entered through setStateSliding, which also
     * records the moving sprite; setGameState throws for those two and handles every other value.
     */
    enum Gamestate { gsNone, gsFirstExercise, gsNewExercise, gsTouchControl,
                     gsObjectSliding, gsRestoreSliding,
                     gsShowWrongMove, gsShowWrongAnswer,
                     gsIgniteFlames, gsAnimateNar, gsAnimateNarDone }

    private static final int   SCENARIO_IDX = 4;

    /**
     * Timer ids used as keys into the inherited timers; handleTimer checks for each id that
     * gameState is one it expects and throws otherwise.
     */
    private final static int   TIMER_ANIMATE_NAR    = 1;
    private final static int   TIMER_OBJECT_SLIDING = 2;
    private final static int   TIMER_WRONG_MOVE     = 3;
    private final static int   TIMER_WRONG_ANSWER   = 4;
    private final static int   TIMER_IGNITE_FLAMES  = 5;
    private final static int   TIMER_FLICKER_FLAMES = 6;

    /**
     * Snappoint ides start at SNAP_IDE_KAARS. SNAPPOINT_KAARS_XL is the number of kaars sprites;
     * vlamSprites holds one more so that every snappoint of the six-column level 3 row has a vlam
     * slot.
     */
    private final static int   SNAP_IDE_KAARS       = 1;
    private final static int   SNAPPOINT_KAARS_XL   = 5;

    private Gamestate     gameState         = Gamestate.gsNone;

    private int                 accelerationZ;

    private DEFrame             exerciseFrame;
    private DEPictureButton     confirmButton;

    private final DESprite[]    kaarsSprites = new DESprite[SNAPPOINT_KAARS_XL];
    private final DESprite[]    vlamSprites  = new DESprite[SNAPPOINT_KAARS_XL+1];
    private DESprite            narSprite;
    private Pixmap              kaarsVoetGrijs = null;
    private Pixmap              kaarsVoetRood = null;

    private DESprite            dragSprite;

    /**
     * Counts update frames in gsAnimateNarDone with Z above 12; it is reset only in initGame, so
     * the frames need not be consecutive.
     */
    private int                 accelerationCount = 0;
    /**
     * Number of kaars sprites found by displayFlames, which is also the last counter value at
     * which igniteFlames still reveals a vlam.
     */
    private int                 flamesMaxStep = 0;

    /**
     * Start point and offset of the current slide, set by startObjectSliding and read by
     * updateSliding.
     */
    private int                 slidingXStart = 0;
    private int                 slidingXDelta = 0;
    private int                 slidingYStart = 0;
    private int                 slidingYDelta = 0;
    /**
     * Duration of a slide in the units of timers.getElapsedTime; startObjectSliding sets it to a
     * tenth of the distance.
     */
    private int                 slidingMaxTime = 100;

    private int                 narPositionX;
    private int                 narPositionY;

    private final Random        rand = new Random();

    private DETouchControl      touchControl;
    private DESnapManager       snapManager;

    /**
     * Sprite being animated by a slide. While set, it is linked to no snappoint and drawGUI paints
     * it separately.
     */
    private DESprite            slidingSprite;
    private DESnappoint         slideToSnappoint;

    /**
     * Rebuilt on each drawGUI pass while a snappoint is marked.
     */
    private Pixmap              markerPixmap = null;

    /**
     * Only levels 1 to 3 are handled in makeSnappoints; any other value leaves the row without
     * snappoints.
     */
    private int getLevel() {
        return Settings.scenLevel[SCENARIO_IDX];
    }

    /**
     * initGUI builds the snappoints and loads the pixmaps here, but the sprites are placed by
     * initGame, which runs on the first update() because of gsFirstExercise.
     */
    public Scen5Screen(Game game) {
        super(game);
        this.name = "Scenario 5";
        initGUI();
        setGameState(Gamestate.gsFirstExercise);
    }

    @Override
    protected void handleTimer(int timerIndex) {
        // Redraws on every tick of any timer, so the animation steps below need no separate
        // invalidation.
        invalidateScreen(); // Force redraw for any timer based animation
        switch (timerIndex) {
        case TIMER_ANIMATE_NAR:
            if (gameState != Gamestate.gsAnimateNar)
                throw new RuntimeException("unexpected gamestate for timer event");
            // updateNar returns false once the counter reaches 9, ending the nar animation and
            // leaving the state that waits for touch or tilt.
            if (updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))==false) {
                timers.cancelTimer(TIMER_ANIMATE_NAR);
                setGameState(Gamestate.gsAnimateNarDone);
            }
            break;

        case TIMER_OBJECT_SLIDING:
            if (gameState != Gamestate.gsObjectSliding && gameState != Gamestate.gsRestoreSliding)
                throw new RuntimeException("unexpected gamestate for timer event");
            if (updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING),
                    timers.getElapsedCounter(TIMER_OBJECT_SLIDING)) == false) {
                timers.cancelTimer(TIMER_OBJECT_SLIDING);
                // The clack plays only after a move of a marked sprite; a restore slide back to
                // its origin ends silently.
                if (gameState == Gamestate.gsObjectSliding) {
                    SoundManager.playClackSound();
                }
                // The state is set back to gsTouchControl before touchControl is told the slide is
                // complete, so any callback it makes runs in that state.
                setGameState(Gamestate.gsTouchControl);
                touchControl.slidingCompleteEvent();
            }
            break;

        case TIMER_WRONG_MOVE: // Rejected move due to timing issue
            if (gameState != Gamestate.gsShowWrongMove)
                throw new RuntimeException("unexpected gamestate for timer event");
            // touchControl learns that the rejected move has finished only here, after the error
            // display time.
            touchControl.rejectedTimingEvent();
            setGameState(Gamestate.gsTouchControl);
            break;

        case TIMER_WRONG_ANSWER:
            if (gameState != Gamestate.gsShowWrongAnswer)
                throw new RuntimeException("unexpected gamestate for timer event");
            setGameState(Gamestate.gsTouchControl);
            break;

        case TIMER_IGNITE_FLAMES:
            if (gameState != Gamestate.gsIgniteFlames)
                throw new RuntimeException("unexpected gamestate for timer event");
            // igniteFlames returns false once the counter passes flamesMaxStep, i.e. one tick
            // after the last vlam became visible.
            if (igniteFlames(timers.getElapsedCounter(TIMER_IGNITE_FLAMES)) == false) {
                timers.cancelTimer(TIMER_IGNITE_FLAMES);
                startAnimateNar();
                // The flicker timer keeps running through the nar animation. It is cancelled only
                // by the touch or the tilt that leaves gsAnimateNarDone.
                timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                setGameState(Gamestate.gsAnimateNar);
            }
            break;
        case TIMER_FLICKER_FLAMES:
            // Flickering runs from the first ignite tick until the next exercise starts, so all
            // three states of that sequence accept it.
            if (gameState != Gamestate.gsIgniteFlames &&
                gameState != Gamestate.gsAnimateNar &&
                gameState != Gamestate.gsAnimateNarDone)
                throw new RuntimeException("unexpected gamestate for timer event");
            flickerFlames();
            break;
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        switch (gameState) {
        // Picks the next scenario; when it is another one, that scenario is activated, but this
        // screen still falls through and reinitialises itself for this frame.
        case gsNewExercise:
            int scenIndex = Settings.nextRandomScenario();
            if (scenIndex != SCENARIO_IDX) {
                game.activateScenario(scenIndex);
            }
            // NO BREAK
        case gsFirstExercise:
            invalidateScreen();
            initGame();
            setGameState(Gamestate.gsTouchControl);
            // Returns before input is read, so tilt and touch are not handled in the frame that
            // sets up a new row.
            return;
        default:
            break;
        }

        // Listen for accelerometer event: Z axis
        // Probeer meteen nieuwe oefening als Z (in de zin van de tablet) > 12
        accelerationZ = (int)game.getInput().getAccelZ();
        // Tilt only counts after the nar animation is done; on the 11th counted frame (count goes
        // from 10 to 11) the flicker timer stops and a new exercise is requested.
        if (gameState == Gamestate.gsAnimateNarDone && (accelerationZ > 12)) {
            if (++accelerationCount > 10) { // (meer dan 10 keer boven de drempel)
                timers.cancelTimer(TIMER_FLICKER_FLAMES);
                setGameState(Gamestate.gsNewExercise);
            }
        }

        // Key events are fetched and ignored.
        game.getInput().getKeyEvents();
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();

        for (int i = 0; i < touchEvents.size(); i++) {
            Input.TouchEvent event = touchEvents.get(i);

            switch (gameState) {
            case gsTouchControl: {
                // touchControl sees each event first; the confirm button is consulted only when
                // touchControl reports tcrNone, so a touch that drags or marks a sprite cannot
                // also press the button.
                switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) {
                case tcrNone:
                    switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                    case berButtonEntry:
                    case berButtonExit:
                    case berButtonArmed:
                        invalidateScreen();
                        break;
                    case berButtonShoot:
                        invalidateScreen();
                        // The answer is evaluated on the row as it stands. A correct row starts
                        // lighting the vlam sprites (TIMER_IGNITE_FLAMES) and flickering them
                        // (TIMER_FLICKER_FLAMES); a wrong row shows red kaars feet until the timer
                        // or a touch clears it.
                        if (evaluateAnswer()) {
                            displayFlames();
                            timers.createRepeatTimer(TIMER_IGNITE_FLAMES, 35);
                            timers.createRepeatTimer(TIMER_FLICKER_FLAMES, 3);
                            setGameState(Gamestate.gsIgniteFlames);
                        } else {
                            // Toon fout antwoord
                            timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
                            SoundManager.playErrorSound();
                            setGameState(Gamestate.gsShowWrongAnswer);
                        }
                        break;
                    }
                    break;
                default:
                    invalidateScreen();
                    break;
                }
                break;
            }

            case gsShowWrongAnswer: {  // Fout antwoord gelukkig geen irritant geluid hier.
                switch (confirmButton.handleTouchEvent(event.type, event.x, event.y)) {
                case berButtonArmed:
                case berButtonShoot:
                    invalidateScreen();
                    break;
                default:
                    // Any touch-down that is not on the armed or shot button ends the error
                    // display early. Since the state is now gsTouchControl, replaying the event
                    // cannot reach this branch again.
                    if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                        invalidateScreen();
                        timers.cancelTimer(TIMER_WRONG_ANSWER);
                        setGameState(Gamestate.gsTouchControl);
                        i--; // Handle this touch event again in the new state
                    }
                    break;
                }
                break;
            }

            // Cancelling the flicker timer here matters because TIMER_FLICKER_FLAMES throws in any
            // state after gsAnimateNarDone.
            case gsAnimateNarDone:
                if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                    invalidateScreen();
                    timers.cancelTimer(TIMER_FLICKER_FLAMES);
                    setGameState(Gamestate.gsNewExercise);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Repeating the current state is a no-op. Every accepted state drops dragSprite and
     * slidingSprite, so no drag or slide survives a state change made here.
     */
    private void setGameState(Gamestate newState) {
        if (gameState == newState)
            return;
        switch (newState) {
        case gsNewExercise:
        case gsFirstExercise:
        case gsTouchControl:
        case gsShowWrongAnswer:
        case gsAnimateNarDone:
        case gsNone:
        case gsIgniteFlames:
        case gsShowWrongMove:
        case gsAnimateNar:
            dragSprite = null;
            slidingSprite = null;
            gameState = newState;
            break;
        default:
            throw new RuntimeException("unexpected default case");
        }
    }

    /**
     * Keeps the given sprite as slidingSprite, which updateSliding moves and drawGUI paints, while
     * clearing dragSprite, since the dragged sprite now becomes the sliding one.
     */
    private void setStateSliding(Gamestate newState, DESprite sprite) {
        if (sprite==null)
            throw new RuntimeException("sprite == null");

        if (gameState == newState)
            return;

        switch (newState) {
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


    /** DETouchInterface **/
    @Override
    public MoveMarkedReply moveMarkedObject(DESnappoint markedSnappoint,
            DESnappoint targetSnappoint) {
        // findEmptySnappoint yields the ide of the first empty snappoint other than the one being
        // dragged from, or 0 when none is empty. The move is allowed only when the chosen target
        // is that snappoint.
        DESnappoint emptySnappoint = snapManager.getSnappointByIde(findEmptySnappoint());
        if (emptySnappoint == targetSnappoint) {
            // The sprite is unlinked before startObjectSliding reads its position, and it travels
            // unlinked until updateSliding links it to the target.
            DESprite fromSprite = markedSnappoint.unlinkSprite();
            startObjectSliding(fromSprite, targetSnappoint);
            timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
            SoundManager.playClickSound();
            setStateSliding(Gamestate.gsObjectSliding, fromSprite);
            return MoveMarkedReply.mmrSliding;
        }
        // Any other target is refused: after the error display time, TIMER_WRONG_MOVE hands
        // control back through rejectedTimingEvent.
        timers.createOneShotTimer(TIMER_WRONG_MOVE, CompileParams.ERROR_DISPLAY_TIME);
        SoundManager.playErrorSound();
        setGameState(Gamestate.gsShowWrongMove);
        return MoveMarkedReply.mmrRejectedTiming;
    }

    @Override
    public boolean startDragObject(DESnappoint fromSnappoint, int x, int y) {
        // Drag start is always from a snappoint holding a sprite
        if (fromSnappoint.getSprite()!=null) {
            // Only the x position follows the finger, centred on it; the y passed in is ignored,
            // so sprites move horizontally only.
            dragSprite = fromSnappoint.unlinkSprite();
            dragSprite.setLeft(x-dragSprite.getWidth()/2);
            SoundManager.playPickupSound();
            return true;
        }
        return false;
    }

    @Override
    public void moveDragObject(DESnappoint draggedSnappoint, int x, int y) {
        if (draggedSnappoint != null) {
            dragSprite.setLeft(x-dragSprite.getWidth()/2);
        }
    }

    @Override
    public boolean dropDragObject(DESnappoint toSnappoint) {
        // The drop is accepted when the target reports sprite tag -1 or the dragged sprite's own
        // tag.
        if (toSnappoint.getSpriteTag()==-1 ||
                toSnappoint.getSpriteTag()==dragSprite.getTag()) {
            toSnappoint.linkSprite(dragSprite);
            SoundManager.playClackSound();
            dragSprite = null;
            return true;
        }
        // On refusal dragSprite stays set, which restoreDragObject relies on to slide it back.
        SoundManager.playErrorSound();
        return false;
    }

    @Override
    public AutoMoveReply autoMoveObject(DESnappoint hitSnappoint) {
        // Sprites never move by themselves on a tap.
        return AutoMoveReply.amrNone;
    }

    @Override
    public RestoreObjectReply restoreDragObject(DESnappoint restoreSnappoint) {
        // startObjectSliding must read dragSprite before setStateSliding clears it and moves it to
        // slidingSprite.
        startObjectSliding(dragSprite, restoreSnappoint);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
        return RestoreObjectReply.rorSliding;
    }

    /**
     * Slides are horizontal: the y offset is fixed at 0 and the target y is never read. Example:
     * dx = -123 gives (int)sqrt(15129) = 123, then 123 / 10 = 12 time units. Below 10 pixels the
     * duration is 0 and the first tick links the sprite at once.
     */
    private void startObjectSliding(DESprite sprite, DESnappoint toSnappoint) {
        slideToSnappoint = toSnappoint;
        slidingXStart = sprite.getLeft();
        slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
        slidingYStart = sprite.getTop();
        slidingYDelta = 0;
        slidingMaxTime = (int)Math.sqrt(slidingXDelta*slidingXDelta +
                slidingYDelta*slidingYDelta) / 10;
    }

    private boolean updateSliding(int slidingTime, int iterations) {
        if (slidingTime < 0)
            return false;

        if (slidingSprite==null)
            throw new RuntimeException("slidingSprite == null");

        // The product is formed before the integer division. Example: start 100, dx 250, max 25,
        // time 10 gives 100 + 2500/25 = 200. With a zero duration this branch is skipped, so it
        // never divides by zero.
        if (slidingTime < slidingMaxTime) {
            slidingSprite.setLeft(slidingXStart + slidingXDelta*slidingTime/slidingMaxTime);
            slidingSprite.setTop(slidingYStart + slidingYDelta*slidingTime/slidingMaxTime);
            return true;
        }
        if (slideToSnappoint == null)
            throw new RuntimeException("slideToSnappoint == null");
        // Linking at the target ends the slide. Clearing slidingSprite stops drawGUI painting it a
        // second time next to the snappoint's own painting.
        slideToSnappoint.linkSprite(slidingSprite);
        slidingSprite = null;
        return false;
    }
    // einde DETouchInterface

    private void initGUI() {
        dragSprite = null;

        snapManager = new DESnapManager();

        // Only the frame's rectangle is used here; makeSnappoints lays the snappoint row out
        // inside it, so the frame must exist first.
        exerciseFrame = new DEFrame(scale(620), scale(380), "-+");
        exerciseFrame.setLeft(scaleX(10));
        exerciseFrame.setTop(scaleY(10));
        exerciseFrame.setColorFrame(0xFF868686);
        exerciseFrame.setColorLight(0xFFB2B2B2);
        exerciseFrame.setColorShadow(0xFF5F5F5F);

        confirmButton = new DEPictureButton(66, 41,  "..", getScaleFactor());
        confirmButton.setLeft(scaleX(287));
        confirmButton.setTop(scaleY(340));
        confirmButton.setColorBorder(0xFFCCCCCC);

        Pixmap gfxConfirmButton = DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Confirm.svg", getScaleFactor());
        confirmButton.setBitmap(((AndroidPixmap)gfxConfirmButton).bitmap);

        makeSnappoints();
        loadPictures();
    }

    private void makeSnappoints() {
        ScreenMatrix snapPoints = null;
        DESnappoint snapTarget=null;
        int snapY = 0;
        // Level sets the column count and the snappoint height. In unscaled units, snapY plus the
        // snapTarget's last argument is 301 for each level (131+170, 101+200, 71+230), the y at
        // which drawGUI draws the kaars feet. With bottom alignment, every row therefore stands on
        // the feet.
        switch(getLevel()) {
        case 1:
            snapPoints = new ScreenMatrix(exerciseFrame.getRect(), 4, 1, scale(80), 0, true);
            snapTarget = new DESnappoint(0, 0, scale(59), scale(170));
            snapY = scaleY(131);
            break;
        case 2:
            snapPoints = new ScreenMatrix(exerciseFrame.getRect(), 5, 1, scale(80), 0, true);
            snapTarget = new DESnappoint(0, 0, scale(59), scale(200));
            snapY = scaleY(101);
            break;
        case 3:
            snapPoints = new ScreenMatrix(exerciseFrame.getRect(), 6, 1, scale(80), 0, true);
            snapTarget = new DESnappoint(0, 0, scale(59), scale(230));
            snapY = scaleY(71);
            break;
        }

        // touchControl is created even when the level yields no snappoints.
        touchControl = new DETouchControl(snapManager, this);
        if (snapPoints != null) {
            for (int i=0; i < snapPoints.getCols(); ++i) {
                Point element = snapPoints.getElement(i);
                // Ides start at 1 (SNAP_IDE_KAARS+i), so an ide of 0 from findEmptySnappoint
                // matches no snappoint made here. The snappoint tag is the 0-based column.
                DESnappoint snappoint = new DESnappoint(snapTarget, SNAP_IDE_KAARS+i, element.x-scale(30), snapY);
                snapManager.addSnapPoint(snappoint);
                snappoint.setVertiAlignment(DESnappoint.SpriteVertiAlignment.svaBottom);
                snappoint.setTag(i);
                snappoint.setEnabled(true);
                // Each snappoint is both a source and a target, so a sprite may be taken from or
                // put on any slot in the row.
                touchControl.addTarget(SNAP_IDE_KAARS+i);
                touchControl.addSource(SNAP_IDE_KAARS+i);
            }
        }
    }

    private void loadPictures() {
        kaarsSprites[0] = new DESprite (DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Kaars1.svg", null, getScaleFactor()));
        kaarsSprites[1] = new DESprite(DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Kaars2.svg", null, getScaleFactor()));
        kaarsSprites[2] = new DESprite(DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Kaars3.svg", null, getScaleFactor()));
        kaarsSprites[3] = new DESprite(DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Kaars4.svg", null, getScaleFactor()));
        kaarsSprites[4] = new DESprite(DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Kaars5.svg", null, getScaleFactor()));
        for (int i=0; i < SNAPPOINT_KAARS_XL; ++i) {
            // Each tag equals the number the sprite stands for in kaarsList: value k in initGame
            // links kaarsSprites[k-1], whose tag is k. This lets evaluateAnswer rebuild the list
            // from tags.
            kaarsSprites[i].setTag(i+1);
        }

        Pixmap vlam1 = DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Vlam1.svg", null, getScaleFactor());
        Pixmap vlam2 = DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/Vlam2.svg", null, getScaleFactor());
        // Each vlam sprite carries two pixmaps, indices 0 and 1, which flickerFlames picks between
        // at random.
        for (int i=0; i < SNAPPOINT_KAARS_XL+1; ++i) {
            vlamSprites[i] = new DESprite(vlam1);
            vlamSprites[i].addPixmap(vlam2);
        }

        kaarsVoetGrijs = DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/KaarsVoetGrijs.svg", null, getScaleFactor());
        kaarsVoetRood = DEBitmapFactory.getInstance().
                createPixmapFromSVG(game.getAssetManager(), "scen5/KaarsVoetRood.svg", null, getScaleFactor());

        // Frames 0 to 4 of the nar animation, stepped by updateNar.
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }

    private boolean verifyKaarsList(ArrayList<Integer> kaarsList) {
        // Verificatie methode:
        //    Verwijder nul (afhankelijk van counting-from-left).
        //    Als resterende lijst aflopend/oplopend 1 -> continue, anders geen resultaat
        //    Als correct verdere resterende lijst moet oplopend resp aflopend zijn.
        //    Controleer dit.
        ArrayList<Integer> cleanKaarsList = new ArrayList<>(kaarsList);
        // Only a gap at the first or last position can be correct; a 0 in the middle fails at
        // once. Examples: [0,1,2,3] gives [1,2,3], which rises by one at every step and is
        // accepted; [0,3,2,1] fails the rising test but passes the falling one; [0,1,3,2] fails
        // both.
        if (cleanKaarsList.get(0) == 0) {
            cleanKaarsList.remove(0);
        } else if (cleanKaarsList.get(cleanKaarsList.size()-1) == 0) {
            cleanKaarsList.remove(cleanKaarsList.size()-1);
        } else {
            return false;
        }
        boolean notAscending = false;
        // notAscending becomes true as soon as a step is not +1. False after the loop means the
        // row rises by one at every step.
        for (int a=0; a < cleanKaarsList.size()-1 && !notAscending; ++a) {
            if (cleanKaarsList.get(a)+1 != cleanKaarsList.get(a+1)) {
                notAscending = true;
            }
        }
        if (notAscending == false)
            return true;
        boolean notDescending = false;
        // notDescending likewise marks the first step that is not -1. The row is solved only if
        // no such step exists.
        for (int a=0; a < cleanKaarsList.size()-1 && !notDescending; ++a) {
            if (cleanKaarsList.get(a)-1 != cleanKaarsList.get(a+1)) {
                notDescending = true;
            }
        }
        return (notDescending==false);
    }

    private void initGame() {
        // Starts the tilt count afresh for the new exercise.
        accelerationCount = 0;
        int i, actualKaars;
        ArrayList<Integer> kaarsList = new ArrayList<>();

        // Every snappoint is emptied first, so sprites from the previous row are not left on slots
        // that get another number.
        for (i=0; i < snapManager.snapPoints.size(); ++i) {
            snapManager.snapPoints.get(i).unlinkSprite();
        }

        // Een lijst met een lege plek en alle kaarsen maken en shuffelen.
        // Opnieuw shuffelen zolang de beginopstelling al een oplossing is.
        kaarsList.clear();
        // One 0 plus 1..n-1 for n snappoints: level 1 gives [0,1,2,3], so kaars sprites 1 to 3 are
        // used and one slot stays empty.
        kaarsList.add(0);
        for (i=1; i < snapManager.snapPoints.size(); ++i) {
            kaarsList.add(i);
        }
        Collections.shuffle(kaarsList);
        // Reshuffles while the start already passes the confirm check, so the player never begins
        // with a solved row.
        while (verifyKaarsList(kaarsList)) {
            Collections.shuffle(kaarsList);
        }

        for (i=0; i < kaarsList.size(); ++i) {
            actualKaars = kaarsList.get(i);
            DESnappoint snappoint = snapManager.snapPoints.get(i);
            // List position i maps to snapPoints index i, which is the column order in which
            // makeSnappoints added them.
            if (actualKaars > 0)
                snappoint.linkSprite(kaarsSprites[actualKaars-1]);
        }

    }

    private boolean evaluateAnswer() {
        ArrayList<Integer> kaarsList = new ArrayList<>();
        // Builds the same form as initGame: tags left to right and 0 for the empty slot. Example:
        // [3,2,1,0] passes as a falling run with the gap on the right.
        for (int i=0; i < snapManager.snapPoints.size(); ++i) {
            DESnappoint snappoint = snapManager.snapPoints.get(i);
            if (snappoint.getSprite() != null) {
                kaarsList.add(snappoint.getSpriteTag());
            } else {
                kaarsList.add(0);
            }
        }
        return verifyKaarsList(kaarsList);
    }

    private int findEmptySnappoint() {
        DESnappoint snappoint;
        for (int i=0; i < snapManager.snapPoints.size(); ++i) {
            snappoint = snapManager.snapPoints.get(i);
            // The snappoint a drag started from has already been unlinked and would look empty, so
            // it is skipped.
            if (snappoint != touchControl.getDraggedSnappoint() && snappoint.getSprite() == null) {
                return snappoint.getIde();
            }
        }
        return 0;
    }

    private void displayFlames() {
        // Resets every vlam, including the sixth slot that exists only for level 3, so vlams from
        // the previous round do not stay visible.
        flamesMaxStep = 0;
        for (int i = 0; i < SNAPPOINT_KAARS_XL+1; ++i) {
            vlamSprites[i].setVisible(false);
            vlamSprites[i].setTag(0);
            if (i < snapManager.snapPoints.size()) {
                DESprite kaarsSprite = snapManager.snapPoints.get(i).getSprite();
                if (kaarsSprite != null) {
                    // Each vlam is placed relative to the kaars on the same snappoint index and
                    // takes its tag, which sets the order of lighting.
                    vlamSprites[i].setLeft(kaarsSprite.getLeft()+scale(11));
                    vlamSprites[i].setTop(kaarsSprite.getTop()-scale(30));
                    vlamSprites[i].setTag(kaarsSprite.getTag());
                    flamesMaxStep++;
                }
            }
        }
    }

    private boolean igniteFlames(int counter) {
        // Example for level 1 (tags 1 to 3, flamesMaxStep 3): counter 1 shows vlam 1, counter 2
        // shows 1 and 2, counter 3 shows all three, and counter 4 returns false. The vlam at the
        // empty slot keeps tag 0 and is never shown.
        if (counter > flamesMaxStep)
            return false;
        for (int i = 0; i < SNAPPOINT_KAARS_XL+1; ++i) {
            if (vlamSprites[i].getTag() > 0 && vlamSprites[i].getTag() <= counter)
                vlamSprites[i].setVisible(true);
        }
        return true;
    }

    private void flickerFlames() {
        for (int i = 0; i < SNAPPOINT_KAARS_XL+1; ++i) {
            if (vlamSprites[i].isVisible()) {
                // Only visible vlams are changed; rand.nextInt(2) chooses pixmap 0 or 1.
                vlamSprites[i].setActivePixmap(rand.nextInt(2));
            }
        }
    }

    private Pixmap createMarker(Rect rect, int width, int argb, Paint.Style style) {
        // The bitmap is one pixel larger in each direction so that the right and bottom edges of
        // the rectangle, drawn at width and height, fall inside it.
        Bitmap b = Bitmap.createBitmap(rect.width()+1, rect.height()+1, Bitmap.Config.ARGB_8888);
        Paint pn = new Paint();
        pn.setStrokeWidth(width);
        pn.setStyle(style);
        pn.setColor(argb);
        if(b != null) {
            Canvas c = new Canvas(b);
            c.drawRect(0, 0, rect.width(), rect.height(), pn);
            return new AndroidPixmap(b, Graphics.PixmapFormat.ARGB8888);
        }
        return null;
    }

    @Override
    protected void drawGUI() {
        Graphics g = game.getGraphics();
        // Drawing order sets the overlap: the feet are drawn over the sprites' lower ends, the
        // markers over both, and the nar and vlams last.
        g.clear(0xFF868686);

        g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());

        snapManager.paintSprites(g);

        if (dragSprite != null)
            g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());

        if (slidingSprite != null) {
            g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
        }

        // The feet turn red only during the wrong-answer display.
        for (int i=0; i < snapManager.snapPoints.size(); ++i) {
            if (gameState == Gamestate.gsShowWrongAnswer) {
                g.drawPixmap(kaarsVoetRood, snapManager.snapPoints.get(i).getxPos() - scale(5), scaleY(301));
            } else {
                g.drawPixmap(kaarsVoetGrijs, snapManager.snapPoints.get(i).getxPos() - scale(5), scaleY(301));
            }
        }

        DESnappoint markedSnappoint = touchControl.getMarkedSnappoint();
        if (markedSnappoint!= null) {
            // The marker box widens the sprite rectangle by 5 on each side and 7 above. The error
            // box below also grows one pixel downward and uses a red 5-pixel stroke.
            Rect markerRect = markedSnappoint.getSprite().getRect();
            markerRect.left -= 5;
            markerRect.top -= 7;
            markerRect.right += 5;
            markerPixmap = createMarker(markerRect, 1, 0xFFFFFFFF, Paint.Style.STROKE);
            g.drawPixmap(markerPixmap, markerRect.left, markerRect.top);
        }

        DESnappoint errorSnappoint = touchControl.getErrorSnappoint();
        if (errorSnappoint!= null) {
            Rect errorRect = errorSnappoint.getSprite().getRect();
            errorRect.left -= 5;
            errorRect.top -= 7;
            errorRect.right += 5;
            errorRect.bottom += 1;
            g.drawPixmap(createMarker(errorRect, 5, 0xFFFF0000, Paint.Style.STROKE),
                    errorRect.left, errorRect.top);
        }

        // The nar states draw the nar and then fall through so the vlams are drawn on top of it;
        // gsIgniteFlames draws the vlams alone.
        switch (gameState) {
        case gsAnimateNarDone:
        case gsAnimateNar:
            g.drawPixmap(narSprite.getPixmap(), narPositionX, narPositionY);
            // No break
        case gsIgniteFlames:
            for (int i = 0; i < SNAPPOINT_KAARS_XL+1; ++i) {
                if (vlamSprites[i].isVisible())
                    g.drawPixmap(vlamSprites[i].getPixmap(), vlamSprites[i].getLeft(), vlamSprites[i].getTop());
            }
            break;
        default:
            break;
        }
    }

    private void startAnimateNar() {
        narPositionY = scaleY(130);
        // This runs only after a correct answer, so the gap is at the first or the last snappoint,
        // and the nar is placed on that side.
        if (snapManager.snapPoints.get(0).getSprite() == null) {
            narPositionX = scaleX(5);
        } else {
            narPositionX = scaleX(475);
        }
        narSprite.setActivePixmap(0);
    }

    boolean updateNar(int counter) {
        // Trace of frames by counter: 1-5 show 0-4, the boing plays at 4, then 6 and 8 show 3 and
        // 7 and 9 show 4. At counter 0 the frame set by startAnimateNar stays.
        if (counter > 0 && counter < 6)
            narSprite.setActivePixmap(counter-1);
        if (counter == 4)
            SoundManager.playBoingSound();
        if (counter == 6 || counter == 8)
            narSprite.setActivePixmap(3);
        if (counter == 7 || counter == 9)
            narSprite.setActivePixmap(4);
        // Counter 9 is the last frame; returning false makes handleTimer stop the timer and enter
        // gsAnimateNarDone.
        switch (counter) {
        case 9:
            return false;
        default:
            return true;
        }
    }

}
