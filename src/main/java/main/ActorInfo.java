package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One actor id: its animation template from /anim/{id}.anim and, on the map, its live state.
 * The file holds, big-endian: short imageId (-1: the caller sets image); short frameCount and
 * per frame short sx, sy, w, h, ox, oy (the source cell and its offset from the feet); short
 * animCount and per animation short n and n pairs of short frame, short ticks.
 */
final class ActorInfo {
    int imageId = -1;
    Image image;
    /** Six shorts a frame: sx, sy, w, h, ox, oy. Null until loaded. */
    short[] frames;
    short[][] anims;
    /** Map position in 8.8 fixed point, at the feet. */
    int x;
    int y;
    /** 0 down, 1 left, 2 right, 3 up. */
    int direction;
    /** [3] on the map and drawn. */
    boolean[] flags = new boolean[4];
    /** The current frame's box from the feet: ox, oy, w, h. */
    short[] box = new short[4];
    int anim;
    int animStep;
    int animTick;
    boolean animDone;

    void load(DataInputStream in, int id) throws IOException {
        imageId = in.readShort();
        frames = new short[in.readShort() * 6];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = in.readShort();
        }
        anims = new short[in.readShort()][];
        for (int i = 0; i < anims.length; i++) {
            anims[i] = new short[in.readShort() * 2];
            for (int j = 0; j < anims[i].length; j++) {
                anims[i][j] = in.readShort();
            }
        }
        setAnim(0);
    }

    /** Takes the sheet that GameScreen has loaded for imageId. */
    void updateImage() {
        if (imageId >= 0 && imageId < GameScreen.actorImages.length) {
            image = GameScreen.actorImages[imageId];
        }
    }

    /** Starts animation n (taken modulo the number of animations) from its first step. */
    void setAnim(int n) {
        anim = anims == null || anims.length == 0 ? 0 : n % anims.length;
        animStep = 0;
        animTick = 0;
        animDone = false;
        updateBox();
    }

    /** One game frame of the running animation; the last step holds and sets animDone. */
    void animate() {
        if (anims == null || anims.length == 0 || anims[anim].length == 0) {
            animDone = true;
            return;
        }
        short[] a = anims[anim];
        if (++animTick >= a[animStep * 2 + 1]) {
            animTick = 0;
            if (animStep * 2 + 2 < a.length) {
                animStep++;
            } else {
                animDone = true;
            }
            updateBox();
        }
    }

    /** Loops the running animation once it is done. */
    void loop() {
        animate();
        if (animDone) {
            setAnim(anim);
        }
    }

    int currentFrame() {
        if (anims == null || anims.length == 0 || anims[anim].length == 0) {
            return 0;
        }
        return anims[anim][animStep * 2];
    }

    private void updateBox() {
        int base = currentFrame() * 6;
        if (frames != null && base + 5 < frames.length) {
            box[0] = frames[base + 4];
            box[1] = frames[base + 5];
            box[2] = frames[base + 2];
            box[3] = frames[base + 3];
        }
    }

    /** Turns to dir; stand restarts the standing animation of that direction (2 * dir). */
    void face(int dir, boolean stand) {
        direction = dir;
        if (stand) {
            setAnim(dir * 2);
        }
    }

    /** Draws frame with its feet at x, y, mirrored as asked; a frame outside the sheet is skipped. */
    void draw(int x, int y, boolean mirrorX, boolean mirrorY, int frame) {
        Graphics g = GameData.graphics;
        int base = frame * 6;
        if (g == null || image == null || frames == null || base < 0 || base + 5 >= frames.length) {
            return;
        }
        int sx = frames[base], sy = frames[base + 1], w = frames[base + 2], h = frames[base + 3];
        if (w <= 0 || h <= 0 || sx + w > image.getWidth() || sy + h > image.getHeight()) {
            return;
        }
        int dx = mirrorX ? x - frames[base + 4] - w : x + frames[base + 4];
        int dy = mirrorY ? y - frames[base + 5] - h : y + frames[base + 5];
        int transform = mirrorX ? (mirrorY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                : (mirrorY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the running animation's frame at screen point x, y. */
    void draw(int x, int y, boolean mirrorX) {
        draw(x, y, mirrorX, false, currentFrame());
    }
}
