/*
 * Plain counters with no logic; every field starts at 0. The achievements read sweeps, settebello
 * and reBello.
 */
package app.cards;

/**
 * A player's counts for one hand, filled by Player2.computeStats.
 */
public class PlayerCounters {
    public int sweeps;
    public int points;
    public int denari;
    public int primiera;
    public int settebello;
    public int cardCount;
    public int reBello;
    public int napola;
}
