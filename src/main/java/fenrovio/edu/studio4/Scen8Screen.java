/*
 * Runs a pin-pattern copying exercise on an Android game screen: six supply frames hold ten pins
 * of one colour each, a model grid is filled pin by pin by sliding randomly chosen supply pins
 * into it, and the player moves pins into an answer grid by dragging or by marking a pin and
 * tapping a cell. The screen is a state machine held in gameState. update() drives the per-frame
 * states and dispatches touches, handleTimer() advances the slide and animation timers, and the
 * DETouchInterface callbacks from DETouchControl decide what each drag, drop or tap does. Pressing
 * the confirm button compares answer and model cell by cell, mirrored at level 3. A match plays
 * the nar animation; otherwise markers show each wrong cell until the next touch. Snappoints are
 * looked up both by ide and by their position in snapManager.snapPoints, so the order in which
 * makeSnappoints adds them matters.
 */
package fenrovio.edu.studio4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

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
import java.util.List;
import java.util.Random;

public class Scen8Screen extends ScaledScreen implements DETouchInterface
{
  	/**
  	 * The three sliding states are entered only through setStateSliding and all others only
  	 * through setGameState; each of the two methods throws for the other group.
  	 */
  	private enum Gamestate { gsNone, gsFirstExercise, gsNewExercise, gsTouchControl, gsObjectSliding, gsRestoreSliding, gsPatternDelay, gsPatternSliding, gsPatternSlidingDone,
  	                         gsShowEvaluation, gsAnimateNar, gsAnimateNarDone };
	
	/**
	 * Used both as the index into Settings.scenLevel and to recognise when the next random
	 * scenario is this one.
	 */
	private final static int SCENARIO_IDX     = 7;   // 0-based in settings

  	/**
  	 * Supply snappoints use ides 1..60, ten per colour frame with colour c starting at 1 + c*10;
  	 * the model grid starts at 61 and the answer grid at 91. Tests of ide >= SNAP_IDE_ANSWER tell
  	 * answer cells apart, which holds because model ides end at 85 at most.
  	 */
  	private final static int SNAP_IDE_SUPPLIES       =  1;
  	private final static int SNAP_IDE_PATTERN        = 61;
  	private final static int SNAP_IDE_ANSWER         = 91;

    /**
     * Timer identifiers passed to the timers object and dispatched in handleTimer.
     */
    private final static int TIMER_ANIMATE_NAR       = 1;
  	private final static int TIMER_OBJECT_SLIDING    = 2;
  	private final static int TIMER_PATTERN_DELAY     = 3;
  	private final static int TIMER_PATTERN_SLIDING   = 4;
    
  	/**
  	 * Kind of mismatch that evaluateObjects records for one answer cell; it never records orNone.
  	 */
  	private enum ObjectResult { orNone, orObjectMissing, orWrongObject, orSuperfluousObject }
  	private static class ObjectResultData
  	{
  		/**
  		 * Offset of the answer cell from SNAP_IDE_ANSWER, not an absolute ide.
  		 */
  		final int pinIde;
  		final ObjectResult objectResult;
  		
  		/**
  		 * Marker sprite, set by displayEvaluation and drawn by drawGUI while the entry stays in
  		 * objectResultData.
  		 */
  		DESprite sprite;
  		
  		private ObjectResultData(int pinIde, ObjectResult objectResult)
  		{
  			super();
  			
  			this.pinIde = pinIde;
  			this.objectResult = objectResult;
  		}
  	}

  	private Gamestate gameState = Gamestate.gsNone;
  	
  	private DESnapManager snapManager;
  	private DETouchControl touchControl;
  	private DESprite dragSprite;
  	/**
  	 * Sixty pin sprites, ten per colour in the order red, dark blue, yellow, green, light blue,
  	 * orange; each sprite's tag is its colour index, which is what the evaluation compares.
  	 */
  	private DESprite[] pinSprites;
  	/**
  	 * Empty-hole sprites with tag -1; initGame hands the first pinsForLevel entries to the model
  	 * grid and the next ones to the answer grid, so 50 covers the 25 + 25 cells of levels 2 and 3.
  	 */
  	private DESprite[] holeSprites;

  	private DEFrame[] supplyFrames;
  	private DEFrame modelFrame;
  	private DEFrame answerFrame;
  	private DEPictureButton confirmButton;
		
  	/**
  	 * Cell count per grid, indexed by the 1-based level, so entry 0 is unused.
  	 */
  	private final int[] pinsForLevel = {0,       // 1 based level
  			                                9,       // level 1
  			                               25,       // level 2
  			                               25 };     // level 3
  	
  	/**
  	 * Ring drawn centred on the snappoint that the touch control has marked.
  	 */
  	private final Pixmap markpoint;

  	private int accelerationZ;
  	/**
  	 * Counts updates with Z acceleration above 12 after the nar animation has finished; initGame
  	 * resets it.
  	 */
  	private int accelerationCount = 0;

  	/**
  	 * Filled by a failed evaluation and cleared by the touch down that leaves gsShowEvaluation, or
  	 * at the start of the next evaluation.
  	 */
  	private ArrayList<ObjectResultData> objectResultData;
  	
  	private Scen8Data pinData = null;
	/**
	 * Index of the last pinDataList item sent to the model grid; fillPattern(true) resets it to
	 * -1.
	 */
	private int pinDataIndex = 0;
  	private ArrayList<Scen8Data.Scen8Item> pinDataList;
  	
    private Pixmap spiegelPixmap;
    private Pixmap vraagtekenPixmap;
    private Pixmap kruisPixmap;
    
  	private DESprite narSprite;
  	private int narPositionX;
  	private int narPositionY;
  	
    /**
     * Shared by model slides and object slides: the sprite, its start position, its delta to the
     * target snappoint's top-left, and the duration in timer elapsed-time units.
     */
    private DESprite slidingSprite = null;
    private DESnappoint slideToSnappoint = null;
    private int slidingXStart = 0;
    private int slidingXDelta = 0;
    
    private int slidingYStart = 0;
    private int slidingYDelta = 0;
    private int slidingMaxTime = 100;
  	
	/**
	 * Unscaled top-left corners of the six supply frames, two rows of three; frame i holds colour
	 * i.
	 */
	private Point[] sourceFramesPoint =
   		{ new Point(  14,   7),
  		  new Point( 225,   7),
  		  new Point( 438,   7),

  		  new Point(  14, 318),
  		  new Point( 225, 318),
  		  new Point( 438, 318) };

  	/**
  	 * Unscaled top-left corners of the model and answer frames.
  	 */
  	private Point patternFramePoint = new Point( 50,  91);
  	private Point answerFramePoint  = new Point(370,  91);

  	/**
  	 * Builds everything in a fixed order: data and arrays, markpoint, then initGUI (frames,
  	 * snappoints, pictures), and finally gsFirstExercise, which makes the next update() call
  	 * initGame and start the model fill.
  	 */
  	public Scen8Screen(Game game)
  	{
  		super(game);
  		
  		name = "Scenario 8";
  		
 	  	objectResultData = new ArrayList<ObjectResultData>();
 	  	
 	  	// The level is passed in once here, while the rest of the screen calls getLevel() again
 	  	// each time.
 	  	pinData = new Scen8Data(getLevel());
 	  	
 	  	pinSprites = new DESprite[10 * 6];
 	  	holeSprites = new DESprite[5 * 10];

  		touchControl = null;
  		dragSprite = null;
  		supplyFrames = new DEFrame[6];
  		
  		confirmButton = null;
  		
  	    // Ring of 36 scaled units with a 1-pixel white outline; drawGUI centres it using
  	    // scale(18), half this size.
  	    markpoint = createMarkpoint(scale(36), 1, Color.WHITE, Paint.Style.STROKE);

 	  	initGUI();
 	  	
 	  	setGameState(Gamestate.gsFirstExercise);
  	}

  	private int getLevel()
  	{
  		return Settings.scenLevel[SCENARIO_IDX];
  	}
  	
  	@Override
  	public void update(float deltaTime)
  	{
  		// gsNewExercise and gsFirstExercise break out of the switch into the board setup at the
  		// end; gsPatternSlidingDone chains the next model pin; every other state reads input and
  		// returns.
  		super.update(deltaTime);

  		switch(gameState)
  		{
  		case gsNewExercise:
  			// When a different scenario comes up it is activated through the game; in either case
  			// the code after the switch then sets up a new board on this screen.
  			int next = Settings.nextRandomScenario();
  			if(next != SCENARIO_IDX)
  				game.activateScenario(next);
  			
  			break;

  		case gsFirstExercise:
  			break;

  		case gsPatternSlidingDone:
  			// The previous model pin has landed, so the next item is fetched; a null result means
  			// the pattern is complete and the player takes over.
  			DESprite sprite = fillPattern(false);
  			
  			// One click sounds for each landed model pin, including the last one.
  			SoundManager.playClickSound();
  			
  			if(sprite != null)
  				setStateSliding(Gamestate.gsPatternSliding, sprite);
  			else
  				setGameState(Gamestate.gsTouchControl);
  			
  			return;
  			
 		default:
  			// Sampled in all of these states but counted only in gsAnimateNarDone; eleven such
  			// updates, not necessarily in a row, start a new exercise.
  			accelerationZ = (int)game.getInput().getAccelZ();
  			if(gameState == Gamestate.gsAnimateNarDone && accelerationZ > 12)
  			{
  				accelerationCount++;
  				if(accelerationCount > 10)
  					setGameState(Gamestate.gsNewExercise);
  			}

  			// Key events are fetched and ignored.
  			game.getInput().getKeyEvents();
		
  			// States without a case in the inner switch (sliding, pattern delay, nar animation)
  			// read the touch events but ignore them.
  			List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
  			Input.TouchEvent touchEvent;
  			
  			int i = 0;
  			// A while loop rather than a for loop, so the continue below can process the same
  			// index again without advancing.
  			while(i < touchEvents.size())
  			{
  				touchEvent = touchEvents.get(i);
  				
  				switch(gameState)
  				{
  				case gsAnimateNarDone:
  		  			if(touchEvent.type == Input.TouchEvent.TOUCH_DOWN)
  		  			{
  		  				invalidateScreen();
  		  				setGameState(Gamestate.gsNewExercise);
  		  			}
  		  			break;

  				case gsShowEvaluation:
  					// While markers are shown, only the armed and shoot results of the confirm
  					// button are acted on; any other touch down clears the markers.
  					switch(confirmButton.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y))
  					{
  					case berButtonArmed:
  					case berButtonShoot:
  						this.invalidateScreen();
  						
  						break;
  						
  					default:
  			  			if(touchEvent.type == Input.TouchEvent.TOUCH_DOWN)
  			  			{
  			  				invalidateScreen();
  			  				
  			  				objectResultData.clear();
  			  	  			
  	  						setGameState(Gamestate.gsTouchControl);
  	  						
  	  						continue;   // handle the same touch event again in touch control state
  			  			}
  					}
  					
  					break;
  					
  				case gsTouchControl:
  					// The touch control handles drags and taps through the DETouchInterface
  					// callbacks below; the confirm button gets the event only when the touch
  					// control does not claim it (tcrNone).
  					switch(touchControl.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y))
  					{
  					case tcrNone:
  		  					this.invalidateScreen();
  							
  	  						switch(confirmButton.handleTouchEvent(touchEvent.type, touchEvent.x, touchEvent.y))
  	  						{
  	  						case berButtonEntry:
  	  						case berButtonExit:
  	  						case berButtonArmed:
  	  				  			this.invalidateScreen();
  	  		  					
  	  							break;
  	  							
  	  						case berButtonShoot:
  	  				  			this.invalidateScreen();
  	  				  			
  	  			  					// evaluateObjects returns true when no cell mismatches; the
  	  			  					// nar animation then runs on TIMER_ANIMATE_NAR, and touches
  	  			  					// are ignored until it ends.
  	  			  					if(evaluateObjects())
  	  			  					{
  	  			  						startAnimateNar();
  	  			  						timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
  	  			  						setGameState(Gamestate.gsAnimateNar);

  	  			  						break;
  	  			  					}
  	  			  					
  	  			  					// On a mismatch, markers are built and shown until the next
  	  			  					// touch down.
  	  			  					displayEvaluation();
  	  			  					
  	  			  					SoundManager.playErrorSound();
  	    	  						setGameState(Gamestate.gsShowEvaluation);
  	  			  					
  	  							break;
  	  						}
  	  						
  	  						break;
  	  						
  	  				default:
  	  						this.invalidateScreen();

  	  						break;
  					}
  					
  					break;
  				}
  				
  				i++;
  			}
  			
  			return;
  		}

  		// first or next exercise: set up the board and fill the pattern after a delay
  		initGame();
  		// Delay before the first model pin slides; handleTimer then calls fillPattern(true) for
  		// it.
  		timers.createOneShotTimer(TIMER_PATTERN_DELAY, 20);
  		setGameState(Gamestate.gsPatternDelay);
  	}

  	@Override
  	protected void handleTimer(int timerIdent)
  	{
  		// Every tick redraws the screen. Each timer may fire only in its own states, otherwise a
  		// RuntimeException is thrown.
  		this.invalidateScreen();
  		
  		switch(timerIdent)
  		{
  		case TIMER_ANIMATE_NAR:
  			if(gameState != Gamestate.gsAnimateNar)
  				throw new RuntimeException("unexpected gamestate for timer event");
  			
  			// updateNar gets the tick count and returns false after its last frame; the timer is
  			// then cancelled and the screen waits in gsAnimateNarDone for a touch or a shake.
  			if(!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR)))
  			{
  	  			timers.cancelTimer(TIMER_ANIMATE_NAR);
  	  			setGameState(Gamestate.gsAnimateNarDone);
  			}
  			
  			break;
  			
		case TIMER_PATTERN_DELAY:
  			if(gameState != Gamestate.gsPatternDelay)
  				throw new RuntimeException("unexpected gamestate for timer event");
  			
  			timers.cancelTimer(TIMER_PATTERN_DELAY);

  			// fillPattern(true) restarts from the first item; the model slide starts only when it
  			// returns a sprite.
  			DESprite sprite = fillPattern(true);
  			if(sprite != null)
  				setStateSliding(Gamestate.gsPatternSliding, sprite);

  			break;

		case TIMER_PATTERN_SLIDING:
  			if(gameState != Gamestate.gsPatternSliding)
  				throw new RuntimeException("unexpected gamestate for timer event");

			// When the pin reaches its cell, updateSliding links it there and returns false;
			// gsPatternSlidingDone lets update() fetch the next pin on the following frame.
			if(!updateSliding(timers.getElapsedTime(TIMER_PATTERN_SLIDING),
			                  timers.getElapsedCounter(TIMER_PATTERN_SLIDING)))
			{
				timers.cancelTimer(TIMER_PATTERN_SLIDING);

				setGameState(Gamestate.gsPatternSlidingDone);
			}
			
			break;
			
  		case TIMER_OBJECT_SLIDING:
  			switch(gameState)
  			{
  			case gsObjectSliding:
  			case gsRestoreSliding:
  				if(!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING),
  			                      timers.getElapsedCounter(TIMER_OBJECT_SLIDING)))
  				{
  					timers.cancelTimer(TIMER_OBJECT_SLIDING);
  					
  					// Only a tapped move lands with a clack; a restore slide after a failed drag
  					// lands silently.
  					if(gameState == Gamestate.gsObjectSliding)
  						SoundManager.playClackSound();
  					
  					// setGameState also clears dragSprite and slidingSprite before the touch
  					// control is told that the slide has finished.
  					setGameState(Gamestate.gsTouchControl);
  					touchControl.slidingCompleteEvent();
  				}
  	  			
  				break;
  				
  			default:
  				throw new RuntimeException("unexpected gamestate for timer event");
  			}
  			
  			break;
  		}
  	}

  	@Override
  	protected void drawGUI()
  	{
  		int i;
  		
		Graphics g = game.getGraphics();
  		
		// Later draws cover earlier ones, so the drag, sliding and nar sprites painted last appear
		// above the grids.
		g.clear(0xFF868686);

		g.drawPixmap(confirmButton.pixmap, confirmButton.getLeft(), confirmButton.getTop());
		
		// Level 3 shows the mirror image between the grids, which matches the mirrored comparison
		// in evaluateObjects.
		if(getLevel() == 3)
			g.drawPixmap(spiegelPixmap, scaleX(310), scaleY(120));
		
		for(i = 0; i < 6; i++)
			g.drawPixmap(supplyFrames[i].pixmap, supplyFrames[i].getLeft(), supplyFrames[i].getTop());
		
  		g.drawPixmap(modelFrame.pixmap, modelFrame.getLeft(), modelFrame.getTop());
  		g.drawPixmap(answerFrame.pixmap, answerFrame.getLeft(), answerFrame.getTop());
  		
  		snapManager.paintSprites(g);
  		
  		// A cross marks the snappoint a dragged pin came from or, when there is none, the one a
  		// restore slide returns to.
  		if(touchControl.getDraggedSnappoint() != null)
  			snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, Color.WHITE);
  		else if(touchControl.getRestoreSnappoint() != null)
  			snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, Color.WHITE);

  		DESnappoint snappoint = touchControl.getMarkedSnappoint();

  		// Centres the ring on the snappoint: at scale 1, a 32-wide point at x 100 gives 100 + 16 -
  		// 18 = 98.
  		if(snappoint != null)
  			g.drawPixmap(markpoint, snappoint.getxPos() + snappoint.getWidth() / 2 - scale(18),
		                            snappoint.getyPos() + snappoint.getHeight() / 2 - scale(18));

  		// Markers are placed at the answer snappoint's top-left by displayEvaluation and are
  		// shifted here so they are centred in the 32-unit cell.
  		for(ObjectResultData resultData : objectResultData)
  			g.drawPixmap(resultData.sprite.getPixmap(),
  					     resultData.sprite.getLeft() + (scale(32) - resultData.sprite.getWidth()) / 2,
                         resultData.sprite.getTop() + (scale(32) - resultData.sprite.getHeight()) / 2);
  		
  		if(dragSprite != null)
  			g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
  		
  		if(slidingSprite != null)
  			g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
  		
  		switch(gameState)
  		{
  		case gsAnimateNar:
  		case gsAnimateNarDone:
  			g.drawPixmap(narSprite.getPixmap(), narPositionX, narPositionY);  			
  			
  			break;
  		}
  	}

  	/**************************************************************************************
  	 * 
  	 *  DETouchInterface handling
  	 * 
  	 **************************************************************************************/

  	/**************************************************************************************
  	 * 
  	 *  DETouchInterface.moveMarkedObject()
  	 * 
  	 **************************************************************************************/
	@Override
	public MoveMarkedReply moveMarkedObject(DESnappoint source, DESnappoint target)
	{
		// A negative sprite tag (an empty supply slot or an answer hole) accepts the marked pin,
		// which slides there. An occupied answer cell rejects it with an error sound, and an
		// occupied supply slot returns mmrRedirect to the touch control.
		if(target.getSpriteTag() < 0)
		{
			// The pin leaves its source now; updateSliding links it to the target when the slide
			// ends.
			DESprite sprite = source.unlinkSprite();
			
			if(source.getIde() >= SNAP_IDE_ANSWER)   // show an empty hole again
				source.linkSprite(holeSprites[source.getTag()]);
			
			startObjectSliding(sprite, target);
			// The duration comes from startObjectSliding as distance / 10; for example, deltas of
			// 300 and 400 give 500 / 10 = 50.
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
			
			SoundManager.playClickSound();
			
			setStateSliding(Gamestate.gsObjectSliding, sprite);
			
			return MoveMarkedReply.mmrSliding;
		}
			
		if(target.getIde() >= SNAP_IDE_ANSWER)
		{
			SoundManager.playErrorSound();
			return MoveMarkedReply.mmrRejected;
		}
			
		return MoveMarkedReply.mmrRedirect;
	}

	/**************************************************************************************
	 * 
	 *  DETouchInterface.autoMoveObject()
	 * 
	 **************************************************************************************/
	@Override
	public AutoMoveReply autoMoveObject(DESnappoint source)
	{
		// This screen never moves objects automatically.
		return AutoMoveReply.amrNone;
	}

	/**************************************************************************************
	 * 
	 *  DETouchInterface.startDragObject()
	 * 
	 **************************************************************************************/
	@Override
	public boolean startDragObject(DESnappoint source, int touchX, int touchY)
	{
		// Only a snappoint holding a pin (tag >= 0) starts a drag; holes and emptied supply slots
		// refuse it.
		if(source.getSpriteTag() >= 0)
		{
			dragSprite = source.unlinkSprite();	
			
			// Centres the pin under the finger, using the width for both axes.
			dragSprite.setLeft(touchX - dragSprite.getWidth() / 2);
			dragSprite.setTop(touchY - dragSprite.getWidth() / 2);

			if(source.getIde() >= SNAP_IDE_ANSWER)   // show an empty hole again
				source.linkSprite(holeSprites[source.getTag()]);

			SoundManager.playPickupSound();
			
			return true;
		}

		return false;
	}
	
	/**************************************************************************************
	 * 
	 *  DETouchInterface.moveDragObject()
	 * 
	 **************************************************************************************/
	@Override
	public void moveDragObject(DESnappoint target, int touchX, int touchY)
	{
		// The pin follows the finger only while the touch control reports a target under it; with
		// a null target it stays where it last was.
		if(target != null)
		{
			dragSprite.setLeft(touchX - dragSprite.getWidth() / 2);
			dragSprite.setTop(touchY - dragSprite.getWidth() / 2);
		}
	}
	
	/**************************************************************************************
	 * 
	 *  DETouchInterface.dropDragObject()
	 * 
	 **************************************************************************************/
	@Override
	public boolean dropDragObject(DESnappoint target)
	{
		// Dropping on an empty slot or a hole links the pin there and ends the drag. An occupied
		// slot gets the error sound and false, and dragSprite stays set.
		if(target.getSpriteTag() < 0)
		{
			target.linkSprite(dragSprite);
			dragSprite = null;
			
			SoundManager.playClackSound();
			
			return true;
		}
		
		SoundManager.playErrorSound();
		
		return false;
	}

	/**************************************************************************************
	 * 
	 *  DETouchInterface.restoreDragObject()
	 * 
	 **************************************************************************************/
	@Override
	public RestoreObjectReply restoreDragObject(DESnappoint target)
	{
		// startObjectSliding must read the pin's position before setStateSliding moves it from
		// dragSprite to slidingSprite.
		startObjectSliding(dragSprite, target);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		
		setStateSliding(Gamestate.gsRestoreSliding, dragSprite);

		return RestoreObjectReply.rorSliding;
	}

	/**************************************************************************************
 	 * 
 	 *  GUI helpers
 	 * 
 	 **************************************************************************************/
  	private void setGameState(Gamestate state)
  	{
  		// A repeat of the current state is ignored, so both sprites are kept in that case; any
  		// real change clears them. Sliding states throw here and must go through setStateSliding.
  		if(gameState == state)
  			return;
  		
  		switch(state)
  		{
  		case gsNone:
  		case gsAnimateNar:
  		case gsFirstExercise:
  		case gsNewExercise:
  		case gsPatternDelay:
  		case gsShowEvaluation:
  		case gsTouchControl:
  		case gsAnimateNarDone:
  		case gsPatternSlidingDone:
  			dragSprite = null;
  			slidingSprite = null;
  			
  			gameState = state;
  			break;
  			
  		default:
  			throw new RuntimeException("unexpected default case");
  		}
  	}
  	
  	private void setStateSliding(Gamestate state, DESprite sprite)
  	{
		// Requires a non-null sprite, which becomes the one that updateSliding moves; a repeat of
		// the current state changes nothing.
		if(sprite == null)
			throw new RuntimeException("sprite == null");
		
		if(gameState == state)
			return;

		switch(state)
  		{
  		case gsObjectSliding:
  		case gsRestoreSliding:
  		case gsPatternSliding:
  			dragSprite = null;

  			slidingSprite = sprite;

  			gameState = state;
  			break;
  			
  		default:
  			throw new RuntimeException("unexpected default case");
  		}
  	}
  	
    private void startObjectSliding(DESprite sprite, DESnappoint targetSnappoint)
    {
    	slideToSnappoint = targetSnappoint;
    	
    	slidingXStart = sprite.getLeft();
    	slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
    	
    	slidingYStart = sprite.getTop();
    	slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
    	
    	// The cast applies to the square root before the division, so a distance under 10 gives a
    	// duration of 0, and the pin lands on the first tick with elapsed time 0 or more.
    	slidingMaxTime = (int)Math.sqrt((slidingXDelta * slidingXDelta) +
    			                        (slidingYDelta * slidingYDelta)) / 10;
    }
    
    private void startModelSliding(DESprite sprite, DESnappoint targetSnappoint)
    {
    	slideToSnappoint = targetSnappoint;
    	
    	slidingXStart = sprite.getLeft();
    	slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
    	
    	slidingYStart = sprite.getTop();
    	slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
    	
    	// A fixed duration, so every model pin takes equally long regardless of distance.
    	slidingMaxTime = 25;
    }
  	
  	private boolean updateSliding(int elapsedTime, int elapsedCounter)
  	{
  		// Moves the sprite linearly: start x 100, delta 200, duration 25 and elapsed 10 give 100 +
  		// 2000 / 25 = 180. A negative elapsed time returns false with nothing moved or linked.
  		if(elapsedTime < 0)
  			return false;
  		
  		if(slidingSprite == null)
  			throw new RuntimeException("slidingSprite == null");
  		
  		if(elapsedTime < slidingMaxTime)
  		{
  			slidingSprite.setLeft(slidingXStart + (slidingXDelta * elapsedTime) / slidingMaxTime);
  			slidingSprite.setTop(slidingYStart + (slidingYDelta * elapsedTime) / slidingMaxTime);
  			
  			return true;
  		}
  		else
  		{
  			// From the full duration onwards, the sprite is linked to the target, slidingSprite is
  			// cleared, and false tells the caller to cancel the timer.
  			if(slideToSnappoint == null)
  				throw new RuntimeException("slideToSnappoint == null");
  			
  	  		slideToSnappoint.linkSprite(slidingSprite);
  	  		slidingSprite = null;
  	  		return false;
  		}
  	}
  	
  	private DESprite fillPattern(boolean reset)
  	{
  		// Advances to the next item, finds its model cell, picks a supply pin of the item's colour
  		// that is still in its slot, starts its slide and returns it unlinked; returns null once
  		// every item has been used.
  		int index = -1;
  		
  		if(reset)
  			pinDataIndex = -1;
  		
		// For example, with 9 items and pinDataIndex at 8 the last item has been used, so there is
		// nothing left to send.
		if(pinDataIndex < pinDataList.size() - 1)
		{
			// Example at level 1: gridRow 1 and gridCol 2 give list index 60 + 2 + 3 = 65, which
			// is ide 66 = 61 + 1*3 + 2 as assigned in makeSnappoints.
			Scen8Data.Scen8Item item = pinDataList.get(++pinDataIndex);

			// snapPoints list index is the snappoint ide - 1
			if(getLevel() == 1)
				slideToSnappoint = snapManager.snapPoints.get(SNAP_IDE_PATTERN - 1 + item.gridCol + item.gridRow * 3);
			else
				slideToSnappoint = snapManager.snapPoints.get(SNAP_IDE_PATTERN - 1 + item.gridCol + item.gridRow * 5);

			// The colour picks the first list index of its supply group: colour c occupies indexes
			// c*10 to c*10 + 9, in the same order as pinSprites.
			switch(item.pinColor)
			{
			case pcRed:
				index = 0;
                break;
                
			case pcDarkBlue:
				index = 10;
                break;
                
			case pcYellow:
				index = 20;
                break;
                
			case pcGreen:
				index = 30;
                break;
                
			case pcLightBlue:
				index = 40;
                break;
                
			case pcOrange:
				index = 50;
                break;
			}
		
			if(index < 0)
				throw new RuntimeException("pin lower index not filled in");
			
			DESnappoint snappoint;
			
			// Random slots among the ten are retried until one still holds a pin, because pins
			// already used have left their slots empty.
			do
			{
				Random random = new Random();
	  			
				snappoint = snapManager.snapPoints.get(random.nextInt(10) + index);
			}
			while(snappoint.getSprite() == null);

			// The slide starts from the pin's current position, read before unlinking, and ends at
			// the model cell's top-left.
			startModelSliding(snappoint.getSprite(), slideToSnappoint);
			timers.createRepeatTimer(TIMER_PATTERN_SLIDING, 3);
			
			snappoint.setEnabled(true);
			return snappoint.unlinkSprite(); 
		}
  		
  		return null;
  	}
  	
  	private void initGUI()
  	{
  	    // Frames are placed before makeSnappoints, whose matrices are built from the frame
  	    // rectangles; loadPictures comes last and fills the sprite arrays that initGame uses.
  	    dragSprite = null;

  		snapManager = new DESnapManager();  				

  		for(int i = 0; i < 6; i++)
  		{
  			supplyFrames[i] = new DEFrame(scale(188), scale(78), "++--");
	
  			supplyFrames[i].setLeft(scaleX(sourceFramesPoint[i].x));
  			supplyFrames[i].setTop(scaleY(sourceFramesPoint[i].y));

  			supplyFrames[i].setColorFrame(0xFF003300);
  			supplyFrames[i].setColorLight(0xFFB2B2B2);
  			supplyFrames[i].setColorShadow(0xFF5F5F5F);
  		}
	
  		answerFrame = new DEFrame(scale(220), scale(220), "-+");

  		answerFrame.setLeft(scaleX(answerFramePoint.x));
  		answerFrame.setTop(scaleY(answerFramePoint.y));

  		answerFrame.setColorFrame(0xFF505050);
  		answerFrame.setColorLight(0xFFB2B2B2);
  		answerFrame.setColorShadow(0xFF5F5F5F);

  		modelFrame = new DEFrame(scale(220), scale(220), "-+");

  		modelFrame.setLeft(scaleX(patternFramePoint.x));
  		modelFrame.setTop(scaleY(patternFramePoint.y));

  		modelFrame.setColorFrame(0xFF505050);
  		modelFrame.setColorLight(0xFFB2B2B2);
  		modelFrame.setColorShadow(0xFF5F5F5F);

  		// The confirm button reuses the drawing from scen5 as its bitmap.
  		confirmButton = new DEPictureButton(66, 41, "..", getScaleFactor());
		
  		confirmButton.setLeft(scaleX(287));
  		confirmButton.setTop(scaleY(250));

  		confirmButton.setColorBorder(0xFFCCCCCC);
  		confirmButton.setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance()
					.createPixmapFromSVG(game.getAssetManager(), "scen5/Confirm.svg", getScaleFactor())).bitmap);

  		makeSnappoints();
  		loadPictures();
  	}

  	private void makeSnappoints()
  	{
  		// Template of 32 by 32 units; each real snappoint copies its size and gets its own ide and
  		// position, offset by 16 so that it is centred on the cell point.
  		DESnappoint snappoint = new DESnappoint(0, 0, scale(32), scale(32));

  		// Model cells are never registered as sources or targets, so the player cannot touch the
  		// model grid.
  		touchControl = new DETouchControl(snapManager, this);
  		
  		for(int i = 0; i < 6; i++)
  		{
  			DEFrame frame = supplyFrames[i];
	
  			ScreenMatrix matrix = new ScreenMatrix(frame.getRect(), 5, 2, scale(25), scale(22));

  			for(int j = 0; j < 10; j++)
  			{
  				Point cellPoint = matrix.getElement(j);
		
  				// Frame i, cell j gets ide 1 + i*10 + j; for example, frame 2, cell 3 is ide 24.
  				snapManager.addSnapPoint(new DESnappoint(snappoint, SNAP_IDE_SUPPLIES + i * 10 + j, cellPoint.x - scale(16), cellPoint.y - scale(16)));

  				touchControl.addSource(SNAP_IDE_SUPPLIES + i * 10 + j);
  				touchControl.addTarget(SNAP_IDE_SUPPLIES + i * 10 + j);
  			}
  		}

  		// Both grids use a 5 by 5 matrix; level 1 uses only rows and columns 1 to 3, the middle 3
  		// by 3.
  		ScreenMatrix modelMatrix = new ScreenMatrix(modelFrame.getRect(), 5, 5, scale(30), scale(30));
  		ScreenMatrix answerMatrix = new ScreenMatrix(answerFrame.getRect(), 5, 5, scale(30), scale(30));
  		Point cellPoint;
  		
  		switch(getLevel())
  		{
  		case 1:
  			for(int row = 1; row < 4; row++)
  				for(int col = 1; col < 4; col++)
  				{
  					cellPoint = modelMatrix.getElement(row, col);
  					// Row-major ides: row 2, col 3 gives 61 + 3 + 2 = 66. fillPattern relies on
  					// this order and on the 60 supply points being added first.
  					snapManager.addSnapPoint(new DESnappoint(snappoint, SNAP_IDE_PATTERN + (row - 1) * 3 + (col - 1), cellPoint.x - scale(16), cellPoint.y - scale(16)));
  				}

  			for(int row = 1; row < 4; row++)
  				for(int col = 1; col < 4; col++)
  				{
  					cellPoint = answerMatrix.getElement(row, col);
  					snapManager.addSnapPoint(new DESnappoint(snappoint, SNAP_IDE_ANSWER + (row - 1) * 3 + (col - 1), cellPoint.x - scale(16), cellPoint.y - scale(16)));

  	  				touchControl.addSource(SNAP_IDE_ANSWER + (row - 1) * 3 + (col - 1));
  	  				touchControl.addTarget(SNAP_IDE_ANSWER + (row - 1) * 3 + (col - 1));
  				}

  			break;
  			
  		case 2:
  		case 3:
  			// Levels 2 and 3 use all 25 cells in matrix element order.
  			for(int j = 0; j < pinsForLevel[getLevel()] ; j++)
  			{
  				cellPoint = modelMatrix.getElement(j);
  				snapManager.addSnapPoint(new DESnappoint(snappoint, SNAP_IDE_PATTERN + j, cellPoint.x - scale(16), cellPoint.y - scale(16)));
  			}
  			
  			for(int j = 0; j < pinsForLevel[getLevel()] ; j++)
  			{
  				cellPoint = answerMatrix.getElement(j);
  				snapManager.addSnapPoint(new DESnappoint(snappoint, SNAP_IDE_ANSWER + j, cellPoint.x - scale(16), cellPoint.y - scale(16)));
  				
  				touchControl.addSource(SNAP_IDE_ANSWER + j);
  				touchControl.addTarget(SNAP_IDE_ANSWER + j);
  			}
  			
  			break;
  		}
  	}
  	
  	private void loadPictures()
  	{
  		DEBitmapFactory factory = DEBitmapFactory.getInstance();
  		
  		// Pin colours by colour index, in the same order as the colour groups in fillPattern.
  		int[] pinColors ={ Color.rgb(255, 0, 0),
  				           Color.rgb(0, 0, 255), 
  				           Color.rgb(255, 255, 0), 
  				           Color.rgb(0, 153, 0), 
  				           Color.rgb(0, 204, 255), 
  				           Color.rgb(255, 153, 0) };

  		SVGChangeColors changeColors = null;
  		
  		DESprite sprite;
  		
  		for(int i = 0; i < 6; i++)
  		{
  			// Index 0 keeps the red drawing as it is; every other index recolours its red to its
  			// own colour.
  			if(i > 0)
  				changeColors = new SVGChangeColors(pinColors[0], pinColors[i]);

  			sprite = new DESprite(factory.createPixmapFromSVG(game.getAssetManager(),
                                                              "scen8/PinRood.svg",
                                                              changeColors,
                                                              getScaleFactor(0.7f)));
  			sprite.setTag(i);
  			
  			for(int j = 0; j < 10; j++)
  			{
  				// The ten pins of one colour share one pixmap and carry the colour index as their
  				// tag.
  				pinSprites[i * 10 + j] = new DESprite(sprite.getPixmap());
  				pinSprites[i * 10 + j].setTag(sprite.getTag());
  			}
  		}

 		Graphics g = game.getGraphics();
  		
  		// The hole image is a region cut from the scen10 drawing into a new ARGB4444 pixmap.
  		Pixmap holePixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/Scen10.svg", null, getScaleFactor());
  		holePixmap = g.newPixmap(holePixmap, scale(47), scale(32), scale(12), scale(12), Graphics.PixmapFormat.ARGB4444);

    	for(int i = 0; i < 5 * 10; i++)
  		{
    		holeSprites[i] = new DESprite(holePixmap);
    		// Tag -1 means no pin, which the move, drop and evaluation code treat as an empty
    		// cell.
    		holeSprites[i].setTag(-1);
  		}
    	
    	spiegelPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/Spiegel.svg", null, getScaleFactor());
    	vraagtekenPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/Vraagteken.svg", null, getScaleFactor());
    	kruisPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen8/Kruis.svg", null, getScaleFactor());
    	   	
		// Five frames, stepped through by updateNar.
		narSprite = new DESprite(Assets.nar1);
		narSprite.addPixmap(Assets.nar2);
		narSprite.addPixmap(Assets.nar3);
		narSprite.addPixmap(Assets.nar4);
		narSprite.addPixmap(Assets.nar5);

		narSprite.setEnabled(false);
  	}
  		
  	private void initGame()
  	{
  		// Resets the board for a new exercise: all 60 pins go back to their supply slots, holes go
  		// into every model cell (disabled) and every answer cell (enabled), and a fresh exercise
  		// list is taken for the level.
  		accelerationCount = 0;
  		for(int i = 0; i < 6; i++)
  			for(int j = 0; j < 10; j++)
  			{
  				snapManager.getSnappointByIde(SNAP_IDE_SUPPLIES + i * 10 + j).linkSprite(pinSprites[i * 10 + j]);
  				snapManager.getSnappointByIde(SNAP_IDE_SUPPLIES + i * 10 + j).setEnabled(true);
  			}
  		
  		int index = -1;
  		
	    // index runs on across both loops: with 25 cells, model cells get holes 0..24 and answer
	    // cells get holes 25..49, and each snappoint's tag stores its hole index.
	    for(int j = 0; j < pinsForLevel[getLevel()]; j++)
  		{
  			snapManager.getSnappointByIde(SNAP_IDE_PATTERN + j).linkSprite(holeSprites[++index]);
  			snapManager.getSnappointByIde(SNAP_IDE_PATTERN + j).getSprite().setTag(-1);
  			snapManager.getSnappointByIde(SNAP_IDE_PATTERN + j).setEnabled(false);
  			snapManager.getSnappointByIde(SNAP_IDE_PATTERN + j).setTag(index);
  		}
		
	    for(int i = 0; i < pinsForLevel[getLevel()]; i++)
  		{
  			snapManager.getSnappointByIde(SNAP_IDE_ANSWER + i).linkSprite(holeSprites[++index]);
  			snapManager.getSnappointByIde(SNAP_IDE_ANSWER + i).setEnabled(true);
  			snapManager.getSnappointByIde(SNAP_IDE_ANSWER + i).setTag(index);
  		}
		
		switch(getLevel())
		{
		case 1:
			pinDataList = pinData.getLevel1Exercise();
			break;
			
		case 2:
			pinDataList = pinData.getLevel2Exercise();
			break;
			
		case 3:
			pinDataList = pinData.getLevel3Exercise();
			break;
		}
  	}

  	private boolean evaluateObjects()
  	{
  		int ide;
  		
  		// Each answer cell is compared with its model cell by pin tag, and at most one mismatch is
  		// recorded per cell; the method returns true only when none was found.
  		objectResultData.clear();
  		
	    for(int i = 0; i < pinsForLevel[getLevel()]; i++)
	    {
	    	// Level 3 mirrors the columns: answer cell i is compared with the model cell in the
	    	// same row at column 4 - col; for example, i = 6 (row 1, col 1) gives 5 + 3 = 8.
	    	if(getLevel() > 2)
	    		ide = (i / 5) * 5 + (4 - (i % 5));
	    	else
	    		ide = i;
	    		
	    	int patternTag = snapManager.getSnappointByIde(SNAP_IDE_PATTERN + ide).getSpriteTag();
	    	int answerTag = snapManager.getSnappointByIde(SNAP_IDE_ANSWER + i).getSpriteTag();
	    	
	    	// An empty model cell with a pin in the answer is superfluous; a model pin with an
	    	// empty answer cell is missing; two pins with different colour tags are wrong; two
	    	// empty cells or equal tags give no entry.
	    	if(patternTag < 0)
	    	{
	    		if(answerTag >= 0)
	    			objectResultData.add(new ObjectResultData(i, ObjectResult.orSuperfluousObject));
	    	}
	    	else
	    	{
	    		if(answerTag < 0)
	    			objectResultData.add(new ObjectResultData(i, ObjectResult.orObjectMissing));
	    		else if(answerTag != patternTag)
	    			objectResultData.add(new ObjectResultData(i, ObjectResult.orWrongObject));
	    	}
  		}
  		
  		return objectResultData.isEmpty();
  	}
  	
  	private void displayEvaluation()
  	{
       	// A question mark for a missing pin and a cross for the other two kinds, each placed at
       	// its answer cell's top-left.
       	for(ObjectResultData resultData : objectResultData)
  		{
  			switch(resultData.objectResult)
  			{
  			case orObjectMissing:
  				resultData.sprite = new DESprite(vraagtekenPixmap);
  				break;
  				
  			case orWrongObject:
  			case orSuperfluousObject:
  				resultData.sprite = new DESprite(kruisPixmap);
  				break;
  			}
  			
  			resultData.sprite.setLeft(snapManager.getSnappointByIde(SNAP_IDE_ANSWER + resultData.pinIde).getxPos());
  			resultData.sprite.setTop(snapManager.getSnappointByIde(SNAP_IDE_ANSWER + resultData.pinIde).getyPos());
  		}
  	}
  	
    private Pixmap createMarkpoint(int size, int strokeWidth, int color, Paint.Style style)
    {
		// The radius (size - strokeWidth) / 2 keeps the stroke inside the bitmap: size 36 and
		// stroke 1 give centre 18 and radius 17. Returns null if the bitmap is not created.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		paint.setColor(color);
		
		if(bitmap != null)
		{
			Canvas canvas = new Canvas(bitmap);
			canvas.drawCircle(size / 2, size / 2, (size - strokeWidth) / 2, paint); 
			
			return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
		}
		
    	return null;
    }

  	private void startAnimateNar()
  	{
  		// Places the nar sprite at scaled position (475, 130) showing its first frame; drawGUI
  		// draws it only in the two nar states.
  		narPositionY = scaleY(130);
  		narPositionX = scaleX(640 - 165);
  		narSprite.setActivePixmap(0);
  	}
  	
  	boolean updateNar(int count)
  	{
		// Ticks 1 to 5 show frames 0 to 4, with a boing sound at tick 4; ticks 6 and 8 show frame
		// 3, and ticks 7 and 9 show frame 4; false at tick 9 ends the animation.
		if(count > 0 && count < 6)
			narSprite.setActivePixmap(count - 1);
		
		if(count == 4)
			SoundManager.playBoingSound();

		if(count == 6 || count == 8)
			narSprite.setActivePixmap(3);

		if(count == 7 || count == 9)
		{
			narSprite.setActivePixmap(4);
			
			if(count == 9)
				return false;
		}
		
		return true;
  	}
}
