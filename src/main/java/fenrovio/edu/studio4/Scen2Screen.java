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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Scen2Screen extends ScaledScreen implements
        DETouchInterface {

	/*
	 *	definitions
	 */

	/**
	 * if true, more balls are used for each level (for testing)
	 */
	private static final boolean testVeelBallen = false;

	private static final int SCENARIO_IDX = 1;

	/**
	 * start of ide-series for the ball positions in the bekers,
	 * 20 ides reserved for each beker
	 */
	private static final int SNAP_IDE_TARGET = 11;

	/**
	 * ide of the first beker snappoint
	 */
	private static final int SNAP_IDE_BEKER = 1;

	/**
	 * start of ide-series for touch-enabled drag'n'drop sources
	 */
	private static final int SNAP_IDE_SOURCE = 71;

	/*
	 *	array of levels (0... 3) with number of balls for same to complete
	 */
	private static final int[] ballenVoorLevel = {
			0,
			(testVeelBallen? 11 :  5),
			(testVeelBallen? 19 : 10),
			(testVeelBallen? 35 : 15)
	};

	// timer-values
	/**
	 * timer-identification for animating the red man
	 */
	private static final int TIMER_ANIMATE_NAR = 1;
	/**
	 * timer-identification for the objects which are sliding (back) to a
	 * snappoint
	 */
	private static final int TIMER_OBJECT_SLIDING = 2;
	private static final int TIMER_WRONG_ANSWER = 3;


	private class BasketItem
	{
		/**
		 * ide for snappoint to the left of the basket
		 */
		final int leftSideIde;

		/**
		 * ide for snappoint to the right of the basket
		 */
		final int rightSideIde;

		/**
		 * ide for leftSide snappoint which supports bottom position on this
		 * ball, more towards the right side of the basket
		 * -1 if none
		 */
		final int leftSuppIde;

		/**
		 * ide for rightSide snappoint which supports bottom position on this
		 * ball, more towards the left side of the basket
		 * -1 if none
		 */
		final int rightSuppIde;

		// constructor
		private BasketItem (int leftSide, int rightSide, int leftSupp,
							int rightSupp) {
			leftSideIde = leftSide;
			rightSideIde = rightSide;
			leftSuppIde = leftSupp;
			rightSuppIde = rightSupp;
		}
	}

	/**
	 * base definitions for a possible position for a ball within a basket
	 * based on the location in the basket on the hor xPos
	 */
	private class ColumnItem
	{
		/**
		 * ide relative to the first ball position of the basket
		 */
		final int startRelBallIde;
		/**
		 * do we start with LH or with RH side
		 */
		final boolean startRightBallSide;

		//constructor
		private ColumnItem (int relBallIde, boolean startWithRightSide) {
			startRelBallIde = relBallIde;
			startRightBallSide = startWithRightSide;
		}
	}

	enum Gamestate {
		gsNone,
		/**
		 * first exercise after start
		 */
		gsFirstExercise,
		gsNewExercise,
		gsTouchControl,
		gsObjectSliding,
		gsRestoreSliding,
		gsShowWrongAnswer,
		gsOverlayActive,
		gsAnimateNar,
		gsAnimateNarDone
	}

	/*
	 *	members
	 */

	/**
	 * DE touch-interface management
	 */
	private DETouchControl touchControl;

	/**
	 * DE snapManager which may handle sprites dropped on it
	 */
	private DESnapManager snapManager;

	private Gamestate gameState = Gamestate.gsNone;


	/**
	 * sprites for the 3 bekers
	 */
	private final DESprite[] bekerSprite = new DESprite[3];

	/**
	 * red, blue or yellow ball
	 */
	private final DESprite[] coloredBalSprite = new DESprite[3];

	/**
	 * count of balls for each beker position already dropped in the
	 * corresponding beker
	 */
	private final int[] balsColorCount = new int[3];


	/**
	 * number of times the accelerometer is not std, used to evaluate
	 * shaking the device to start the next round
	 */
	private int accelerationCount = 0;
	/**
	 * value for z-axis of the accelerometer
	 */
	private int accelerationZ;

	/**
	 * if null, no sprite is dragged, otherwise pointer to the current
	 * dragged sprite
	 */
	private DESprite dragSprite;
	private DESprite slidingSprite = null;
	private int slidingXStart = 0;
	private int slidingXDelta = 0;
	private int slidingYStart = 0;
	private int slidingYDelta = 0;
	private int slidingMaxTime = 100;
	/**
	 * pointer to snappoint wich is related to the current sliding sprite
	 */
	private DESnappoint slideToSnappoint;

	private final Random generator = new Random();

	/**
	 * array of labels to display the current number of BLs in each
	 * beker
	 */
	private final DELabel[] countLabel = new DELabel[3];

	/**
	 * overview of items in columns of baskets, left to right
	 */
	private final ColumnItem[] columnMap = new ColumnItem[8];
	/**
	 * definitions for basket, bottom-up, left-right
	 */
	private final Map<Integer, BasketItem> basketMap = new HashMap<>();

	/**
	 * cached definitions for Pixmap for making window-overlay for wrong answer
	 * or to indicate position of hypothetical dropped ball
	 */
	private Pixmap markerPixmap = null;
	private DESnappoint displayedMarker = null;
	private Pixmap errorPixmap = null;
	private DESnappoint displayedError = null;


	/**
	 * sprite for animated red man
	 */
	private DESprite narSprite;

	//constructor
	public Scen2Screen(Game game) {
		super(game);
		name = "Scenario 2";
		screenRefreshesColor = Color.rgb(255, 255,255);

		// The snappoints exist after construction, but balls and beker colors are set by initGame
		// on the first update.
		initGUI();
		setGameState(Gamestate.gsFirstExercise);
	}

	/**
	 * convenience-access for scenario-level
	 */
	private int getLevel () {
		return Settings.scenLevel[SCENARIO_IDX];
	}

	/**
	 * Each timer throws when it fires in a state it does not belong to. A timer must therefore be
	 * cancelled before the state leaves its matching state.
	 */
	@Override
	protected void handleTimer(int timerIde) {

		/*	always redraw
		 **/
		invalidateScreen();

		switch (timerIde) {
			case TIMER_ANIMATE_NAR:
				if (gameState == Gamestate.gsAnimateNar) {
					if (! updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) {
						timers.cancelTimer(TIMER_ANIMATE_NAR);
						setGameState(Gamestate.gsAnimateNarDone);
					}
				}
				else {
					throw new RuntimeException ("unexpected gamestate for timer event");
				}
				break;

			case TIMER_OBJECT_SLIDING:
				// during sliding to new position of snappoint
				if (gameState == Gamestate.gsObjectSliding ||
						gameState == Gamestate.gsRestoreSliding) {
					if (! updateSliding (
							timers.getElapsedTime(TIMER_OBJECT_SLIDING),
							timers.getElapsedCounter(TIMER_OBJECT_SLIDING))) {
						timers.cancelTimer(TIMER_OBJECT_SLIDING);
						if (gameState == Gamestate.gsObjectSliding) {
							// Basket ball positions (11... 64) lie below the source ides. Only an
							// arrival in a basket is counted, while a slide back to a source
							// position just resumes touch control.
							if (slideToSnappoint.getIde() < SNAP_IDE_SOURCE) {
								SoundManager.playClackSound();
								// The tag of a basket ball position is its beker position 0... 2,
								// the index used by balsColorCount.
								if (evaluateAnswer(slideToSnappoint.getTag())) {
									if (getLevel() == 1) {
										// Level 1 shows the animated red man; higher levels open
										// the overlay instead.
										startAnimateNar();
									}
									else {
										activateOverlay();
									}
								}
								else {
									setGameState(Gamestate.gsTouchControl);
								}
							}
							else {
								setGameState(Gamestate.gsTouchControl);
							}
						}
						else if (gameState == Gamestate.gsRestoreSliding) {
							setGameState(Gamestate.gsTouchControl);
						}
						touchControl.slidingCompleteEvent();
					}
				}
				else {
					throw new RuntimeException ("unexpected gamestate for timer event");
				}
				break;

			case TIMER_WRONG_ANSWER:
				if (gameState == Gamestate.gsShowWrongAnswer) {
					touchControl.rejectedTimingEvent();
					setGameState(Gamestate.gsTouchControl);
				}
				else {
					throw new RuntimeException ("unexpected gamestate for timer event");
				}
				break;
		}
	}

	private void activateOverlay () {
		game.setOverlayScreen(new Scen2Overlay(game));
		setGameState(Gamestate.gsOverlayActive);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// first or new exercise: (re)start the game after the switch
		switch (gameState) {
			// If the random pick is this scenario, no switch happens and the break falls through
			// to initGame below, like gsFirstExercise.
			case gsNewExercise: {
				int nextScenario = Settings.nextRandomScenario();
				if (nextScenario != SCENARIO_IDX) {
					game.activateScenario(nextScenario);
				}
				break;
			}
			case gsFirstExercise:
				break;

			default: {
				accelerationZ = (int) game.getInput().getAccelZ();
				if (gameState == Gamestate.gsAnimateNarDone) {
					// About 11 update calls with a z-acceleration above 12 count as a shake and
					// start the next exercise.
					if (accelerationZ > 12) {
						if (++accelerationCount > 10) {
							setGameState(Gamestate.gsNewExercise);
						}
					}
				}

				// key events are not used
				game.getInput().getKeyEvents();
				List<Input.TouchEvent> tEvents = game.getInput().getTouchEvents();

				for (int i = 0; i < tEvents.size(); i++) {
					Input.TouchEvent tEvent = tEvents.get(i);

					switch (gameState) {
						case gsTouchControl:
							//give event to touch-control
							switch (touchControl.handleTouchEvent (
									tEvent.type, tEvent.x, tEvent.y)) {
								case tcrNone:
									break;
								default:
									break;
							}
							// refresh for feedback from touch control
							invalidateScreen();
							break;

						case gsShowWrongAnswer:
							if (tEvent.type == Input.TouchEvent.TOUCH_DOWN) {
								invalidateScreen();
								timers.cancelTimer(TIMER_WRONG_ANSWER);
								touchControl.rejectedTimingEvent();
								setGameState(Gamestate.gsTouchControl);
							}
							break;

						case gsAnimateNarDone:
							if (tEvent.type == Input.TouchEvent.TOUCH_DOWN) {
								invalidateScreen();
								setGameState(Gamestate.gsNewExercise);
							}
							break;
					}
				}
				// The restart code below is reached only from the first and new exercise states.
				return;
			}
		}

		invalidateScreen();
		initGame();
		setGameState(Gamestate.gsTouchControl);
	}

	@Override
	public void resume() {
		// The screen resumes after the level 2 and 3 overlay closes, and that starts the next
		// exercise.
		if (gameState == Gamestate.gsOverlayActive) {
			setGameState(Gamestate.gsNewExercise);
		}
	}


	/*
	 *	interface DETouchInterface
	 */

	/**
	 * called when a marked source ball is moved to a beker
	 *
	 * @param srcSnappoint
	 * 		snappoint of the marked ball
	 * @param dstSnappoint
	 * 		snappoint of the selected beker
	 */
	@Override
	public DETouchInterface.MoveMarkedReply moveMarkedObject (
			DESnappoint srcSnappoint, DESnappoint dstSnappoint) {
		// correct color
		if (srcSnappoint.getTag() == dstSnappoint.getTag()) {
			// Unlinked before the slide starts so the ball is no longer painted at its source.
			DESprite sprite = srcSnappoint.unlinkSprite();
			startObjectSliding(sprite, findSequentialBallLocation(dstSnappoint));
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
			SoundManager.playClickSound();
			setStateSliding(Gamestate.gsObjectSliding, sprite);
			return DETouchInterface.MoveMarkedReply.mmrSliding;
		}
		else {
			timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
			SoundManager.playErrorSound();
			setGameState(Gamestate.gsShowWrongAnswer);
			return DETouchInterface.MoveMarkedReply.mmrRejectedTiming;
		}
	}

	/**
	 * called when dragging of the sprite on the given snappoint starts
	 *
	 * drag sprite is centered at the touch position
	 *
	 * @param srcSnappoint
	 * @param rx
	 * @param ry
	 * @return boolean
	 *      false when there is no draggable object on the snappoint
	 */
	@Override
	public boolean startDragObject (DESnappoint srcSnappoint, int rx, int ry) {
		if (srcSnappoint.getSprite() != null) {
			dragSprite = srcSnappoint.unlinkSprite();
			dragSprite.setLeft(rx - dragSprite.getWidth()/2);
			dragSprite.setTop(ry - dragSprite.getWidth()/2);
			SoundManager.playPickupSound();
			return true;
		}
		return false;
	}

	/**
	 * called whenever the dragged object is moved
	 *
	 * @param dstSnappoint
	 * @param dx
	 * @param dy
	 */
	@Override
	public void moveDragObject(DESnappoint dstSnappoint, int dx, int dy) {
		if (dstSnappoint != null) {
			dragSprite.setLeft(dx - dragSprite.getWidth()/2);
			dragSprite.setTop(dy - dragSprite.getWidth()/2);
		}
	}

	/**
	 * called up-event from a moved object
	 * @param dstSnappoint
	 * @return boolean
	 *      false if dragged object is bounced back
	 *      default is true, calling object should unlink dragged sprite
	 */
	@Override

	public boolean dropDragObject (DESnappoint dstSnappoint) {
		// The sprite tag is the ball color and the beker snappoint tag is the color shuffled onto
		// that position, so equal tags mean the right beker.
		if (dstSnappoint.getTag() == dragSprite.getTag()) {
			if (dstSnappoint.getIde() < SNAP_IDE_SOURCE) {
				/*
				 *	determine snappoint based on left position of current sprite
		 		 */
				DESnappoint dropDstSnappoint
						= findLogicalBallLocation (dstSnappoint, dragSprite.getLeft());
				if (dropDstSnappoint != null) {
					dropDstSnappoint.linkSprite(dragSprite);
					SoundManager.playClackSound();
					// Cleared before evaluateAnswer, whose success path changes state and could
					// otherwise still paint the ball as dragged.
					dragSprite = null;
					// Beker snappoint ides are 1... 3, so ide-1 is the same beker position 0... 2
					// as the ball-position tags.
					if (evaluateAnswer(dstSnappoint.getIde()-SNAP_IDE_BEKER)) {
						if (getLevel() == 1) {
							startAnimateNar();
						}
						else {
							activateOverlay();
						}
					}
					return true;
				}
				else {
					// No free supported position near the drop column; returning false leaves the
					// ball to be restored to its source.
					return false;
				}
			}
			// return to a source position
			else {
				dstSnappoint.linkSprite(dragSprite);
				dragSprite = null;
				return true;
			}

		}
		SoundManager.playErrorSound();
		return false;
	}

	@Override
	public DETouchInterface.AutoMoveReply autoMoveObject (DESnappoint srcSnappoint) {
		return DETouchInterface.AutoMoveReply.amrNone;
	}

	@Override
	public DETouchInterface.RestoreObjectReply restoreDragObject(DESnappoint dstSnappoint) {
		startObjectSliding(dragSprite, dstSnappoint);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		setStateSliding(Gamestate.gsRestoreSliding, dragSprite);
		return DETouchInterface.RestoreObjectReply.rorSliding;
	}

	/**
	 * The sliding states are rejected here and must be set through setStateSliding, which also
	 * records the sliding sprite. Every real change drops the drag and sliding sprites. Setting
	 * the current state again returns early and keeps them.
	 */
	private void setGameState(Gamestate newGameState) {
		if (gameState == newGameState) {
			return;
		}
		switch (newGameState) {
			case gsNone:
				break;
			case gsFirstExercise:
				break;
			case gsNewExercise:
				break;
			case gsOverlayActive:
				break;
			case gsTouchControl:
				break;
			case gsShowWrongAnswer:
				break;
			case gsAnimateNar:
				break;
			case gsAnimateNarDone:
				break;

			default:
				throw new RuntimeException ("unexpected default case");
		}
		dragSprite = null;
		slidingSprite = null;
		gameState = newGameState;
	}

	private void setStateSliding (Gamestate stateSliding, DESprite dstSprite) {
		if (dstSprite == null) {
			throw new RuntimeException ("sprite == null");
		}
		if (gameState == stateSliding) {
			return;
		}
		switch (stateSliding) {
			case gsObjectSliding:
				break;
			case gsRestoreSliding:
				break;
			default:
				throw new RuntimeException ("unexpected default case");
		}
		dragSprite = null;
		slidingSprite = dstSprite;
		gameState = stateSliding;
	}

	/*
	 *	private methods
	 */

	/**
	 * for the correct answer, determine the first free ball position in the
	 * basket of the given beker snappoint
	 *
	 * this snappoint will be used for the final destination of the ball to drop
	 * to its calculated location
	 *
	 * @param basketSnappoint
	 */
	private DESnappoint findSequentialBallLocation(DESnappoint basketSnappoint) {
		/*
		 *	first ball position of the basket, 20 ides per basket
		 */
		int ide = (basketSnappoint.getIde()-SNAP_IDE_BEKER)*20+SNAP_IDE_TARGET;
		// Positions fill bottom row left to right, then upward. Every support ide is lower than
		// the position it supports, so the lowest free ide is always supported. The loop needs a
		// free position: 14 per beker against at most 5 (level 1), 8 (level 2: 1 fixed + 7 random)
		// or 9 (level 3) balls of one color.
		while (snapManager.getSnappointByIde(ide).getSprite() != null) {
			ide++;
		}
		return snapManager.getSnappointByIde(ide);
	}

	/**
	 * pre-set definition for basket-column to relative ball-position
	 */
	private void initColumnMap () {
		//left part
		columnMap[0] = new ColumnItem (
				SNAP_IDE_TARGET, false);	// first in row
		columnMap[1] = new ColumnItem (
				SNAP_IDE_TARGET, false);	// first in row
		columnMap[2] = new ColumnItem (
				SNAP_IDE_TARGET, true);		// first in overlapped row
		columnMap[3] = new ColumnItem (
				1+SNAP_IDE_TARGET, false); // second in row
		columnMap[4] = new ColumnItem (
				1+SNAP_IDE_TARGET, true);	// second in overlapped row
		columnMap[5] = new ColumnItem (
				2+SNAP_IDE_TARGET, false); // third in row
		columnMap[6] = new ColumnItem (
				2+SNAP_IDE_TARGET, true);		// third in overlapped row
		columnMap[7] = new ColumnItem (
				2+SNAP_IDE_TARGET, true);		// third in overlapped row
	}

	/**
	 * pre-set definition for ball-relative position to basket-location, to
	 * determine if a drop ball-location is correct and which basket-location
	 * is the most proximat
	 */
	private void initBasketMap () {
		/*	bottom row
		 */
		basketMap.put ( 0, new BasketItem (-1, 1, -1, -1));	//	0
		basketMap.put ( 1, new BasketItem ( 0, 2, -1, -1));	//	1
		basketMap.put ( 2, new BasketItem ( 1, 3, -1, -1));	//	2
		basketMap.put ( 3, new BasketItem ( 2,-1, -1, -1));	//	3
		/*	rows #2 and #3
		 */
		basketMap.put ( 4, new BasketItem (-1, 5,  0,  1));	//	4
		basketMap.put ( 5, new BasketItem ( 4, 6,  1,  2));	//	5
		basketMap.put ( 6, new BasketItem ( 5,-1,  2,  3));	//	6
		basketMap.put ( 7, new BasketItem (-1, 8, -1,  4));	//	7
		basketMap.put ( 8, new BasketItem ( 7, 9,  4,  5));	//	8
		basketMap.put ( 9, new BasketItem ( 8,10,  5,  6));	//	9
		basketMap.put (10, new BasketItem ( 9,-1,  6, -1));	//	10
		/*	top row
		 */
		basketMap.put (11, new BasketItem (-1,12,  7,  8));	//	11
		basketMap.put (12, new BasketItem (11,13,  8,  9));	//	12
		basketMap.put (13, new BasketItem (12,-1,  9, 10));	//	13
	}

	/**
	 * if there is a ball at the given position, which is used to set a new
	 * released ball in a basket, relative position in this basket
	 * @param dstIde
	 * 		first ball position of the basket
	 * @param ide
	 * 		position relative to dstIde
	 */
	private boolean checkPositionUsed (int dstIde, int ide) {
		return (snapManager.getSnappointByIde(dstIde+ide).getSprite() != null);
	}

	/**
	 * using the above-mentioned maps, determine if we got a valid ball location
	 * in the proper basket
	 *
	 * @param dstIde
	 * @param ide
	 */
	private boolean validBallPosition (int dstIde, int ide) {
		BasketItem basketItem = basketMap.get(ide);
		//	see if we have support on left bottom (leftSupp a smaller position)
		if (basketItem.leftSuppIde >= 0) {
			if (! checkPositionUsed(dstIde, basketItem.leftSuppIde)) {
				return false;
			}
		}
		//	see if we have support on right bottom (rightSupp a larger position)
		if (basketItem.rightSuppIde >= 0) {
			if (! checkPositionUsed(dstIde, basketItem.rightSuppIde)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits the basket width into 8 columns of about half a ball each. The added 10 + step/2
	 * rounds toward the nearer column. Example: width 172 gives step 21, and a ball left edge 50
	 * past the basket front gives (10+10+50)/21 = 3. The result can fall outside 0... 7, so the
	 * caller clamps it. width must be at least 8, or step is 0 and the division fails.
	 */
	private int findColumn (int basketXPos, int width, int dx) {
		int step = width / 8;
		return (10 + step/2 + dx - basketXPos) / step;
	}

	/**
	 * find a free and supported ball position in the basket, starting at the
	 * column of the dropped ball
	 *
	 * @param basketSnappoint
	 * @param dx
	 * 		left position of the dropped ball
	 * @return
	 * 		null if no position found
	 */
	private DESnappoint findLogicalBallLocation (DESnappoint basketSnappoint, int dx) {

		//	first ball position of the basket, 20 ides per basket
		final int dstIde = (basketSnappoint.getIde()-SNAP_IDE_BEKER)*20+SNAP_IDE_TARGET;

		DESnappoint basketFront = snapManager.getSnappointByIde(dstIde);
		// dstIde+3 is the fourth, rightmost ball of the bottom row, so front to last spans the
		// full basket width.
		DESnappoint basketLast = snapManager.getSnappointByIde(dstIde+3);

		int basketWidth = basketLast.getxPos()+basketLast.getWidth() - basketFront.getxPos();

		int baseColumn = findColumn (basketFront.getxPos(), basketWidth, dx);
		if (baseColumn < 0) baseColumn = 0;
		if (baseColumn > 7) baseColumn = 7;

		ColumnItem baseItem = columnMap[baseColumn];
		int runBallIde = baseItem.startRelBallIde;
		boolean runRightBallSide = baseItem.startRightBallSide;

		//	starting point
		int i = 0;
		// Searches at most 10 positions, switching between right and left side on each step. A
		// taken position moves sideways, and an unsupported one moves down to its support. Returns
		// null once a side or support ide is -1 or the step limit is reached, and the caller then
		// bounces the ball back.
		while (true) {
			BasketItem runBasketItem = basketMap.get(runBallIde);

			if (validBallPosition (dstIde, runBallIde)) {
				if (! checkPositionUsed (dstIde, runBallIde)) {
					return snapManager.getSnappointByIde(dstIde+runBallIde);
				}
				//  occupied: try the neighbour position
				runBallIde = runRightBallSide ?
						runBasketItem.rightSideIde :
						runBasketItem.leftSideIde;
			}
			else {
				//  not supported: try the supporting position
				runBallIde = runRightBallSide ?
						runBasketItem.rightSuppIde :
						runBasketItem.leftSuppIde;
			}
			runRightBallSide = !runRightBallSide;
			if (runBallIde == -1 || ++i >= 10) return null;
		}
	}

	/**
	 * Slide time is the straight-line distance divided by 10. Example: 300 across and 400 down
	 * gives 500, so slidingMaxTime is 50.
	 */
	private void startObjectSliding (DESprite sprite, DESnappoint sp) {
		slideToSnappoint = sp;
		slidingXStart = sprite.getLeft();
		slidingXDelta = slideToSnappoint.getxPos() - slidingXStart;
		slidingYStart = sprite.getTop();
		slidingYDelta = slideToSnappoint.getyPos() - slidingYStart;
		slidingMaxTime
				= (int) Math.sqrt(slidingXDelta*slidingXDelta+slidingYDelta*slidingYDelta)/10;
	}

	/**
	 * update position of sliding sprite
	 * @param duration
	 * @return
	 * 		false when sliding is done
	 */
	private boolean updateSliding (int duration, int timerCounter) {
		if (duration >= 0) {
			if (slidingSprite == null) {
				throw new RuntimeException ("slidingSprite == null");
			}
			// A zero-length slide has slidingMaxTime 0 and links at once, so the interpolation
			// never divides by zero.
			if (duration < slidingMaxTime) {
				// Linear interpolation. Example: duration 25 of 50 places the sprite halfway along
				// each delta.
				slidingSprite.setLeft(
						slidingXStart + (slidingXDelta*duration/slidingMaxTime));
				slidingSprite.setTop(
						slidingYStart + (slidingYDelta*duration/slidingMaxTime));
				return true;
			}
			else {
				if (slideToSnappoint == null) {
					throw new RuntimeException ("slideToSnappoint == null");
				}
				slideToSnappoint.linkSprite(slidingSprite);
				slidingSprite = null;
			}
		}
		return false;
	}

	/**
	 * tel de bal in de beker en bepaal of alle ballen in de bekers liggen
	 */
	private boolean evaluateAnswer (int bekerIde) {
		// bekerIde is a beker position 0... 2. Returns true only when the total over all
		// bekers equals the ball count of the current level.
		balsColorCount[bekerIde]++;
		if (getLevel() == 1) {
			displayCounts();
		}
		// check of alles in de juiste bekers
		int totalCount = 0;
		for (int i = 0; i < 3; i++) {
			totalCount += balsColorCount[i];
		}
		return totalCount == ballenVoorLevel[getLevel()];
	}

	private void displayCounts () {
		for (int i = 0; i < 3; i++) {
			if (balsColorCount[i] > 0) {
				countLabel[i].setCaption(String.valueOf(balsColorCount[i]));
				countLabel[i].visible = true;
			}
		}
	}


	/**
	 * return count of balls dropped in the beker at the given position
	 * (0... 2)
	 *
	 * @param bekerIde
	 */
	public int getCountBasket (int bekerIde) {
		return (balsColorCount[bekerIde]);
	}

	/**
	 * initialize part of GUI in which ball have to be dropped
	 */
	private void initGUI () {

		initBasketMap ();
		initColumnMap ();

		dragSprite = new DESprite();
		makeSnappoints ();
		loadPictures();
	}

	/**
	 * create snappoints for the bekers, the ball positions in the bekers
	 * and the source balls
	 */
	private void makeSnappoints () {

		snapManager = new DESnapManager();
		touchControl = new DETouchControl (snapManager, this);

		/*	snappoints for the 3 bekers
		 */
		DESnappoint defItem = new DESnappoint(0, 0, scale(188), scale(169));
		for (int i = 0; i < 3; i++) {
			snapManager.addSnapPoint(new DESnappoint(defItem, i+SNAP_IDE_BEKER, scaleX(22)+i*scale(203), scaleY(30)));
			// Beker snappoints have ides 1... 3, one per position left to right.
			touchControl.addTarget(i+SNAP_IDE_BEKER); // all snappoints red/blue/yellow are target
		}

		defItem = new DESnappoint(0, 0, scale(43), scale(43));
		final int ballSize = 43;
		/*	snappoints for the balls in the 3 bekers,
		 *	14 snappoints per beker in bottom to top rows
		 */
		for (int i = 0; i < 3; i++) {
			// Each beker reserves 20 ides but uses 14. Rows go bottom-up with 4, 3, 4 and 3 balls,
			// and the 3-ball rows are shifted to sit between the balls below.
			int idx = SNAP_IDE_TARGET + i*20;
			int y = scaleY(148);

			for (int j = 0; j < 4; j++) {
				switch (j) {
					case 0:
					case 2:
						//rows with four balls
						int x = scaleX(30) + i*scale(203);
						for (int k = 0; k < 4; k++) {
							snapManager.addSnapPoint(new DESnappoint(defItem, idx, x, y));
							// The tag is the beker position, later passed to evaluateAnswer when a
							// ball slides in.
							snapManager.getSnappointByIde(idx).setTag(i);	// beker position
							idx++;
							x += scale(ballSize);
						}
						break;
					case 1:
					case 3:
						//rows with three balls
						x = scaleX(51) + i*scale(203);
						for (int k = 0; k < 3; k++) {
							snapManager.addSnapPoint(new DESnappoint(defItem, idx, x, y));
							snapManager.getSnappointByIde(idx).setTag(i);	// beker position
							idx++;
							x += scale(ballSize);
						}
						break;
				}
				y -= scale(37);
			}
		}
		int idx = SNAP_IDE_SOURCE;
		int y = scaleY(337);
		int x = scaleX(24);
		// The number of source snappoints is fixed by the level at construction. initGame fills as
		// many as the current level needs.
		for (int i = 0; i < ballenVoorLevel[getLevel()]; i++) {
			snapManager.addSnapPoint(new DESnappoint(defItem, idx, x, y));
			// source tag is -1
			snapManager.getSnappointByIde(idx).setTag(-1);
			touchControl.addSource(idx);
			idx++;
			x += scale(50);
			// After 12 balls the sources continue on a second row from the left again.
			if (i == 11) {
				y = scaleY(285);
				x = scaleX(24);

			}
		}
	}

	/**
	 * prepare GUI, load pictures
	 */
	private void loadPictures() {
		final int[] color = {
				Color.rgb(255, 0,  0),
				Color.rgb(0, 0,  255),
				Color.rgb(255, 255,0)};

		DEBitmapFactory pixmapFactory = DEBitmapFactory.getInstance();
		// sprites for the 3 bekers
		for (int i = 0; i < 3; i++) {
			bekerSprite[i]
					= new DESprite (pixmapFactory.createPixmapFromSVG (
					game.getAssetManager(), "scen2/beker.svg",
					189,169, Color.rgb(128, 128, 128), color[i],
							getScaleFactor()));

		}

		// sprites for the 3 color balls
		final int[] colorBal = {
				Color.rgb(255, 0,0),
				Color.rgb(0, 0,255),
				Color.rgb(255,255,0)};
		for (int i = 0; i < 3; i++) {
			coloredBalSprite[i]
					= new DESprite (pixmapFactory.createPixmapFromSVG (
					game.getAssetManager(), "scen2/balRd2.svg",
					42,42, colorBal[0], colorBal[i], getScaleFactor()));
		}
		// create count-labels
		for (int i = 0; i < 3; i++) {
			countLabel[i] = new DELabel (30, 40, "", getScaleFactor());
			countLabel[i].setTop(scaleY(210));
			countLabel[i].setLeft(scaleX(105) + i*scale(203));
			countLabel[i].setTransparent(true);
			countLabel[i].typeface = Assets.typeface;
			countLabel[i].setTextHeigth(scale(50));
		}

		narSprite = new DESprite(Assets.nar1);
		narSprite.addPixmap(Assets.nar2);
		narSprite.addPixmap(Assets.nar3);
		narSprite.addPixmap(Assets.nar4);
		narSprite.addPixmap(Assets.nar5);
		narSprite.setEnabled(false);

	}

	/**
	 * move script-specific items from {@link #snapManager} to the start values
	 */
	private void initGame () {
		accelerationCount = 0;

		final int[] colors = {
				Color.RED,
				Color.BLUE,
				Color.YELLOW
		};

		/*	clear layout
		 */
		for (int i = SNAP_IDE_TARGET; i <= 13+SNAP_IDE_TARGET; i++) {
			snapManager.getSnappointByIde(i).unlinkSprite();
		}
		for (int i = 20+SNAP_IDE_TARGET; i <= 33+SNAP_IDE_TARGET; i++) {
			snapManager.getSnappointByIde(i).unlinkSprite();
		}
		for (int i = 40+SNAP_IDE_TARGET; i <= 53+SNAP_IDE_TARGET; i++) {
			snapManager.getSnappointByIde(i).unlinkSprite();
		}

		/*	clear all counts
		 */
		for (int i = 0; i < 3; i++) {
			balsColorCount[i] = 0;
			countLabel[i].visible = false;
		}

		/*	assigns a random color to each beker position
		 */
		ArrayList<Integer> bekerDefs = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			bekerDefs.add(i);
		}
		// bekerDefs.get(i) is the color index shown at beker position i. Beker snappoint i+1 gets
		// that color as its tag.
		Collections.shuffle(bekerDefs);

		/*	assign beker pictures to snappoints
		 */
		for (int i = 0; i < 3; i++) {
			snapManager.getSnappointByIde(i+SNAP_IDE_BEKER)
					.setSprite(bekerSprite[bekerDefs.get(i)]);
			snapManager.getSnappointByIde(i+SNAP_IDE_BEKER)
					.setTag(bekerDefs.get(i));
			snapManager.getSnappointByIde(i+SNAP_IDE_BEKER).setEnabled(true);
		}

		// assign colors to the source balls
		switch (getLevel()) {
			case 1:
				for (int i = 0; i < ballenVoorLevel[getLevel()]; i++) {
					int color = generator.nextInt(3);
					snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE)
							.setTag(bekerDefs.get(color));
				}
				break;
			case 2:
				// Level 2 gives the first three sources one of each color, so every beker gets at
				// least one ball.
				for (int i = 0; i < 3; i++) {
					snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE)
							.setTag(bekerDefs.get(i));
				}
				for (int i = 3; i < 10; i++) {
					int color = generator.nextInt(3);
					snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE)
							.setTag(bekerDefs.get(color));
				}
				break;
			case 3:
				int[] subCounts = {0, 0, 0};
				for (int i = 0; i < 15; i++) {
					int color = generator.nextInt(3);
					// at most 9 balls of one color
					while (subCounts[color] >= 9) {
						color = generator.nextInt(3);
					}
					subCounts[color]++;
					snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE)
							.setTag(bekerDefs.get(color));
				}
				break;
		}


		for (int i = 0; i < ballenVoorLevel[getLevel()]; i++) {
			int tag = snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).getTag();
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE)
					.setSprite(new DESprite(coloredBalSprite[tag]));
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setEnabled(true);
			// The snappoint tag and the sprite tag both carry the color, because drops compare the
			// sprite tag against the beker tag.
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setTag(tag);
			snapManager.getSnappointByIde(i+SNAP_IDE_SOURCE).setSpriteTag(tag);
		}
		for (int i = 0; i < 3; i++) {
			// Label i sits under beker position i and takes that beker's color; getColorBasket
			// reads it back.
			countLabel[i].setTextColor(colors[bekerDefs.get(i)]);
			countLabel[i].visible = false;
		}
	}

	/**
	 * color of the beker at the given position, as used for its count label
	 *
	 * @param bekerIde
	 */
	public int getColorBasket (int bekerIde) {
		return(countLabel[bekerIde].getTextColor());
	}

	/**
	 * create locateable pixmap for the given rectangle
	 * @param rect
	 * @param strokeWidth
	 * @param color
	 * @param paintStyle
	 * @return
	 * 		null if the bitmap could not be created
	 */
	private Pixmap createMarker
			(Rect rect, int strokeWidth, int color, Paint.Style paintStyle) {
		// One pixel larger than rect in each direction, so the stroke drawn at width and height
		// still falls inside the bitmap.
		Bitmap marker = Bitmap.createBitmap(
				rect.width()+1, rect.height()+1, Bitmap.Config.ARGB_8888);
		Paint rectPaint = new Paint();
		rectPaint.setStrokeWidth(strokeWidth);
		rectPaint.setStyle(paintStyle);
		rectPaint.setColor(color);
		if (marker != null) {
			Canvas paintCanvas = new Canvas(marker);
			paintCanvas.drawRect(0, 0, rect.width(), rect.height(), rectPaint);
			return new AndroidPixmap(marker, Graphics.PixmapFormat.ARGB8888);
		}
		return null;
	}

	// Drawing
	@Override
	protected void drawGUI() {
		Graphics g = game.getGraphics();

		/*	background green
		*/
		g.clear(0xff003300);

		// all sprites which are active for touch-interface
		snapManager.paintSprites(g);

		/*	see which sprite is dragged
		 */
		if (touchControl.getDraggedSnappoint() != null) {
			snapManager.paintCrossOnSnappoint
					(touchControl.getDraggedSnappoint(), g, 0xffffffff);
		}
		else if (touchControl.getRestoreSnappoint() != null) {
			snapManager.paintCrossOnSnappoint
					(touchControl.getRestoreSnappoint(), g, 0xffffffff);
		}

		/*	see if white "window" must be drawn over region of next (to be)
		 *	occupied snappoint
		 */
		DESnappoint markerSnappoint = touchControl.getMarkedSnappoint();
		// marked snappoint available?
		if (markerSnappoint != null) {
			// The marker pixmap is rebuilt only when the marked snappoint changes.
			if (markerSnappoint != displayedMarker) {
				markerPixmap = createMarker(
						markerSnappoint.getRect(), 1, 0xffffffff, Paint.Style.STROKE);
				displayedMarker = markerSnappoint;
			}
			g.drawPixmap(markerPixmap, markerSnappoint.getxPos(), markerSnappoint.getyPos());
		}

		/*	see if red "Error" Rectangle must be drawn over region of current
		 touch-snappoint
		 */
		markerSnappoint = touchControl.getErrorSnappoint();
		// marked snappoint available?
		if (markerSnappoint != null) {
			if (markerSnappoint != displayedError) {
				Rect rect = markerSnappoint.getRect();
				// Grows the rectangle by 5 on every side. Drawing at xPos-5 and yPos-5 lines it up
				// around the snappoint.
				rect.inset(-5,-5);
				errorPixmap = createMarker (
						rect, 5, 0xffff0000, Paint.Style.STROKE);
				displayedError = markerSnappoint;
			}
			g.drawPixmap(errorPixmap,
					markerSnappoint.getxPos()-5, markerSnappoint.getyPos()-5);
		}

		// count labels
		for (int i = 0; i < 3; i++) {
			if (countLabel[i].visible) {
				g.drawPixmap(countLabel[i].buildPixmap(Graphics.PixmapFormat.ARGB8888),
						countLabel[i].getLeft(), countLabel[i].getTop());
			}
		}

		/*
		 * always draw at top
		 */
		if (dragSprite != null) {
			g.drawPixmap(dragSprite.getPixmap(),
					dragSprite.getLeft(), dragSprite.getTop());
		}
		else if (slidingSprite != null) {
			g.drawPixmap(slidingSprite.getPixmap(),
					slidingSprite.getLeft(), slidingSprite.getTop());
		}
		switch (gameState) {
			case gsAnimateNar:
			case gsAnimateNarDone:
				g.drawPixmap(narSprite.getPixmap(), scaleX(345), scaleY(150));
				break;
		}
	}

	/**
	 * start timed steps to present red-man
	 */
	private void startAnimateNar () {
		// Frame 0 is shown first so the animation always starts from the first frame.
		narSprite.setActivePixmap(0);
		timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
		setGameState(Gamestate.gsAnimateNar);

	}

	/**
	 * update position of red-man after level 1 succes
	 *
	 * @param counter
	 * 		count-value of current timer
	 * @return
	 * 		true if timer active, false to disable
	 */
	boolean updateNar (int counter) {
		// active pixmaps in 0... 4

		if (counter > 0 && counter < 6) narSprite.setActivePixmap(counter-1);
		if (counter == 4) SoundManager.playBoingSound();
		if (counter == 6 || counter == 8) narSprite.setActivePixmap(3);
		if (counter == 7 || counter == 9) {
			narSprite.setActivePixmap(4);
			if (counter == 9) {
				return false;
			}
		}
		return true;
	}

}
