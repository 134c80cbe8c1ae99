package app.core.main;

import app.core.GameGraphics;
import app.core.MessageQueue;

import javax.microedition.lcdui.Graphics;

/**
 * Vòng lặp trò chơi: mỗi khung cập nhật rồi vẽ màn hình hiện tại, hộp nổi của nó và thông báo.
 */
public final class MainCanvas extends GameView implements Runnable {
    public void run() {
        while (true) {
            screenWidth = getWidth();
            screenHeight = getHeight();
            // Input that arrives while a frame is updated waits for the next frame.
            synchronized (this) {
                if (currentPopup != null) {
                    currentPopup.update();
                } else {
                    currentScreen.handleInput();
                }
                currentScreen.update();
                MessageQueue.update();
                clearKeys();
                if (pointerUp) {
                    clearPointer();
                }
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        GameGraphics graphics = new GameGraphics(g);
        currentScreen.paint(graphics);
        if (currentPopup != null) {
            currentPopup.paint(graphics);
        }
        MessageQueue.render(graphics);
    }
}
