package com.prileza.wsmguest.ui.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.prileza.wsmguest.v18.R;

/**
 * <p/>
 * The device cursor class. Cursor is used in for represent current finger
 * position on remote desktop
 */
final class CursorOverlay {

    final RemoteDesktopImageView view;
    /*Current cursor position*/
    private PointF position;
    /*Half of the size of the drawn cursor frame*/
    private float halfSize;
    /*Current cursor frame scale*/
    private float scale;
    /*Mouse cursor bitmap of current server*/
    private Bitmap cursorBitmap;
    /* Hot-spot position of current cursor*/
    private Point hotspot;
    /*Scale of cursor from original size*/
    private float bitmapScale;
    /*Cursor frame drawn around the position*/
    private NinePatchDrawable cursorDrawable;
    /*Temporary point*/
    private Point scratchPoint;

    CursorOverlay(RemoteDesktopImageView imageView) {
        view = imageView;
        scale = 1.0f;
        // Replaced right away by loadDefaultCursor, and again by setCursorBitmap for a server
        // cursor.
        bitmapScale = view.defaultScale;
        halfSize = view.cursorSize;
        position = new PointF();
        hotspot = new Point();
        scratchPoint = new Point();

        Resources resources = view.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.mouse_large);
        // The mouse_large resource must be a nine-patch so the frame stretches to any halfSize.
        byte[] chunks = bitmap.getNinePatchChunk();
        cursorDrawable = new NinePatchDrawable(resources, bitmap, chunks, new Rect(), null);
        setScale(1.0f);
        loadDefaultCursor();
    }

    private void loadDefaultCursor() {
        cursorBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.cursor_default);
        // Hotspot is in unscaled bitmap pixels; draw subtracts it after dividing the position by
        // bitmapScale.
        hotspot.set(5, 1);
        bitmapScale = view.defaultScale;
    }

    /*Return current scale of the cursor frame*/
    final float getScale() {
        return scale;
    }

    /*Set current scale of the cursor frame*/
    final void setScale(float scale) {
        this.scale = scale;
        // halfSize is half the frame side, e.g. scale 2 with cursorSize 40 gives 40, a 80px frame.
        this.halfSize = this.scale * view.cursorSize / 2;
    }

    /*Set cursor position on view*/
    final void setPosition(float x, float y) {
        this.position.set(x, y);
    }

    /*Set the cursor bitmap and its hotspot; null restores the default cursor*/
    final void setCursorBitmap(Bitmap bitmap, int xCenter, int yCenter) {
        if (bitmap == null) {
            loadDefaultCursor();
        } else {
            cursorBitmap = bitmap;
            hotspot.set(xCenter, yCenter);
            // Server cursors are drawn at the view's minimum zoom, the default cursor at
            // defaultScale.
            bitmapScale = view.minZoom;
        }
    }

    /* Draw  cursor to canvas
     * @param canvas to draw cursor
    */
    final void draw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so nothing, not even the frame, is drawn then.
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            canvas.save();
            canvas.translate(position.x - halfSize, position.y - halfSize);
            // The cast binds to halfSize before doubling, so 12.7 yields 24, not 25.
            cursorDrawable.setBounds(0, 0, (int) halfSize * 2, (int) halfSize * 2);
            cursorDrawable.draw(canvas);
            canvas.restore();
            // Scaling the canvas scales the bitmap; the position is divided by bitmapScale so its
            // on-screen spot is unchanged, e.g. x 100 at scale 2 draws at 50 minus the hotspot.
            canvas.save();
            canvas.scale(bitmapScale, bitmapScale);
            canvas.drawBitmap(cursorBitmap,
                    position.x / bitmapScale - hotspot.x,
                    position.y / bitmapScale - hotspot.y, null);
            canvas.restore();
        }
    }

    /*Return current cursor position*/
    final PointF getPosition() {
        return position;
    }

    /*Check if the cursor frame contains the given coordinates
     * @return true if cursor contains given coordinate, or false*/
    final boolean containsPoint(float x, float y) {
        // Edges count as inside, so a touch exactly on the frame border selects the cursor.
        return (position.x - halfSize <= x) && (x <= position.x + halfSize)
                && (position.y - halfSize <= y) && (y <= position.y + halfSize);
    }

    /*Return current mouse position converted in desktop scale and position
    * @return mouse position in desktop scale and position*/
    final Point toDesktopPoint() {

        // Both axes divide by MSCALE_X, so the view's matrix must scale x and y alike.
        float x = (position.x - view.matrixValues[Matrix.MTRANS_X])
                / view.matrixValues[Matrix.MSCALE_X];
        float y = (position.y - view.matrixValues[Matrix.MTRANS_Y])
                / view.matrixValues[Matrix.MSCALE_X];
        // Truncates toward zero; the same scratch point is returned on every call, so callers must
        // copy it before calling again.
        scratchPoint.set((int) x, (int) y);

        return scratchPoint;
    }
}
