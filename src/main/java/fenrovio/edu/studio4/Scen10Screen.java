/*
 * Runs a dot-grid copying exercise: a path of grid points is drawn in the left frame, and the
 * player rebuilds it in the right frame one segment at a time by dragging from the current end
 * point to the next point. Exercises are read from asset files filtered by the scenario level,
 * which also sets the grid size (4, 7 or 10 points per side) and spacing. Touch handling in update
 * and timer ticks in handleTimer only change state through setGameState, which chains follow-up
 * states, and drawGUI renders from that state. A hint button makes the next segment or point
 * blink, and a finished path plays a five-frame sprite animation before the next exercise starts.
 */
package fenrovio.edu.studio4;

import android.graphics.Color;
import android.graphics.Point;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESprite;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scen10Screen extends ScaledScreen {
    // behaviour constants
    private static final int TIMER_ANIMATE_NAR = 1;
    /**
     * Timer ids passed to timers and matched in handleTimer; the line blink serves level 1 hints
     * and the point blink serves levels 2 and 3.
     */
    private static final int TIMER_ANIMATE_HULP_LIJN = 2;
    private static final int TIMER_ANIMATE_HULP_PUNT = 3;

    /**
     * Change this only through setGameState, which runs the side effects tied to each state.
     */
    private Gamestate gameState = Gamestate.gsNone;

    private int gameNiveau = 1;

    private DEFrame sourceFrame;
    /**
     * Layout per level, indexed by gameNiveau - 1, in unscaled units that initGUI passes through
     * scale, scaleX and scaleY.
     */
    private final int[] sourceFrameLeft = {43, 28, 18};
    private final int[] sourceFrameTop = {43, 28, 18};
    private final int[] sourceFrameWidth = {250, 274, 289};
    private final int[] sourceFrameHeight = {250, 274, 289};

    private DEFrame targetFrame;
    /**
     * Left to left, the target frame sits 304, 312 and 315 unscaled units right of the source
     * frame; drawBlackPoints relies on these gaps.
     */
    private final int[] targetFrameLeft = {347, 340, 333};
    private final int[] targetFrameTop = {43, 28, 18};
    private final int[] targetFrameWidth = {250, 274, 289};
    private final int[] targetFrameHeight = {250, 274, 289};

    private DEPictureButton hulpButton;

    private Pixmap blackMarkpoint;
    private Pixmap whiteMarkpoint;
    private Pixmap orangeMarkpoint;
    private DESprite yellowMarkpoint;

    /**
     * Grid points per side for each level; drawBlackPoints draws grids of the same size and
     * drawGUI uses this as the bound for a snapped drag position.
     */
    private final int[] nMarkpoints = {4, 7, 10};

    /**
     * Set per level in initGUI: grid point (gx, gy) is drawn at frame left + offSet + gx * dist,
     * and likewise for y. At level 1 (unscaled) point 3 lies at 32 + 3 * 62 = 218, inside the
     * 250-wide frame.
     */
    private int offSet;
    private int dist;

    /**
     * Points of the current path in grid coordinates, filled by initGame from the exercise file.
     */
    private Point[] markPointList;
    /**
     * Index of the last path point already placed in the target frame; the player must drag to
     * markPointList[endPos + 1].
     */
    private int endPos;
    /**
     * Counts frames of strong Z acceleration while the end animation rests; reset in initGame.
     */
    private int tel = 0;

    /**
     * True only while a touch that started inside the target frame is held.
     */
    private boolean dragged;
    private Point dragPos = new Point();
    private Point dragPos1 = new Point();

    /**
     * Last touch position that fell inside the target frame, so a finger that slides out keeps the
     * last valid spot.
     */
    private final Point mousePos = new Point();

    /**
     * showhulp is the blink phase drawn by drawGUI; lockhulp blocks a new hint until the blink
     * timer ends.
     */
    private boolean showhulp;
    private boolean lockhulp;

    /**
     * Index of this scenario in Settings.scenLevel and in the scenario numbering used by the
     * random scenario choice.
     */
    private static final int SCENARIO_IDX = 9;

    private DESprite narSprite;

    /**
     * Index of the next file in exerciseList to load; initGame reloads and reshuffles the list
     * once it is used up.
     */
    private int exerciseNr = 0;
    private final ArrayList<String> exerciseList = new ArrayList<>();

    /**
     * initGUI must run before loadData, because it sets gameNiveau, which loadData uses to filter
     * files. The first exercise is built on the first update, not here.
     */
    public Scen10Screen(Game game) {
        super(game);

        name = "Scen10";
        initGUI();

        loadData();

        setGameState(Gamestate.gsFirstExercise);
    }

    /**
     * Each frame either builds a new exercise or handles shake and touch input for the current
     * state.
     */
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        switch (gameState) {
            case gsNewExercise:
                // A random scenario other than this one is activated; either way the code falls
                // through and builds a new exercise on this screen.
                int newScenario = Settings.nextRandomScenario();
                if (newScenario != SCENARIO_IDX)
                    game.activateScenario(newScenario);
                // falls through to start a new exercise
            case gsFirstExercise:
                invalidateScreen();
                // gsCreateExercise runs initGame.
                setGameState(Gamestate.gsCreateExercise);
                break;
            default:
                // Touch events are handled only in states that list them; during gsAnimateHulp,
                // for example, touches change nothing.
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
                // While the end animation rests, every frame with Z acceleration above 12 is
                // counted. Once tel passes 10, the next exercise starts in this scenario instead
                // of a random one. initGame resets tel.
                int z = (int) game.getInput().getAccelZ();
                // With getAccelZ above 12 for more than 10 counted frames, the 11th such frame
                // builds a new exercise directly.
                if ((gameState == Gamestate.gsAnimateNarDone) && (z > 12)) {
                    tel++;
                    if (tel > 10) {
                        invalidateScreen();
                        setGameState(Gamestate.gsCreateExercise);
                    }
                }
                // Key events are fetched and not used.
                game.getInput().getKeyEvents();
                for (Input.TouchEvent touchEvent : touchEvents) {
                    if (touchEvent.type == Input.TouchEvent.TOUCH_DOWN) {
                        switch (gameState) {
                            case gsWaitOnInput:
                                invalidateScreen();
                                // A drag can only start inside the target frame; a press elsewhere
                                // clears dragged, so a later release does not check an answer.
                                if (ptInRect(touchEvent.x, touchEvent.y, targetFrame.getLeft(),
                                        targetFrame.getTop(), targetFrame.getLeft() + targetFrame.getWidth(),
                                        targetFrame.getTop() + targetFrame.getHeight())) {
                                    mousePos.x = touchEvent.x;
                                    mousePos.y = touchEvent.y;
                                    dragged = true;
                                    SoundManager.playClickSound();
                                } else
                                    dragged = false;
                                // Pressing the hint button only marks it down; the action runs on
                                // release over the button.
                                if (hulpButton.isVisible() && hulpButton.isEnabled())
                                    if (hulpButton.isClicked(touchEvent.x, touchEvent.y))
                                        hulpButton.setDown(true);
                                break;
                            // Any touch while the finished animation rests moves on to
                            // gsNewExercise, which update handles on the next frame.
                            case gsAnimateNarDone:
                                invalidateScreen();
                                setGameState(Gamestate.gsNewExercise);
                                break;
                        }
                    }
                    if (touchEvent.type == Input.TouchEvent.TOUCH_DRAGGED) {
                        switch (gameState) {
                            case gsWaitOnInput:
                                invalidateScreen();
                                // Positions outside the target frame are ignored, so mousePos
                                // keeps the last in-frame point.
                                if (dragged)
                                    if (ptInRect(touchEvent.x, touchEvent.y, targetFrame.getLeft(),
                                            targetFrame.getTop(), targetFrame.getLeft() + targetFrame.getWidth(),
                                            targetFrame.getTop() + targetFrame.getHeight())) {
                                        mousePos.x = touchEvent.x;
                                        mousePos.y = touchEvent.y;
                                    }
                                break;
                        }

                    }
                    if ((touchEvent.type == Input.TouchEvent.TOUCH_UP)) {
                        invalidateScreen();
                        switch (gameState) {
                            case gsWaitOnInput:
                                if (dragged) {
                                    dragged = false;
                                    // Snaps the last in-frame position to the nearest grid point;
                                    // null only when mousePos is outside the target frame.
                                    dragPos = getPointForPos(mousePos.x, mousePos.y);
                                    if (dragPos != null) {
                                        // Once the path is complete no further point is checked.
                                        if (endPos < markPointList.length - 1) {
                                            // Only the exact next point of the path is accepted;
                                            // any other grid point plays the error sound and
                                            // leaves endPos unchanged.
                                            if ((dragPos.x == markPointList[endPos + 1].x) && (dragPos.y == markPointList[endPos + 1].y)) {
                                                showhulp = false;
                                                endPos++;

                                                SoundManager.playClackSound();
                                            } else
                                                SoundManager.playErrorSound();
                                        }
                                    }
                                    // With 5 path points, endPos runs from 1 to 4 and reaching 4
                                    // finishes the exercise; gsExerciseDone hides the hint button,
                                    // so the button check below is skipped.
                                    if (endPos == markPointList.length - 1)
                                        setGameState(Gamestate.gsExerciseDone);
                                }
                                if (hulpButton.isVisible() && hulpButton.isEnabled()) {
                                    if (hulpButton.isClicked(touchEvent.x, touchEvent.y)) {
                                        hulpButton.setDown(false);
                                        SoundManager.playButtonClickSound();
                                        // Level 1 blinks the next segment as a yellow line; levels
                                        // 2 and 3 blink only the next point. lockhulp keeps a
                                        // second press from starting another timer.
                                        switch (gameNiveau) {
                                            case 1:
                                                if (!lockhulp) {
                                                    lockhulp = true;
                                                    timers.createDelayedRepeatTimer(TIMER_ANIMATE_HULP_LIJN, 10, 25);
                                                    setGameState(Gamestate.gsAnimateHulp);
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                                if (!lockhulp) {
                                                    lockhulp = true;
                                                    timers.createDelayedRepeatTimer(TIMER_ANIMATE_HULP_PUNT, 10, 100);
                                                    setGameState(Gamestate.gsAnimateHulp);
                                                }
                                                break;
                                        }
                                    } else if (hulpButton.isDown())
                                        hulpButton.setDown(false);
                                }
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Each timer tick feeds its elapsed counter to the matching update method; when that method
     * returns false, the timer is cancelled and the state moves on.
     */
    @Override
    protected void handleTimer(int timerID) {
        invalidateScreen();
        switch (timerID) {
            case TIMER_ANIMATE_NAR:
                if (!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) {
                    timers.cancelTimer(TIMER_ANIMATE_NAR);
                    setGameState(Gamestate.gsAnimateNarDone);
                }
                break;
            case TIMER_ANIMATE_HULP_LIJN:
                if (!updateHulpLijn(timers.getElapsedCounter(TIMER_ANIMATE_HULP_LIJN))) {
                    timers.cancelTimer(TIMER_ANIMATE_HULP_LIJN);
                    setGameState(Gamestate.gsAnimateHulpDone);
                }
                break;
            case TIMER_ANIMATE_HULP_PUNT:
                if (!updateHulpPunt(timers.getElapsedCounter(TIMER_ANIMATE_HULP_PUNT))) {
                    timers.cancelTimer(TIMER_ANIMATE_HULP_PUNT);
                    setGameState(Gamestate.gsAnimateHulpDone);
                }
                break;

        }
    }

    /**
     * Builds the frames, hint button and point bitmaps for the level in Settings.scenLevel;
     * gameNiveau must be 1, 2 or 3, because the layout arrays have three entries.
     */
    private void initGUI() {

        gameNiveau = Settings.scenLevel[SCENARIO_IDX];

        dragged = false;

        // Both frames share size and colours for a level and differ only in their left position.
        sourceFrame = new DEFrame(scale(sourceFrameWidth[gameNiveau - 1]), scale(sourceFrameHeight[gameNiveau - 1]), "++--");
        sourceFrame.setTop(scaleY(sourceFrameTop[gameNiveau - 1]));
        sourceFrame.setLeft(scaleX(sourceFrameLeft[gameNiveau - 1]));
        sourceFrame.setColorFrame(0xff505050);
        sourceFrame.setColorLight(0xffb2b2b2);
        sourceFrame.setColorShadow(0xff5f5f5f);

        targetFrame = new DEFrame(scale(targetFrameWidth[gameNiveau - 1]), scale(targetFrameHeight[gameNiveau - 1]), "++--");
        targetFrame.setLeft(scaleX(targetFrameLeft[gameNiveau - 1]));
        targetFrame.setTop(scaleY(targetFrameTop[gameNiveau - 1]));
        targetFrame.setColorFrame(0xff505050);
        targetFrame.setColorLight(0xffb2b2b2);
        targetFrame.setColorShadow(0xff5f5f5f);

        // The hint button uses an unscaled size of 66 plus the scale factor, and gets its bitmap
        // from an SVG asset.
        hulpButton = new DEPictureButton(66, 66, "..", getScaleFactor());
        hulpButton.setColorBorder(0xffcccccc);
        hulpButton.setLeft(scaleX(559));
        hulpButton.setTop(scaleY(316));
        DEBitmapFactory bitmapFactory = DEBitmapFactory.getInstance();
        hulpButton.setBitmap(((AndroidPixmap) bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen10/Hulp.svg", getScaleFactor())).bitmap);

        // Values must match the per-level spacing used in drawBlackPoints so that white, orange
        // and yellow points sit on the black grid dots.
        switch (gameNiveau) {
            case 1:
                offSet = scale(32);
                dist = scale(62);
                break;
            case 2:
                offSet = scale(29);
                dist = scale(36);
                break;
            case 3:
                offSet = scale(27);
                dist = scale(26);
                break;
        }

        // The yellow sprite and the 12-unit black, white and orange dots are cut from regions of
        // one SVG sheet.
        Pixmap scen10Pixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/Scen10.svg", null, getScaleFactor());
        yellowMarkpoint = new DESprite(game.getGraphics().newPixmap(scen10Pixmap, 0, 0, scale(44), scale(44), Graphics.PixmapFormat.ARGB4444));
        yellowMarkpoint.changeColor(0xff00ff00, 0);

        blackMarkpoint = game.getGraphics().newPixmap(scen10Pixmap, scale(47), scale(32), scale(12), scale(12), Graphics.PixmapFormat.ARGB4444);
        whiteMarkpoint = game.getGraphics().newPixmap(scen10Pixmap, scale(47), 0, scale(12), scale(12), Graphics.PixmapFormat.ARGB4444);
        orangeMarkpoint = game.getGraphics().newPixmap(scen10Pixmap, scale(47), scale(16), scale(12), scale(12), Graphics.PixmapFormat.ARGB4444);

        // Five frames, shown in order by updateNar during the end animation.
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }

    /**
     * Collects and shuffles the names of asset files under data whose name contains "L" plus the
     * level, e.g. "L2" at level 2. A listing failure is logged and leaves the list empty.
     */
    private void loadData() {
        exerciseNr = 0;
        exerciseList.clear();

        // fill exerciseList with the exercises of the current level
        try {
            String[] filelist = game.getAssetManager().list("data");
            for (String fileName : filelist) {
                if (fileName.contains("L" + gameNiveau))
                    exerciseList.add(fileName);
            }
            Collections.shuffle(exerciseList);
        } catch (IOException ex) {
            Logger.getLogger(Scen10Screen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the per-exercise state and reads the next exercise file into markPointList.
     */
    private void initGame() {
        tel = 0;
        // Starting at 1 means the segment from point 0 to point 1 is already given, and the player
        // starts from point 1.
        endPos = 1;
        showhulp = false;
        lockhulp = false;

        // The button is hidden when an exercise finishes, so it is shown and enabled again here.
        hulpButton.setVisible(true);
        hulpButton.setEnabled(true);

        int n;
        InputStream exercise = null;
        try {
            // Once every listed exercise has been used, the list is reloaded and reshuffled, and
            // exerciseNr starts again at 0.
            if (exerciseNr == exerciseList.size())
                loadData();
            String ItemName = exerciseList.get(exerciseNr);
            exerciseNr++;

            exercise = game.getAssetManager().open("data/" + ItemName);

            DataInputStream inputStream = new DataInputStream(exercise);
            // The first byte gives the number of points; every following non-zero byte is one
            // point.
            markPointList = new Point[inputStream.readUnsignedByte()];
            int i = 0;
            while (inputStream.available() > 0) {
                n = inputStream.readUnsignedByte();
                // A point byte minus 100 holds x as its tens digit and y as its units digit: byte
                // 123 gives 23, so x = 2 and y = 3. Zero bytes are skipped.
                if (n != 0) {
                    markPointList[i] = new Point();
                    markPointList[i].x = (n - 100) / 10;
                    markPointList[i].y = (n - 100) - markPointList[i].x * 10;
                    i++;
                }
            }
            inputStream.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Scen10Screen.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Scen10Screen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Draws from back to front: frames and button, grid dots, the model path on the left, the
     * player's progress on the right, then the drag preview or the end animation.
     */
    @Override
    protected void drawGUI() {
        Graphics graphics = game.getGraphics();

        graphics.clear(0xff868686);

        graphics.drawPixmap(sourceFrame.pixmap, sourceFrame.getLeft(), sourceFrame.getTop());
        graphics.drawPixmap(targetFrame.pixmap, targetFrame.getLeft(), targetFrame.getTop());
        if (hulpButton.isVisible())
            graphics.drawPixmap(hulpButton.pixmap, hulpButton.getLeft(), hulpButton.getTop());

        drawBlackPoints(graphics);

        // The source frame always shows the full path as white points joined by red lines.
        for (Point markPoint : markPointList) {
            drawWhitePoint(graphics, markPoint, true);
        }
        for (int i = 0; i < (markPointList.length - 1); i++) {
            drawLine(graphics, markPointList[i], markPointList[i + 1], Color.RED, false);
        }
        // Level 1 shows all path points in the target frame, and its hint is the next segment.
        // Levels 2 and 3 show only the points reached so far, and their hint is the next point.
        switch (gameNiveau) {
            case 1:
                for (Point markPoint : markPointList) {
                    drawWhitePoint(graphics, markPoint, false);
                }
                if (showhulp && (endPos < markPointList.length - 1))
                    drawLine(graphics, markPointList[endPos], markPointList[endPos + 1], Color.YELLOW, true);
                break;
            case 2:
            case 3:
                for (int i = 0; i <= endPos; i++)
                    drawWhitePoint(graphics, markPointList[i], false);
                if (showhulp && (endPos < markPointList.length - 1))
                    drawWhitePoint(graphics, markPointList[endPos + 1], false);
                break;
        }
        // Segments the player has completed are drawn in magenta in the target frame.
        for (int i = 0; i < endPos; i++) {
            drawLine(graphics, markPointList[i], markPointList[i + 1], Color.MAGENTA, true);
        }
        switch (gameState) {
            case gsWaitOnInput:
            case gsAnimateHulp:
                if (dragged) {
                    dragPos1 = getPointForPos(mousePos.x, mousePos.y);
                    if (dragPos1 != null) {
                        // getPointForPos can round a position near the right or bottom edge to one
                        // past the last grid index, so the preview is drawn only for a real grid
                        // point.
                        if ((dragPos1.x < nMarkpoints[gameNiveau - 1]) && (dragPos1.y < nMarkpoints[gameNiveau - 1])) {
                            drawLine(graphics, markPointList[endPos], dragPos1, Color.GREEN, true);
                            drawOrangePoint(graphics, dragPos1);
                            drawYellowMarkPoint(graphics, dragPos1);
                        }
                    }
                } else
                    drawOrangePoint(graphics, markPointList[endPos]);
                break;
            case gsAnimateNar:
            case gsAnimateNarDone:
                graphics.drawPixmap(narSprite.getPixmap(), scaleX(315), scaleY(150));
                break;
        }
    }

    /**
     * Sets the state and runs its entry actions. Some states chain straight on: gsCreateExercise
     * leads to gsExerciseGenerated and then gsWaitOnInput, gsExerciseDone to gsShowAnimation and
     * then gsAnimateNar, and gsAnimateHulpDone back to gsWaitOnInput.
     */
    private void setGameState(Gamestate newstate) {
        // A repeated state is ignored, so its entry actions, such as initGame, do not run twice.
        if (gameState == newstate)
            return;

        switch (newstate) {
            case gsNewExercise:
            case gsFirstExercise:
            case gsWaitOnInput:
            case gsAnimateNarDone:
            case gsAnimateNar:
            case gsNone:
                gameState = newstate;
                break;
            case gsCreateExercise:
                gameState = newstate;
                initGame();
                setGameState(Gamestate.gsExerciseGenerated);
                break;
            case gsExerciseGenerated:
                gameState = newstate;
                setGameState(Gamestate.gsWaitOnInput);
                break;
            // The hint button shows a disabled bitmap and rejects input until the blink timer
            // ends.
            case gsAnimateHulp:
                gameState = newstate;
                DEBitmapFactory bitmapFactory = DEBitmapFactory.getInstance();
                hulpButton.setBitmap(((AndroidPixmap) bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen10/HulpDis.svg", getScaleFactor())).bitmap);
                hulpButton.setEnabled(false);
                break;
            case gsAnimateHulpDone:
                gameState = newstate;
                bitmapFactory = DEBitmapFactory.getInstance();
                hulpButton.setBitmap(((AndroidPixmap) bitmapFactory.createPixmapFromSVG(game.getAssetManager(), "scen10/Hulp.svg", getScaleFactor())).bitmap);
                hulpButton.setEnabled(true);
                setGameState(Gamestate.gsWaitOnInput);
                break;
            case gsExerciseDone:
                gameState = newstate;
                hulpButton.setVisible(false);
                setGameState(Gamestate.gsShowAnimation);
                break;
            // The first sprite frame is set before the timer starts, so drawGUI has a frame to
            // show at once.
            case gsShowAnimation:
                gameState = newstate;
                startAnimateNar();
                timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                setGameState(Gamestate.gsAnimateNar);
                break;
        }
    }

    /**
     * Draws the level's grid of black dots in both frames. The right copy adds the unscaled frame
     * gap minus the 6-unit dot half width: at level 1, 304 - 6 = 298.
     */
    private void drawBlackPoints(Graphics g) {
        switch (gameNiveau) {
            case 1:
                int dist = scale(62);
                int y = sourceFrame.getTop() + scale(32);
                for (int i = 0; i < 4; i++) {
                    int x = sourceFrame.getLeft() + scale(32);
                    for (int j = 0; j < 4; j++) {
                        g.drawPixmap(blackMarkpoint, (x - scale(6)), (y - scale(6)));
                        g.drawPixmap(blackMarkpoint, (x + scale(298)), (y - scale(6)));
                        x += dist;
                    }
                    y += dist;
                }
                break;
            case 2:
                dist = scale(36);
                y = sourceFrame.getTop() + scale(29);
                for (int i = 0; i < 7; i++) {
                    int x = sourceFrame.getLeft() + scale(29);
                    for (int j = 0; j < 7; j++) {
                        g.drawPixmap(blackMarkpoint, (x - scale(6)), (y - scale(6)));
                        g.drawPixmap(blackMarkpoint, (x + scale(306)), (y - scale(6)));
                        x += dist;
                    }
                    y += dist;
                }
                break;
            case 3:
                dist = scale(26);
                y = sourceFrame.getTop() + scale(27);
                for (int i = 0; i < 10; i++) {
                    int x = sourceFrame.getLeft() + scale(27);
                    for (int j = 0; j < 10; j++) {
                        g.drawPixmap(blackMarkpoint, (x - scale(6)), (y - scale(6)));
                        g.drawPixmap(blackMarkpoint, (x + scale(309)), (y - scale(6)));
                        x += dist;
                    }
                    y += dist;
                }
                break;
        }
    }

    /**
     * side true places the point in the source frame and false in the target frame, the reverse of
     * drawLine's flag.
     */
    private void drawWhitePoint(Graphics g, Point Pos, boolean side) {
        int x, y;

        if (side) {
            x = sourceFrame.getLeft() + offSet + Pos.x * dist;
            y = sourceFrame.getTop() + offSet + Pos.y * dist;
        } else {
            x = targetFrame.getLeft() + offSet + Pos.x * dist;
            y = targetFrame.getTop() + offSet + Pos.y * dist;
        }
        // The 12-unit dot is shifted by 6 so its centre lands on the grid point.
        g.drawPixmap(whiteMarkpoint, (x - scale(6)), (y - scale(6)));
    }

    /**
     * Always drawn in the target frame.
     */
    private void drawOrangePoint(Graphics g, Point Pos) {
        int x = targetFrame.getLeft() + offSet + Pos.x * dist;
        int y = targetFrame.getTop() + offSet + Pos.y * dist;
        g.drawPixmap(orangeMarkpoint, (x - scale(6)), (y - scale(6)));
    }

    /**
     * Centred using the sprite bitmap's own size, not a fixed offset.
     */
    private void drawYellowMarkPoint(Graphics g, Point Pos) {
        int x = targetFrame.getLeft() + offSet + Pos.x * dist;
        int y = targetFrame.getTop() + offSet + Pos.y * dist;
        g.drawPixmap(yellowMarkpoint.getPixmap(), (x - yellowMarkpoint.getPixmap().getWidth() / 2), (y - yellowMarkpoint.getPixmap().getHeight() / 2));
    }

    /**
     * side true draws in the target frame. Each segment is thickened with extra shorter lines
     * beside it: two on each side for straight segments and three for diagonals.
     */
    private void drawLine(Graphics g, Point pos1, Point pos2, int col, boolean side) {
        int x1, y1, x2, y2;

        if (side) {
            x1 = targetFrame.getLeft() + offSet + pos1.x * dist;
            y1 = targetFrame.getTop() + offSet + pos1.y * dist;
            x2 = targetFrame.getLeft() + offSet + pos2.x * dist;
            y2 = targetFrame.getTop() + offSet + pos2.y * dist;
        } else {
            x1 = sourceFrame.getLeft() + offSet + pos1.x * dist;
            y1 = sourceFrame.getTop() + offSet + pos1.y * dist;
            x2 = sourceFrame.getLeft() + offSet + pos2.x * dist;
            y2 = sourceFrame.getTop() + offSet + pos2.y * dist;
        }
        g.drawLine(x1, y1, x2, y2, col);
        // For horizontal and vertical lines, the far end is extended by one pixel, and the side
        // lines shrink by i at both ends so the line tapers.
        if (pos1.y == pos2.y)
            if (pos1.x < pos2.x) {
                x2++;
                g.drawLine(x1, y1, x2, y2, col);
                for (int i = 1; i < 3; i++) {
                    g.drawLine(x1 + i, y1 - i, x2 - i, y2 - i, col);
                    g.drawLine(x1 + i, y1 + i, x2 - i, y2 + i, col);
                }
            } else {
                x1++;
                g.drawLine(x2, y2, x1, y1, col);
                for (int i = 1; i < 3; i++) {
                    g.drawLine(x2 + i, y2 - i, x1 - i, y1 - i, col);
                    g.drawLine(x2 + i, y2 + i, x1 - i, y1 + i, col);
                }
            }
        else if (pos1.x == pos2.x)
            if (pos1.y < pos2.y) {
                y1++;
                g.drawLine(x1, y1, x2, y2, col);
                for (int i = 1; i < 3; i++) {
                    g.drawLine(x1 - i, y1 + i, x2 - i, y2 - i, col);
                    g.drawLine(x1 + i, y1 + i, x2 + i, y2 - i, col);
                }
            } else {
                y2++;
                g.drawLine(x2, y2, x1, y1, col);
                for (int i = 1; i < 3; i++) {
                    g.drawLine(x2 - i, y2 + i, x1 - i, y1 - i, col);
                    g.drawLine(x2 + i, y2 + i, x1 + i, y1 - i, col);
                }
            }
        else {
            // Diagonal lines are handled by direction, and each case extends the end point one
            // pixel away from the start.
            if ((x2 < x1) & (y2 < y1)) {
                x2--;
                y2--;
                g.drawLine(x1, y1, x2, y2, col);
                for (int i = 1; i < 4; i++) {
                    g.drawLine(x1 - i, y1, x2, y2 + i, col);
                    g.drawLine(x1, y1 - i, x2 + i, y2, col);
                }
            }
            if ((x2 > x1) & (y2 < y1)) {
                x2++;
                y2--;
                g.drawLine(x1, y1, x2, y2, col);
                for (int i = 1; i < 4; i++) {
                    g.drawLine(x1, y1 - i, x2 - i, y2, col);
                    g.drawLine(x1 + i, y1, x2, y2 + i, col);
                }
            }
            if ((x2 > x1) & (y2 > y1)) {
                x2++;
                y2++;
                g.drawLine(x1, y1, x2, y2, col);
                for (int i = 1; i < 4; i++) {
                    g.drawLine(x1, y1 + i, x2 - i, y2, col);
                    g.drawLine(x1 + i, y1, x2, y2 - i, col);
                }
            }
            if ((x2 < x1) & (y2 > y1)) {
                x2--;
                y2++;
                g.drawLine(x1, y1, x2, y2, col);
                for (int i = 1; i < 4; i++) {
                    g.drawLine(x1 - i, y1, x2, y2 - i, col);
                    g.drawLine(x1, y1 + i, x2 + i, y2, col);
                }
            }
        }
    }

    /**
     * Rounds to the nearest grid point by adding half the spacing before integer division. At
     * level 1 (unscaled), X = left + 176 gives (176 - 32 + 31) / 62 = 2. The result can be one
     * past the last index near the right or bottom edge.
     */
    private Point getPointForPos(int X, int Y) {
        int x = ((X - targetFrame.getLeft() - offSet) + dist / 2) / dist;
        int y = ((Y - targetFrame.getTop() - offSet) + dist / 2) / dist;
        if (ptInRect(X, Y, targetFrame.getLeft(), targetFrame.getTop(),
                targetFrame.getLeft() + targetFrame.getWidth(), targetFrame.getTop() + targetFrame.getHeight()))
            return new Point(x, y);
        else
            return null;
    }


    /**
     * Shows the first sprite frame; the timer then steps the frames through updateNar.
     */
    private void startAnimateNar() {
        narSprite.setActivePixmap(0);
    }

    /**
     * Ticks 1 to 5 show frames 0 to 4, with a sound at tick 4. Ticks 6 to 9 alternate frames 3 and
     * 4, and tick 9 returns false to stop the timer.
     */
    boolean updateNar(final int ticks) {
        if ((ticks > 0) & (ticks < 6))
            narSprite.setActivePixmap(ticks - 1);
        if (ticks == 4)
            SoundManager.playBoingSound();
        if ((ticks == 6) | (ticks == 8))
            narSprite.setActivePixmap(3);
        if ((ticks == 7) | (ticks == 9)) {
            narSprite.setActivePixmap(4);
            if (ticks == 9)
                return false;
        }
        return true;
    }

    /**
     * Tick 1 toggles showhulp once, which shows the next point, and tick 2 hides it and unlocks
     * the hint.
     */
    boolean updateHulpPunt(final int ticks) {
        if ((ticks > 0) & (ticks < 2))
            showhulp = !showhulp;
        if (ticks == 2) {
            showhulp = false;
            lockhulp = false;
            return false;
        }
        return true;
    }

    /**
     * Ticks 1 to 6 toggle showhulp six times, so the line blinks three times and ends hidden; tick
     * 7 clears the flag and unlocks the hint.
     */
    boolean updateHulpLijn(final int ticks) {
        if ((ticks > 0) & (ticks < 7))
            showhulp = !showhulp;
        if (ticks == 7) {
            showhulp = false;
            lockhulp = false;
            return false;
        }
        return true;
    }

    /**
     * Uses a half-open rectangle: Left and Top are inside, and Right and Bottom are outside.
     */
    private boolean ptInRect(int X, int Y, int Left, int Top, int Right, int Bottom) {
        return (Left <= X) & (X < Right) & (Top <= Y) & (Y < Bottom);
    }

    /**
     * States used by setGameState, update and drawGUI; gsFirstExercise and gsNewExercise are
     * handled in update, which then builds an exercise through gsCreateExercise.
     */
    enum Gamestate {
        gsNone,
        gsCreateExercise,
        gsExerciseGenerated,
        gsWaitOnInput,
        gsEvaluateAnswwer,
        gsExerciseDone,
        gsShowAnimation,
        gsFirstExercise,
        gsNewExercise,
        gsAnimateHulp,
        gsAnimateHulpDone,
        gsAnimateNar,
        gsAnimateNarDone,

    }
}
