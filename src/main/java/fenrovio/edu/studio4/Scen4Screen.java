/*
 * Runs a colour-sorting exercise. Cups of different heights each get a shuffled colour, and the
 * player moves the matching coloured balls from a source row into them, either by dragging or by
 * marking a ball and then a cup. DETouchControl, built with this screen as its DETouchInterface,
 * receives the touch events; the interface methods here move sprites between DESnappoints, either
 * directly or by a timer-driven slide, and count each ball that lands in a cup. gameState decides
 * which timer and touch handling is allowed, and it is changed only through setGameState and
 * setStateSliding. When every dealt ball is in a cup an animation plays, after which a touch or a
 * sustained shake starts a new exercise.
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

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scen4Screen extends ScaledScreen implements DETouchInterface
{
    /**
     * States of the exercise. gsObjectSliding and gsRestoreSliding can only be entered through
     * setStateSliding; all other states are entered through setGameState, which throws on the
     * sliding ones.
     */
    static enum Gamestate { gsNone, gsFirstExercise, gsNewExercise, gsTouchControl, gsObjectSliding, gsRestoreSliding, gsShowWrongAnswer, gsAnimateNar, gsAnimateNarDone }
    private Gamestate gameState = Gamestate.gsNone;

    /**
     * Timer ids dispatched in handleTimer. Each one is valid only in its matching game state or
     * states; otherwise handleTimer throws.
     */
    private static final int TIMER_ANIMATE_NAR = 1;	// animate nar sprite
    private static final int TIMER_OBJECT_SLIDING = 2;	// update sliding object
    private static final int TIMER_WRONG_ANSWER = 3;	// end display of wrong answer

    /**
     * Snappoint id ranges: cups use 1 upward, the five stacked ball slots of cup position i use
     * 11+10*i to 15+10*i, and source balls use 61 upward. Comparing an id with SNAP_IDE_SOURCE
     * tells a cup or cup slot apart from a source.
     */
    private static final int SNAP_IDE_CUP = 1;
    private static final int SNAP_IDE_TARGET = SNAP_IDE_CUP + 10;
    private static final int SNAP_IDE_SOURCE = SNAP_IDE_TARGET + 50;

    /**
     * Index of this screen in the Settings per-scenario arrays. It is used to read the level and
     * to tell whether Settings.nextRandomScenario picked this screen again.
     */
    private static final int SCENARIO_IDX = 3;

    /**
     * Per-level tables indexed by level 1 to 3; index 0 is unused. Each ball count is 1+2+...+n
     * for n cups (4 cups give 10), because initGame gives the cup positions 1 to n balls, one
     * count each.
     */
    private static final int[] cupsForLevels = { 0, 3, 4, 5 };
    private static final int[] ballsForLevels = { 0, 6, 10, 15 };
    /**
     * Left x of the first cup per level, before scaling. Cups are 115 apart, so a smaller value
     * leaves room for more cups.
     */
    private static final int[] xPosByLevel = { 0, 175, 118, 60 };
    /**
     * Index k is both the colour number stored in cup and ball tags and the index into
     * coloredBalSprites.
     */
    private static final int[] rgbMapBalls = {
            Color.rgb( 255, 0, 0),  // Rot
            Color.rgb(   0, 0, 255),  // Blau
            Color.rgb( 255, 255,   0),  // Gelb
            Color.rgb(   0, 204, 255),  // Hell-Blau (Cyan)
            Color.rgb( 255, 153,   0)  // Orange
    };
    /**
     * Level-dependent x at which the nar sprite is drawn during and after the end animation.
     */
    private static final int[] narXPosForLevel = { 0, 475, 490, 430};

    private int accelerationZ;

    private DESnapManager snapManager;
    /**
     * Sprite currently held by a finger. It is unlinked from its snappoint, so drawGUI paints it
     * separately, on top of everything else.
     */
    private DESprite dragSprite;
    private  DETouchControl touchControl;
    /**
     * Cup images ordered by size. Their heights grow by 43 per index, the spacing of the ball
     * slots, and the cup showing image k is given k+1 balls.
     */
    private final DESprite[] cupSprites = new DESprite[5];
    private final DESprite[] coloredBalSprites = new DESprite[5];
    private final DELabel[] ballCountLabelsForCups = new DELabel[5];
    /**
     * Balls counted per cup position, not per colour, indexed like the cup snappoints.
     */
    private final int[] ballsInCups = new int[5]; // wieviel Kugeln
    /**
     * Number of update frames with strong Z acceleration while the end animation is done. It is
     * cumulative and is reset only in initGame.
     */
    private int accelerationCount = 0;
    private DESprite narSprite;

    /**
     * Slide parameters (start position, distance and duration), filled by startObjectSliding and
     * consumed by updateSliding.
     */
    private DESprite slidingSprite = null;
    private int slidingXStart = 0, slidingXDelta = 0, slidingYStart = 0, slidingYDelta = 0, slidingMaxTime = 100;

    /**
     * Marker outline cache: markerPixmap is rebuilt only when the marked snappoint differs from
     * displayedMarker.
     */
    private Pixmap markerPixmap = null;
    private DESnappoint displayedMarker = null;
    /**
     * Destination of the running slide. Its id decides in handleTimer whether the landed ball is
     * counted.
     */
    private DESnappoint slideToSnappoint;

    private int getLevel() { return Settings.scenLevel[SCENARIO_IDX]; }

    @Override
    protected void handleTimer(int timerId) 
    {
        invalidateScreen();

        switch(timerId) 
        {
            case TIMER_ANIMATE_NAR:
            {
                if (gameState != Gamestate.gsAnimateNar)
                    throw new RuntimeException("unexpected gamestate for timer event");

                // updateNar returns false after the last frame; the timer then stops and the
                // screen waits for a touch or a shake.
                if (!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) 
                {
                    timers.cancelTimer(TIMER_ANIMATE_NAR);
                    this.setGameState(Gamestate.gsAnimateNarDone);
                }
            } break;

            case TIMER_OBJECT_SLIDING:
            {
                if (gameState != Gamestate.gsObjectSliding && gameState != Gamestate.gsRestoreSliding)
                    throw new RuntimeException("unexpected gamestate for timer event");

                // updateSliding moves the sprite each tick and returns false once the sprite is
                // linked to slideToSnappoint; only then is the outcome handled.
                if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) 
                {
                    timers.cancelTimer(TIMER_OBJECT_SLIDING);
                    if (gameState == Gamestate.gsObjectSliding) 
                    {
                        // A slide into a cup slot (id below SNAP_IDE_SOURCE) counts the ball. The
                        // slot's tag is its cup position, so evaluateAnswer increments that cup
                        // and reports whether all balls are now placed.
                        if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE) 
                        {
                            SoundManager.playClackSound();
                            if (evaluateAnswer(slideToSnappoint.getTag()))
                                startAnimateNar();
                            else
                                this.setGameState(Gamestate.gsTouchControl);
                        }
                        else
                        {
                            this.setGameState(Gamestate.gsTouchControl);
                        }
                    }
                    else if (gameState == Gamestate.gsRestoreSliding) 
                    {
                        this.setGameState(Gamestate.gsTouchControl);
                    }
                    // touchControl is notified after the new state has been set, in every outcome
                    // of a finished slide.
                    touchControl.slidingCompleteEvent();
                }
            } break;

            case TIMER_WRONG_ANSWER:
            {
                if (gameState != Gamestate.gsShowWrongAnswer)
                    throw new RuntimeException("unexpected gamestate for timer event");

                // Same end-of-error sequence as a touch down in update: tell touchControl, then
                // return to touch control.
                touchControl.rejectedTimingEvent();
                this.setGameState(Gamestate.gsTouchControl);
            } break;
        }
    }

    @Override
    public void update( float deltaTime )
    {
        super.update(deltaTime);

        switch (gameState) 
        {
            case gsFirstExercise:
            case gsNewExercise:
            {
                // Only a new exercise may switch scenarios; the first exercise always starts on
                // this screen.
                if (gameState == Gamestate.gsNewExercise) 
                {
                    int nextScenario = Settings.nextRandomScenario();
                    if (nextScenario != SCENARIO_IDX) 
                    {
                        game.activateScenario(nextScenario);
                    }
                }
                invalidateScreen();
                // initGame deals a fresh board even after another scenario was activated. The
                // return after the state change skips input handling for this frame.
                initGame();
                this.setGameState(Gamestate.gsTouchControl);

            } return;
        }

        // Shake detection runs only in gsAnimateNarDone. Each frame with Z acceleration above 12
        // increments accelerationCount, and the 11th such frame (count 11 > 10) starts a new
        // exercise; frames without a shake do not reset the count.
        accelerationZ = (int) game.getInput().getAccelZ();
        if ((this.gameState == Gamestate.gsAnimateNarDone) && (accelerationZ > 12)) {
            if (++accelerationCount > 10) {
                this.setGameState(Gamestate.gsNewExercise);
            }
        }

        // Key events are fetched and the result is discarded.
        game.getInput().getKeyEvents();

        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for( int i = 0; i < touchEvents.size(); i++ ) 
        {
            Input.TouchEvent event = touchEvents.get(i);
            switch (this.gameState) 
            {
                case gsTouchControl:
                {
                    // Whatever touchControl answers, the screen is redrawn.
                    switch (touchControl.handleTouchEvent(event.type, event.x, event.y)) 
                    {
                        case tcrNone:
                        default:
                            invalidateScreen();
                            break;
                    }
                } break;

                case gsShowWrongAnswer:
                {
                    // A touch ends the error display early. After cancelling the timer it does
                    // what the TIMER_WRONG_ANSWER handler would do.
                    if( event.type == Input.TouchEvent.TOUCH_DOWN ) // touch down
                    {
                        invalidateScreen();
                        timers.cancelTimer(TIMER_WRONG_ANSWER);
                        touchControl.rejectedTimingEvent();
                        this.setGameState(Gamestate.gsTouchControl);
                    }
                } break;

                case gsAnimateNarDone:
                {
                    // Touching after the animation is the other way, besides shaking, to start a
                    // new exercise.
                    if( event.type == Input.TouchEvent.TOUCH_DOWN ) // touch down
                    {
                        invalidateScreen();
                        this.setGameState(Gamestate.gsNewExercise);
                    }
                } break;
            }
        }
    }

    /**
     * Switches to any non-sliding state and drops both dragSprite and slidingSprite, so neither is
     * painted afterwards. Setting the current state again is a no-op and keeps them. The two
     * sliding states reach the default branch and throw.
     */
    private void setGameState( Gamestate state )
    {
        if (gameState == state)
            return;

        switch (state) 
        {
            case gsNewExercise:
            case gsFirstExercise:
            case gsTouchControl:
            case gsShowWrongAnswer:
            case gsAnimateNarDone:
            case gsNone:
            case gsAnimateNar:
            {
                dragSprite = null;
                slidingSprite = null;
                gameState = state;
            } break;

            default:
            {
                throw new RuntimeException( "unexpected default casel" );
            }
        }
    }

    /**
     * Enters gsObjectSliding or gsRestoreSliding with the sprite that will move; any other state
     * throws. A null sprite throws before the same-state check. Clearing dragSprite here is needed
     * because restoreDragObject passes dragSprite itself: the reference moves to slidingSprite, so
     * the sprite is painted only once.
     */
    private void setStateSliding( Gamestate state, DESprite sprite )
    {
        if (sprite == null)
            throw new RuntimeException( "sprite == null" );

        if (gameState == state)
            return;

        switch (state) 
        {
            case gsObjectSliding:
            case gsRestoreSliding:
            {
                dragSprite = null;
                slidingSprite = sprite;
                gameState = state;
            } break;

            default:
            {
                throw new RuntimeException( "unexpected default casel" );
            }
        }
    }

    /**
     * Returns the lowest empty slot of a cup. Cup id 3 starts at 11+10*2 = 31 and steps to 32, 33
     * and so on while a slot already holds a sprite; since slot 0 is the bottom one, balls stack
     * upward.
     */
    private DESnappoint findSequentialBallLocation( DESnappoint cup )
    {
        int ide = SNAP_IDE_TARGET + 10*(cup.getIde()-1);
        while (snapManager.getSnappointByIde(ide).getSprite() != null) 
        {
            ide++;
        }
        return snapManager.getSnappointByIde(ide);
    }

    // interface DETouchInterface
    //---------------------------
    @Override
    public DETouchInterface.MoveMarkedReply moveMarkedObject(DESnappoint fromSnappoint, DESnappoint toSnappoint)
    {
        // Handles a marked source ball and a chosen cup; equal tags mean the ball colour matches
        // the cup colour. A match unlinks the ball and slides it to the cup's next free slot. A
        // mismatch shows the error for ERROR_DISPLAY_TIME and leaves the ball where it is.
        if (fromSnappoint.getTag() == toSnappoint.getTag()) 
        {
            DESprite sprite = fromSnappoint.unlinkSprite();
            {
                // The slide target is the cup slot, not the cup, so handleTimer later sees an id
                // below SNAP_IDE_SOURCE and a tag equal to the cup position.
                startObjectSliding(sprite, findSequentialBallLocation(toSnappoint));
                // A repeat timer drives updateSliding from handleTimer until the ball lands.
                timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
            }
            SoundManager.playClickSound();
            this.setStateSliding(Gamestate.gsObjectSliding, sprite);
            return DETouchInterface.MoveMarkedReply.mmrSliding;
        }
        else
        {
            timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
            SoundManager.playErrorSound();
            setGameState(Gamestate.gsShowWrongAnswer);
        }

        // Only the mismatch path reaches this return.
        return DETouchInterface.MoveMarkedReply.mmrRejectedTiming;
    }

    @Override
    public boolean startDragObject(DESnappoint fromSnappoint, int x, int y)
    {
        // Picking up is refused on an empty snappoint. The ball is unlinked and centred on the
        // touch point, with its width used for both offsets.
        if (fromSnappoint.getSprite() != null) 
        {
            dragSprite = fromSnappoint.unlinkSprite();
            dragSprite.setLeft(x - dragSprite.getWidth()/2);
            dragSprite.setTop(y - dragSprite.getWidth()/2);
            SoundManager.playPickupSound();
            return true;
        }
        return false;
    }

    @Override
    public void moveDragObject( DESnappoint sourceSnappoint, int x, int y)
    {
        // The held sprite follows the finger only while a source snappoint is reported.
        if (sourceSnappoint != null) 
        {
            dragSprite.setLeft(x - dragSprite.getWidth()/2);
            dragSprite.setTop(y - dragSprite.getWidth()/2);
        }
    }

    @Override
    public boolean dropDragObject( DESnappoint toSnappoint)
    {
        // The dragged sprite's tag is the ball colour. A cup's tag is its colour and a source's
        // tag is the colour dealt there, so a ball is accepted on its colour's cup or on a source
        // dealt that colour.
        if (toSnappoint.getTag() == dragSprite.getTag()) 
        {
            if (toSnappoint.getIde() < SNAP_IDE_SOURCE) 
            {
                findSequentialBallLocation(toSnappoint).linkSprite(dragSprite);
                dragSprite = null;

                SoundManager.playClackSound();
                // A cup's id minus 1 is its position, the same index handleTimer reads from a slot
                // tag, so both paths count into the same ballsInCups entry.
                if (evaluateAnswer(toSnappoint.getIde()-1))
                    startAnimateNar();
            }
            else
            {
                // Dropping on a source links the ball there directly, without counting it.
                toSnappoint.linkSprite(dragSprite);
                dragSprite = null;
            }
            return true;
        }

        // On a rejected drop the sprite stays in dragSprite.
        SoundManager.playErrorSound();
        return false;
    }

    @Override
    public DETouchInterface.AutoMoveReply autoMoveObject( DESnappoint fromSnapPoint )
    {
        // Automatic moves are not offered in this exercise.
        return AutoMoveReply.amrNone;
    }

    @Override
    public DETouchInterface.RestoreObjectReply restoreDragObject( DESnappoint sourceSnappoint )
    {
        // Slides the held sprite back to where it was picked up. startObjectSliding must read
        // dragSprite before setStateSliding clears it.
        startObjectSliding(dragSprite, sourceSnappoint);
        timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
        this.setStateSliding(Gamestate.gsRestoreSliding, dragSprite);

        return DETouchInterface.RestoreObjectReply.rorSliding;
    }

    private void startObjectSliding(DESprite fromSprite, DESnappoint toSnappoint)
    {
        // Duration grows with distance. A move of 300 right and 400 down is 500 long and gives
        // slidingMaxTime 50. A move shorter than 10 gives 0, and updateSliding then links the
        // sprite on its first tick without dividing.
        slideToSnappoint = toSnappoint;
        slidingXStart = fromSprite.getLeft();
        slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
        slidingYStart = fromSprite.getTop();
        slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
        slidingMaxTime = (int) Math.sqrt(slidingXDelta*slidingXDelta + slidingYDelta*slidingYDelta) / 10;
    }

    private boolean updateSliding( int elapsedTime, int counter )
    {
        // A negative elapsed time is treated as a finished slide.
        if( elapsedTime < 0 ) return false;
        if( slidingSprite == null )
            throw new RuntimeException( "slidingSprite == null" );

        if( elapsedTime < slidingMaxTime ) 
        {
            // Linear interpolation in integer math; multiplying before dividing keeps precision.
            // With delta 300, elapsed 25 and max 50 the position is start+150.
            slidingSprite.setLeft(slidingXStart + slidingXDelta * elapsedTime / slidingMaxTime);
            slidingSprite.setTop(slidingYStart + slidingYDelta * elapsedTime / slidingMaxTime);
            return true;
        }

        if( slideToSnappoint == null )
            throw new RuntimeException( "slideToSnappoint == null" );

        // On arrival the sprite is handed to the snappoint, and drawGUI no longer paints it as the
        // sliding sprite.
        slideToSnappoint.linkSprite(slidingSprite);
        slidingSprite = null;

        return false;
    }

    private boolean evaluateAnswer( int cupIndex )
    {
        // Counts the ball in the given cup position and refreshes the labels. It then reports
        // whether the total over all five entries equals the level's ball count, meaning every
        // dealt ball is in a cup. Entries beyond the level's cups stay 0 because tags never reach
        // them.
        ballsInCups[cupIndex]++;
        displayCounts();
        int ballCount = 0;
        for (int i = 0; i < 5; i++)
            ballCount += ballsInCups[i];

        return ( ballCount == ballsForLevels[getLevel()] );
    }

    private void displayCounts()
    {
        // A label appears only once its cup holds a ball; only initGame hides it again.
        for (int i = 0; i < cupsForLevels[getLevel()]; i++)
        {
            if( ballsInCups[i] > 0 ) 
            {
                ballCountLabelsForCups[i].setCaption(String.valueOf(ballsInCups[i]));
                ballCountLabelsForCups[i].visible=true;
            }
        }
    }

    /**
     * Public read of a cup position's ball count.
     */
    public int getCountBasket(int indexBasket) {
        return ballsInCups[indexBasket];
    }
    // GUI
    //----
    // Konstruktor
    public Scen4Screen(Game game) 
    {
        super(game);
        name = "Scenario 4";
        screenRefreshesColor = Color.rgb( 255, 255, 255 );
        // Snappoint layout and labels are built once here, for the level current at construction;
        // initGame reuses them for every exercise.
        initGUI();
        // gsFirstExercise makes the first update deal the balls, without the scenario switch done
        // for later exercises.
        setGameState(Gamestate.gsFirstExercise);
    }

    private void initGUI() 
    {
        // Placeholder sprite; setGameState clears it as soon as the constructor leaves gsNone.
        dragSprite = new DESprite();
        makeSnappoints();
        loadPictures();
    }

    private void makeSnappoints()
    {
        snapManager = new DESnapManager();
        touchControl = new DETouchControl(snapManager,this);

        // Templates: the cup area is 59x229, the size of the tallest cup image, and ball slots are
        // 43x43. Each real snappoint is made from one template with its own id and position.
        DESnappoint cupSnappoint = new DESnappoint(0, 0, scale(59), scale(229));
        DESnappoint ballSnappoint = new DESnappoint(0, 0, scale(43), scale(43));

        // Bottom alignment makes the shorter cup images stand on the same base line.
        cupSnappoint.setVertiAlignment(DESnappoint.SpriteVertiAlignment.svaBottom);

        int idx = SNAP_IDE_CUP;
        for (int i = 0; i < cupsForLevels[getLevel()]; i++)
        {
            idx = SNAP_IDE_CUP + i;
            // Each cup position sits 115 scaled units right of the previous one and is registered
            // as a touch target.
            snapManager.addSnapPoint(new DESnappoint(cupSnappoint, idx, scaleX(xPosByLevel[getLevel()]) + i*scale(115), scaleY(10)));
            touchControl.addTarget(idx);
            idx = SNAP_IDE_TARGET + i*10;
            // Ball slots sit 8 units in from the cup edge. The first is four ball heights below y
            // 16 and each next one is 43 higher, so slot 0 is at the bottom.
            int xPos = scaleX(xPosByLevel[getLevel()] + 8) + i*scale(115);
            int yPos = scaleY(16) + 4 * scale(43);
            for (int j = 0; j < 5; j++) 
            {
                snapManager.addSnapPoint(new DESnappoint(ballSnappoint, idx, xPos, yPos));
                // The slot tag is the cup position. Slots are disabled and not registered with
                // touchControl, so only the cup itself is a target.
                snapManager.getSnappointByIde(idx).setTag(i);
                snapManager.getSnappointByIde(idx).setEnabled(false);
                idx++;
                yPos -= scale(43);
            }
        }

        idx = SNAP_IDE_SOURCE;
        {
            int xPos = scaleX( 24 );
            int yPos = scaleY( 347 );
            int xIdx = 0;
            // The source row starts at x 24, y 347 with 50 between balls. After the twelfth ball
            // (j == 11) a second row starts at y 295, so level 3's 15 balls lie as 12 plus 3.
            for (int j = 0; j < ballsForLevels[getLevel()]; j++) 
            {
                snapManager.addSnapPoint(new DESnappoint( ballSnappoint, idx, xPos + xIdx*scale(50), yPos));
                // The tag stays -1 until initGame gives each source its ball colour.
                snapManager.getSnappointByIde(idx).setTag(-1);
                touchControl.addSource(idx);
                idx++;
                xIdx++;
                if (j == 11)
                {
                    yPos = scaleY( 240 + 55 );
                    xIdx = 0;
                }
            }
        }
    }

    private void loadPictures() 
    {
        // Cup image heights grow by 43 per index, one ball slot each, from 57 to 229.
        cupSprites[0] = new DESprite( DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/korf1.svg", 59, 57, getScaleFactor()));
        cupSprites[1] = new DESprite( DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/korf2.svg", 59, 100, getScaleFactor()));
        cupSprites[2] = new DESprite( DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/korf3.svg", 59, 143, getScaleFactor()));
        cupSprites[3] = new DESprite( DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/korf4.svg", 59, 186, getScaleFactor()));
        cupSprites[4] = new DESprite( DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen4/korf5.svg", 59, 229, getScaleFactor()));
        for(int i = 0; i < 5; i++) 
        {
            // One prototype per colour, all from the same SVG, with the first and the i-th map
            // colour passed to the factory. initGame makes new sprites from these prototypes.
            coloredBalSprites[i] = new DESprite( DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen2/balRd2.svg", 42, 42, rgbMapBalls[0], rgbMapBalls[i], getScaleFactor()));
        }

        // Count labels exist only for the level's cups and are placed under the cup columns.
        for (int i = 0; i < cupsForLevels[getLevel()]; i++) 
        {
            ballCountLabelsForCups[i] = new DELabel(30, 40, "", getScaleFactor());
            ballCountLabelsForCups[i].setTop(scaleY(245));
            ballCountLabelsForCups[i].setLeft(scaleX(xPosByLevel[getLevel()] + 16) + i*scale(115) );
            ballCountLabelsForCups[i].setTransparent(true);
            ballCountLabelsForCups[i].typeface = Assets.typeface;
            ballCountLabelsForCups[i].setTextHeigth(scale(50));
        }

        // Five animation frames stepped by updateNar. The sprite is kept outside the snap manager
        // and drawn by drawGUI.
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }
 
    private void initGame() 
    {
        // Resetting the shake count means a fresh shake is needed after the next exercise.
        accelerationCount = 0;
    // new game: remove sprites from snappoints if they are set
        for (int i = SNAP_IDE_TARGET; i < SNAP_IDE_SOURCE+10; i++)
        {
            // Empties cup slots and sources with ids 11 to 70; ids without a snappoint return null
            // and are skipped.
            if (snapManager.getSnappointByIde(i) != null)
                snapManager.getSnappointByIde(i).unlinkSprite();
        }

    // cup initializations
        for (int i = 0; i < cupsForLevels[getLevel()]; i++)
        {
            ballsInCups[i] = 0;
            ballCountLabelsForCups[i].visible=false;
        }

    // create random options
        List<Integer> cupNbrs = new ArrayList<Integer>();
        // cupNbrs decides for each position which cup image it shows, and so how many balls it
        // gets (image index + 1). colorNbrs gives each position a distinct colour.
        for (int i = 0; i < cupsForLevels[getLevel()]; i++) cupNbrs.add(i);
        Collections.shuffle( cupNbrs );

        List<Integer> colorNbrs = new ArrayList<Integer>();
        for (int i = 0; i < cupsForLevels[getLevel()]; i++) colorNbrs.add(i);
        Collections.shuffle( colorNbrs );

        List<Integer> ballColors = new ArrayList<Integer>();
        for (int i = 0; i < cupsForLevels[getLevel()]; i++) 
        {
            int cupIdx = cupNbrs.get(i);
            // Example with 3 cups, cupNbrs [2,0,1] and colorNbrs [1,2,0]: position 0 gets the
            // largest image, colour 1 and 3 balls; position 1 gets one ball of colour 2; position
            // 2 gets two of colour 0; six balls in all.
            snapManager.getSnappointByIde(SNAP_IDE_CUP + i).setSprite(cupSprites[cupIdx]);
            snapManager.getSnappointByIde(SNAP_IDE_CUP + i).setTag(colorNbrs.get(i));
            snapManager.getSnappointByIde(SNAP_IDE_CUP + i).setEnabled(true);
            for (int j = 0; j < cupIdx+1; j++)
                ballColors.add(colorNbrs.get(i));
        }

    // ball initializations
        Collections.shuffle( ballColors );
        // Deals the shuffled colours to consecutive sources. The snappoint tag and the sprite tag
        // both hold the colour; moveMarkedObject compares the first and dropDragObject the second.
        for (int i = 0; i < ballColors.size(); i++) 
        {
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setSprite( new DESprite( coloredBalSprites[ballColors.get(i)]));
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setEnabled(true);
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setTag(ballColors.get(i));
            snapManager.getSnappointByIde(SNAP_IDE_SOURCE + i).setSpriteTag(ballColors.get(i));
        }

    // numbers in cups
        for (int i = 0; i < cupsForLevels[getLevel()]; i++) 
        {
           // Each label's text takes its cup's colour.
           int colorIdx = colorNbrs.get(i);
           ballCountLabelsForCups[i].setTextColor(rgbMapBalls[colorIdx]);
           ballCountLabelsForCups[i].visible=false;
        }
    }

    /**
     * Draws a rectangle with the given stroke width and style into a bitmap one pixel larger than
     * rect each way, so the outline's right and bottom edges fall inside the bitmap, and wraps it
     * as a pixmap. Returns null if no bitmap was made.
     */
    private Pixmap createMarker(Rect rect, int width, int color, Paint.Style style)
    {
        Pixmap pixmap = null;

        Bitmap bitmap = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);

        if (bitmap != null) 
        {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
            pixmap = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
        }

        return pixmap;
    }

    @Override
    protected void drawGUI()
    {
        Graphics g = game.getGraphics();
        DESnappoint snappoint;

        // Drawing order is background, snapped sprites, markers, count labels, then the free
        // sprite and the nar, so later items appear on top.
        g.clear( 0xFF003300 );
        snapManager.paintSprites( g );
        // The cross marks the snappoint a ball is being dragged from, or else the one it is
        // returning to.
        if (touchControl.getDraggedSnappoint() != null) 
        {
            snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, Color.WHITE);
        }
        else
        {
            if (touchControl.getRestoreSnappoint() != null)
                snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, Color.WHITE);
        }

        if ((snappoint = touchControl.getMarkedSnappoint()) != null) 
        {
            // The outline pixmap is rebuilt only when the marked snappoint changes.
            if (snappoint != displayedMarker) 
            {
                markerPixmap = createMarker(snappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE );
                displayedMarker = snappoint;
            }
            g.drawPixmap( markerPixmap, snappoint.getxPos(), snappoint.getyPos());
        }
        if ((snappoint = touchControl.getErrorSnappoint()) != null) 
        {
        	// Error frame: the sprite's rect grown by 5 on each side, with a new 5-wide red
        	// outline built on every draw.
        	Rect rect = snappoint.getSprite().getRect();
        	rect.inset(-5, -5);
            Pixmap pixmap = createMarker(rect, 5, Color.RED, Paint.Style.STROKE );
            g.drawPixmap( pixmap, rect.left, rect.top );
        }

        for (int i = 0; i < cupsForLevels[getLevel()]; i++)
        {
            if( ballCountLabelsForCups[i].visible ) 
            {
                // Label pixmaps are built anew on each draw.
                g.drawPixmap( ballCountLabelsForCups[i].buildPixmap(Graphics.PixmapFormat.ARGB8888),
                           ballCountLabelsForCups[i].getLeft(),
                           ballCountLabelsForCups[i].getTop()
                      );
            }
        }

        // setStateSliding clears dragSprite when a slide starts, so at most one of the two free
        // sprites is painted.
        if( dragSprite != null )
        {
            g.drawPixmap( dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop() );
        }
        else 
        {
            if( slidingSprite != null )
            {
                g.drawPixmap( slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop() );
            }
        }

        // The nar stays visible after its animation until a new exercise is started.
        switch (gameState) 
        {
            case gsAnimateNarDone:
            case gsAnimateNar:
            {
                g.drawPixmap(narSprite.getPixmap(), scaleX(narXPosForLevel[getLevel()]), scaleY(135));
            } break;

            default:
                break;
        }
    }

    private void startAnimateNar()
    {
        // Shows frame 0 and starts the repeat timer whose counter drives updateNar.
        narSprite.setActivePixmap(0);
        timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
        setGameState(Gamestate.gsAnimateNar);
    }

    boolean updateNar( int counter )
    {
        // Maps the timer counter to frames. Counters 1 to 5 show frames 0 to 4, with a sound on 4;
        // 6 and 8 show frame 3; 7 and 9 show frame 4; the sequence is 0,1,2,3,4,3,4,3,4. It
        // returns false at 9, which stops the timer in handleTimer, and counter 0 changes nothing.
        if( counter > 0 && counter < 6) narSprite.setActivePixmap(counter-1);
        if( counter ==  4 )
            SoundManager.playBoingSound();
        if (counter == 6 || counter == 8)
            narSprite.setActivePixmap(3);
        if (counter == 7 || counter == 9)
        {
            narSprite.setActivePixmap(4);
            if (counter == 9) return false;
        }
        return true;
    }
}
