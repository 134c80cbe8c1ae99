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
            if (currentPopup != null) {
                currentPopup.update();
            } else {
                currentScreen.handleInput();
            }
            currentScreen.update();
            MessageQueue.update();
            repaint();
            serviceRepaints();
            clearKeys();
            if (pointerUp) {
                clearPointer();
            }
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
