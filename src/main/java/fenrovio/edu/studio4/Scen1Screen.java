/*
 * Runs one maze exercise: a mouse sprite is steered cell by cell from an entrance above the top
 * row of a square labyrinth (5, 8 or 12 cells a side by level) to the cheese below a different
 * bottom-row column. Moves come from four arrow buttons, from dragging across neighbouring grid
 * cells, or from tilting the device while the 3D toggle is down, and every move goes through
 * moveMouse. moveMouse checks the maze's opening bits, records left cells as steps and can start a
 * red error flash. setGameState drives a state machine whose transitions chain recursively, update
 * and handleTimer feed it touch, tilt and timer ticks, and drawGUI renders according to the
 * current state. After the finish animation, a tap or a strong Z reading starts another exercise.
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
import fenrovio.edu.framework.DEButton;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DEPictureButton;
import fenrovio.edu.framework.DESprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Scen1Screen extends ScaledScreen {

    /**
     * Screen states. gsCreateExercise, gsExerciseGenerated, gsExerciseDone, gsShowAnimation,
     * gsAnimateHulpDone and gsAnimateMouseDone are passed through inside setGameState, which
     * immediately requests the next state. gsEvaluateAnswwer is accepted there but never stored.
     */
    enum Gamestate
    {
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
        gsAnimateMouse,
        gsAnimateMouseDone
    }

    /**
     * Starts at gsNone. The constructor moves it to gsFirstExercise, and the first update builds
     * the first maze.
     */
    private Gamestate gameState = Gamestate.gsNone;
    /**
     * Used both to read this scenario's level from Settings.scenLevel and to tell whether
     * Settings.nextRandomScenario picked a different scenario.
     */
    private static final int SCENARIO_IDX = 0;

    /**
     * Timer ids passed to timers and dispatched in handleTimer. Each timer is cancelled there once
     * its stepping method returns false.
     */
    private static final int TIMER_ANIMATE_NAR = 1;
    private static final int TIMER_ANIMATE_HULP= 2;
    private static final int TIMER_ANIMATE_MOUSE= 3;
    /**
     * Level 1, 2 or 3, read once in initGUI. It picks the maze size and every per-level layout
     * number, so a changed setting only shows when the screen is constructed again.
     */
    private int gameNiveau;
    private DESprite narSprite;
    private DEFrame topFrame;
    private DESprite mouseSprite;
    private DESprite cheeseSprite;
    private DESprite mouseGameDone;
    /**
     * Cells the mouse has left, in order. Each entry keeps its own random speckle pattern, so
     * drawSteps paints the same marks every frame. Cleared by initGame.
     */
    private ArrayList<Mousestep> mousesteps;

    /**
     * Facing images for the four directions. Left and right are created with width and height
     * swapped relative to up and down. The Red variants are the frames updateMouse shows during
     * the error flash.
     */
    private Pixmap mouseUp;
    private Pixmap mouseDown;
    private Pixmap mouseLeft;
    private Pixmap mouseRight;
    private Pixmap mouseUpRed;
    private Pixmap mouseDownRed;
    private Pixmap mouseLeftRed;
    private Pixmap mouseRightRed;

    /**
     * While this toggle shows as down, tilt readings move the mouse in update.
     */
    private DEButton move3dButton;

    /**
     * helpCounter decides whether releasing this button shows the solution briefly or for the rest
     * of the exercise.
     */
    private DEPictureButton hulpButton;

    // Labyrint
    private Labyrint labyrint;
    /**
     * Column of the entrance cell above the top row, chosen at random in initGame.
     */
    private int startPos;
    /**
     * Column under the bottom row where the exit opens and the cheese sits. initGame always makes
     * it differ from startPos.
     */
    private int targetPos;
    private final Random random = new Random();
    /**
     * Indexed by direction code, as used by moveMouse, loadMousePixmap and the drag logic: 0 up, 1
     * down, 2 left, 3 right.
     */
    private final DEPictureButton[] moveButton = new DEPictureButton[4];
    /**
     * Direction of the latest move attempt. updateMouse cycles it during the error flash, so
     * oldMuisSeq keeps the value whose image is restored afterwards.
     */
    private int muisSeq = 0;
    private int oldMuisSeq = 0;

    // Scene

    private int acellX;
    /**
     * Accelerometer readings, truncated to int each frame. X and Y steer the mouse; Z is read only
     * on the finish screen.
     */
    private int acellY;
    private int acellZ;

    /**
     * x is the column. y runs from -1 (the entrance cell) through the maze rows to the grid size,
     * which is set only when the exercise is finished.
     */
    private final Point mousePos = new Point(-1,-1); // buiten labyrint op startpositions

    /**
     * Shared frame counter for tilt. In gsWaitOnInput a move fires when it reaches exactly 10; on
     * the finish screen a restart happens once it passes 10. All four tilt directions add to the
     * same count.
     */
    private int tel = 0;
    /**
     * Help uses in this exercise, 0 to 2. Reset by initGame.
     */
    private int helpCounter = 0;
    /**
     * When true, drawGUI overlays the solution path.
     */
    private boolean showHelp = false;
    /**
     * Set by a touch down in gsWaitOnInput and cleared on touch up. Drag events are evaluated only
     * while it is set.
     */
    private boolean mouseDragging = false;
    /**
     * Grid cells under the previous and current drag points, in getGridPosition coordinates. Only
     * their difference is used.
     */
    private final Point mouseOldDragPos = new Point(-1,-1);
    private Point mouseNewDragPos = new Point(-1,-1);

    // Scene functions
    public Scen1Screen(Game game)
    {
        super(game);
        name = "Scenario 1";
        // Must run before anything else: it reads the level and creates every sprite, button and
        // the step list that initGame and drawGUI use.
        initGUI();
        // Only records the state. The maze itself is built on the first update.
        setGameState(Gamestate.gsFirstExercise);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        switch (gameState)
        {
            case gsNewExercise:
                int id;
                // If Settings picks another scenario, the game is told to switch to it. This
                // screen still falls through and builds a maze.
                if ((id = Settings.nextRandomScenario()) != SCENARIO_IDX) {
                    game.activateScenario(id);
                }
                // fall through: start a new exercise

            case gsFirstExercise:
                invalidateScreen();
                initGame();
                // Goes through setGameState, which calls initGame again and then settles in
                // gsWaitOnInput.
                setGameState(Gamestate.gsCreateExercise);
                break;

            default:

                // Touch events are fetched here but handled in the loop below, after the tilt
                // checks.
                List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();

                acellX = (int) game.getInput().getAccelX();
                acellY = (int) game.getInput().getAccelY();
                acellZ = (int) game.getInput().getAccelZ();
                // Finish screen: each frame with Z above 12 adds to tel, which still holds 0 to 9
                // from play. Once tel passes 10 a new maze starts in this same scenario, unlike a
                // tap, which goes through gsNewExercise.
                if(gameState == Gamestate.gsAnimateNarDone) {
                    if (acellZ > 12) {
                        if (++tel > 10) {
                            invalidateScreen();
                            setGameState(Gamestate.gsCreateExercise);
                        }
                   }
                }
                // Tilt steering: each axis reading past ±2 adds to tel, and a move fires when tel
                // hits exactly 10, then tel restarts. X positive moves left and X negative moves
                // right; Y positive moves down and Y negative moves up. showError is false, so
                // tilting into a wall does nothing visible.
                if(gameState == Gamestate.gsWaitOnInput && move3dButton.isDown()) {
                    if (acellX > 2) {
                        if (++tel == 10) {
                            tel = 0;
                            moveMouse(2, false);
                        }
                    }
                    if (acellX < -2) {
                        if (++tel == 10) {
                            tel = 0;
                            moveMouse(3, false);
                        }
                    }
                    if (acellY > 2) {
                        if (++tel == 10) {
                            tel = 0;
                            moveMouse(1, false);
                        }
                    }
                    if (acellY < -2) {
                        if (++tel == 10) {
                            tel = 0;
                            moveMouse(0, false);
                        }
                    }
                }
                // key events are drained but not used
                game.getInput().getKeyEvents();

                for (Input.TouchEvent event: touchEvents) {
                    if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                        invalidateScreen();
                        // A touch down gives pressed feedback to buttons under the finger. It also
                        // starts a drag from the touched grid cell, even when a button was hit.
                        switch (gameState) {
                            case gsWaitOnInput:
                                if (hulpButton.isVisible() && hulpButton.isEnabled()) {
                                    if (hulpButton.isClicked(event.x, event.y)) {
                                        hulpButton.setDown(true);
                                    }
                                }
                                for (int jdx = 0; jdx < 4; jdx++) {
                                    if (moveButton[jdx].isClicked(event.x, event.y)) {
                                        moveButton[jdx].setDown(true);
                                    }
                                }
                                // Flips on press rather than release, so one tap toggles tilt
                                // steering.
                                if (move3dButton.isClicked(event.x, event.y)){
                                    move3dButton.setDown(!move3dButton.isDown());
                                }
                                mouseDragging = true;
                                // Starting cell of the drag. A touch off the grid gives (-1,-1).
                                mouseNewDragPos = getGridPosition(event.x, event.y);
                                break;

                            // On the finish screen any tap requests a new exercise, which may
                            // switch scenario.
                            case gsAnimateNarDone:
                                setGameState(Gamestate.gsNewExercise);
                                break;
                        }
                    }
                    // Each drag event moves the current cell into the old one and reads the new
                    // one. A move is made only when the two are orthogonal neighbours, so diagonal
                    // motion or skipping a cell within one event moves nothing. An off-grid
                    // (-1,-1) is never a neighbour of an on-grid cell, because on-grid cells have
                    // no negative coordinate.
                    if (event.type == Input.TouchEvent.TOUCH_DRAGGED) {
                        switch (gameState)
                        {
                            case gsWaitOnInput:
                                if(mouseDragging) {
                                    mouseOldDragPos.x = mouseNewDragPos.x;
                                    mouseOldDragPos.y = mouseNewDragPos.y;
                                    mouseNewDragPos = getGridPosition(event.x, event.y);
                                    // Example: from cell (3,4), reaching (3,3) moves up and (4,4)
                                    // moves right, while (4,5) matches no branch.
                                    if(mouseNewDragPos.x == mouseOldDragPos.x &&
                                            mouseNewDragPos.y == mouseOldDragPos.y-1) {
                                        moveMouse(0,false);
                                    }
                                    else if(mouseNewDragPos.x == mouseOldDragPos.x &&
                                            mouseNewDragPos.y == mouseOldDragPos.y+1) {
                                        moveMouse(1,false);
                                    }
                                    else if(mouseNewDragPos.x == mouseOldDragPos.x-1 &&
                                            mouseNewDragPos.y == mouseOldDragPos.y) {
                                        moveMouse(2,false);
                                    }
                                    else if (mouseNewDragPos.x == mouseOldDragPos.x + 1 &&
                                            mouseNewDragPos.y == mouseOldDragPos.y) {
                                        moveMouse(3, false);
                                    }
                                }
                                break;
                        }
                    }
                    if (event.type == Input.TouchEvent.TOUCH_UP) {
                        invalidateScreen();

                        switch (gameState) {
                            case gsWaitOnInput:

                                // Release over this button: the first two uses show the solution
                                // until the help timer ends, and the third shows it for the rest
                                // of the exercise and hides the button. A release elsewhere only
                                // clears the pressed look.
                                if (hulpButton.isVisible() && hulpButton.isEnabled()) {
                                    if (hulpButton.isClicked(event.x, event.y)) {
                                        hulpButton.setDown(false);
                                        SoundManager.playButtonClickSound();
                                        switch(helpCounter) {
                                            case 0:
                                            case 1:
                                                ++helpCounter;
                                                showHelp = true;
                                                // updateHulp ends this showing when the elapsed
                                                // counter reaches 2.
                                                timers.createDelayedRepeatTimer(TIMER_ANIMATE_HULP, 10, 100);
                                                setGameState(Gamestate.gsAnimateHulp);
                                                break;

                                            case 2:
                                                showHelp = true;
                                                hulpButton.setVisible(false);
                                                break;
                                        }
                                    } else {
                                        if(hulpButton.isDown()) {
                                            hulpButton.setDown(false);
                                        }
                                    }
                                }

                                // Arrow buttons act on release, and only when the finger is
                                // released over the same button. They pass showError true, so a
                                // blocked move starts the red flash.
                                for (int jdx = 0; jdx < 4; jdx++) {
                                    if (moveButton[jdx].isClicked(event.x, event.y)) {
                                        moveButton[jdx].setDown(false);
                                        moveMouse(jdx,true);
                                    } else {
                                        if(moveButton[jdx].isDown()) {
                                            moveButton[jdx].setDown(false);
                                        }
                                    }
                                }
                                // Ends the drag wherever the finger lifts.
                                mouseDragging = false;
                                break;

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void handleTimer(int id) {
        invalidateScreen();

        switch (id)
        {
            case TIMER_ANIMATE_HULP:
                if(!updateHulp(timers.getElapsedCounter(TIMER_ANIMATE_HULP))) {
                    timers.cancelTimer(TIMER_ANIMATE_HULP);
                    setGameState(Gamestate.gsAnimateHulpDone);
                }
                break;

            case TIMER_ANIMATE_NAR:
                if(!updateNar(timers.getElapsedCounter(TIMER_ANIMATE_NAR))) {
                    timers.cancelTimer(TIMER_ANIMATE_NAR);
                    setGameState(Gamestate.gsAnimateNarDone);
                }
                break;

            case TIMER_ANIMATE_MOUSE:
                if(!updateMouse(timers.getElapsedCounter(TIMER_ANIMATE_MOUSE))) {
                    timers.cancelTimer(TIMER_ANIMATE_MOUSE);
                    setGameState(Gamestate.gsAnimateMouseDone);
                }
                break;

        }
    }

    private void initGUI()
    {
        int x = 0;
        int y = 0;
        gameNiveau = Settings.scenLevel[SCENARIO_IDX];
        switch(gameNiveau) {
            case 1:
                // Size of the up and down mouse images per level, shrinking with the cell size of
                // 46, 38 or 27 units.
                y = 42;
                x = 22;
                break;

            case 2:
                y = 32;
                x = 17;
                break;

            case 3:
                y = 24;
                x = 13;
                break;
        }
        mouseUp =  DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseU.svg", x, y,getScaleFactor());
        mouseDown = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseD.svg", x, y,getScaleFactor());
        mouseLeft = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseL.svg", y, x,getScaleFactor());
        mouseRight = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseR.svg", y, x,getScaleFactor());
        mouseUpRed = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseU.svg", x, y,Color.rgb(179,179,179),Color.RED,getScaleFactor());
        mouseDownRed = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseD.svg", x, y,Color.rgb(179,179,179),Color.RED,getScaleFactor());
        mouseLeftRed = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseL.svg", y, x,Color.rgb(179,179,179),Color.RED,getScaleFactor());
        mouseRightRed = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseR.svg", y, x,Color.rgb(179,179,179),Color.RED,getScaleFactor());

        mouseSprite = new DESprite();
        mouseSprite.setPixmap(mouseDown);
        mousesteps = new ArrayList<>();

        cheeseSprite = new DESprite();
        // Cheese size per level, kept smaller than the cell it is centred in (39 < 46, 30 < 38, 21
        // < 27).
        x = 0;
        y = 0;
        switch(gameNiveau)
        {
            case 1:
                x = 39;
                y = 26;
                break;

            case 2:
                x = 30;
                y = 20;
                break;

            case 3:
                x = 21;
                y = 14;
                break;
        }
        cheeseSprite.setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/Kaas.svg",x,y,getScaleFactor()));

        // All four arrow buttons share one 51-unit size and border colour. Each then gets the
        // mouse image facing its own direction.
        for(int idx = 0; idx < 4; idx++)
        {
            moveButton[idx] = new DEPictureButton(51,51,"..",getScaleFactor());
            moveButton[idx].setColorBorder(0xffcccccc);
        }

        moveButton[0].setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseU.svg", 25, 48,getScaleFactor()));
        moveButton[1].setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseD.svg", 25, 48,getScaleFactor()));
        moveButton[2].setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseL.svg", 48, 25,getScaleFactor()));
        moveButton[3].setPixmap(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen1/MouseR.svg", 48, 25,getScaleFactor()));

        // Frame size and offset per level. For level 1 the 330-unit frame starts at 25 and the
        // 230-unit maze at 75, which leaves one 46-unit cell above for the entrance corridor and
        // one below for the cheese.
        switch(gameNiveau)
        {
            case 1:
                x = 330;
                y = 330;
                topFrame = new DEFrame(scale(x),scale(y),"----");
                topFrame.setTop(scaleY(25));
                topFrame.setLeft(scaleX(25));
                break;

            case 2:
                x = 388;
                y = 388;
                topFrame = new DEFrame(scale(x),scale(y),"----");
                topFrame.setTop(scaleY(6));
                topFrame.setLeft(scaleX(6));
                break;

            case 3:
                x = 386;
                y = 386;
                topFrame = new DEFrame(scale(x),scale(y),"----");
                topFrame.setTop(scaleY(7));
                topFrame.setLeft(scaleX(7));
                break;

        }

        mouseGameDone = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu01.svg", 78, 97,getScaleFactor()));
        // Centres the finish picture in the frame: left = frame left + half the frame width - half
        // the sprite width, and likewise for top.
        mouseGameDone.setLeft(topFrame.getLeft() + (topFrame.getWidth() / 2) - (mouseGameDone.getWidth() / 2));
        mouseGameDone.setTop(topFrame.getTop() + (topFrame.getHeight() / 2) - (mouseGameDone.getHeight() / 2));

        // Arrow buttons form a cross: up above down at x 530, with left and right on either side
        // at y 175.
        moveButton[0].setLeft(scaleX(530));
        moveButton[0].setTop(scaleY(125));
        moveButton[1].setLeft(scaleX(530));
        moveButton[1].setTop(scaleY(225));
        moveButton[2].setLeft(scaleX(480));
        moveButton[2].setTop(scaleY(175));
        moveButton[3].setLeft(scaleX(581));
        moveButton[3].setTop(scaleY(175));


        hulpButton = new DEPictureButton(66, 66, "..",getScaleFactor());

        hulpButton.setColorBorder(0xffcccccc);
        // hulpButton sits under the right arrow; the 3D toggle below sits above the up arrow.
        hulpButton.setLeft(moveButton[3].getLeft());
        hulpButton.setTop(scaleY(326));
        hulpButton.setBitmap(((AndroidPixmap) DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/Hulp.svg", getScaleFactor())).bitmap);

        move3dButton = new DEButton(scale(51), scale(51), "++");
        move3dButton.setColorFrame(0xff868686);
        move3dButton.setColorLight(0xffb2b2b2);
        move3dButton.setColorShadow(0xff5f5f5f);
        move3dButton.setLeft(moveButton[0].getLeft());
        move3dButton.setTop(scaleY(8));
        move3dButton.setTextHeigth(scale(10));
        move3dButton.typeface = Assets.typeface;
        move3dButton.setBitmap(((AndroidPixmap) Assets.move3D).bitmap);

        topFrame.setColorFrame(0xff003300);
        topFrame.setColorLight(0xffb2b2b2);
        topFrame.setColorShadow(0xff565656);

        // Five frames for the finish animation. updateNar selects them by index 0 to 4.
        narSprite = new DESprite(Assets.nar1);
        narSprite.addPixmap(Assets.nar2);
        narSprite.addPixmap(Assets.nar3);
        narSprite.addPixmap(Assets.nar4);
        narSprite.addPixmap(Assets.nar5);
        narSprite.setEnabled(false);
    }

    private void initGame()
    {
        mousesteps.clear();
        tel = 0;
        helpCounter = 0;
        showHelp = false;
        hulpButton.setVisible(true);
        hulpButton.setEnabled(true);

        switch(gameNiveau)
        {
            case 1:
                // 5x5 doolhof  start- en eindpunt op rand
                startPos = random.nextInt(5);
                targetPos = startPos;
                while(targetPos == startPos)
                {
                    targetPos = random.nextInt(5);
                }
                mouseSprite.setPixmap(mouseDown);
                mousePos.x = startPos; mousePos.y = -1;
                labyrint = new Labyrint(5, 5, startPos, 0);
                // Solves from entrance cell (startPos, 0) to exit cell (targetPos, size-1).
                // drawSolution draws the resulting paths and reads its last element, so it needs
                // at least one point.
                labyrint.solveMaze(new Point(startPos,0),new Point(targetPos,5 - 1));
                break;

            case 2:
                // 8x8 labyrint startend op rand
                startPos = random.nextInt(8);
                targetPos = startPos;
                while(targetPos == startPos)
                {
                    targetPos = random.nextInt(8);
                }
                mouseSprite.setPixmap(mouseDown);
                mousePos.x = startPos; mousePos.y = -1;
                labyrint = new Labyrint(8, 8, startPos, 0);
                labyrint.solveMaze(new Point(startPos,0),new Point(targetPos,8 - 1));
                break;

            case 3:
                // 12x12 labyrint startend op rand
                startPos = random.nextInt(12);
                targetPos = startPos;
                while(targetPos == startPos)
                {
                    targetPos = random.nextInt(12);
                }
                mouseSprite.setPixmap(mouseDown);
                mousePos.x = startPos; mousePos.y = -1;
                labyrint = new Labyrint(12, 12, startPos, 0);
                labyrint.solveMaze(new Point(startPos,0),new Point(targetPos,12 - 1));
                break;
        }
    }

    private void drawLabyrint(Graphics g)
    {

        int startX = 0;
        int startY = 0;
        int breedte = 0;
        int width = 0;
        int cellCount = 5;
        float lineWidth = getScaleFactor(1f);
        switch(gameNiveau)
        {
            case 1:
                startX = scaleX(75);
                startY = scaleY(75);
                breedte = scale(46);
                lineWidth = getScaleFactor(3f);
                cellCount = 5;
                break;

            case 2:
                startX = scaleX(48);
                startY = scaleY(48);
                breedte = scale(38);
                lineWidth = getScaleFactor(2f);
                cellCount = 8;
                break;

            case 3:
                startX = scaleX(38);
                startY = scaleY(38);
                breedte = scale(27);
                cellCount = 12;
                break;

        }

        for(int jdx = 0; jdx < labyrint.getSizeY(); jdx++)
        {
            for(int idx = 0; idx < labyrint.getSizeX(); idx++)
            {
                if((labyrint.maze[idx][jdx] & 1) == 0)
                {
                    g.drawLine(startX + (idx * breedte), startY + (jdx * breedte),startX + (idx * breedte) + breedte,startY + (jdx * breedte),0xffffffff, lineWidth);
                }
                if((labyrint.maze[idx][jdx] & 8) == 0)
                {
                    g.drawLine(startX + (idx * breedte), startY + (jdx * breedte) + breedte,startX + (idx * breedte),startY + (jdx * breedte),0xffffffff, lineWidth);
                }
            }
        }

        // The right and bottom borders are added here because each cell draws only its own top and
        // left sides.
        width = cellCount * breedte;
        g.drawLine(startX + width, startY,startX + width, startY + width,0xffffffff, lineWidth);
        g.drawLine(startX, startY + width, startX + width, startY + width,0xffffffff, lineWidth);

        // Rand verwijderen op startpositie
        g.drawLine(startX + 2 + (startPos * breedte), startY, startX + breedte + (startPos * breedte), startY, topFrame.getColorFrame(), lineWidth);
        // The line above paints over the entrance column's top wall in the frame colour, starting
        // 2 pixels in. These two white lines form a one-cell corridor above it, where the mouse
        // stands at row -1.
        g.drawLine(startX + (startPos * breedte), startY - breedte, startX + (startPos * breedte), startY, 0xffffffff, lineWidth);
        g.drawLine(startX + breedte + (startPos * breedte), startY - breedte, startX + breedte + (startPos * breedte), startY, 0xffffffff, lineWidth);

        // Rand verwijderen op eindpositie
        float exitInset = lineWidth + 0.5f;
        // Paints over the bottom border under the exit column in the frame colour. Each end is
        // shortened by round(lineWidth + 0.5) so the walls beside it stay visible; a line width of
        // 3 gives round(3.5) = 4. The cheese is then centred in the cell just below the maze at
        // that column.
        g.drawLine(Math.round(exitInset) + startX + (targetPos * breedte),startY + width,startX - Math.round(exitInset) + breedte + (targetPos * breedte),startY + width, topFrame.getColorFrame(), lineWidth);
        // target
        g.drawPixmap(cheeseSprite.getPixmap(),startX + (targetPos * breedte) + (breedte - cheeseSprite.getWidth()) / 2,startY + width + (breedte - cheeseSprite.getHeight()) / 2);

    }

    private void drawSolution(Graphics g)
    {
        int startX = 0;
        int startY = 0;
        int breedte = 0;
        float lineWidth = getScaleFactor(1f);
        int doelY = 0;
        switch(gameNiveau)
        {
            case 1:
                startX = scaleX(98);
                startY = scaleY(98);
                breedte = scale(46);
                doelY = 4;
                lineWidth = getScaleFactor(3f);
                break;

            case 2:
                startX = scaleX(67);
                startY = scaleY(67);
                breedte = scale(38);
                doelY = 7;
                lineWidth = getScaleFactor(2f);
                break;

            case 3:
                startX = scaleX(51);
                startY = scaleY(51);
                breedte = scale(27);
                doelY = 11;
                break;

        }

        // Example, level 1 with unscaled values: a step from (2,3) to (2,4) draws from (190,236)
        // to (190,282), and again at x 191.
        for(int idx = 0; idx < labyrint.paths.size()-1; idx++)
        {
            int x1 = labyrint.paths.elementAt(idx).x;
            int y1 = labyrint.paths.elementAt(idx).y;
            int x2 = labyrint.paths.elementAt(idx + 1).x;
            int y2 = labyrint.paths.elementAt(idx + 1).y;

            g.drawLine(startX + (x1 * breedte), startY + (y1 * breedte),startX + (x2 * breedte), startY + (y2 * breedte), 0xffff0000, lineWidth);
            if(x1 == x2) {
                g.drawLine(startX + 1 + (x1 * breedte), startY + (y1 * breedte),startX + 1 + (x2 * breedte), startY + (y2 * breedte), 0xffff0000, lineWidth);
            }
            else {
                g.drawLine(startX + (x1 * breedte), startY + 1 + (y1 * breedte),startX + (x2 * breedte), startY + 1 + (y2 * breedte), 0xffff0000, lineWidth);
            }
        }
        // Joins the last path point to the exit cell (targetPos, doelY), where doelY is the bottom
        // row. If the path already ends there, this segment has zero length.
        int eindX = labyrint.paths.elementAt(labyrint.paths.size() - 1).x;
        int eindY = labyrint.paths.elementAt(labyrint.paths.size() - 1).y;
        g.drawLine(startX + (eindX * breedte),startY + (eindY * breedte),startX + (targetPos * breedte),startY + (doelY * breedte), 0xffff0000, lineWidth);
        if(eindX == targetPos) {
            g.drawLine(startX + 1 + (eindX * breedte), startY + (eindY * breedte), startX + 1 + (targetPos * breedte), startY + (doelY * breedte), 0xffff0000, lineWidth);
        }
        else {
            g.drawLine(startX + (eindX * breedte), startY + 1 + (eindY * breedte), startX + (targetPos * breedte), startY + 1 + (doelY * breedte), 0xffff0000, lineWidth);
        }

    }

    /**
     * Maps a direction code to its facing image, in normal or red colours. Codes outside 0 to 3
     * leave the sprite unchanged.
     */
    private void loadMousePixmap(int muisSeq,boolean red)
    {
        switch (muisSeq)
        {
            case 0:
                if(red) {
                    mouseSprite.setPixmap(mouseUpRed);
                }
                else
                {
                    mouseSprite.setPixmap(mouseUp);
                }
                break;

            case 1:
                if(red) {
                    mouseSprite.setPixmap(mouseDownRed);
                }
                else
                {
                    mouseSprite.setPixmap(mouseDown);
                }
                break;

            case 2:
                if(red) {
                    mouseSprite.setPixmap(mouseLeftRed);
                }
                else
                {
                    mouseSprite.setPixmap(mouseLeft);
                }
                break;

            case 3:
                if(red) {
                    mouseSprite.setPixmap(mouseRightRed);
                }
                else
                {
                    mouseSprite.setPixmap(mouseRight);
                }
                break;
        }
    }

    /**
     * Centres the mouse in cell pos, using the same origin and cell size as drawLabyrint. Row -1
     * lands in the entrance corridor and the size row in the cheese cell. Example, level 1
     * unscaled, cell (0,-1): left = 75 + (46 - w)/2, top = 75 + (46 - h)/2 - 46.
     */
    private void drawMouse(Point pos,Graphics g)
    {
        int startX = 0;
        int startY = 0;
        int breedte = 0;
        switch(gameNiveau)
        {
            case 1:
                startX = scaleX(75);
                startY = scaleY(75);
                breedte = scale(46);
                break;

            case 2:
                startX = scaleX(48);
                startY = scaleY(48);
                breedte = scale(38);
                break;

            case 3:
                startX = scaleX(38);
                startY = scaleY(38);
                breedte = scale(27);
                break;
        }
        g.drawPixmap(mouseSprite.getPixmap(),(startX + (breedte - mouseSprite.getWidth()) / 2 + (pos.x * breedte)),(startY + (breedte - mouseSprite.getHeight()) / 2 + (pos.y * breedte)));
    }

    /**
     * Tries one step in direction seq from mousePos, using the current cell's opening bits (1 up,
     * 2 down, 8 left, 4 right) and the grid size as bounds. A successful step records the cell
     * being left, moves, turns the sprite and plays a step sound. A blocked step plays the error
     * sound and starts the red flash only when showError is set, which only arrow-button releases
     * do.
     */
    private void moveMouse(int seq,boolean showError)
    {
        invalidateScreen();

        // Kept for updateMouse, which starts its flash cycle from this code.
        muisSeq = seq;
        int maxY = 0;
        switch(gameNiveau)
        {
            case 1:
                maxY = 5;
                break;

            case 2:
                maxY = 8;
                break;

            case 3:
                maxY = 12;
                break;
        }

        switch(muisSeq)
        {
            case 0:
                // Naar boven toe

                if(mousePos.y > -1) {
                    // Up inside the maze needs a row above (y >= 1) and bit 1 set. It returns
                    // early, so the exit check below is skipped.
                    if ((mousePos.y - 1) > -1 && (labyrint.maze[mousePos.x][mousePos.y] & 1) == 1) {
                        mousesteps.add(new Mousestep(mousePos));
                        mousePos.y -= 1;
                        mouseSprite.setPixmap(mouseUp);
                        SoundManager.playMouseStepSound();
                        return;
                    }
                    else { // foute stap
                        if(showError) {
                            // On the top row a blocked up is an error except in the entrance
                            // column, which is handled after this block.
                            if(mousePos.y > 0) {
                                SoundManager.playMouseErrorSound();
                                setGameState(Gamestate.gsAnimateMouse);
                            }
                            if (mousePos.y == 0 && mousePos.x != startPos) {
                                SoundManager.playMouseErrorSound();
                                setGameState(Gamestate.gsAnimateMouse);
                            }
                        }
                    }
                }
                else
                {
                    // Already in the entrance cell, so there is nowhere further up.
                    if(showError) {
                        SoundManager.playMouseErrorSound();
                        setGameState(Gamestate.gsAnimateMouse);
                    }
                }

                // From the top row in the entrance column, up steps back out to row -1. No step
                // mark is recorded and, even with showError, no error flash starts.
                if(mousePos.y == 0 && mousePos.x == startPos) { // buiten stap
                    mousePos.y = -1;
                    mouseSprite.setPixmap(mouseUp);
                    SoundManager.playMouseStepSound();
                }
                break;

            case 1:
                // Naar beneden toe
                if(mousePos.y > -1)
                {
                    // Down inside the maze needs a lower row and bit 2. It returns early, so
                    // arriving on the exit cell does not finish the exercise by itself.
                    if((mousePos.y + 1) < maxY && (labyrint.maze[mousePos.x][mousePos.y] & 2) == 2) {
                        mousesteps.add(new Mousestep(mousePos));
                        mousePos.y += 1;
                        mouseSprite.setPixmap(mouseDown);
                        SoundManager.playMouseStepSound();
                        return;
                    }
                    else
                    {
                        if(showError) {
                            // A blocked down is an error except on the bottom row in the exit
                            // column, which is the finish case below.
                            if (mousePos.y < maxY-1) {
                                SoundManager.playMouseErrorSound();
                                setGameState(Gamestate.gsAnimateMouse);
                            }
                            if (mousePos.y == maxY-1 && mousePos.x != targetPos) {
                                SoundManager.playMouseErrorSound();
                                setGameState(Gamestate.gsAnimateMouse);
                            }
                        }
                    }
                }
                else
                {
                    // From the entrance cell, down always enters row 0 and records the entrance
                    // cell as a step. x is still startPos here, because left and right never move
                    // the mouse out there and up leaves row 0 only from that column.
                    mousesteps.add(new Mousestep(mousePos));
                    mousePos.y = 0;
                    mouseSprite.setPixmap(mouseDown);
                    SoundManager.playMouseStepSound();
                }
                // Finish: down pressed on the bottom row in the exit column moves the mouse to row
                // maxY below the maze and ends the exercise. Example, level 1 with targetPos 3: at
                // (3,4) the step test fails because 5 is not below 5, no error is raised, and this
                // branch moves the mouse to (3,5).
                if(mousePos.y == maxY-1 && mousePos.x == targetPos) { // einde oplossing
                    mousesteps.add(new Mousestep(mousePos));
                    mousePos.y = maxY;
                    mouseSprite.setPixmap(mouseDown);
                    setGameState(Gamestate.gsExerciseDone);
                }
                break;

            case 2:
                // Naar links toe
                if(mousePos.y > -1) {
                    // Left and right have no special edge cells. Any block, including one in the
                    // entrance cell, is an error when showError is set.
                    if ((mousePos.x - 1) > -1 && (labyrint.maze[mousePos.x][mousePos.y] & 8) == 8) {
                        mousesteps.add(new Mousestep(mousePos));
                        mousePos.x -= 1;
                        mouseSprite.setPixmap(mouseLeft);
                        SoundManager.playMouseStepSound();
                    }
                    else
                    {
                        if(showError) {
                            SoundManager.playMouseErrorSound();
                            setGameState(Gamestate.gsAnimateMouse);
                        }
                    }
                }
                else
                {
                    if(showError) {
                        SoundManager.playMouseErrorSound();
                        setGameState(Gamestate.gsAnimateMouse);
                    }
                }
                break;

            case 3:
                // Naar rechts toe
                if(mousePos.y > -1) {
                    // The maze is square, so the row count maxY also bounds the columns.
                    if ((mousePos.x + 1) < maxY && (labyrint.maze[mousePos.x][mousePos.y] & 4) == 4) {
                        mousesteps.add(new Mousestep(mousePos));
                        mousePos.x += 1;
                        mouseSprite.setPixmap(mouseRight);
                        SoundManager.playMouseStepSound();
                    }
                    else
                    {
                        if(showError) {
                            SoundManager.playMouseErrorSound();
                            setGameState(Gamestate.gsAnimateMouse);
                        }

                    }
                }
                else
                {
                    if(showError) {
                        SoundManager.playMouseErrorSound();
                        setGameState(Gamestate.gsAnimateMouse);
                    }
                 }
                break;
        }
    }

    /**
     * Marks each left cell with two patches of grey pixels taken from its pattern. One patch
     * starts 8 + level before the cell centre on both axes; a transposed copy starts 8 - level
     * after it. Only entries equal to 1 are drawn. Example, level 1: a 7x7 pattern at centre - 9
     * and a second at centre + 7.
     */
    private void drawSteps(Graphics g)
    {
        int startX = 0;
        int startY = 0;
        int breedte = 0;
        switch(gameNiveau)
        {
            case 1:
                startX = scaleX(75);
                startY = scaleY(75);
                breedte = scale(46);
                break;

            case 2:
                startX = scaleX(48);
                startY = scaleY(48);
                breedte = scale(38);
                break;

            case 3:
                startX = scaleX(38);
                startY = scaleY(38);
                breedte = scale(27);
                break;
        }

        for(Mousestep step : mousesteps)
        {
            for(int idx = 0; idx < 8 - gameNiveau; idx++) {
                for (int jdx = 0; jdx < 8 - gameNiveau; jdx++) {
                    if(step.pixels[idx][jdx] == 1) {
                        g.drawPixel((startX + idx + (step.pos.x * breedte)) + (breedte / 2) - 8 - gameNiveau, (startY + jdx + (step.pos.y * breedte)) + (breedte / 2) - 8 - gameNiveau, 0xffcccccc);
                        g.drawPixel((startX + jdx + (step.pos.x * breedte)) + (breedte / 2) + 8 - gameNiveau, (startY + idx + (step.pos.y * breedte)) + (breedte / 2) + 8 - gameNiveau, 0xffcccccc);
                    }
                }
            }
        }
    }

    @Override
    protected void drawGUI() {

        Graphics g = game.getGraphics();
        g.clear(0xff868686);

        for(int idx = 0; idx < 4; idx++)
        {
            g.drawPixmap(moveButton[idx].pixmap,moveButton[idx].getLeft(),moveButton[idx].getTop());
        }
        g.drawPixmap(move3dButton.pixmap,move3dButton.getLeft(),move3dButton.getTop());

        if (hulpButton.isVisible())g.drawPixmap(hulpButton.pixmap,hulpButton.getLeft(),hulpButton.getTop());

        // frame
        g.drawPixmap(topFrame.pixmap,topFrame.getLeft(),topFrame.getTop());

        // labyrint
        drawLabyrint(g);

        if(showHelp) drawSolution(g);
        drawSteps(g);

        switch(gameState)
        {
            case gsWaitOnInput:
            case gsAnimateHulp:
            case gsAnimateMouse:
                drawMouse(mousePos,g);
                break;

            case gsAnimateNar:
            case gsAnimateNarDone:
                g.drawPixmap(mouseGameDone.getPixmap(),mouseGameDone.getLeft(),mouseGameDone.getTop());
                g.drawPixmap(narSprite.getPixmap(),scaleX(315),scaleY(150));

                break;
        }

    }

    private void setGameState(Gamestate state)
    {
        // The equality check makes a repeated request do nothing, so no side effects run twice.
        if(gameState == state) return;

        switch(state)
        {
            case gsCreateExercise:
                gameState = state;
                // Builds a new maze. Used by update's start states and by the tilt restart on the
                // finish screen.
                initGame();
                setGameState(Gamestate.gsExerciseGenerated);
                break;

            case gsExerciseGenerated:
            case gsAnimateMouseDone:
                gameState = state;
                setGameState(Gamestate.gsWaitOnInput);
                break;

            case gsWaitOnInput:
            case gsAnimateNarDone:
            case gsAnimateNar:
            case gsFirstExercise:
            case gsNone:
                gameState = state;
                break;

            case gsAnimateHulpDone:
                gameState = state;
                hulpButton.setBitmap(((AndroidPixmap) DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/Hulp.svg", getScaleFactor())).bitmap);
                hulpButton.setEnabled(true);
                setGameState(Gamestate.gsWaitOnInput);
                break;

            case gsNewExercise:
                 gameState = state;
                break;

            case gsExerciseDone:
                gameState = state;
                hulpButton.setVisible(false);
                setGameState(Gamestate.gsShowAnimation);
                break;

            case gsShowAnimation:
                gameState = state;
                startAnimateNar();
                // Starts the finish animation timer, which updateNar steps.
                timers.createDelayedRepeatTimer(TIMER_ANIMATE_NAR, 40, 20);
                setGameState(Gamestate.gsAnimateNar);
                break;

            // Leaves gameState unchanged.
            case gsEvaluateAnswwer:
                break;

            case gsAnimateHulp:
                gameState = state;
                // hulpButton stays greyed and disabled until the help timer ends in
                // gsAnimateHulpDone.
                hulpButton.setBitmap(((AndroidPixmap) DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "scen10/HulpDis.svg", getScaleFactor())).bitmap);
                hulpButton.setEnabled(false);
                break;

            case gsAnimateMouse:
                gameState = state;
                // Saves the attempted direction so updateMouse can restore its normal image after
                // cycling.
                oldMuisSeq = muisSeq;
                timers.createDelayedRepeatTimer(TIMER_ANIMATE_MOUSE, 5, 5);
                break;
        }
    }

    /**
     * Maps a screen point to a grid two cells wider than the maze. The grid origin lies one cell
     * before the maze origin (29 + 46 = 75, 10 + 38 = 48, 11 + 27 = 38), so grid index = maze
     * index + 1, and the extra ring lets a drag start in the entrance corridor. Drag logic uses
     * only differences, so the offset does not matter. Example, level 1 unscaled: x 120 gives (120
     * - 29) / 46 = 1, which is maze column 0.
     */
    Point getGridPosition(int x,int y)
    {
        Point point = new Point();
        int left = 0;
        int top = 0;
        int breedte = 0;
        int cellCount = 0;
        switch(gameNiveau)
        {
            case 1:
                left = scale(29);
                top = left;
                breedte = scale(46);
                cellCount = 7;
                break;

            case 2:
                left = scale(10);
                top = left;
                breedte = scale(38);
                cellCount = 10;
                break;

            case 3:
                left = scale(11);
                top = left;
                breedte = scale(27);
                cellCount = 14;
                break;
        }

        if(ptInRect(x,y,left,top,left + cellCount * breedte,top + cellCount * breedte)) {
            point.x = (x - left) / breedte;
            point.y = (y - top) / breedte;
            return point;
        }
        point.x = -1;
        point.y = -1;
        return point;
    }

    /**
     * Shows the first frame before the timer's first tick.
     */
    private void startAnimateNar()
    {
        narSprite.setActivePixmap(0);
    }

    /**
     * Chooses the frame for tick cnt. Ticks 1 to 5 show frames 0 to 4, and ticks 6 to 9 alternate
     * frames 3 and 4, giving 0,1,2,3,4,3,4,3,4. The sound plays at tick 4, and tick 9 returns
     * false to end the animation. Tick 0 keeps the frame set by startAnimateNar.
     */
    boolean updateNar(int cnt)
    {
        // set bounce number
        if(cnt > 0 && cnt < 6) {
            narSprite.setActivePixmap(cnt-1);
        }

        if(cnt == 4) SoundManager.playBoingSound();
        if(cnt == 6 || cnt == 8){
            narSprite.setActivePixmap(3);
        }
        if(cnt == 7 || cnt == 9){
            narSprite.setActivePixmap(4);
            if(cnt == 9) return false;
        }

        return true;
    }

    /**
     * Keeps the solution visible until the elapsed counter reaches 2, then clears showHelp and
     * returns false so handleTimer ends the help state. The third help use sets showHelp without
     * this timer, so it stays on.
     */
    boolean updateHulp(int counter)
    {
        if(counter == 2) {
            // hide help
            showHelp = false;
            return false;
        }
        return true;
    }

    /**
     * On each tick below 7 the direction code advances 0,1,2,3,0 and its red image is shown. From
     * tick 7 on, the normal image for oldMuisSeq is restored and false ends the flash. Starting
     * from a blocked left (2), the red images go right, up, down, left and so on.
     */
    boolean updateMouse(int counter)
    {
        if(counter < 7) {
            muisSeq += 1;
            if (muisSeq > 3) muisSeq = 0;
            loadMousePixmap(muisSeq, true);
            return true;
        }

        loadMousePixmap(oldMuisSeq, false);
        return false;
    }

    /**
     * Half-open test: the left and top edges count as inside and the right and bottom edges do
     * not, so a point exactly on the far edge maps to no cell.
     */
    private boolean ptInRect(int x,int y,int left, int top, int right, int bottom)
    {
        if(left <= x && x < right && top <= y && y < bottom) return true;
        else return false;
    }

    /**
     * Inner class that reads gameNiveau and random from the screen, so its pattern is (8 - level)
     * squared: 7x7 at level 1 down to 5x5 at level 3. Entries are 0, 1 or 2, chosen once here so
     * the marks stay fixed between frames.
     */
    class Mousestep
    {
        public final Point pos = new Point();
        public final int[][] pixels;

        public Mousestep(Point point)
        {
            // Copies the coordinates rather than keeping the Point, because moveMouse passes
            // mousePos and changes it right after.
            pos.x = point.x;
            pos.y = point.y;
            pixels = new int[8 - gameNiveau][8 - gameNiveau];
            for(int idx = 0; idx < (8 - gameNiveau); idx++)
            {
                for(int jdx = 0; jdx < (8 - gameNiveau); jdx++) pixels[idx][jdx] = random.nextInt(3);
            }
        }
    }
}
