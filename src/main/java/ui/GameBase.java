package ui;

/**
 * Base of the game's settings object, the listener a screen holds.
 */
public class GameBase {
}
