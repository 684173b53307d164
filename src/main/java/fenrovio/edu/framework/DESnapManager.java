/*
 * Registers snap points under a unique positive ide, keeping both an insertion-ordered list and an
 * ide map. addSnapPoint is the only path that fills both, so adding to the public list directly
 * skips the ide checks and the map. Position lookups scan the list in insertion order and return
 * the first hit, so among overlapping points the one added earlier wins. The paint methods draw
 * debug outlines, centre crosses and the sprites held by the points.
 */
package fenrovio.edu.framework;

import android.graphics.Color;

import com.badlogic.androidgames.framework.Graphics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


public class DESnapManager {

    /**
     * Backs getSnappointByIde, which returns null for an unknown ide.
     */
    private final Map<Integer, DESnappoint> snapPointsByIde = new HashMap<Integer, DESnappoint>();
    public final ArrayList<DESnappoint> snapPoints = new ArrayList<DESnappoint>();

    /**
     * Rejects an ide of 0 or below, and duplicates, by throwing before either collection is
     * touched. Returns the new list size, so the first point added returns 1.
     */
    public int addSnapPoint(DESnappoint snapPoint) {
        if(snapPoint.getIde() <= 0)
            throw new RuntimeException("Snappoint ide is 0");
        if(snapPointsByIde.containsKey(snapPoint.getIde()))
            throw new RuntimeException("Duplicate snappoint ide " + snapPoint.getIde());
        snapPoints.add(snapPoint);
        snapPointsByIde.put(snapPoint.getIde(), snapPoint);
        return snapPoints.size();
    }

    /**
     * Returns the argument itself so it can be used inside an expression; it throws under the same
     * conditions.
     */
    public DESnappoint addSnapPoint2(DESnappoint snapPoint) {
        addSnapPoint(snapPoint);
        return snapPoint;
    }

    public DESnappoint getSnappointByIde(int ide) {
        return snapPointsByIde.get(ide);
    }

    /**
     * Only points shown at runtime are outlined, red when enabled and blue when disabled.
     */
    public void paintSnappoints(Graphics graphics) {
        for (DESnappoint snap : snapPoints) {
            if (snap.isShowInRuntime()) {
                if (snap.isEnabled()) graphics.drawRect(snap.getxPos(), snap.getyPos(), snap.getWidth(), snap.getHeight(), Color.RED);
                else graphics.drawRect(snap.getxPos(), snap.getyPos(), snap.getWidth(), snap.getHeight(), Color.BLUE);
            }
        }
    }

    /**
     * The cross is 10 px each way around the centre, using integer halving. For x 20 and width 40
     * the centre is 40 and the horizontal stroke runs from 35 to 45.
     */
    public void paintCrossOnSnappoints(Graphics graphics) {
        for (DESnappoint snap : snapPoints) {
            if (snap.isShowInRuntime()) {
                graphics.drawLine(snap.getxPos() + snap.getWidth() / 2 - 5, snap.getyPos() + snap.getHeight() / 2, snap.getxPos() + snap.getWidth() / 2 + 5, snap.getyPos() + snap.getHeight() / 2, Color.RED);
                graphics.drawLine(snap.getxPos() + snap.getWidth() / 2, snap.getyPos() + snap.getHeight() / 2 - 5, snap.getxPos() + snap.getWidth() / 2, snap.getyPos() + snap.getHeight() / 2 + 5, Color.RED);
            }
        }
    }

    /**
     * Same cross for a single point in the given colour; null is ignored.
     */
    public void paintCrossOnSnappoint(DESnappoint snap, Graphics graphics, int color) {
        if (snap !=null && snap.isShowInRuntime()) {
                graphics.drawLine(snap.getxPos() + snap.getWidth() / 2 - 5, snap.getyPos() + snap.getHeight() / 2, snap.getxPos() + snap.getWidth() / 2 + 5, snap.getyPos() + snap.getHeight() / 2, color);
                graphics.drawLine(snap.getxPos() + snap.getWidth() / 2, snap.getyPos() + snap.getHeight() / 2 - 5, snap.getxPos() + snap.getWidth() / 2, snap.getyPos() + snap.getHeight() / 2 + 5, color);
            }
    }

    /**
     * Sprites are drawn at their own left and top, which DESnappoint.setSprite sets from the
     * alignment. Sprite visibility is checked, but the point's runtime display flag is not.
     */
    public void paintSprites(Graphics graphics) {
        for (DESnappoint snap : snapPoints) {
            if (snap.getSprite()!=null && snap.getSprite().isVisible())
                graphics.drawPixmap(snap.getSprite().getPixmap(),
                                    snap.getSprite().getLeft(),
                                    snap.getSprite().getTop());
        }
    }

    /**
     * Matches any point by area, whether enabled or not.
     */
    public DESnappoint getSnappointForPos(int x, int y) {
        for (DESnappoint snap : snapPoints) {
            if (ptInRect(x, y, snap.getxPos(), snap.getyPos(), snap.getxPos() + snap.getWidth(), snap.getyPos() + snap.getHeight())) {
                return snap;
            }
        }
        return null;
    }

    /**
     * Hit-tests the sprites rather than the point areas, needs the sprite enabled, and ignores the
     * point's own enabled flag.
     */
    public DESnappoint getSnappointPickup(int x, int y) {
        for (DESnappoint snap : snapPoints) {
            DESprite sprite = snap.getSprite();
            if (sprite != null && sprite.isEnabled() && sprite.ptInSprite(x, y)) {
                return snap;
            }
        }
        return null;
    }

    /**
     * Needs the point enabled but not empty; call isSnappointFree for that check.
     */
    public DESnappoint getSnappointSnap(int x, int y) {
        for (DESnappoint snap : snapPoints) {
            if (snap.isEnabled() && ptInRect( x, y,
                        snap.getxPos(), snap.getyPos(),
                        snap.getxPos() + snap.getWidth(), snap.getyPos() + snap.getHeight())) {
                return snap;
            }
        }
        return null;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public boolean isSnappointFree(DESnappoint snap) {
        return snap.getSprite() == null;
    }

    private static boolean ptInRect(int x, int y, int left, int top, int x2, int y2) {
        return (left <= x && x < x2 && top <= y && y < y2);
	}
}
