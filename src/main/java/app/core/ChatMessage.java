package app.core;

/**
 * Một dòng thông báo chạy chữ; duration là số khung hình nó đứng yên.
 */
public final class ChatMessage {
    public String text;
    public Callback font;
    public int duration = 60;
    public int source;

    public ChatMessage(String text) {
        this(text, Callback.menuFont, 0);
    }

    public ChatMessage(String text, Callback font, int source) {
        this.text = text;
        this.font = font;
        this.source = source;
    }

    // Names the copies use.
    public int hold = 60;
    public int holdTime = 60;
}
