/*
 * Keeps eight reusable Rect objects: acquireRect fills a free one and queues it as used,
 * pollUsedRect hands used ones out, releaseRect returns them. When acquisition finds no free Rect
 * the pool is flagged exhausted, and acquiring and polling stop until reset moves used rects back
 * and refills to capacity.
 */
package com.prileza.wsmguest.ui;

import android.graphics.Rect;

import java.util.LinkedList;

public final class RectPool {

    private LinkedList freeRects;
    private LinkedList usedRects;
    private boolean exhausted = false;
    private int capacity = 8;

    public RectPool() {
        freeRects = new LinkedList();
        usedRects = new LinkedList();
        for (int i = 0; i < capacity; i++) {
            freeRects.push(new Rect());
        }
    }

    // Returns -1 if the pool is already exhausted, 0 if it just ran out, 1 if a rect was queued.
    public final synchronized int acquireRect(int left, int top, int right, int bottom) {
        if (exhausted) {
            return -1;
        }
        if (freeRects.isEmpty()) {
            exhausted = true;
            return 0;
        }
        Rect rect = (Rect) freeRects.poll();
        rect.set(left, top, right, bottom);
        usedRects.push(rect);
        return 1;
    }

    public final synchronized Rect pollUsedRect() {
        if (usedRects.isEmpty() || exhausted) {
            return null;
        }
        // push and poll both work at the list head, so the most recently acquired Rect comes out
        // first.
        return (Rect) usedRects.poll();
    }

    public final synchronized void releaseRect(Rect rect) {
        freeRects.push(rect);
    }

    public final synchronized void reset() {
        exhausted = false;
        while (!usedRects.isEmpty()) {
           freeRects.push(usedRects.poll());
        }
        while (freeRects.size() < capacity) {
            freeRects.push(new Rect());
        }
    }
}
