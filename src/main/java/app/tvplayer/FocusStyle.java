/*
 * Visual variants a button can carry as its view tag.
 */
package app.tvplayer;

public enum FocusStyle {
    GHOST,
    SECONDARY,
    PRIMARY
}
