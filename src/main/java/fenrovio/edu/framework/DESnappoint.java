/*
 * A rectangular slot at xPos, yPos with width and height, holding at most one sprite. linkSprite
 * makes the link two-way: this point keeps the sprite and the sprite gets a link back. setSprite
 * places the sprite by the alignments only at the moment it is called, so later changes to
 * position, size or alignment do not move it. ide starts at 0, which DESnapManager rejects, so it
 * must be set, or the copy constructor used, before registering. No constructor sets enabled, so
 * every new point starts disabled.
 */
package fenrovio.edu.framework;

import android.graphics.Point;
import android.graphics.Rect;

public class DESnappoint {

    /**
     * Chooses how setSprite places the sprite inside the rectangle; both alignments default to
     * centred.
     */
    public enum SpriteVertiAlignment { svaTop, svaCentered, svaBottom  }
    public enum SpriteHorizAlignment { shaLeft, shaCentered, shaRight }

    private int xPos, yPos, width , height;
    private DESprite sprite;
    private boolean showInRuntime;

    private SpriteVertiAlignment vertiAlignment = SpriteVertiAlignment.svaCentered;
    private SpriteHorizAlignment horizAlignment = SpriteHorizAlignment.shaCentered;

    private int ide;
    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Free integer for callers; this class only stores it.
     */
    private int tag;

    public int getIde() {
        return ide;
    }

    public void setIde(int ide) {
        this.ide = ide;
    }

    /**
     * Defaults to false; DESnapManager.getSnappointSnap skips a point until this is set.
     */
    private boolean enabled;

    /**
     * Zero size, so half-open hit tests never match it; it is also hidden at runtime.
     */
    public DESnappoint() {
        height = 0;
        width = 0;
        xPos = 0 ;
        yPos = 0 ;
        sprite = null;
        showInRuntime = false;
    }

    public DESnappoint(int aXPos, int aYPos, int aWidth, int aHeight) {
        height = aHeight;
        width = aWidth;
        xPos = aXPos ;
        yPos = aYPos ;
        sprite = null;
        showInRuntime = true;
    }

    /**
     * Only the size is scaled, not the position: 40 x 20 at 1.5 becomes 60 x 30. A null factor
     * throws NullPointerException when unboxed.
     */
    public DESnappoint(int aXPos, int aYPos, int aWidth, int aHeight, Float aScaleFactor, boolean anShowInRuntime) {
        height = Math.round(aHeight*aScaleFactor);
        width = Math.round(aWidth*aScaleFactor);
        xPos = aXPos ;
        yPos = aYPos ;
        sprite = null;
        showInRuntime = anShowInRuntime;
    }

    public DESnappoint(int aXPos, int aYPos, int aWidth, int aHeight, boolean anShowInRuntime) {
        height = aHeight;
        width = aWidth;
        xPos = aXPos ;
        yPos = aYPos ;
        sprite = null;
        showInRuntime = anShowInRuntime;
    }

    public SpriteHorizAlignment getHorizAligment() {
        return horizAlignment;
    }

    public void setHorizAligment(SpriteHorizAlignment horizAlignment) {
        this.horizAlignment = horizAlignment;
    }

    public SpriteVertiAlignment getVertiAligment() {
        return vertiAlignment;
    }

    public void setVertiAlignment(SpriteVertiAlignment vertiAlignment) {
        this.vertiAlignment = vertiAlignment;
    }

    /**
     * Copies size and both alignments, but not the sprite, tag or enabled flag. The copy is shown
     * at runtime and starts disabled.
     */
    public DESnappoint(DESnappoint toCopy, int aId, int aXPos, int aYPos) {
        this(aXPos, aYPos, toCopy.getWidth(), toCopy.getHeight(), true);
        this.horizAlignment = toCopy.horizAlignment;
        this.vertiAlignment = toCopy.vertiAlignment;
        this.ide = aId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same rectangle as rect(); right and bottom are exclusive.
     */
    public Rect getRect() {
        return new Rect(xPos, yPos,xPos+width, yPos+height);
    }

    /**
     * Returns -1 when the point is empty.
     */
    public int getSpriteTag() {
        if(sprite != null)
            return sprite.getTag();
        return -1;
    }

    public void setSpriteTag(int tag) {
        if(sprite != null)
            sprite.setTag(tag);
    }

    public DESprite getSprite() {
        return sprite;
    }

    /**
     * Does not set the sprite's link back; linkSprite does that. Centred example: x 100, width 60
     * and sprite width 40 give left 100 + 30 - 20 = 110. Integer halving drops odd pixels.
     */
    public void setSprite(DESprite pSprite) {
        sprite = pSprite;
        if (sprite != null) {
            switch (horizAlignment) {
                case shaLeft: {
                    sprite.setLeft(xPos);
                    break;
                }
                case shaCentered: {
                    sprite.setLeft(xPos + width / 2 - sprite.getWidth() / 2);
                    break;
                }
                case shaRight: {
                    sprite.setLeft(xPos + width - sprite.getWidth() );
                    break;
                }
            }

            switch (vertiAlignment) {
                case svaTop: {
                    sprite.setTop(yPos);
                    break;
                }
                case svaCentered: {
                    sprite.setTop(yPos + height / 2 - sprite.getHeight() / 2);
                    break;
                }
                case svaBottom: {
                    sprite.setTop(yPos + height  - sprite.getHeight() );
                    break;
                }
            }
        }
    }

    /**
     * Clears only the back link of the sprite being replaced. A null argument throws
     * NullPointerException.
     */
    public void linkSprite(DESprite aSprite) {
        if (sprite != null)
            sprite.setLinkedSnappoint(null);

        aSprite.setLinkedSnappoint(this);
        setSprite(aSprite);
    }

    /**
     * Returns the removed sprite, or null if the point was empty; the sprite keeps its position.
     */
    public DESprite unlinkSprite() {
        DESprite aSprite = sprite;
        if(sprite!=null)
            sprite.setLinkedSnappoint(null);
        sprite = null;
        return aSprite;
    }

    public int getyPos() {
        return yPos;
    }

    public void setyPos(int yPos) {
        this.yPos = yPos;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public int getxPos() {
        return xPos;
    }

    public void setxPos(int xPos) {
        this.xPos = xPos;
    }

    /**
     * Integer halving, so width 61 places the centre 30 px from xPos.
     */
    public Point centerPos() {
        return new Point(xPos + width / 2 , yPos + height / 2 );
    }

    public Rect rect() {
        return new Rect( xPos, yPos, xPos+width , yPos+height );
    }

    public boolean isShowInRuntime() {
        return showInRuntime;
    }

    public void setShowInRuntime(boolean showInRuntime) {
        this.showInRuntime = showInRuntime;
    }

}
