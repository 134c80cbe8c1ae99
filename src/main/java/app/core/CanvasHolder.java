/*
 * Keeps the GameView canvas in a static field any class can reach.
 */
package app.core;

import app.core.main.GameView;

public final class CanvasHolder {
    public static GameView canvas;
}
