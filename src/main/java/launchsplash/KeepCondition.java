package launchsplash;

/**
 * Keeps the launch splash on screen while it answers true.
 */
public interface KeepCondition {
    boolean shouldKeep();
}
