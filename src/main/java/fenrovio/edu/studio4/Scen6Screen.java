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

/**
 * Sorting exercise: kabouters in the bottom row are dragged or tapped onto one of three target
 * areas. Each kabouter belongs to the area whose tag equals its spriteTag (1 to 3). Snappoint ides
 * are 1 to 3 for the target areas, 10 to 21 for the detail positions (four per area) and 30 and up
 * for the sources. Detail positions are tagged 0 when free and -1 when occupied.
 */
public class Scen6Screen extends ScaledScreen implements DETouchInterface
{
	/**
	 * Clothing indexes, in the same order as drawingName.
	 */
	private static final int       JAS = 1;
	private static final int       MUTS = 0;
	private static final int       SCHOENEN = 2;

	private static final int       TIMER_ANIMATE_NAR = 1;
	private static final int       TIMER_OBJECT_SLIDING = 2;
	private static final int       TIMER_WRONG_ANSWER = 3;

	private static final int       SCENARIO_IDX = 5;
	private static final int       SNAP_IDE_TARGET = 10;
	private static final int       SNAP_IDE_SOURCE = 30;
	private static final int       SNAP_IDE_DOELVLAK = 1;

	enum Gamestate { gsNone, 
		gsFirstExercise,
		gsNewExercise,
		gsDragging,
		gsAnimateNar,
		gsAnimateNarDone,
		gsSliding,
		gsTouchControl,
		gsObjectSliding,
		gsRestoreSliding,
		gsShowWrongAnswer }

	private final int [] colorPallet = new int[] 
			{ Color.RED, 
				Color.BLUE, 
				Color.rgb(0,  204,  255), 
				Color.YELLOW, 
				Color.GREEN,
				Color.rgb(255,  153,  0) };

	private final String drawingName [] = new String []
			{ "scen6/Muts.svg",
		      "scen6/Jas.svg",
		      "scen6/Schoenen.svg"};

	private Pixmap[]              examplePixmap;
	private Gamestate             gameState = Gamestate.gsNone;
	private int                   accelerationZ;
	private DETouchControl        touchControl;
	private DESnapManager         snapManager;
	private DESprite[]            kabouterSprite;        // one sprite per kabouter
	private DESprite              kabouterMasterSprite;  // base sprite copied for each kabouter
	private DESprite              narSprite;

	private final Random          generator = new Random();
	private DEFrame               sourceFrame;  // kabouters, uit te zoeken stukken
	private final DEFrame []      targetFrame = new DEFrame[3]; // doeltmutsen
	private final DEFrame []      exampleFrame = new DEFrame[3];

	private DESprite              dragSprite = null;
 	private int                   gameNiveau = 1;

	/**
	 * Indexed by gameNiveau - 1.
	 */
	private final int []          nKabouter = new int [3]; // 0 == nivo 1, 1 == nivo 2, 2 == nivo 3

    {
    	nKabouter[0] = 4;
    	nKabouter[1] = 6;
    	nKabouter[2] = 8;
    }

    private final int [] exampleFrameWidth = new int[3]; // aangepast aan tekeningen

    {
    	exampleFrameWidth[0] = 90;
    	exampleFrameWidth[1] = 90;
    	exampleFrameWidth[2] = 208;
    }

	private DESnappoint          slideToSnappoint = null;
	private int                  slidingXStart = 0;
	private int                  slidingXDelta = 0;
	private int                  slidingYStart = 0;
	private int                  slidingYDelta = 0;
	private int                  slidingMaxTime = 100;

	private DESprite             slidingSprite = null;
	
	private int                  accelerationCount = 0;
	private Pixmap               markerPixmap = null;
	private DESnappoint          displayedMarker = null; // laatste gemarkeerde DESnappoint
	private Pixmap               errorPixmap = null;
	private DESnappoint          displayedError = null;

	public Scen6Screen(Game game)
	{
		super(game);

		name = "Scen6";
		initGUI();
		setGameState(Gamestate.gsFirstExercise);

	}
	
//------------------------------------------------------------------------------------------------	
	
	protected void handleTimer(int id)
	{
		invalidateScreen();
		switch (id)
		{
			case TIMER_ANIMATE_NAR:
				{
					// A timer firing in any other state is treated as a program error.
					if (gameState != Gamestate.gsAnimateNar) throw new RuntimeException("unexpected gamestate for timer event");
					boolean running = updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR));
					if (!running)
					{
						timers.cancelTimer(TIMER_ANIMATE_NAR);
						setGameState(Gamestate.gsAnimateNarDone);
					}
				}
				break;
				
			case TIMER_OBJECT_SLIDING:
				{
					if (gameState!=Gamestate.gsObjectSliding && gameState!=Gamestate.gsRestoreSliding)
						throw new RuntimeException("unexpected gamestate for timer event");

					boolean moving = updateSliding(timers.getElapsedTime(TIMER_OBJECT_SLIDING), timers.getElapsedCounter(TIMER_OBJECT_SLIDING));
					if (!moving)
					{
						timers.cancelTimer(TIMER_OBJECT_SLIDING);
						if (gameState==Gamestate.gsObjectSliding)
						{
							// Sources start at ide 30 while detail positions end at 21, so this
							// separates a return to the source row from a placement on a target
							// area.
							if (slideToSnappoint.getIde() >= SNAP_IDE_SOURCE)
							{
								setGameState(Gamestate.gsTouchControl);
							}
							else
							{
								// The tag must be -1 before checkGameCompleted runs, because it
								// counts occupied positions by that tag.
								slideToSnappoint.setTag(-1);  // detailpositie is bezet
								SoundManager.playClackSound();
								boolean completed = checkGameCompleted();
								if (completed)
								{
									startAnimateNar();
									timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
									setGameState(Gamestate.gsAnimateNar);
								}
								else setGameState(Gamestate.gsTouchControl);
							}
						}
						else if (gameState == Gamestate.gsRestoreSliding)
						{
							setGameState(Gamestate.gsTouchControl);
						}
						touchControl.slidingCompleteEvent();
					}
				}
				break; 	

			case TIMER_WRONG_ANSWER:
				{
					if (gameState != Gamestate.gsShowWrongAnswer)
						throw new RuntimeException("unexpected gamestate for timer event");
					touchControl.rejectedTimingEvent();
					setGameState(Gamestate.gsTouchControl);	
				}
				break;
		}
	}
	
//------------------------------------------------------------------------------------------------	
	
	public void update(float deltaTime)
	{
		super.update(deltaTime);

		switch (gameState)
		{
			case gsFirstExercise:
				initGame();
				setGameState(Gamestate.gsTouchControl);
				invalidateScreen();
				break;
				
			case gsNewExercise:   // new initialization
				{
					int nextScenario = Settings.nextRandomScenario();
					// When another scenario is chosen, this screen hands over and leaves its own
					// state untouched.
					if (nextScenario != SCENARIO_IDX)
					{
						game.activateScenario(nextScenario);
						return;
					}
					initGame();
					setGameState(Gamestate.gsTouchControl);
					invalidateScreen();
				}
				break;

			default:
				{
 					accelerationZ = (int) game.getInput().getAccelZ();
					// More than ten updates with Z acceleration above 12 count as a shake and
					// start a new exercise, as does a tap.
					if (gameState == Gamestate.gsAnimateNarDone)
					{
						if (accelerationZ > 12)
						{
							accelerationCount++;
							if (accelerationCount > 10) 
								setGameState(Gamestate.gsNewExercise);									
						}
					}

					// Key events are fetched and discarded; this screen reacts to touch only.
					game.getInput().getKeyEvents();
					List <Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
					int len = touchEvents.size();
					for (int i = 0; i < len; i++) 
					{
						Input.TouchEvent event = touchEvents.get(i);

						switch (gameState)
						{
							case gsTouchControl:
								{
									switch (touchControl.handleTouchEvent(event.type, event.x, event.y))
									{
										case tcrNone: // event was ignored
											invalidateScreen();
											break;
											
										case tcrEventHandled:
											{
												invalidateScreen();
												boolean completed = checkGameCompleted();
												if (completed)
												{
													startAnimateNar();
													timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
													setGameState(Gamestate.gsAnimateNar);
												}
												break;
											}
									}
									invalidateScreen();
									break;
								}
								
							case gsAnimateNarDone:
								{
									if (event.type == Input.TouchEvent.TOUCH_DOWN)
									{
										invalidateScreen();
										setGameState(Gamestate.gsNewExercise);
									}
									break;
								}
								
							case gsShowWrongAnswer:
								{
									if (event.type == Input.TouchEvent.TOUCH_DOWN)
									{
										invalidateScreen();
										// A tap ends the wrong-answer display early. Both this
										// path and the timer path call rejectedTimingEvent before
										// returning to touch control.
										timers.cancelTimer(TIMER_WRONG_ANSWER);
										touchControl.rejectedTimingEvent();
										setGameState(Gamestate.gsTouchControl);	
									}
									break;
								}
						}
					}
				}
				break;
		}
	}

//------------------------------------------------------------------------------------------------	

	private void initGUI()
	{
		gameNiveau = Settings.scenLevel[SCENARIO_IDX];

		snapManager = new DESnapManager();
		touchControl = new DETouchControl(snapManager, this);  // implements DETouchInterface
		// Template for the target detail positions, 100 by 103 units.
		DESnappoint targetMasterSnappoint = new DESnappoint(0, 0, scale(100), scale(103)); // six per row

		
		// targets are created with ide = SNAP_IDE_TARGET + targetIdx and with tag == 0
		
		int targetIdx = -1;	      // drie kolommen; tekening bepaalt of tag gebruikt wordt als doel
		// Each of the three columns gets a 2 by 2 grid of detail positions. Unscaled, column 1
		// starts at x = 3 + 213 + 4 = 220 and uses x 220 and 320 with y 64 and 167. targetIdx runs
		// column by column, which findSequentialDropLocation relies on.
		for (int col = 0; col < 3; col++)
		{
			int x = scaleX(3 + col * 213 + 4);
			int y = scaleY(60 + 4);
			
			for (int row = 0; row < 4; row++)
			{
				if (row == 2)   // na twee rijen een nieuwe rij
				{
					x = scaleX(3 + col * 213 + 4);
					y += scale(103);
				}
				targetIdx++;
				DESnappoint targetSnappoint = new DESnappoint(targetMasterSnappoint, targetIdx + SNAP_IDE_TARGET, x, y);
				snapManager.addSnapPoint(targetSnappoint);
				touchControl.addTarget(targetIdx + SNAP_IDE_TARGET);

				// note: een anker (als tag==0)kan alleen op betreffende sprite-tag worden gedropt
				snapManager.getSnappointByIde(targetIdx + SNAP_IDE_TARGET).setTag(0); // bruikbaar als anker weergegeven (als vorm)
				
				x += scale(100); // next horizontal position
			}
		}
		
		// source positions
		// aantal sources is nivoafhankelijk  nivo 1 > 4, nivo 2 > 6, nivo 3 > 8
		
		int sourceIdx = -1;
		// Template for the source positions, 76 by 104 units. With eight kabouters the last one
		// starts at 3 + 7 * 78 + 6 = 555 and ends at 631, inside the source frame that spans 3 to
		// 637.
		DESnappoint sourceMasterSnappoint = new DESnappoint(0, 0, scale(76), scale(104));

		for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++) // items 0..n
		{
			sourceIdx++;
			DESnappoint sourceSnappoint = new DESnappoint(sourceMasterSnappoint, sourceIdx + SNAP_IDE_SOURCE, scaleX(3 + nr * 78 + 6), scaleY(289));
			snapManager.addSnapPoint(sourceSnappoint);
			touchControl.addSource(sourceIdx + SNAP_IDE_SOURCE);

			snapManager.getSnappointByIde(sourceIdx + SNAP_IDE_SOURCE).setTag(-1);
		}
		
		// create one frame for the kabouters

		sourceFrame = new DEFrame(scale(634), scale(112), "++--");   // onder de targets
		sourceFrame.setTop(scaleY(285));    
		sourceFrame.setLeft(scaleX(3));
		sourceFrame.setColorFrame(0xff003300);
		sourceFrame.setColorLight(0xffb2b2b2);
		sourceFrame.setColorShadow(0xff5f5f5f);

		// create three frames for the targets

		for (int nr = 0; nr < 3; nr++)
		{
			targetFrame[nr] = new DEFrame(scale(208), scale(214), "++--");  // maat mutsframe
			targetFrame[nr].setLeft(scaleX(3 + nr * 213));
			targetFrame[nr].setTop(scaleY(60));
			targetFrame[nr].setColorFrame(0xff003300);
			targetFrame[nr].setColorLight(0xffb2b2b2);
			targetFrame[nr].setColorShadow(0xff5f5f5f);
		}

		DESnappoint doelvlakMasterSnappoint = new DESnappoint(0, 0, scale(214), scale(220));  // size doelvlak (+ extra)

		for (int nr = 0; nr < 3; nr++)
		{
			// Each area snappoint is 214 by 220 and starts 3 units up and left of its 208 by 214
			// frame, so it reaches 3 units beyond the frame on every side.
			snapManager.addSnapPoint(new DESnappoint(doelvlakMasterSnappoint, nr + SNAP_IDE_DOELVLAK, targetFrame[nr].getLeft() - scale(3), targetFrame[nr].getTop() - scale(3)));
			touchControl.addTarget(nr + SNAP_IDE_DOELVLAK);
			snapManager.getSnappointByIde(nr + SNAP_IDE_DOELVLAK).setTag(nr + 1);
		}

		// deze DEFrames tonen de opgave
		
		for (int nr = 0; nr < 3; nr++)
		{
			// gameNiveau must be 1 to 3 here and in nKabouter, otherwise the array index is out of
			// range.
			exampleFrame[nr] = new DEFrame(scale(exampleFrameWidth[gameNiveau - 1]), scale(52), "++--"); 
	
			// bij nivo's 1 en 2 een smal frame midden boven het doelvlak
			
			switch (gameNiveau)
			{
				case 1:
				case 2:
					// At levels 1 and 2 the 90-wide frame sits 62 units right of the target
					// frame's left edge. At level 3 the frame spans the full target width to hold
					// two examples.
					exampleFrame[nr].setLeft(scaleX(3 + nr * 213 + 62));
					break;
					
				case 3:
					exampleFrame[nr].setLeft(scaleX(3 + nr * 213));
					break;
			}
			exampleFrame[nr].setTop(scaleY(3));

			exampleFrame[nr].setColorFrame(0xff003300);
			exampleFrame[nr].setColorLight(0xffb2b2b2);
			exampleFrame[nr].setColorShadow(0xff5f5f5f);
		}

		
		// Bij nivo's 1 en 2 één voorbeeld per doelvlak
		// Bij nivo 3 twee voorbeelden per doelvlak
		
		if (gameNiveau != 3) 
			  examplePixmap = new Pixmap[3];  // drie items
		else  examplePixmap = new Pixmap[6];  // nivo 3

		kabouterSprite = new DESprite[nKabouter[gameNiveau - 1]];		
		// The master pixmap is only a starting image; each exercise gives every kabouter sprite a
		// recoloured pixmap.
		kabouterMasterSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/Kabouter.svg", getScaleFactor()));
		
		for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
		{
			kabouterSprite[nr] = new DESprite(kabouterMasterSprite);
		}

		narSprite = new DESprite(Assets.nar1);
		narSprite.addPixmap(Assets.nar2);
		narSprite.addPixmap(Assets.nar3);
		narSprite.addPixmap(Assets.nar4);
		narSprite.addPixmap(Assets.nar5);
		narSprite.setEnabled(false);
	}

//------------------------------------------------------------------------------------------------	

	private void initGame()
	{
		accelerationCount = 0;
		// (0..2) tag= 1..3 address targets; ide := SNAP_IDE_TARGET + targetIdx; (0..n) 1..n address items; idx := SNAP_IDE_SOURCE + sourceIdx
		
		for (int nr = 0; nr < 12; nr++)
		{
			// Every detail position is emptied and tagged free again, so checkGameCompleted counts
			// only placements from this exercise.
			snapManager.getSnappointByIde(nr + SNAP_IDE_TARGET).setSprite(null); // wissen
			snapManager.getSnappointByIde(nr + SNAP_IDE_TARGET).setTag(0);
		}

		for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
		{
			snapManager.getSnappointByIde(nr + SNAP_IDE_SOURCE).setSprite(kabouterSprite[nr]); 
		}
		
		// soort per kabouter random kiezen,
		// ten hoogste 4 kabouters per soort
			
		int [] partCounters = new int []{ 5, 5, 5 };   // per soort kabouter

		// partCounters start at 5 so the loop body runs at least once. Each target area holds four
		// detail positions, so any draw that gives one kind more than four kabouters is thrown
		// away and redrawn. With four kabouters a single pass always succeeds.
		while (partCounters[0] > 4 || partCounters[1] > 4 || partCounters[2] > 4)     // maximaal 4
		{
			for (int idx = 0; idx < 3; idx++) partCounters[idx] = 0;  // reset
			for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
			{
				// note: spriteTag: 1, 2, 3
				int spriteTag = generator.nextInt(3) + 1;
				snapManager.getSnappointByIde(nr + SNAP_IDE_SOURCE).setSpriteTag(spriteTag);
				partCounters[spriteTag - 1]++;
			}
		}
		
		switch (gameNiveau)
		{
			case 1:
				genereerOpgaveNiv1();
				break;
			case 2:
				genereerOpgaveNiv2();
				break;
			case 3:
				genereerOpgaveNiv3();
				break;
		}
		enableSnappoints();
	}

//---------------------------------------------------------------------------------------------------	

	private void genereerOpgaveNiv1()
	{
		/*	één soort kleding bepaalt bij welk doelvlak een kabouter hoort
		 * 	die kleding krijgt per doelvlak een andere kleur
		 * 	de overige kleding krijgt een willekeurige kleur
		 */

			List <Integer> palletIdxList = new ArrayList<Integer>();

			int[]   clothingIdx = new int[3];
			
			// Clothing index 0, 1 or 2 selects Muts, Jas or Schoenen in drawingName, and the grey
			// 0xbf, 0x99 or 0x80 that is recoloured in Kabouter.svg.
			clothingIdx[0] = generator.nextInt(3);    // soort kleding die de kabouters onderscheidt

			// fill interval List with 0..5
			for(int i = 0; i<6;i++) { 
			   palletIdxList.add(i);
			}
			
			// shuffle entries in List
			Collections.shuffle(palletIdxList);

			// The first three shuffled entries are three different palette indexes, one per kind,
			// so the marking clothing never has the same colour for two kinds.
			for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
			{			
				// verkrijg de soort kabouter (1..3)
				int spriteTag = snapManager.getSnappointByIde(SNAP_IDE_SOURCE + nr).getSpriteTag();

				SVGChangeColors colorChange = new SVGChangeColors();
				switch (clothingIdx[0])
				{
					case JAS:
						// Other clothing gets any colour, possibly one that also marks a kind;
						// only the chosen piece decides the area.
						colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[generator.nextInt(6)]);   // willekeurig
						colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[palletIdxList.get(spriteTag -1 )]);
						colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[generator.nextInt(6)]);   // willekeurig
						break;
					
					case MUTS:
						colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[palletIdxList.get(spriteTag -1 )]);
						colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[generator.nextInt(6)]);   // willekeurig
						colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[generator.nextInt(6)]);   // willekeurig
						break;
						
					case SCHOENEN:
						colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[generator.nextInt(6)]);   // willekeurig
						colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[generator.nextInt(6)]);   // willekeurig
						colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[palletIdxList.get(spriteTag -1 )]);
						break;
				}
				snapManager.getSnappointByIde(SNAP_IDE_SOURCE + nr).getSprite().setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/Kabouter.svg", colorChange, getScaleFactor()));
			}
			
			// voor de opgave
				
			for (int nr = 0; nr < 3; nr++)
			{
				// The example drawings use grey 0xb3 as their recolourable area.
				SVGChangeColors colorChange = new SVGChangeColors(Color.rgb(0xb3, 0xb3, 0xb3), colorPallet[palletIdxList.get(nr)]);
				examplePixmap[nr] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), drawingName[clothingIdx[0]], colorChange, getScaleFactor());
			}
	}	
	
//------------------------------------------------------------------------------------------------------------	
	
	
	private void genereerOpgaveNiv2()
	{
		/* 3 soorten kabouters
		 * per soort kabouter één kledingstuk met een vaste kleur
		 * geen twee soorten met dezelfde combinatie van kleding en kleur
		 * de overige kleding krijgt een kleur die niet in de opgave voorkomt
		 */

			int[]  idx = new int[] { 0, 0, 0 };    // soort kleding per soort kabouter
			int pallet [] = new int[3];             // kleur per soort kabouter
			
			for (int nr = 0; nr < 3; nr++)
				idx[nr] = generator.nextInt(3);
			
			pallet[0] = generator.nextInt(6);
			pallet[1] = generator.nextInt(6);
			// Two kinds may share a colour or a clothing piece, but not both. The third kind is
			// held to the same rule against the first two.
			while(pallet[1]==pallet[0] && idx[1]==idx[0]) { // geen gelijke combinatie van kleding en kleur
				pallet[1] = generator.nextInt(6);
			}
			pallet[2] = generator.nextInt(6);
			while((pallet[2]==pallet[0]&& idx[2]==idx[0]) || pallet[2]==pallet[1] && idx[2]==idx[1]) {
				pallet[2] = generator.nextInt(6);
			}

				
			// voor de kabouters

			for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
			{			
				// verkrijg de soort kabouter (1..3)
				int spriteTag = snapManager.getSnappointByIde(SNAP_IDE_SOURCE + nr).getSpriteTag();


				// kleur van de kleding die bij de soort kabouter hoort
				SVGChangeColors colorChange = new SVGChangeColors();
				switch (idx[spriteTag -1 ])
				{
					case MUTS:
						colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[pallet[spriteTag -1]]);
						break;
					case JAS:
						colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[pallet[spriteTag -1]]);
						break;
					case SCHOENEN:
						colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[pallet[spriteTag -1]]);
						break;
				}
				
				
				
				// overige kleding: kleur die voor die kleding niet in de opgave voorkomt
				int rndM;
				// At most three of the six colours are excluded per clothing piece, so this loop
				// always ends. The filler is drawn per kabouter but only used for clothing that
				// does not mark the kind.
				do {
					rndM = generator.nextInt(6);
				} while (rndM == pallet[0] && idx[0]== MUTS || rndM == pallet[1] && idx[1] == MUTS ||rndM == pallet[2] && idx[2] == MUTS);

				
				int rndJ;
				do {
					rndJ = generator.nextInt(6);
				} while (rndJ == pallet[0] && idx[0]== JAS || rndJ == pallet[1] && idx[1] == JAS ||rndJ == pallet[2] && idx[2] == JAS);

				int rndS;
				do {
					rndS = generator.nextInt(6);
				} while (rndS == pallet[0] && idx[0]== SCHOENEN || rndS == pallet[1] && idx[1] == SCHOENEN ||rndS == pallet[2] && idx[2] == SCHOENEN);

				
				if (!(idx[spriteTag -1] == MUTS)) colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[rndM]);
				if (!(idx[spriteTag -1] == JAS)) colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[rndJ]);
				if (!(idx[spriteTag -1] == SCHOENEN)) colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[rndS ]);

				snapManager.getSnappointByIde(SNAP_IDE_SOURCE + nr).getSprite().setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/Kabouter.svg", colorChange,getScaleFactor()));
			}
		
			for (int nr = 0; nr < 3; nr++)
			{
				// Example nr shows the clothing and colour of kind nr + 1, which belongs to the
				// area below it with tag nr + 1.
				SVGChangeColors colorChange = new SVGChangeColors(Color.rgb(0xb3, 0xb3, 0xb3), colorPallet[pallet[nr]]);
				examplePixmap[nr] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), drawingName[idx[nr]], colorChange,getScaleFactor());
			}			
	}
	
	//------------------------------------------------------------------------------------------------------
	
	private void genereerOpgaveNiv3()
	{
		/* 3 soorten kabouters
		   per soort kabouter twee kledingstukken met een vaste kleur
		  
		   soortidx / soortidx2: soort kleding (0..2) van eerste en tweede voorbeeld
		   palletA / palletB:    kleur (0..5) van eerste en tweede voorbeeld
		   
		   geen combinatie van kleding en kleur komt drie keer of vaker voor,
		   en ten minste één combinatie komt meer dan eens voor
		 */
		
		int[] soortidx = new int[] { 0, 0, 0 };      // kabouter
		int[] soortidx2 = new int[] { 0, 0, 0 };      // kabouter		
		
		int[] palletA = new int[] { 0, 0, 0 };      // voorbeeld
 		int[] palletB = new int[] { 0, 0, 0 };      // voorbeeld		
 		List <Integer> codeList = new ArrayList<Integer>();
 		
		
 			for (int nr = 0; nr < 3; nr++){
				soortidx[nr] = generator.nextInt(3);
				do {
					soortidx2[nr] = generator.nextInt(3);
				} while(soortidx2[nr]==soortidx[nr]);
			}

			boolean searching=true;
			while(searching){
				 palletA[0] = generator.nextInt(6);
				 palletB[0] = generator.nextInt(6);
				 palletA[1] = generator.nextInt(6);
				 palletB[1] = generator.nextInt(6);
				 // Rejects a second kind that repeats the first kind's two pairs, either in the
				 // same order or with the two pieces swapped.
				 while((palletA[1]==palletA[0] && soortidx[1] == soortidx[0] && palletB[1]==palletB[0] && soortidx2[1] == soortidx2[0]) || (palletA[1]==palletB[0] && soortidx[1] == soortidx2[0]&& palletB[1]==palletA[0] && soortidx2[1] == soortidx[0])) {
					 palletA[1] = generator.nextInt(6);
					 palletB[1] = generator.nextInt(6);
				}
				 palletA[2] = generator.nextInt(6);
				 palletB[2] = generator.nextInt(6);
				 while((palletA[2] == palletA[0] && soortidx[2] == soortidx[0]&& palletB[2] == palletB[0] && soortidx2[2] == soortidx2[0]) || 
						 (palletA[2]==palletB[0] && soortidx[2] == soortidx2[0] && palletB[2]==palletA[0] && soortidx2[2] == soortidx[0]) || 
						 (palletA[2]==palletA[1] && soortidx[2] == soortidx[1] && palletB[2]==palletB[1] && soortidx2[2] == soortidx2[1]) ||
						 (palletA[2]==palletB[1] && soortidx[2] == soortidx2[1] && palletB[2]==palletA[1] && soortidx2[2] == soortidx[1]))  
				 
				 {
					 palletA[2] = generator.nextInt(6);
					 palletB[2] = generator.nextInt(6);
				}
				
				//nu controleren
				codeList.clear();
				for(int i=0; i<3;i++){
					// Each (clothing, colour) pair becomes one number so equal pairs compare
					// equal; clothing 2 with colour 5 gives 3 * 10 + 6 = 36.
					int a = valueoff(soortidx[i], palletA[i]);
					int b = valueoff(soortidx2[i], palletB[i]);
					codeList.add(a);
					codeList.add(b);
				}

				// hoogstens twee keer dezelfde combinatie
				int max = 0;
				// Only the first four codes are used as reference, which is enough: a code that
				// occurs three times among six entries has at least one occurrence in the first
				// four.
				for (int idx = 0; idx < codeList.size() - 2; idx++) 
				{
				    int count = 0;
				    for (int code : codeList) {
				        if (codeList.get(idx).equals(code)) {
				            count++;
				        }
				    }
				    if (max < count) {
				        max = count;
				    }
				}

				if(max<3){
					codeList.clear();
					for(int i=0; i<3;i++)
					{
						if(!codeList.contains(valueoff(soortidx[i], palletA[i]))) codeList.add(valueoff(soortidx[i], palletA[i]));
						if(!codeList.contains(valueoff(soortidx2[i], palletB[i]))) codeList.add(valueoff(soortidx2[i], palletB[i]));
					}
					// Fewer than six distinct codes means at least one pair is shared between
					// examples. The draw is accepted only then, and only after no code occurred
					// three times.
					if(codeList.size()!=6) searching=false;	
				}
			}
			for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
			{			
				// verkrijg de soort kabouter (1..3)
				int spriteTag = snapManager.getSnappointByIde(SNAP_IDE_SOURCE + nr).getSpriteTag();

				SVGChangeColors colorChange = new SVGChangeColors();
				switch (soortidx[spriteTag -1 ])
				{
					case MUTS:
						 colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[palletA[spriteTag -1]]);
						break;
					case JAS:
						colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[palletA[spriteTag -1]]);
						break;
					case SCHOENEN:
						colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[palletA[spriteTag -1]]);
						break;
				}

				switch (soortidx2[spriteTag -1 ])
				{
					case MUTS:
						colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[palletB[spriteTag -1]]);
						break;
					case JAS:
						colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[palletB[spriteTag -1]]);
						break;
					case SCHOENEN:
						colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[palletB[spriteTag -1]]);
						break;
				}
				
				

				
				//opvullen met andere kleuren
				int rndA;
				// Each clothing piece appears at most once per kind, because soortidx2 differs
				// from soortidx. So at most three colours are excluded here, and the loop always
				// finds one of the others.
				do {
					rndA = generator.nextInt(6);
				} while ((rndA == palletA[0] && soortidx[0]==MUTS || rndA == palletA[1] && soortidx[1] == MUTS ||rndA == palletA[2] && soortidx[2] == MUTS) || (rndA == palletB[0] && soortidx2[0] == MUTS || rndA ==palletB[1] && soortidx2[1] == MUTS ||rndA == palletB[2] && soortidx2[2] == MUTS));

				
				int rndB;
				do {
					rndB = generator.nextInt(6);
				} while ((rndB == palletA[0] && soortidx[0]== JAS || rndB == palletA[1] && soortidx[1] == JAS ||rndB == palletA[2] && soortidx[2] == JAS) || (rndB == palletB[0] && soortidx2[0] == JAS || rndB ==palletB[1] && soortidx2[1] == JAS ||rndB == palletB[2] && soortidx2[2] == JAS));

				
				int rndC;
				do {
					rndC = generator.nextInt(6);
				} while ((rndC == palletA[0] && soortidx[0]== SCHOENEN || rndC == palletA[1] && soortidx[1] == SCHOENEN ||rndC == palletA[2] && soortidx[2] == SCHOENEN) || (rndC == palletB[0] && soortidx2[0] == SCHOENEN || rndC ==palletB[1] && soortidx2[1] == SCHOENEN ||rndC == palletB[2] && soortidx2[2] == SCHOENEN));

				// Each kind has exactly two of the three clothing pieces, so exactly one of these
				// three fillers applies per kabouter.
				if ((soortidx[spriteTag -1] != MUTS && soortidx2[spriteTag -1] != MUTS)) colorChange.addColorChange(Color.rgb(0xbf, 0xbf, 0xbf), colorPallet[rndA]);
				if ((soortidx[spriteTag -1] != JAS && soortidx2[spriteTag -1] != JAS)) colorChange.addColorChange(Color.rgb(0x99, 0x99, 0x99), colorPallet[rndB]);
				if ((soortidx[spriteTag -1] != SCHOENEN && soortidx2[spriteTag -1] != SCHOENEN)) colorChange.addColorChange(Color.rgb(0x80, 0x80, 0x80), colorPallet[rndC]);
				
				snapManager.getSnappointByIde(SNAP_IDE_SOURCE + nr).getSprite().setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen6/Kabouter.svg", colorChange,getScaleFactor()));				
			}
	
			// voor de opgave
		
			//eerst 1ste
			for (int nr = 0; nr < 3; nr++)
			{
				SVGChangeColors colorChange = new SVGChangeColors(Color.rgb(0xb3, 0xb3, 0xb3), colorPallet[palletA[nr]]);
				examplePixmap[nr] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), drawingName[soortidx[nr]], colorChange,getScaleFactor());
			}
			//tweede

			for (int nr = 3; nr < 6; nr++)
			{
				SVGChangeColors colorChange = new SVGChangeColors(Color.rgb(0xb3, 0xb3, 0xb3), colorPallet[palletB[nr-3]]);
				examplePixmap[nr] = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), drawingName[soortidx2[nr-3]], colorChange,getScaleFactor());
			}
		}
 		
			
	private int valueoff(int a, int b)
	{
		// a in (0..2); b in (0..5)
		return (a + 1) * 10 + (b + 1);
	}

// ------------------------------------------------------------------------------------------------	

	private void enableSnappoints()
	{
		// (0..n) 1..n address items

		// enable kabouters
		for (int nr = 0; nr < nKabouter[gameNiveau - 1]; nr++)
		{
			snapManager.getSnappointByIde(nr + SNAP_IDE_SOURCE).getSprite().setEnabled(true);
			snapManager.getSnappointByIde(nr + SNAP_IDE_SOURCE).setEnabled(true);
		}
		
		// enable targets
		// (0..2) 1..3 address targets

		for (int nr = 0; nr < 3; nr++)
		{
			snapManager.getSnappointByIde(nr + SNAP_IDE_DOELVLAK).setEnabled(true);  // 3 windows
		}
	}

//------------------------------------------------------------------------------------------------	
	
	protected void drawGUI()
	{
		Graphics g = game.getGraphics();
		
		g.clear(0xff868686); // background color
		g.drawPixmap(sourceFrame.pixmap, sourceFrame.getLeft(), sourceFrame.getTop()); // frame onderin
		
		for (int nr = 0; nr < 3; nr++) {
			g.drawPixmap(targetFrame[nr].pixmap, targetFrame[nr].getLeft(), targetFrame[nr].getTop()); // muts frame
			g.drawPixmap(exampleFrame[nr].pixmap, exampleFrame[nr].getLeft(), exampleFrame[nr].getTop()); // example frame
		}
	
		snapManager.paintSprites(g);
		
		switch (gameNiveau)
		{
			case 1:
			case 2:
				for (int nr =0; nr < 3; nr++)
					{

					// At levels 1 and 2 one example is centred in its frame.
					g.drawPixmap(examplePixmap[nr], exampleFrame[nr].getLeft() + (exampleFrame[nr].getWidth()- examplePixmap[nr].getWidth())/2 , exampleFrame[nr].getTop() + (exampleFrame[nr].getHeight()-examplePixmap[nr].getHeight())/2);					
					}
				break;
				
			case 3:
					for (int nr=0; nr < 3; nr++){
					// At level 3 the two examples centre on the quarter and three-quarter points
					// of the frame width; for a 208-wide frame that is 52 and 156.
					g.drawPixmap(examplePixmap[nr], exampleFrame[nr].getLeft() + ((exampleFrame[nr].getWidth())/4) - examplePixmap[nr].getWidth()/2 , exampleFrame[nr].getTop() + (exampleFrame[nr].getHeight()-examplePixmap[nr].getHeight())/2);
					}
					
					for (int nr =3; nr < 6; nr++){

					g.drawPixmap(examplePixmap[nr], exampleFrame[nr-3].getLeft() + (3*(exampleFrame[nr-3].getWidth()))/4 - examplePixmap[nr].getWidth()/2 , exampleFrame[nr-3].getTop() + (exampleFrame[nr-3].getHeight()-examplePixmap[nr].getHeight())/2);
					}
				break;			
		}
		
		if (touchControl.getDraggedSnappoint() != null)
			snapManager.paintCrossOnSnappoint(touchControl.getDraggedSnappoint(), g, Color.WHITE); // paint cross as marker of drop location
		else if (touchControl.getRestoreSnappoint() != null)
			snapManager.paintCrossOnSnappoint(touchControl.getRestoreSnappoint(), g, Color.WHITE); // paint cross as marker of drop location

		// marked snappoint
		DESnappoint snappoint = touchControl.getMarkedSnappoint();
		if (snappoint != null)
		{
			// The marker pixmap is rebuilt only when a different snappoint is marked, not every
			// frame.
			if (snappoint != displayedMarker)
			{
				markerPixmap = createMarker(snappoint.getRect(), 1, Color.WHITE, Paint.Style.STROKE);
				displayedMarker = snappoint;
			}
			g.drawPixmap(markerPixmap, snappoint.getxPos(), snappoint.getyPos());
		}
		
        // check if error;  red frame
		snappoint = touchControl.getErrorSnappoint();
		if (snappoint != null)
		{
			if (snappoint != displayedError)
			{
				errorPixmap = createMarker(snappoint.getRect(), 5, Color.RED, Paint.Style.STROKE);
				displayedError = snappoint;
			}
			g.drawPixmap(errorPixmap, snappoint.getxPos(), snappoint.getyPos());
		}
		
		// The dragged or sliding sprite is drawn after everything else so it stays on top.
		if (dragSprite != null)
		{
			g.drawPixmap(dragSprite.getPixmap(), dragSprite.getLeft(), dragSprite.getTop());
		}
		else if (slidingSprite != null)
		{
			g.drawPixmap(slidingSprite.getPixmap(), slidingSprite.getLeft(), slidingSprite.getTop());
		}
		switch (gameState)
		{
			case gsAnimateNar:
			case gsAnimateNarDone:
			  g.drawPixmap(narSprite.getPixmap(), scaleX(416), scaleY(160));
			  break;
			  
			default:  
		}
	}

//------------------------------------------------------------------------------------------------	
	
	private void setGameState(Gamestate gsState)
	{
		// Returning early also skips clearing dragSprite and slidingSprite.
		if (gameState == gsState) return;  // no need to change

		// Sliding states are refused here and must go through setStateSliding, which supplies the
		// moving sprite.
		switch (gsState)
		{
			case gsNewExercise:
			case gsFirstExercise:
			case gsTouchControl:
			case gsShowWrongAnswer:
			case gsAnimateNarDone:
			case gsAnimateNar:
			case gsNone:
				// Every state change stops any dragged or sliding sprite from being drawn.
				dragSprite = null;
				slidingSprite = null;
				gameState = gsState;
				break;

			default:
				throw new RuntimeException("unexpected default case");
		}
	}

//------------------------------------------------------------------------------------------------	

	private void setStateSliding(Gamestate gsState, DESprite sprite)
	{
		if (sprite == null) throw new RuntimeException("sprite == null");
		if (gameState == gsState) return;  // no need to change

		switch (gsState)
		{
			case gsObjectSliding:
			case gsRestoreSliding:
			 	dragSprite = null;
				// drawGUI draws this sprite until updateSliding links it to its destination.
				slidingSprite = sprite;
				gameState = gsState;
				break;
				
			default:
				throw new RuntimeException("unexpected default case");
		}
	}

//------------------------------------------------------------------------------------------------	
//                 DETouchInterface implementation
//------------------------------------------------------------------------------------------------	
	
	public boolean startDragObject(DESnappoint snappoint, int xScreen, int yScreen)
	{
		if (snappoint.getSprite() != null)
		{
			dragSprite = snappoint.unlinkSprite();
			// Centres the sprite on the finger.
			dragSprite.setLeft(xScreen - dragSprite.getWidth() / 2);
			dragSprite.setTop(yScreen - dragSprite.getHeight() / 2);
			SoundManager.playPickupSound();
			return true;
		}
		return false;
	}
	
//------------------------------------------------------------------------------------------------	
	
	public void moveDragObject(DESnappoint snappoint, int xScreen, int yScreen)
	{
		if (snappoint != null)
		{
			dragSprite.setLeft(xScreen - dragSprite.getWidth() / 2);
			dragSprite.setTop(yScreen - dragSprite.getHeight() / 2);
		}
	}
	
//------------------------------------------------------------------------------------------------	
	
	public MoveMarkedReply moveMarkedObject(DESnappoint snappointSource, DESnappoint snappointTarget)
	{
		// note: spriteTag van het bronobject(item) moet gelijk zijn aan de tag van het doel-snappoint
		//       tag van de doelvlakken: 1, 2 of 3
		
		if (snappointSource.getSpriteTag() == snappointTarget.getTag()) // spriteTag van item moet gelijk zijn aan tag van doel-snappoint
		{ 
			DESprite movingSprite = snappointSource.unlinkSprite();
			startObjectSliding(movingSprite, findSequentialDropLocation(snappointTarget));
			timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
	    	SoundManager.playClickSound();
			setStateSliding(Gamestate.gsObjectSliding, movingSprite);
			return MoveMarkedReply.mmrSliding;
		}
		
		// For the wrong kind, the error is shown until this one-shot timer fires or the user taps.
		timers.createOneShotTimer(TIMER_WRONG_ANSWER, CompileParams.ERROR_DISPLAY_TIME);
		SoundManager.playErrorSound();
		setGameState(Gamestate.gsShowWrongAnswer);
		return MoveMarkedReply.mmrRejectedTiming;
	}
	
//------------------------------------------------------------------------------------------------	
	
	public boolean dropDragObject(DESnappoint targetSnappoint)
	{
		// Accepts a snappoint tagged -1 or one whose tag matches the dragged sprite's tag.
		// Anything else is refused with the error sound.
		if (targetSnappoint.getTag() == -1 || targetSnappoint.getTag() == dragSprite.getTag()) // freeTargetSnappoint or benodigd mv snappoint-tag
		{
			// Ide 10 and up covers both the detail positions (10 to 21) and the sources (30 and
			// up). Only the three target areas, ides 1 to 3, go on to search for a free detail
			// position.
			if (targetSnappoint.getIde() >= SNAP_IDE_TARGET)   // source of detailpositie
			{
				targetSnappoint.linkSprite(dragSprite);  //
				SoundManager.playClickSound();
				dragSprite = null;
				return true;
			}
			
			// note: bepaal vrije positie op doel indien meer dan een item bij één doelpositie past
			DESnappoint logicalDropLoc = findLogicalDropLocation(targetSnappoint,
					dragSprite.getLeft() + dragSprite.getWidth() / 2, dragSprite.getTop() + dragSprite.getHeight() / 2);
			if (logicalDropLoc != null)
			{
				logicalDropLoc.linkSprite(dragSprite);
				SoundManager.playClackSound();
				logicalDropLoc.setTag(-1); // detailpositie is bezet
				// The result is not used here; update checks completion after the touch control
				// reports a handled event.
				checkGameCompleted();

				dragSprite = null;
				return true;
			}
			
			SoundManager.playClickSound();
			return false;
		}
		
		SoundManager.playErrorSound();
		return false;
	}

//------------------------------------------------------------------------------------------------	
	
	private DESnappoint findLogicalDropLocation(DESnappoint targetSnappoint, int xScreen, int yScreen)
	{
		DESnappoint returnSnappoint = snapManager.getSnappointForPos(xScreen, yScreen);
		// The drop is refused (null) when the sprite centre is over no detail position or only
		// over the area itself. If the position under the centre is taken, the next free one in
		// the area is used.
		if (returnSnappoint != null && returnSnappoint != targetSnappoint)
		{
			if (returnSnappoint.getSprite() == null) 
				return returnSnappoint;
		
			return findSequentialDropLocation(targetSnappoint);
		}
		return null;
	}	
	
//------------------------------------------------------------------------------------------------	
	
	private DESnappoint findSequentialDropLocation(DESnappoint targetSnappoint)
	{
		// bepaal volgende vrije detailpositie op doelvlak
		
		//	ide van doelvlakken: 1, 2, 3
		//	ide van detailposities: SNAP_IDE_TARGET + (doelvlak - 1) * 4 + (0..3)
		
		int detailPos = SNAP_IDE_TARGET + (targetSnappoint.getIde() - 1) * 4;
		// The scan stays inside the area's four positions because initGame allows at most four
		// kabouters per kind, and an area accepts only kabouters of the matching tag.
		while (snapManager.getSnappointByIde(detailPos).getSprite() != null) // vind eerst vrije positie
			detailPos++;
		
		return snapManager.getSnappointByIde(detailPos);
	}
	
//------------------------------------------------------------------------------------------------	
	
	public AutoMoveReply autoMoveObject(DESnappoint snappoint)
	{
		return AutoMoveReply.amrNone;
	}
	
//------------------------------------------------------------------------------------------------	
	
	public RestoreObjectReply restoreDragObject(DESnappoint snappoint)
	{
		// dragsprite bewegen naar bron
		
		startObjectSliding(dragSprite, snappoint);
		timers.createRepeatTimer(TIMER_OBJECT_SLIDING, 1);
		// Restoring also runs in gsObjectSliding, so handleTimer decides what to do from the
		// destination ide rather than from the state.
		setStateSliding(Gamestate.gsObjectSliding, dragSprite);
		return RestoreObjectReply.rorSliding;
	}
	
//------------------------------------------------------------------------------------------------	

	private boolean checkGameCompleted()
	{
		// bezette detailposities hebben tag -1
		
		int counter = 0;
		for (int nr = 0; nr < 12; nr++)
		{
			DESnappoint snappoint = snapManager.getSnappointByIde(SNAP_IDE_TARGET + nr);
			if (snappoint.getTag() == -1)
				counter++;
		}
		// The exercise is complete when every kabouter occupies a detail position, so the count
		// depends on the level (4, 6 or 8).
		return counter == nKabouter[gameNiveau - 1];  // afhankelijk van nivo
	}
	
//------------------------------------------------------------------------------------------------	
//                  Animate object sliding
//------------------------------------------------------------------------------------------------	

	private void startObjectSliding(DESprite sprite, DESnappoint targetSnappoint)
	{
		slideToSnappoint = targetSnappoint;
		slidingXStart = sprite.getLeft();
		slidingXDelta = targetSnappoint.getxPos() - slidingXStart;
		slidingYStart = sprite.getTop();
		slidingYDelta = targetSnappoint.getyPos() - slidingYStart;
		// The duration is a tenth of the distance: a move of 300 by 400 units lasts 500 / 10 = 50
		// time units. Moves shorter than 10 units get 0.
		slidingMaxTime = (int) (Math.sqrt(slidingXDelta*slidingXDelta + slidingYDelta*slidingYDelta) / 10);
	}

//------------------------------------------------------------------------------------------------	

	private boolean updateSliding(int totalTime, int counter)
	{
		if (totalTime < 0) return false;
		if (slidingSprite == null) throw new RuntimeException("slidingSprite == null");
		// With a duration of 0 this branch is skipped, so the division never sees a zero divisor
		// and the sprite is linked at once.
		if (totalTime < slidingMaxTime)
		{
			// Multiplying before dividing keeps integer precision: start 100, delta 200, time 25
			// of 50 gives 100 + 200 * 25 / 50 = 200.
			slidingSprite.setLeft(slidingXStart + slidingXDelta * totalTime / slidingMaxTime);
			slidingSprite.setTop(slidingYStart + slidingYDelta * totalTime / slidingMaxTime);
			return true;
		}
		if (slideToSnappoint == null) throw new RuntimeException("slideToSnappoint == null");
		slideToSnappoint.linkSprite(slidingSprite);
		slidingSprite = null;
		return false;
	}
	
//------------------------------------------------------------------------------------------------	

	private Pixmap createMarker(Rect rect, int width, int color, Paint.Style style)
	{
		// One extra pixel each way so the stroke along the right and bottom edges, at x = width
		// and y = height, lands inside the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(rect.width() + 1, rect.height() + 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setStyle(style);
		paint.setColor(color);
		if (bitmap != null)
		{
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRect(0, 0, rect.width(), rect.height(), paint);
			return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
		}
		return null;
	}

//------------------------------------------------------------------------------------------------	

	private void startAnimateNar()
	{
		narSprite.setActivePixmap(0);
	}

//------------------------------------------------------------------------------------------------
	
	boolean updateNar(int timerCounter)
	{
		// Counters 1 to 5 show nar1 to nar5 in order. Counters 6 and 8 show frame 3 again and 7
		// and 9 show frame 4, so the last two frames alternate until the animation ends on counter
		// 9.
		if (timerCounter > 0 && timerCounter < 6) narSprite.setActivePixmap(timerCounter - 1);
		if (timerCounter == 4) SoundManager.playBoingSound();
		
		if (timerCounter == 6 || timerCounter == 8) 
		{
			narSprite.setActivePixmap(3);
		}
		if (timerCounter == 7 || timerCounter == 9) 
			{
			 narSprite.setActivePixmap(4);
			if (timerCounter == 9) return false;
			}
		return true;
	}	
	
}
