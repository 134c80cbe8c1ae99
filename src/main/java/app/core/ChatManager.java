/*
 * Creates one ChatManager lazily on the first getInstance call; its single "Chat" log receives
 * lines from Network and is shown by GameWorld.
 */
package app.core;

/**
 * Giữ nhật ký trò chuyện đang xem.
 */
public final class ChatManager {
    private static ChatManager instance;
    private ChatLog current = new ChatLog("Chat", 0);

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public ChatLog getCurrentLog() {
        return current;
    }
}
