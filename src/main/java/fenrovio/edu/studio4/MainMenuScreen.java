/*
 * Builds and runs the main menu: ten scenario tiles in two rows of five, each with a row of three
 * level buttons, plus three buttons that set one level for every scenario, and buttons for sound,
 * settings, the manual and start. initGUI creates and places every widget once from scaled
 * coordinates; update turns touch-down events into pressed looks and touch-up events into toggles,
 * selections and actions; drawGUI paints the widgets in layers. While the screen runs, the choices
 * live in the buttons. getButtonStatus copies them into the shared Settings on pause and before a
 * start, and setButtonStatus copies them back on resume.
 */
package fenrovio.edu.studio4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DEPictureButton;

import java.util.List;

public class MainMenuScreen extends ScaledScreen {

    /**
     * Ten toggle tiles, one per scenario; index s lines up with scenFrame[s], bakGroundFrame[s],
     * nivButton[s] and Settings.scenSelected[s].
     */
    private final DEPictureButton[] scenButton = new DEPictureButton[10];
    /**
     * Highlight frames drawn behind a tile while that tile or one of its level buttons is pressed.
     */
    private final DEFrame[] scenFrame = new DEFrame[10];
    /**
     * One strip per scenario, drawn behind its level buttons and sized from the middle one.
     */
    private final DEFrame[] bakGroundFrame = new DEFrame[10];
    /**
     * Button j sets level j+1 for all ten scenarios at once.
     */
    private final DEPictureButton[] nivSelAllButton = new DEPictureButton[3];
    /**
     * nivButton[s][j] is level j+1 of scenario s; the tap handlers keep one of the three selected,
     * and Settings.scenLevel[s] stores it as 1 to 3.
     */
    private final DEPictureButton[][] nivButton = new DEPictureButton[10][3];
    private DEPictureButton soundButton;
    private DEPictureButton setupButton;
    private DEPictureButton manualButton;
    private DEPictureButton startButton;
    private final Context context;
    private Intent intent;
    /**
     * Two pictures for tile 5, swapped by setScen6Pixmap according to its selection.
     */
    private Pixmap menu60Pixmap;
    private Pixmap menu61Pixmap;
    /**
     * Start button looks, swapped by setStartButtonState together with its enabled flag.
     */
    private Pixmap startEnabledPixmap;
    private Pixmap startDisabledPixmap;

    /**
     * initGUI runs last because it uses game and the scaling helpers of the base class; the
     * selections held in Settings reach the buttons only later, through resume.
     */
    public MainMenuScreen(Game game) {
        super(game);
        name = "MainMenu";
        context = game.getContext();
        displayScreenRefreshes = false;
        initGUI();
    }

    @Override
    public void invalidateScreen() {
        super.invalidateScreen();
    }

    @Override
    public void update(float deltaTime) {
        // Re-synced every frame, so a sound change made elsewhere, such as on the settings screen,
        // shows on the button.
        soundButton.setSelected(Settings.soundEnabled);
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        // Key events are fetched but not acted on here.
        game.getInput().getKeyEvents();

        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            Input.TouchEvent event = touchEvents.get(i);
            // Actions fire on release; any button left pressed by TOUCH_DOWN is set back up on a
            // release, whether or not the release lands on it.
            if (event.type == Input.TouchEvent.TOUCH_UP) {
                invalidateScreen();
                // A release on a tile flips its selection, and tile 5's picture is swapped right
                // away.
                for (int s = 0; s < 10; s++) {
                    // Scenario buttons
                    if (scenButton[s].isClicked(event.x, event.y)) {
                        // toggle value
                        scenButton[s].setSelected(!scenButton[s].isSelected());
                        scenButton[s].setDown(false);
                        setScen6Pixmap();
                        SoundManager.playButtonClickSound();
                    } else {
                        if (scenButton[s].isDown())
                            scenButton[s].setDown(false);
                    }
                }

                for (int s = 0; s < 10; s++) {
                    // Level buttons
                    if (nivButton[s][0].isClicked(event.x, event.y)){
                        nivButton[s][0].setDown(false);
                        if (!scenButton[s].isSelected())
                            scenButton[s].setSelected(true);
                        else
                        if (nivButton[s][0].isSelected())
                                scenButton[s].setSelected(false);
                        nivButton[s][0].setSelected(true);
                        nivButton[s][1].setSelected(false);
                        nivButton[s][2].setSelected(false);
                        SoundManager.playButtonClickSound();
                    }
                    else {
                        if (nivButton[s][0].isDown())
                            nivButton[s][0].setDown(false);
                    }
                    // Same rule as for level 1, applied to level 2.
                    if (nivButton[s][1].isClicked(event.x, event.y)){
                        nivButton[s][1].setDown(false);
                        if (!scenButton[s].isSelected())
                            scenButton[s].setSelected(true);
                        else
                        if (nivButton[s][1].isSelected())
                                scenButton[s].setSelected(false);
                        nivButton[s][1].setSelected(true);
                        nivButton[s][0].setSelected(false);
                        nivButton[s][2].setSelected(false);
                        SoundManager.playButtonClickSound();
                    }
                    else {
                        if (nivButton[s][1].isDown())
                            nivButton[s][1].setDown(false);
                    }
                    // Same rule again, applied to level 3.
                    if (nivButton[s][2].isClicked(event.x, event.y)){
                        nivButton[s][2].setDown(false);
                        if (!scenButton[s].isSelected())
                            scenButton[s].setSelected(true);
                        else
                            if (nivButton[s][2].isSelected())
                                scenButton[s].setSelected(false);
                        nivButton[s][2].setSelected(true);
                        nivButton[s][0].setSelected(false);
                        nivButton[s][1].setSelected(false);
                        SoundManager.playButtonClickSound();
                    }
                    else {
                        if (nivButton[s][2].isDown())
                            nivButton[s][2].setDown(false);
                    }
                }
                // Needed because the level buttons above can change tile 5's selection without
                // passing through the tile loop.
                setScen6Pixmap();

                for (int i0 = 0; i0 < 3; i0++) {
                    // level selectors
                    if (nivSelAllButton[i0].isClicked(event.x, event.y)) {
                        nivSelAllButton[i0].setDown(false);
                        // Sets levels only; which scenarios are selected stays unchanged.
                        setAllScenNivButtons(i0);
                        SoundManager.playButtonClickSound();
                    } else {
                        if (nivSelAllButton[i0].isDown())
                            nivSelAllButton[i0].setDown(false);
                    }
                }
                if (soundButton.isClicked(event.x, event.y)) {
                    soundButton.setSelected(!soundButton.isSelected());
                    soundButton.setDown(false);
                    // Written straight to Settings so the per-frame resync at the top of update
                    // keeps the new value instead of reverting the button.
                    Settings.soundEnabled = soundButton.isSelected();
                    SoundManager.playButtonClickSound();
                } else {
                    if (soundButton.isDown())
                        soundButton.setDown(false);
                }
                if (setupButton.isClicked(event.x, event.y)) {
                    setupButton.setDown(false);
                    SoundManager.playButtonClickSound();
                    // The broadcast goes out through the screen's context; see showSettingsScreen.
                    showSettingsScreen();
                } else {
                    if (setupButton.isDown())
                        setupButton.setDown(false);
                }
                if (manualButton.isClicked(event.x, event.y)) {
                    manualButton.setDown(false);
                    // Starts the OpenPdfManual activity through the screen's context.
                    intent = new Intent(context, OpenPdfManual.class);
                    context.startActivity(intent);
                    SoundManager.playButtonClickSound();
                } else {
                    if (manualButton.isDown())
                        manualButton.setDown(false);
                }
                if (startButton.isClicked(event.x, event.y)) {
                    startButton.setDown(false);
                    // Copies the on-screen choices into Settings first, because
                    // selectedScenarioCount and firstRandomScenario read Settings, not the
                    // buttons.
                    getButtonStatus();
                    if (Settings.selectedScenarioCount() > 0) {
                        // activate the first scenario
                        game.activateScenario(Settings.firstRandomScenario());
                        SoundManager.playButtonClickSound();
                        // Returns at once, so the remaining touch events of this frame and
                        // setStartButtonState are skipped once a scenario is active. With no
                        // scenario selected, nothing starts and handling goes on.
                        return;
                    }
                } else {
                    if (startButton.isDown())
                        startButton.setDown(false);
                }

                // Recomputed after every release, because any tile or level tap can change whether
                // a scenario is selected.
                setStartButtonState();
            }

            // A press only sets the down look and, for tiles, level buttons and sound, plays the
            // click; the action waits for TOUCH_UP.
            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                invalidateScreen();
                for (int s = 0; s < 10; s++) {
                    if (scenButton[s].isClicked(event.x, event.y)) {
                        scenButton[s].setDown(true);
                        SoundManager.playButtonClickSound();
                    }
                }

                for (int i0 = 0; i0 < 3; i0++) {
                    if (nivSelAllButton[i0].isClicked(event.x, event.y))
                        nivSelAllButton[i0].setDown(true);
                }

                // The else-if chain marks at most one level button per scenario for a single
                // press.
                for (int s = 0; s < 10; s++) {
                    if (nivButton[s][0].isClicked(event.x, event.y)) {
                        nivButton[s][0].setDown(true);
                        SoundManager.playButtonClickSound();
                    }
                    else
                    if (nivButton[s][1].isClicked(event.x, event.y)) {
                        nivButton[s][1].setDown(true);
                        SoundManager.playButtonClickSound();
                    }
                    else
                    if (nivButton[s][2].isClicked(event.x, event.y)) {
                        nivButton[s][2].setDown(true);
                        SoundManager.playButtonClickSound();
                    }
                }

                if (soundButton.isClicked(event.x, event.y)) {
                    soundButton.setDown(true);
                    SoundManager.playButtonClickSound();
                }
                if (setupButton.isClicked(event.x, event.y))
                    setupButton.setDown(true);
                if (manualButton.isClicked(event.x, event.y))
                    manualButton.setDown(true);
                // Only an enabled start button takes the pressed look.
                if (startButton.isEnabled() && startButton.isClicked(event.x, event.y))
                    startButton.setDown(true);
            }
        }
    }

    /**
     * Strict bounds that also drop the last row and column: for x=10 and width=20, only event.x
     * from 11 to 28 counts.
     */
    private boolean inBounds(Input.TouchEvent event, int x, int y,
                             int width, int height) {
        return event.x > x && event.x < x + width - 1 && event.y > y
                && event.y < y + height - 1;
    }

    /**
     * Runs getButtonStatus before saving, so the stored file holds the selections as they are on
     * screen.
     */
    @Override
    public void pause() {
        // keep settings of scenario and level
        getButtonStatus();
        // store settings
        Settings.save(game.getFileIO());
    }

    /**
     * Pushes Settings back into the buttons when the screen resumes; setButtonStatus also restores
     * tile 5's picture and the start button state.
     */
    @Override
    public void resume() {
        invalidateScreen();
        setButtonStatus();
    }

    private void initGUI(){
        invalidateScreen();

        // Both start pictures come from one SVG; the disabled one is rendered with an
        // SVGChangeColors built from a green and a grey.
        startEnabledPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Start.svg", getScaleFactor());
        startDisabledPixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Start.svg", new SVGChangeColors(Color.rgb(0, 0x75, 0), Color.rgb(152, 153, 153)), getScaleFactor());
        // Tiles step right by scale(115+4), the tile width plus a 4-unit gap. After index 4, x
        // goes back to the left margin, and indices 5 to 9 move down to y 22+114+46: the tile
        // height plus 46 units that leave room for the level row.
        int leftPos = scaleX(23);
        for (int i = 0; i < 10; i++) {
            scenButton[i] = new DEPictureButton(115,114, getScaleFactor());
            scenButton[i].setScaledOnDown(false);
            scenButton[i].setLeft(leftPos);
            scenButton[i].typeface = Assets.typeface;
            scenButton[i].setColorFrame(Color.rgb(0x8C, 0x8C, 0x8C));
            scenButton[i].setRoundedBorder(true);
            scenButton[i].setBorderRadius(scale(5));
            leftPos += scale(115 + 4);
            if (i == 4)
                leftPos = scaleX(23);
            if (i < 5)
                scenButton[i].setTop(scaleY(22));
            else
                scenButton[i].setTop(scaleY(22 + 114 + 46 ));
        }
        // Tiles 0 to 4 and 6 to 9 get fixed pictures; tile 5 gets its picture from setScen6Pixmap
        // below.
        scenButton[0].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu01.svg", getScaleFactor())).bitmap);
        scenButton[1].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu02.svg", getScaleFactor())).bitmap);
        scenButton[2].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu03.svg", getScaleFactor())).bitmap);
        scenButton[3].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu04.svg", getScaleFactor())).bitmap);
        scenButton[4].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu05.svg", getScaleFactor())).bitmap);

        menu60Pixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu061.svg", getScaleFactor());
        menu61Pixmap = DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu062.svg", getScaleFactor());
        // Must run after both tile-5 pixmaps are loaded.
        setScen6Pixmap();
        scenButton[6].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu07.svg", getScaleFactor())).bitmap);
        scenButton[7].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu08.svg", getScaleFactor())).bitmap);
        scenButton[8].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu09.svg", getScaleFactor())).bitmap);
        scenButton[9].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Menu10.svg", getScaleFactor())).bitmap);
        // One check image, rendered once at 40 by 48, is shared by all ten tiles.
        Bitmap checkBmp = ((AndroidPixmap) DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Check.svg", 40, 48, getScaleFactor())).bitmap;
        for (int i = 0; i < 10; i++) {
            scenButton[i].setCheckBitmap(checkBmp);
            scenButton[i].setShowCircleOnDown(false);
        }

        // create and init the set of level buttons
        for (int i = 0; i < 10; i++) {
            // Each scenario gets three 39 by 22 buttons captioned 1, 2 and 3.
            for (int j = 0; j < 3; j++) {
                nivButton[i][j] = new DEPictureButton(39, 22, getScaleFactor());
                nivButton[i][j].setScaledOnDown(false);
                nivButton[i][j].typeface = Assets.typeface;
                nivButton[i][j].setTextHeigth(scale(18));
                nivButton[i][j].setCaption(String.valueOf(j+1));
                nivButton[i][j].setRoundedBorder(true);
                // Positions follow. Each level button starts at its tile's left edge and steps by
                // its width minus one, so neighbours share a border pixel; the third moves one
                // more pixel left. With width w and tile left L, the buttons sit at L, L+w-1 and
                // L+2w-3.
                nivButton[i][j].setBorderRadius(scale(5));
                // calculate position
                if (j != 2)
                    nivButton[i][j].setLeft(scenButton[i].getLeft() + (nivButton[i][j].getWidth()-1)*j);
                else
                    nivButton[i][j].setLeft(scenButton[i].getLeft() + (nivButton[i][j].getWidth()-1)*j - 1);
                nivButton[i][j].setColorFrame(Color.rgb(0x8C,0x8C,0x8C));
                // Rows 0 to 4 sit 4 unscaled pixels below the bottom pixel of tile 0, and rows 5
                // to 9 the same distance below tile 5. Tile 0's height serves both rows because
                // all tiles share one size.
                if (i < 5 )
                    nivButton[i][j].setTop((scenButton[0].getTop() + scenButton[0].getHeight() -1) + 4);
                else
                    nivButton[i][j].setTop((scenButton[5].getTop() + scenButton[0].getHeight() -1) + 4);

                // Selected text is green, yellow or red for levels 1, 2 and 3; unselected text is
                // the same grey for all three.
                switch (j) {
                    case 0:
                        nivButton[i][j].setTxtColorSelected(Color.GREEN);
                        nivButton[i][j].setTxtColorUnSelected(Color.rgb(0x66,0x66,0x66));
                        break;
                    case 1:
                        nivButton[i][j].setTxtColorSelected(Color.YELLOW);
                        nivButton[i][j].setTxtColorUnSelected(Color.rgb(0x66,0x66,0x66));
                        break;
                    case 2:
                        nivButton[i][j].setTxtColorSelected(Color.RED);
                        nivButton[i][j].setTxtColorUnSelected(Color.rgb(0x66,0x66,0x66));
                        break;
                }
            }
        }

        // create and init level buttons

        // level numbers, represented by images
        int nivLeftPos = scaleX(23);
        for (int j = 0; j < 3; j++) {
            // The level-for-all buttons step right by scale(63+4) from the left margin, on the
            // bottom row at y 346.
            nivSelAllButton[j] = new DEPictureButton(63, 43, "..", getScaleFactor());
            nivSelAllButton[j].setLeft(nivLeftPos + j * scale(63+4));
            nivSelAllButton[j].setTop(scaleY(346));
            nivSelAllButton[j].setColorBorder(Color.LTGRAY);
        }

        nivSelAllButton[0].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Niv1.svg", getScaleFactor())).bitmap);
        nivSelAllButton[1].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Niv2.svg", getScaleFactor())).bitmap);
        nivSelAllButton[2].setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Niv3.svg", getScaleFactor())).bitmap);

        // Sound, settings and manual sit 67 units apart starting at x 291; start sits alone at x
        // 559, all on the row at y 346.
        soundButton = new DEPictureButton(63, 43, "..", getScaleFactor());
        soundButton.setLeft(scaleX(291));
        soundButton.setTop(scaleY(346));
        soundButton.setColorBorder(Color.LTGRAY);
        soundButton.setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Geluid.svg", getScaleFactor())).bitmap);
        // The sound button uses a smaller 15 by 15 check image than the tiles.
        soundButton.setCheckBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Check.svg", 15, 15, getScaleFactor())).bitmap);

        setupButton = new DEPictureButton(63, 43, "..", getScaleFactor());
        setupButton.setLeft(scaleX(291 + 67));
        setupButton.setTop(scaleY(346));
        setupButton.setColorBorder(Color.LTGRAY);
        setupButton.setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Settings.svg", getScaleFactor())).bitmap);

        manualButton = new DEPictureButton( 63, 43, "..", getScaleFactor());
        manualButton.setLeft(scaleX(291 + 67 + 67));
        manualButton.setTop(scaleY(346));
        manualButton.setColorBorder(Color.LTGRAY);
        manualButton.setBitmap(((AndroidPixmap)DEBitmapFactory.getInstance().createPixmapFromSVG(game.getAssetManager(), "main/Manual.svg", getScaleFactor())).bitmap);

        startButton = new DEPictureButton(63, 43, "..", getScaleFactor());
        startButton.setLeft(scaleX(559));
        startButton.setTop(scaleY(346));
        startButton.setColorBorder(Color.LTGRAY);
        // Start begins disabled; setStartButtonState at the end of initGUI enables it if a tile is
        // already selected.
        startButton.setEnabled(false);
        startButton.setPixmap(startDisabledPixmap); // disabled
        // create frames with the enabled scenario buttons
        leftPos = scaleX(22);
        for (int i = 0; i < 10; i++) {
            scenFrame[i] = new DEFrame(115+2, 114+27, "..", getScaleFactor());
            scenFrame[i].setColorFrame(0xFF868686);
            scenFrame[i].setColorBorder(Color.LTGRAY);
            scenFrame[i].setLeft(leftPos);
            leftPos += scale(115 + 4);
            if (i == 4)
                leftPos = scaleX(22);
            if (i < 5)
                scenFrame[i].setTop(scaleY(20));
            else
                scenFrame[i].setTop(scaleY(20 + 114 + 46));
        }

        // create background (with the color that of the enabled button) for
        // the levels
        for (int i = 0; i < 10; i++){
            // Each strip is the middle level button widened by its scaled border radius on both
            // sides, with the same top and height and that button's frame colour.
            bakGroundFrame[i] = new DEFrame(nivButton[i][1].getLeft() - scale(Math.round(nivButton[i][1].getBorderRadius())),
                    nivButton[i][1].getTop(),
                    nivButton[i][1].getWidth() + 2 * scale(Math.round(nivButton[i][1].getBorderRadius())),
                    nivButton[i][1].getHeight(), ".");
            bakGroundFrame[i].setColorFrame(nivButton[i][1].getColorFrame());
        }

        setStartButtonState();

    }

    /**
     * Paints back to front: clear, highlight frames, tiles, level strips, level buttons, then the
     * bottom row, so each later widget covers earlier ones.
     */
    @Override
    protected void drawGUI() {
        Graphics g = game.getGraphics();
        g.clear(0xFF868686);

        // update the scenario buttons with the enabled background color
        for (int i0 = 0; i0 < 10; i0++) {
            // A scenario's highlight frame shows while its tile or any of its level buttons is
            // pressed. It is drawn before the tile, so only the margin around the tile stays
            // visible.
            if (scenButton[i0].isDown())
                g.drawPixmap(scenFrame[i0].pixmap, scenFrame[i0].getLeft(), scenFrame[i0].getTop());
            else {
                for (int j = 0; j < 3; j++) {
                    if (nivButton[i0][j].isDown())
                        g.drawPixmap(scenFrame[i0].pixmap, scenFrame[i0].getLeft(), scenFrame[i0].getTop());
                }
            }
            g.drawPixmap(scenButton[i0].pixmap, scenButton[i0].getLeft(), scenButton[i0].getTop());
        }

        // draw the custom background of the level set
        for (int i = 0; i < 10; i++) {
            // Drawn before the level buttons, which cover it except where it reaches past them.
            g.drawPixmap(bakGroundFrame[i].pixmap, bakGroundFrame[i].getLeft(), bakGroundFrame[i].getTop());
        }

        // update the level buttons
        for (int i0 = 0; i0 < 10; i0++) {
            for (int j = 0; j < 3; j++) {
                g.drawPixmap(nivButton[i0][j].pixmap, nivButton[i0][j].getLeft(), nivButton[i0][j].getTop());
            }
        }

        for (int j = 0; j < 3; j++) {
            g.drawPixmap(nivSelAllButton[j].pixmap, nivSelAllButton[j].getLeft(), nivSelAllButton[j].getTop());
        }

        g.drawPixmap(soundButton.pixmap, soundButton.getLeft(), soundButton.getTop());
        g.drawPixmap(setupButton.pixmap, setupButton.getLeft(), setupButton.getTop());
        g.drawPixmap(manualButton.pixmap, manualButton.getLeft(), manualButton.getTop());
        g.drawPixmap(startButton.pixmap, startButton.getLeft(), startButton.getTop());
    }

    /**
     * Copies Settings into the buttons. A scenLevel outside 1 to 3 leaves that scenario's level
     * buttons as they were; tile 5's picture and the start button are then brought in line.
     */
    private void setButtonStatus() {
        for (int s = 0; s < 10; s++) {
            scenButton[s].setSelected(Settings.scenSelected[s]);
        }
        setScen6Pixmap();
        soundButton.setSelected(Settings.soundEnabled);
        for (int s = 0; s < 10; s++) {
            switch (Settings.scenLevel[s]) {
                case 1:
                    nivButton[s][0].setSelected(true);
                    nivButton[s][1].setSelected(false);
                    nivButton[s][2].setSelected(false);
                    break;
                case 2:
                    nivButton[s][0].setSelected(false);
                    nivButton[s][1].setSelected(true);
                    nivButton[s][2].setSelected(false);
                    break;
                case 3:
                    nivButton[s][0].setSelected(false);
                    nivButton[s][1].setSelected(false);
                    nivButton[s][2].setSelected(true);
                    break;
            }
        }
        setStartButtonState();
    }

    /**
     * Reverse of setButtonStatus. If no level button of a scenario is selected, its stored
     * scenLevel keeps its old value; level 1 is checked first, so it wins if several were
     * selected.
     */
    private void getButtonStatus(){
        // store toggle status for the scenario buttons
        for (int s = 0; s < 10; s++) {
            Settings.scenSelected[s] = scenButton[s].isSelected();
        }
        Settings.soundEnabled = soundButton.isSelected();
        for (int s = 0; s < 10; s++) {
            if (nivButton[s][0].isSelected())
                Settings.scenLevel[s] = 1;
            else
                if (nivButton[s][1].isSelected())
                    Settings.scenLevel[s] = 2;
                else
                    if (nivButton[s][2].isSelected())
                        Settings.scenLevel[s] = 3;
        }

    }

    /**
     * j is 0-based: j=1 selects level 2 everywhere, and any value outside 0 to 2 changes nothing.
     */
    private void setAllScenNivButtons(int j) {
        // adjust all level buttons, j determines the level
        for (int i = 0; i < 10; i++) {
            switch (j) {
                case 0:
                    nivButton[i][0].setSelected(true);
                    nivButton[i][1].setSelected(false);
                    nivButton[i][2].setSelected(false);
                    break;
                case 1:
                    nivButton[i][0].setSelected(false);
                    nivButton[i][1].setSelected(true);
                    nivButton[i][2].setSelected(false);
                    break;
                case 2:
                    nivButton[i][0].setSelected(false);
                    nivButton[i][1].setSelected(false);
                    nivButton[i][2].setSelected(true);
                    break;
            }
        }
    }

    /**
     * Unlike the tile taps, this writes Settings.scenSelected directly, and it refreshes neither
     * tile 5's picture nor the start button.
     */
    private void selectAllScenario() {
        // toggle all scenario buttons into select mode
        for (int s = 0; s < 10; s++) {
            scenButton[s].setSelected(true);
            Settings.scenSelected[s] = true;
        }
    }

    /**
     * The counterpart of selectAllScenario, clearing both the buttons and Settings.scenSelected.
     */
    private void selectNoneScenario() {
        // toggle all scenario buttons into deselect mode
        for (int s = 0; s < 10; s++) {
            scenButton[s].setSelected(false);
            Settings.scenSelected[s] = false;
        }
    }

    /**
     * Must follow any change to tile 5's selection, or its picture falls out of step with the
     * toggle.
     */
    private void setScen6Pixmap(){
        // scenario 6 shows a different picture depending on its selection state
        if (!(scenButton[5].isSelected())) {
            scenButton[5].setPixmap(menu60Pixmap);
        }
        else {
            scenButton[5].setPixmap(menu61Pixmap);
        }
    }

    /**
     * Enables start as soon as one selected tile is found. It disables start only when start was
     * enabled, so a button that is already disabled is not reset on every call.
     */
    private void setStartButtonState(){
        for (int i = 0; i < 10; i++) {
            if (scenButton[i].isSelected()) {
                startButton.setPixmap(startEnabledPixmap); // enabled
                startButton.setEnabled(true);
                return;
            }
        }
        if (startButton.isEnabled()) {
            startButton.setPixmap(startDisabledPixmap); // disabled
            startButton.setEnabled(false);
        }
    }

    /**
     * sendBroadcast is asynchronous, so Settings may not have changed yet; the per-frame resync in
     * update picks up a later change.
     */
    private void showSettingsScreen() {
        context.sendBroadcast(new Intent("SHOW_SETTINGS"));
        soundButton.setSelected(Settings.soundEnabled);
    }

    @Override
    public void dispose() {

    }

}
