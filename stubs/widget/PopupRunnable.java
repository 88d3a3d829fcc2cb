package widget;

/**
 * Stand-in for the support library's list popup task under a made-up name. The app never creates
 * one.
 */
public abstract class PopupRunnable implements Runnable {
}
