/*
 * Tracks one session's state as a start counter, where running means above zero, plus paused and
 * visible flags. start increments the counter and clears pause, stop decrements it, and forceStop
 * sets it to zero.
 */
package com.prileza.wsmguest.wguest;

public class WGuestSession {

    private static final boolean ENABLE_VERBOSE = false;



    protected int sessionType = 0;
    protected boolean paused = false;
    protected boolean visible = false;

    public int kind = 0;
    public int counter = 0;



    public WGuestSession(int type) {
        sessionType = type;

        // Only types 1 and 4 set kind, each to the same value as the type; any other type leaves
        // kind at 0.
        switch (sessionType) {
            case 1:
                kind = 1;
                break;
            case 4:
                kind = 4;
                break;
        }
    }

    public void forceStop() {
        counter = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return counter > 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public void start() {
        counter++;

        paused = false;
    }

    /**
     * Starts and stops must balance: one start then two stops leaves -1, and a following start
     * gives 0, which is still not running.
     */
    public void stop() {
        counter--;
    }

    @Override
    public String toString() {
        return String.format("Session[type = %d | counter = %s | isPaused = %s | isVisible = %s] ",
                sessionType, counter, paused, visible);
    }
}
