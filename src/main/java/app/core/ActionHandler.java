package app.core;

/**
 * Nhận sự kiện khi một lệnh được chọn.
 */
public interface ActionHandler {
    void onEvent(int type, Object event);
}
