package app.core;

/**
 * Hiệu ứng của một chiêu: một Animator chạy hết số khung rồi xong.
 */
public class Drawable {
    public boolean finished;
    private Animator animator;
    private int frames;

    public Drawable(Animator animator, int frames) {
        this.animator = animator;
        this.frames = frames;
    }

    public void draw(GameGraphics g, int x, int y) {
        g.translate(x, y);
        animator.draw(g);
        g.translate(-x, -y);
    }

    /**
     * Hiệu ứng chiêu không có phần vẽ đằng trước.
     */
    public void drawFront(GameGraphics g, int x, int y) {
    }

    public void update() {
        animator.advance();
        finished = animator.frame >= frames;
    }

    // Names the copies use.
    public boolean done;
    public void drawOverlay(GameGraphics g, int x, int y) { drawFront(g, x, y); }
}
