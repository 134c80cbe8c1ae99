package app.core;

/**
 * Kiểu bot đánh gần: không tránh người chơi, đổi khu theo khối 5 khu.
 */
public abstract class MeleeBehavior extends Behavior {
}
