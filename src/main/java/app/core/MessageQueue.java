/*
 * Shows queued status messages one at a time in a strip at the bottom of the screen. enqueue and
 * enqueueWithSource add to a static queue after isDuplicate may drop the message or merge it into
 * the current or last queued one. update, called each tick, runs a state machine: 5 takes the next
 * message at the right edge, 0 slides it to target, 2 holds it for its duration, 3 slides it off
 * left, 4 waits 10 ticks and returns to 5. render draws current at offsetX.
 */
package app.core;

/**
 * Message box hiển thị tin nhắn chạy chữ
 */
public final class MessageQueue {
	private static ObjectList queue;
	private static ChatMessage current;
	private static int state;
	private static int stateTicks;
	private static int offsetX;
	private static int width;
	/**
	 * Left edge of the text area where sliding in stops; render resets it in touch mode and
	 * enqueue on 128-wide screens.
	 */
	private static int target;
	private static int boxHeight;
	
	static {
		Static.regClass(14);
		cinitclone();
	}

	/**
	 * Vẽ hộp thoại
	 */
	public final static void render(GameGraphics graphics) {
		int x = MessageQueue.target;
		int y = app.core.main.MainCanvas.screenHeight - 23;
		int areaWidth = app.core.main.MainCanvas.screenWidth;
		if (app.core.main.MainCanvas.touchMode) {
			if (app.core.main.MainCanvas.screenWidth >= 450) {
				x = 130;
				areaWidth = app.core.main.MainCanvas.screenWidth - 260;
			} else {
				x = 80;
				areaWidth = app.core.main.MainCanvas.screenWidth - 160 - 10;
			}
			y = app.core.main.MainCanvas.screenHeight - 60;
			// Moves the slide-in stop with the touch layout, so update aims at this box.
			MessageQueue.target = x + 2;
		}
		// Dang hien thi tin nhan ?
		if (MessageQueue.current != null
				&& (app.core.main.MainCanvas.currentPopup == null || app.core.main.MainCanvas.currentPopup.menu == null)) {
			// Focus toan mh
			graphics.setClip(0, 0, app.core.main.MainCanvas.screenWidth, app.core.main.MainCanvas.screenHeight);
			if (app.core.main.MainCanvas.touchMode) {
				BubbleRenderer.draw(x, y - 4, areaWidth + 10, MessageQueue.boxHeight + 8, graphics);
			} else {
				// Ve bang
				graphics.setColor(0);
				graphics.fillRect(x - 2, y, areaWidth+2, MessageQueue.boxHeight);
			}
			// Clipping to the box cuts off text that is still sliding in or out.
			graphics.setClip(x, y, areaWidth, MessageQueue.boxHeight);
			// In chu
			MessageQueue.current.font.drawString(graphics, MessageQueue.current.text, MessageQueue.offsetX, y + 3, 0);
		}
	}

	/**
	 * Update
	 */
	public final static void update() {
		if (MessageQueue.state == 0) {
			// Delta trong frame
			int delta = (MessageQueue.target - MessageQueue.offsetX) / 3;
			MessageQueue.offsetX += delta;
			if (MessageQueue.offsetX - MessageQueue.target < 3) {
				MessageQueue.offsetX = MessageQueue.target + 2;
				MessageQueue.state = 2;
				MessageQueue.stateTicks = 0;
			}
		} else if (MessageQueue.state == 2) {
			// Delay time
			MessageQueue.stateTicks++;
			if (MessageQueue.stateTicks > current.duration) {
				MessageQueue.state = 3;
				MessageQueue.stateTicks = 0;
			}
		} else if (MessageQueue.state == 3) {
			// Xoa chu
			if (MessageQueue.offsetX + width < MessageQueue.target + app.core.main.MainCanvas.screenWidth - 20) {
				// Faster once the text's right end is well inside the screen, slower while it
				// still reaches the right side.
				MessageQueue.offsetX -= 6;
			} else {
				MessageQueue.offsetX -= 2;
			}
			if (MessageQueue.offsetX + MessageQueue.width < MessageQueue.target) {
				MessageQueue.state = 4;
				MessageQueue.stateTicks = 0;
			}
		} else if (MessageQueue.state == 4) {
			// Giua 2 cau
			MessageQueue.stateTicks++;
			if (MessageQueue.stateTicks > 10) {
				MessageQueue.state = 5;
				MessageQueue.stateTicks = 0;
			}
		} else if (MessageQueue.state == 5) {
			if (queue.size() > 0) {
				// Tiep nhan tiep cau mo~'i
				ChatMessage tmp = (ChatMessage) queue.firstElement();
				queue.removeElementAt(0);

				// A dequeued copy of the current text is dropped; the state stays 5, so the next
				// tick takes the following one.
				if (MessageQueue.current != null && tmp.text.equals(current.text)) {
					// Ko them tin mo~'i
					return;
				}
				MessageQueue.current = tmp;
				MessageQueue.width = tmp.font.getWidth(MessageQueue.current.text);
				MessageQueue.stateTicks = 0;
				MessageQueue.state = 0;
				// Starting at the screen width puts the text just off the right edge.
				MessageQueue.offsetX = app.core.main.MainCanvas.screenWidth;
			} else {
				MessageQueue.current = null;
			}
		}
	}

	/**
	 * Thêm tin nhắn vào hàng đợi
	 */
	public final static void enqueue(String msg) {
		if (isDuplicate(msg))
			return;
		if (app.core.main.MainCanvas.screenWidth == 128) {
			MessageQueue.target = 1;
		}

		// At 11 entries the oldest is dropped before adding, so at most 11 wait.
		if (queue.size() > 10) {
			queue.removeElementAt(0);
		}
		queue.addElement(new ChatMessage(msg));
	}

	/**
	 * Kiểm tra tin nhắn trùng lặp
	 */
	private final static boolean isDuplicate(String msg) {
		// Kiem tra noi dung tin nhan gan nhat
		if (MessageQueue.current != null && MessageQueue.current.text != null
				&& msg.equals(MessageQueue.current.text))
			return true;

		// check tin trong vector msg
		if (queue.size() > 0
				&& msg.equals(((ChatMessage) queue.lastElement()).text)) {
			return true;
		}
		// Short messages are only checked for exact repeats.
		if (msg.length() < 8)
			return false;
		// Kiem tra current msg
		if (MessageQueue.current != null && MessageQueue.current.text != null
				&& MessageQueue.state < 3 && MessageQueue.current.text.length() >= 8
				&& msg.substring(0, 8).equals(
						MessageQueue.current.text.substring(0, 8))) {
			// Tim vi tri khac nhau dau tien
			int ix = 7;
			// Skips from index 7 over equal non-digit characters; the merge keeps msg from the
			// first digit or difference. Example: current "Received 5 gold" and msg "Received 7
			// gold" stop at the 7, giving "Received 5 gold, 7 gold".
			for (; ix < msg.length()
					&& ix < MessageQueue.current.text.length()
					&& (msg.charAt(ix) < '0' || msg.charAt(ix) > '9')
					&& (msg.charAt(ix) == MessageQueue.current.text
							.charAt(ix)); ix++)
				;
			msg = msg.substring(ix, msg.length());
			MessageQueue.current.text += ", " + msg;
			MessageQueue.width = MessageQueue.current.font.getWidth(MessageQueue.current.text);

			// The merged text restarts the hold so it stays readable; one still sliding in goes on.
			if (MessageQueue.state != 0)
				MessageQueue.state = 2;
			MessageQueue.stateTicks = 0;
			return true;
		}
		// Kiem tra cac mess gan nhat
		if (queue.size() > 0) {
			// Otherwise the same 8-character prefix merges into the last queued message instead,
			// in any state.
			String lastMsg = ((ChatMessage) queue.lastElement()).text;
			if (lastMsg.length() >= 8
					&& msg.substring(0, 8).equals(lastMsg.substring(0, 8))) {
				// Tim vi tri khac nhau dau tien
				int ix = 7;
				for (; ix < msg.length()
						&& ix < lastMsg.length()
						&& (msg.charAt(ix) < '0' || msg.charAt(ix) > '9')
						&& msg.charAt(ix) == lastMsg.charAt(ix); ix++)
					;
				msg = msg.substring(ix, msg.length());
				((ChatMessage) queue.lastElement()).text = lastMsg + ", " + msg;
				return true;
			}
		}
		return false;
	}

	/**
	 * Enqueue msg + source
	 */
	public final static void enqueueWithSource(String msg, int source, Callback listener) {
		if (isDuplicate(msg))
			return;
		if (app.core.main.MainCanvas.screenWidth == 128) {
			MessageQueue.target = 1;
		}

		if (queue.size() > 10) {
			queue.removeElementAt(0);
		}
		// Same rules as enqueue; the message also keeps source and listener.
		queue.addElement(new ChatMessage(msg, listener, source));
	}

	/**
	 * Trả về trạng thái rảnh
	 */
	public final static boolean isIdle() {
		// Idle only between messages with nothing waiting.
		if (MessageQueue.state == 5) {
			if (queue.size() == 0) {
				return true;
			}
		}
		return false;
	}

	public static void cinitclone() {
		MessageQueue.queue = new ObjectList();
		// Starting in state 5 lets the first update take the first queued message.
		MessageQueue.state = 5;
		MessageQueue.target = 2;
		MessageQueue.boxHeight = 20;
	}
	
	public static void clears() {
		// After clears, queue is null and enqueue fails until cinitclone runs again.
		MessageQueue.queue = null;
		MessageQueue.current = null;
		MessageQueue.state = 0;
		MessageQueue.stateTicks = 0;
		MessageQueue.offsetX = 0;
		MessageQueue.width = 0;
		MessageQueue.target = 0;
		MessageQueue.boxHeight = 0;
	}
}
