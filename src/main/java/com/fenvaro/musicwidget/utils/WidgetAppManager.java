package com.fenvaro.musicwidget.utils;

/**
 * Holds the app that the widgets open and send their button actions to. The app registers itself
 * at start with setManager; until then the widgets draw without click intents.
 */
public class WidgetAppManager {

    /**
     * One instance per process, made when the class loads.
     */
    private static final WidgetAppManager instance = new WidgetAppManager();

    /**
     * Null until setManager runs, so callers must check it before building click intents.
     */
    private IWidgetApp manager;

    public static WidgetAppManager getInstance() {
        return instance;
    }

    public IWidgetApp getManager() {
        return manager;
    }

    /**
     * The last call wins, and passing null takes the widgets back to drawing without click
     * intents.
     */
    public void setManager(IWidgetApp manager) {
        this.manager = manager;
    }

    /** What the app hands to the widgets: the activity a widget opens and its button actions. */
    public interface IWidgetApp {
        Class<?> getActivityClass();

        String getPreviousAction();

        String getPlayAction();

        String getNextAction();

        String getPlayModeAction();

        String getFavoriteAction();

        /** true when the widgets show no favourite button. */
        boolean hideFavorite();
    }
}
