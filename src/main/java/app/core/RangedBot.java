package app.core;

/**
 * Kiểu bot đánh xa: quái aggro 3 không chặn nó.
 */
public abstract class RangedBot extends Behavior {
}
