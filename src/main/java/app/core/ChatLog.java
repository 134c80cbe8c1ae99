/*
 * Keeps one chat channel's display lines. A message is stored as a sender line followed by the
 * message wrapped at width 160, while addText stores plain wrapped lines. After each add the
 * history is trimmed to 50 lines. If the log was shown and scrolled to its last line before the
 * add, it scrolls to the bottom afterwards so the view follows new text.
 */
package app.core;

public final class ChatLog {
    public ObjectList lines;
    public long lastSeen;
    public String name;
    public int channel;

    public ChatLog(String name, int channel) {
        this.lines = new ObjectList();
        this.lastSeen = 0L;
        this.name = name;
        this.channel = channel;
    }

    public final void addMessage(String sender, String message) {
        // Stay scrolled to the bottom if this log is shown and already at its last line.
        boolean atBottom = false;
        if (GameWorld.chatOpen && ChatManager.getInstance().getCurrentLog() == this
                && GameWorld.chatScrollIndex == lines.size() - 1) {
            atBottom = true;
        }
        // The sender line gets the "c3@" prefix and each message line "c0"; text from addText gets
        // no prefix.
        lines.addElement("c3@".concat(String.valueOf(sender)));
        ObjectList wrapped = Callback.chatFont.splitLines(message, 160);
        for (int i = 0; i < wrapped.size(); i++) {
            lines.addElement(new StringBuilder("c0").append(wrapped.elementAt(i)).toString());
        }
        trimHistory();
        if (atBottom) {
            GameWorld.getInstance().scrollToBottom();
        }
    }

    private void trimHistory() {
        // Removal starts at index 1, so the line at index 0 is always kept and the next oldest
        // goes; 52 lines lose the entries at indexes 1 and 2.
        while (lines.size() > 50) {
            lines.removeElementAt(1);
        }
    }

    public final void addText(String text) {
        boolean atBottom = false;
        if (GameWorld.chatOpen && ChatManager.getInstance().getCurrentLog() == this
                && GameWorld.chatScrollIndex == lines.size() - 1) {
            atBottom = true;
        }
        ObjectList wrapped = Callback.chatFont.splitLines(text, 160);
        for (int i = 0; i < wrapped.size(); i++) {
            lines.addElement(wrapped.elementAt(i));
        }
        trimHistory();
        if (atBottom) {
            GameWorld.getInstance().scrollToBottom();
        }
    }

}
