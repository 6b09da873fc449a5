/*
 * Holds a reference to its owning Game, which only the constructor taking a Game sets; the other
 * two leave it null.
 */
package com.RenvaNo;

public class Board
    {
        public Game game;

        public Board()
            {

            }

        public Board(Board otherBoard)
            {

            }

        public Board(Game parent)
            {
                game = parent;
            }

    }
