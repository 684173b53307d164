/*
 * An overlay drawn over an underlying Scen2Screen where the player moves digit labels from a
 * number panel onto three basket fields to enter each basket's count. DETouchControl receives the
 * touch events and calls back into the DETouchInterface methods. Those callbacks either start a
 * slide, show a timed wrong-answer state, or accept a drop. handleTimer advances slides, the error
 * display and the final five-frame animation, switching gameState, which update and drawGUI both
 * read. Once no basket field is still marked with sprite tag -1, the animation runs, and then a
 * touch or sustained Z acceleration closes the overlay.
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

import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;
import fenrovio.edu.framework.DETouchControl;
import fenrovio.edu.framework.DETouchInterface;

import java.util.List;

public class Scen2Overlay extends ScaledScreen implements DETouchInterface
{
	/**
	 * Index into Settings.scenLevel; level 2 gives a panel of nine digits 1–9 instead of ten
	 * digits 0–9.
	 */
	private static final int SCENARIO_IDX = 1;
	private int getLevel() {
		return Settings.scenLevel[SCENARIO_IDX];
	}
	
	private DETouchControl touchControl;
	private DESnapManager snapManager;
	private DESprite dragSprite;
	private DESprite slidingSprite = null;
	/**
	 * Basket fields use ides 1–3 (SNAP_IDE_COUNT plus basket index 0–2), and digit labels start at
	 * ide 11, so ide >= SNAP_IDE_LABEL separates panel digits from baskets throughout.
	 */
	private static final int SNAP_IDE_COUNT = 1;
	private static final int SNAP_IDE_LABEL = 11;
	private Gamestate gameState = Gamestate.gsNone;
	private DESprite narSprite;
	private static final int TIMER_ANIMATE_NAR = 1;
	private static final int TIMER_OBJECT_SLIDING = 2;
	private static final int TIMER_WRONG_ANSWER = 3;
	/**
	 * Counts update frames in gsAnimateNarDone with Z acceleration above 12; it is never reset, so
	 * the frames need not be consecutive.
	 */
	private int accelerationZ;
	private int accelerationCount = 0;
	/**
	 * Slide parameters written by startObjectSliding and read by updateSliding on each
	 * TIMER_OBJECT_SLIDING tick.
	 */
	private DESnappoint slideToSnappoint;
	private int slidingXStart = 0;
	private int slidingXDelta = 0;
	private int slidingYStart = 0;
	private int slidingYDelta = 0;
	private int slidingMaxTime = 100;
	/**
	 * Marker and error frames are cached with the snappoint they were built for and rebuilt only
	 * when that snappoint changes.
	 */
	private Pixmap markerPixmap = null;
	private DESnappoint displayedMarker = null;
	private Pixmap errorPixmap = null;
	private DESnappoint displayedError = null;	

	enum Gamestate
	{
		gsNone, gsFirstExercise, gsTouchControl, gsObjectSliding, gsRestoreSliding, gsShowWrongAnswer, gsAnimateNar, gsAnimateNarDone
	};

	/**
	 * initGUI builds the snappoints now, while filling them with labels is deferred to the first
	 * update through gsFirstExercise.
	 */
	public Scen2Overlay(Game game)
	{
		super(game);
		name = "Scenario 2 overlay";
		screenRefreshesColor = Color.rgb(255,255,255);
		initGUI();
		setGameState(Gamestate.gsFirstExercise);
	}

	/**
	 * Each timer is only valid in specific states; firing in any other state throws.
	 */
	@Override
	protected void handleTimer(int timerSerial)
	{
		invalidateScreen();
		switch (timerSerial)
		{
		case TIMER_ANIMATE_NAR:
			if (gameState != Gamestate.gsAnimateNar)
				throw new RuntimeException("unexpected gamestate for timer event");
			if (!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR)))
			{
				timers.cancelTimer(TIMER_ANIMATE_NAR);
				setGameState(Gamestate.gsAnimateNarDone);
			}
			break;

		case TIMER_OBJECT_SLIDING:
			if (gameState != Gamestate.gsObjectSliding && gameState != Gamestate.gsRestoreSliding)
				throw new RuntimeException("unexpected gamestate for timer event");
			// updateSliding returns false once the slide has ended, and only then is the timer
			// cancelled and the landing handled.
			if (!updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING)))
			{
				timers.cancelTimer(TIMER_OBJECT_SLIDING);
				if (gameState == Gamestate.gsObjectSliding)
				{
					// A landing on a basket field (ide below 11) plays a clack and checks for
					// completion, while a digit returning to the panel just resumes touch control.
					if (slideToSnappoint.getIde() < SNAP_IDE_LABEL)
					{
						SoundManager.playClackSound();
						if (evaluateAnswer())
							startAnimateNar();
						else
							setGameState(Gamestate.gsTouchControl);
					}
					else
						setGameState(Gamestate.gsTouchControl);
				}
				else if (gameState == Gamestate.gsRestoreSliding)
					setGameState(Gamestate.gsTouchControl);
				// DETouchControl is notified on every slide completion, whether it was a move or a
				// restore.
				touchControl.slidingCompleteEvent();
			}
			break;

		case TIMER_WRONG_ANSWER:
			if (gameState != Gamestate.gsShowWrongAnswer)
				throw new RuntimeException("unexpected gamestate for timer event");
			// The error display ends after CompileParams.ERROR_DISPLAY_TIME unless a touch ends it
			// earlier in update.
			touchControl.rejectedTimingEvent();
			setGameState(Gamestate.gsTouchControl);
			break;
		}
	};

	@Override
	public void update(float deltaTime)
	{
		super.update(deltaTime);
		switch (gameState)
		{
		// The first frame fills the snappoints with labels and then hands over to touch control.
		case gsFirstExercise:
			invalidateScreen();
			initGame();
			setGameState(Gamestate.gsTouchControl);
			break;
		default:
			// Truncated to int, so a reading of 12.9 counts as 12 and does not pass the threshold;
			// the 11th counted frame quits.
			accelerationZ = (int) game.getInput().getAccelZ();
			if (gameState == Gamestate.gsAnimateNarDone)
			{
				if (accelerationZ > 12)
				{
					accelerationCount++;
					if (accelerationCount > 10)
						game.quitOverlayScreen();
				}
			}
			// Key events are fetched and discarded.
			game.getInput().getKeyEvents();
			List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
			for (int i = 0; i < touchEvents.size(); i++)
			{
				Input.TouchEvent event = touchEvents.get(i);
				switch (gameState)
				{
				// A touch down ends the error display early, with the same steps as
				// TIMER_WRONG_ANSWER.
				case gsShowWrongAnswer:
					if (event.type == Input.TouchEvent.TOUCH_DOWN)
					{
						invalidateScreen();
						timers.cancelTimer(TIMER_WRONG_ANSWER);
						touchControl.rejectedTimingEvent();
						setGameState(Gamestate.gsTouchControl);
					}
					break;
				case gsTouchControl:
					switch (touchControl.handleTouchEvent(event.type, event.x, event.y))
					{
					case tcrNone:
						invalidateScreen();
						break;
					default:
						invalidateScreen();
						break;
					}
					break;
				// While the finished animation shows, any touch down leaves the overlay.
				case gsAnimateNarDone:
					if (event.type == Input.TouchEvent.TOUCH_DOWN)
					{
						invalidateScreen();
						game.quitOverlayScreen();
					}
					break;
				default:
					break;
				};
			}
		}
	};

	/**
	 * Every non-sliding state drops the drag and sliding sprites; sliding states must go through
	 * setStateSliding and throw here. Setting the current state again does nothing.
	 */
	private void setGameState(Gamestate newGameState)
	{
		if (gameState != newGameState)
		{
			switch (newGameState)
			{
			case gsAnimateNar:
			case gsFirstExercise:
			case gsTouchControl:
			case gsShowWrongAnswer:
			case gsAnimateNarDone:
			case gsNone:
				if (dragSprite != null)
				{
					dragSprite = null;
				}	
				if (slidingSprite != null)
				{
					slidingSprite = null;
				}	
				gameState = newGameState;
				break;
			default:
				throw new RuntimeException("unexpected default case");
			}
			;
		}
	}

	/**
	 * Takes over the sprite to animate and drops the drag copy; only the two sliding states are
	 * accepted, and a null sprite throws.
	 */
	private void setStateSliding(Gamestate newGameState, DESprite sprite)
	{
		if (sprite == null)
			throw new RuntimeException("slidingSprite == null");
		if (gameState != newGameState)
		{
			switch (newGameState)
			{
			case gsObjectSliding:
			case gsRestoreSliding:
				dragSprite = null;
				slidingSprite = sprite;
				gameState = newGameState;
				break;
			default:
				throw new RuntimeException("unexpected default case");
			}
			;
		}
	}

	//*****************************************************************************************************
	// implemented interface DETouchInterface

	@Override
	public MoveMarkedReply moveMarkedObject(DESnappoint sourceSnappoint, DESnappoint targetSnappoint)
	{
		// Handles a tap on a source followed by a tap on a target. For example, a basket with tag
		// 7 (its count) accepts only the digit 7: a copy slides to the basket's x plus 140 px, so
		// the panel keeps its digit. A wrong digit or an already answered basket starts the timed
		// error state. A basket's label can slide back to the digit whose tag equals its sprite
		// tag, and a basket's label can also move to an empty basket.
		MoveMarkedReply reply;
		if (sourceSnappoint.getIde() >= SNAP_IDE_LABEL)
		{
			if (targetSnappoint.getSpriteTag() == -1)
			{
				if (sourceSnappoint.getTag() == targetSnappoint.getTag())
				{
					DESprite sprite = new DESprite(sourceSnappoint.getSprite());
					startObjectSliding(sprite, targetSnappoint, 140);
					timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
					SoundManager.playClickSound();
					setStateSliding(Gamestate.gsObjectSliding, sprite);
					reply =  MoveMarkedReply.mmrSliding;
				}
				else
				{
					timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
					SoundManager.playErrorSound();
					setGameState(Gamestate.gsShowWrongAnswer);
					reply =  MoveMarkedReply.mmrRejectedTiming;
				}
			}
			else
			{
				timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
				SoundManager.playErrorSound();
				setGameState(Gamestate.gsShowWrongAnswer);
				reply =  MoveMarkedReply.mmrRejectedTiming;
			}
		}
		else if (targetSnappoint.getIde() >= SNAP_IDE_LABEL)
		{ // targetSnappoint represents number field
			if (sourceSnappoint.getSpriteTag() == targetSnappoint.getTag())
			{
				DESprite sprite = sourceSnappoint.unlinkSprite();
				startObjectSliding(sprite, targetSnappoint,0);
				timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
				SoundManager.playClickSound();
				setStateSliding(Gamestate.gsObjectSliding, sprite);
				reply = MoveMarkedReply.mmrSliding;
			}
			else
			{
				SoundManager.playErrorSound();
				reply = MoveMarkedReply.mmrRejected;
			}

		}
		else if (targetSnappoint.getSprite() == null)
		{
			DESprite sprite = sourceSnappoint.unlinkSprite();
			startObjectSliding(sprite, targetSnappoint,0);
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
			SoundManager.playClickSound();
			setStateSliding(Gamestate.gsObjectSliding, sprite);
			reply = MoveMarkedReply.mmrSliding;
		}
		else
		{
			SoundManager.playErrorSound();
			reply = MoveMarkedReply.mmrRejected;
		}
		return reply;
	}

	/**
	 * Drags a copy, centred on the touch point; for example, a 30 px wide sprite touched at x=100
	 * is drawn from left=85.
	 */
	@Override
	public boolean startDragObject(DESnappoint sourceSnappoint, int xOffset, int yOffset)
	{
		if (sourceSnappoint.getSprite() == null)
			throw new RuntimeException("Source snappoint without sprite");
		// create a separate "drag sprite" as a copy of the source sprite:
		dragSprite = new DESprite(sourceSnappoint.getSprite());
		// center drawing position while object is dragged:
		dragSprite.setLeft(xOffset - dragSprite.getWidth() / 2);
		dragSprite.setTop(yOffset - dragSprite.getHeight() / 2);
		SoundManager.playPickupSound();
		return true;
	}

	@Override
	public void moveDragObject(DESnappoint targetSnappoint, int xPos, int yPos)
	{
		// Positions reported without a target snappoint leave the drag copy where it was.
		if (targetSnappoint != null)
		{
			// center drawing position while object is dragged:
			dragSprite.setLeft(xPos - dragSprite.getWidth() / 2);
			dragSprite.setTop(yPos - dragSprite.getHeight() / 2);
		}
	}

	@Override
	public boolean dropDragObject(DESnappoint targetSnappoint)
	{
		boolean result;
		if (targetSnappoint.getSprite() == null)
			throw new RuntimeException("Source snappoint without sprite");
		// Dropping onto a panel digit succeeds only for the same digit (equal tags), which
		// discards the copy.
		if (targetSnappoint.getIde() >= SNAP_IDE_LABEL)
		{
			if (dragSprite.getTag() == targetSnappoint.getTag())
			{
				SoundManager.playClickSound();
				dragSprite = null;
				result = true;
			}
			else
				result = false;
		}
		else 
		{
			// A basket accepts only when unanswered (sprite tag -1) and the dragged digit equals
			// its count. Its "?" is then replaced by the count drawn in the basket colour, and ide
			// minus 1 gives the basket index 0–2 for the colour.
			if (targetSnappoint.getSpriteTag() == -1)
			{
				if (dragSprite.getTag() == targetSnappoint.getTag())
				{
					targetSnappoint.unlinkSprite();
					Scen2Screen scen2Screen = (Scen2Screen) game.getOverlayedScreen();
					targetSnappoint.linkSprite(labelSprite(scen2Screen.getColorBasket(targetSnappoint.getIde() - SNAP_IDE_COUNT), 
							String.valueOf(targetSnappoint.getTag())));
					SoundManager.playClackSound();
					dragSprite = null;
					result = true;
					if (evaluateAnswer())
						startAnimateNar();
				}
				else
				{
					SoundManager.playErrorSound();
					result = false;
				}
			}
			else
			{
				SoundManager.playErrorSound();
				result = false;
			}
		}
		return result;
	}

	@Override
	public AutoMoveReply autoMoveObject(DESnappoint targetSnappoint)
	{
		return AutoMoveReply.amrNone;
	}

	/**
	 * Slides the drag copy back to where the drag started. It uses gsObjectSliding, so on
	 * completion handleTimer treats it like any landing: a basket source is relabelled and checked
	 * again.
	 */
	@Override
	public RestoreObjectReply restoreDragObject(DESnappoint sourceSnappoint)
	{
		startObjectSliding(dragSprite, sourceSnappoint,0);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		setStateSliding(Gamestate.gsObjectSliding, dragSprite);
		return RestoreObjectReply.rorSliding;
	}

	/**
	 * True only when none of the three basket fields still has sprite tag -1.
	 */
	private boolean evaluateAnswer()
	{
		boolean result = true;
		for (int basketIdx = 0; basketIdx < 3; basketIdx++)
			if (snapManager.getSnappointByIde(basketIdx + SNAP_IDE_COUNT).getSpriteTag() == -1)
			{
				result = false;
				break;
			}
		return result;
	}

	/**
	 * Duration is the distance divided by 10. For example, dx=300 and dy=400 give a distance of
	 * 500 and a duration of 50. Distances under 10 give 0, which makes updateSliding finish on its
	 * first tick without dividing.
	 */
	private void startObjectSliding(DESprite sprite, DESnappoint targetSnappoint, int pixelOffset)
	{
		slideToSnappoint = targetSnappoint;
		slidingXStart = sprite.getLeft();
		slidingXDelta = targetSnappoint.getxPos() + pixelOffset - slidingXStart;
		slidingYStart = sprite.getTop();
		slidingYDelta = targetSnappoint.getyPos() - slidingYStart;
		slidingMaxTime = (int) Math.sqrt(slidingXDelta * slidingXDelta + slidingYDelta * slidingYDelta) / 10;
	}

	/**
	 * Interpolates linearly from start to target. For example, time 25 of 50 with xStart 100 and
	 * xDelta 300 gives left=250. A negative time returns false, which the caller treats as
	 * finished.
	 */
	private boolean updateSliding(int time, int counter)
	{
		boolean result = false;
		if (time >= 0)
		{
			if (slidingSprite == null)
				throw new RuntimeException("slidingSprite == null");
			if (time < slidingMaxTime)
			{
				slidingSprite.setLeft(slidingXStart + slidingXDelta * time / slidingMaxTime);
				slidingSprite.setTop(slidingYStart + slidingYDelta * time / slidingMaxTime);
				result = true;
			}
			else
			{
				if (slidingSprite == null)
					throw new RuntimeException("slidingSprite == null");
				// On arrival at a basket, its sprite is replaced by a label of the basket's
				// correct count in the basket colour.
				if (slideToSnappoint.getIde() < SNAP_IDE_LABEL)
				{
					slideToSnappoint.unlinkSprite();
					Scen2Screen scen2Screen = (Scen2Screen) game.getOverlayedScreen();
					int captionColor = scen2Screen.getColorBasket(slideToSnappoint.getIde() - SNAP_IDE_COUNT);
					slideToSnappoint.linkSprite(labelSprite(captionColor, String.valueOf(slideToSnappoint.getTag())));
					slidingSprite = null;
				}
				else
				{
					slidingSprite = null;
				}
				result = false;
			}
		}
		return result;
	}

	private void initGUI()
	{
		dragSprite = new DESprite();
		makeSnappoints();
		loadPictures();
	}

	/**
	 * Builds three 180x40 basket targets at y=210 and x=i*203+26 (scaled), then one 30x40 source
	 * per panel column. The panel is 600x117 at (8,275), with nine or ten columns depending on the
	 * level.
	 */
	private void makeSnappoints()
	{
		snapManager = new DESnapManager();
		touchControl = new DETouchControl(snapManager, this);

		int ideImageSP = SNAP_IDE_COUNT;
		// snappoints for the three baskets:
		DESnappoint sampleSP = new DESnappoint(0,0,scale(180), scale(40));
		for (int i = 0; i < 3; i++)
		{
			snapManager.addSnapPoint(new DESnappoint(sampleSP, ideImageSP, i * scale(203) + scaleX(26), scaleY(210)));
			snapManager.getSnappointByIde(ideImageSP).setEnabled(true);
			touchControl.addTarget(ideImageSP);
			ideImageSP++;
		}

		// snappoints for the panel with the numbers:
		ScreenMatrix matrix;
		Rect theRect = new Rect(scaleX(8), scaleY(275), scaleX(8) + scale(600), scaleY(275) + scale(117));
		if (getLevel() == 2)
			matrix = new ScreenMatrix(theRect, 9, 1, scale(50), scale(40));
		else
			matrix = new ScreenMatrix(theRect, 10, 1, scale(20), scale(40));

		// Digit ides are assigned column by column from 11, matching the digits initGame writes
		// from 0 or 1 upward.
		int ideLabel = SNAP_IDE_LABEL;
		sampleSP = new DESnappoint(0,0,scale(30),scale(40));
		for (int column = 0; column < matrix.getCols(); column++)
		{
			Point currentPoint = matrix.getElement(0, column);
			snapManager.addSnapPoint(new DESnappoint(sampleSP, ideLabel, currentPoint.x, currentPoint.y));
			touchControl.addSource(ideLabel);
			ideLabel++;
		}
	}

	// create a label-sprite
	private DESprite labelSprite(int backgroundColor, String caption)
	{
		DELabel label = new DELabel(30, 40, "", getScaleFactor());
		label.setTextColor(backgroundColor);
		label.setTransparent(true);
		label.typeface = Assets.typeface;
		label.setTextHeigth(scale(50));
		label.setCaption(caption);
		return new DESprite(label.buildPixmap(Graphics.PixmapFormat.ARGB8888));
	}

	// load the pictures of the nar animation:
	private void loadPictures()
	{
		narSprite = new DESprite(Assets.nar1);
		narSprite.addPixmap(Assets.nar2);
		narSprite.addPixmap(Assets.nar3);
		narSprite.addPixmap(Assets.nar4);
		narSprite.addPixmap(Assets.nar5);
		narSprite.setEnabled(false);
	}

	/**
	 * Each basket gets a "?" label in its colour, sprite tag -1 to mark it unanswered, and its tag
	 * set to the count the overlayed screen reports.
	 */
	private void initGame()
	{
		int colorBasket;

		for (int basketIdx = 0; basketIdx < 3; basketIdx++)
		{
			colorBasket = ((Scen2Screen) game.getOverlayedScreen()).getColorBasket(basketIdx);
			snapManager.getSnappointByIde(SNAP_IDE_COUNT + basketIdx).setSprite(labelSprite(colorBasket, "?"));
			snapManager.getSnappointByIde(SNAP_IDE_COUNT + basketIdx).setSpriteTag(-1);
			int count = ((Scen2Screen) game.getOverlayedScreen()).getCountBasket(basketIdx);
			snapManager.getSnappointByIde(SNAP_IDE_COUNT + basketIdx).setTag(count); // remember correct answer
		}
		int ideSP = SNAP_IDE_LABEL;
		// Level 2 starts at 1 so that nine digits fill ides 11–19, matching its nine columns;
		// otherwise digits 0–9 fill ides 11–20.
		int digit = getLevel() == 2 ? 1 : 0;
		for (; digit < 10; digit++,ideSP++)
		{
			snapManager.getSnappointByIde(ideSP).setSprite(labelSprite(Color.rgb(0,128,0), String.valueOf(digit)));
			snapManager.getSnappointByIde(ideSP).setSpriteTag(digit);
			snapManager.getSnappointByIde(ideSP).setTag(digit);
			snapManager.getSnappointByIde(ideSP).setEnabled(true);
		}
	}

	/**
	 * The bitmap is one pixel larger than the rectangle so that the stroke drawn at x=width and
	 * y=height still falls inside it.
	 */
	private Pixmap createMarker(Rect theRect, int penWidth, int penColor, Paint.Style style)
	{
		Pixmap result = null;
		Bitmap bitmap = Bitmap.createBitmap(theRect.width() + 1, theRect.height() + 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setStrokeWidth(penWidth);
		paint.setStyle(style);
		paint.setColor(penColor);
		if (bitmap != null)
		{
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawRect(0,0,theRect.width(),theRect.height(), paint);
			result = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
		}
		return result;
	}

	@Override
	protected void drawGUI()
	{
		Graphics g = game.getGraphics();
		// Layer order is the underlying screen, then the snapped sprites, the selection marker,
		// the error frame, the moving sprite, and finally the animation on top.
		g.clear(0xff868686);
		((Scen2Screen) game.getOverlayedScreen()).drawGUI();
		snapManager.paintSprites(g);
		// The white marker shows the marked snappoint, or else the dragged one, or else the one
		// being restored.
		DESnappoint touchedSnappoint = touchControl.getMarkedSnappoint();
		if (touchedSnappoint == null)
		{
			touchedSnappoint = touchControl.getDraggedSnappoint();
			if (touchedSnappoint == null)
				touchedSnappoint = touchControl.getRestoreSnappoint();
		}

		if (touchedSnappoint != null)
		{
			if (touchedSnappoint != displayedMarker)
			{
				markerPixmap = createMarker(touchedSnappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
				displayedMarker = touchedSnappoint;
			}
			g.drawPixmap(markerPixmap, touchedSnappoint.getxPos(), touchedSnappoint.getyPos());
		}

		touchedSnappoint = touchControl.getErrorSnappoint();
		if (touchedSnappoint != null)
		{
			if (touchedSnappoint != displayedError)
			{
				Rect theRect = touchedSnappoint.getRect();
				// Grows the rectangle by 5 px on each side, which is why the frame is drawn 5 px
				// up and left of the snappoint.
				theRect.inset(-5, -5);
				errorPixmap = createMarker(theRect, 5, Color.RED, Paint.Style.STROKE);
				displayedError = touchedSnappoint;
			}
			g.drawPixmap(errorPixmap, touchedSnappoint.getxPos() - 5, touchedSnappoint.getyPos() - 5);
		}

		// The drag copy takes priority, and the sliding sprite is drawn only when there is no
		// drag.
		if (dragSprite != null)
			g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(),dragSprite.getTop());
		else if (slidingSprite != null)
			g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());

		switch (gameState)
		{
		case gsAnimateNarDone:
		case gsAnimateNar:
			g.drawPixmap(narSprite.getPixmap(), scaleX(345), scaleY(150));
			break;
		default:
			break;
		}
	}

	/**
	 * Starts on frame 0 with a timer delayed by 40 and repeating every 20 timer units.
	 */
	private void startAnimateNar()
	{
		narSprite.setActivePixmap(0);
		timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 2 * 20, 20);
		setGameState(Gamestate.gsAnimateNar);
	}

	/**
	 * Counts 1–5 show frames 0–4, with a boing at count 4. Counts 6 and 8 show frame 3, and counts
	 * 7 and 9 show frame 4. Returning false at count 9 stops the timer and moves to
	 * gsAnimateNarDone.
	 */
	boolean updateNar(int counter)
	{
		if (counter > 0 && counter < 6)
			narSprite.setActivePixmap(counter - 1);
		if (counter == 4)
			SoundManager.playBoingSound();
		if (counter == 6 || counter == 8)
			narSprite.setActivePixmap(3);
		if (counter == 7 || counter == 9)
		{
			narSprite.setActivePixmap(4);
			if (counter == 9)
				return false;
		}
		return true;
	}
}
