/*
 * Two-valued tag recording whether a saved game is online or local.
 */
package com.RenvaNo;

public enum GameType {
    /**
     * Saved by name, and on load any text other than Local, in any case, becomes Online.
     */
    Online, Local
};
