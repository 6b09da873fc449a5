/*
 * Picks the bitmap for one tile from its Tile's letter and played flag, and caches each bitmap in
 * static fields shared by every view. The constructor records row, column and tile, stores the
 * requested size in a static field that all views share, and then calls SetTileImage. SetTileImage
 * picks one of 105 static bitmap slots: "_", lowercase letters and uppercase letters, each in an
 * unplayed and a played form, with "_" using one slot for both. It asks LoadTileImage for that
 * slot, which decodes and squares a drawable only while the slot is still null, so every view with
 * the same letter and state shares one Bitmap. Finally SetTileImage resets sourceRect and destRect
 * to that bitmap's bounds.
 */
package com.RenvaNo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BoardTileView
    {
        /**
         * The model this view mirrors; SetTileImage reads its IsPlayed and Letter, so it must be
         * non-null by the time the constructor calls SetTileImage.
         */
        public Tile tile;
        /**
         * Points at one of the shared static bitmaps below rather than a bitmap of its own, so
         * every view showing the same letter in the same state holds the same Bitmap object;
         * within this class it changes only inside SetTileImage.
         */
        public Bitmap Image;
        public int Column;
        public int Row;
        /**
         * Snapshot of tile.IsPlayed taken at the last SetTileImage call; if the Tile's flag
         * changes later, Image keeps the old bitmap until SetTileImage runs again.
         */
        private boolean isPlayed;
        /**
         * Both are replaced on every SetTileImage call with the full bounds of the chosen bitmap
         * at the origin.
         */
        public Rect sourceRect;
        public Rect destRect;
        public int RackIndex;
        /**
         * Start at 1.0, the same default BoardTileAnimation uses for its start and end scale and
         * alpha; nothing in this class changes them afterwards.
         */
        public float currentScale = 1.0f;
        public float currentAlpha = 1.0f;

        /**
         * Not assigned anywhere in this class, so they hold Java's default of 0 until set from
         * outside.
         */
        public float recalledTileXStartPosition;
        public float recalledTileYStartPosition;

        /**
         * Snapshot of tile.Letter from the last SetTileImage call; only the "_" test reads this
         * copy, while the later tests read tile.Letter, which holds the same value during one
         * call.
         */
        private String letter;
        /**
         * Static, so each constructor call overwrites it for all views, and LoadTileImage reads it
         * only when a slot is first decoded. Example: a view built with size 60 caches tile_a at
         * 60x60; a later view built with 40 still gets that 60x60 tile_a, while a tile_b not yet
         * loaded comes out 40x40.
         */
        private static float desiredTileSize;

        /**
         * One lazily filled cache slot per drawable, shared by all instances; each is null until
         * LoadTileImage first fills it, and nothing in this class sets it back to null. This "_"
         * slot has no played twin because both branches of SetTileImage use it.
         */
        private static Bitmap tile_;
        private static Bitmap tile_a;
        private static Bitmap tile_a_played;
        private static Bitmap tile_b;
        private static Bitmap tile_b_played;
        private static Bitmap tile_c;
        private static Bitmap tile_c_played;
        private static Bitmap tile_d;
        private static Bitmap tile_d_played;
        private static Bitmap tile_e;
        private static Bitmap tile_e_played;
        private static Bitmap tile_f;
        private static Bitmap tile_f_played;
        private static Bitmap tile_g;
        private static Bitmap tile_g_played;
        private static Bitmap tile_h;
        private static Bitmap tile_h_played;
        private static Bitmap tile_i;
        private static Bitmap tile_i_played;
        private static Bitmap tile_j;
        private static Bitmap tile_j_played;
        private static Bitmap tile_k;
        private static Bitmap tile_k_played;
        private static Bitmap tile_l;
        private static Bitmap tile_l_played;
        private static Bitmap tile_m;
        private static Bitmap tile_m_played;
        private static Bitmap tile_n;
        private static Bitmap tile_n_played;
        private static Bitmap tile_o;
        private static Bitmap tile_o_played;
        private static Bitmap tile_p;
        private static Bitmap tile_p_played;
        private static Bitmap tile_q;
        private static Bitmap tile_q_played;
        private static Bitmap tile_r;
        private static Bitmap tile_r_played;
        private static Bitmap tile_s;
        private static Bitmap tile_s_played;
        private static Bitmap tile_t;
        private static Bitmap tile_t_played;
        private static Bitmap tile_u;
        private static Bitmap tile_u_played;
        private static Bitmap tile_v;
        private static Bitmap tile_v_played;
        private static Bitmap tile_w;
        private static Bitmap tile_w_played;
        private static Bitmap tile_x;
        private static Bitmap tile_x_played;
        private static Bitmap tile_y;
        private static Bitmap tile_y_played;
        private static Bitmap tile_z;
        private static Bitmap tile_z_played;

        /**
         * Uppercase letters map to these slots and to the tilea..tilez drawables, separate from
         * the lowercase tile_a..tile_z ones, because Letter is compared case-sensitively.
         */
        private static Bitmap tilea;
        private static Bitmap tilea_played;
        private static Bitmap tileb;
        private static Bitmap tileb_played;
        private static Bitmap tilec;
        private static Bitmap tilec_played;
        private static Bitmap tiled;
        private static Bitmap tiled_played;
        private static Bitmap tilee;
        private static Bitmap tilee_played;
        private static Bitmap tilef;
        private static Bitmap tilef_played;
        private static Bitmap tileg;
        private static Bitmap tileg_played;
        private static Bitmap tileh;
        private static Bitmap tileh_played;
        private static Bitmap tilei;
        private static Bitmap tilei_played;
        private static Bitmap tilej;
        private static Bitmap tilej_played;
        private static Bitmap tilek;
        private static Bitmap tilek_played;
        private static Bitmap tilel;
        private static Bitmap tilel_played;
        private static Bitmap tilem;
        private static Bitmap tilem_played;
        private static Bitmap tilen;
        private static Bitmap tilen_played;
        private static Bitmap tileo;
        private static Bitmap tileo_played;
        private static Bitmap tilep;
        private static Bitmap tilep_played;
        private static Bitmap tileq;
        private static Bitmap tileq_played;
        private static Bitmap tiler;
        private static Bitmap tiler_played;
        private static Bitmap tiles;
        private static Bitmap tiles_played;
        private static Bitmap tilet;
        private static Bitmap tilet_played;
        private static Bitmap tileu;
        private static Bitmap tileu_played;
        private static Bitmap tilev;
        private static Bitmap tilev_played;
        private static Bitmap tilew;
        private static Bitmap tilew_played;
        private static Bitmap tilex;
        private static Bitmap tilex_played;
        private static Bitmap tiley;
        private static Bitmap tiley_played;
        private static Bitmap tilez;
        private static Bitmap tilez_played;

        /**
         * Order matters: tile and desiredTileSize are set before SetTileImage, which reads the
         * first directly and the second through LoadTileImage. A null inTile, or a Tile whose
         * Letter is null, throws NullPointerException inside SetTileImage.
         */
        public BoardTileView(Context context, Tile inTile, int row, int column, float tileSize)
            {
                Row = row;
                Column = column;
                tile = inTile;
                desiredTileSize = tileSize;


                SetTileImage(context);
            }

        /**
         * Chooses Image from the tile's current letter and played flag, then rebuilds sourceRect
         * and destRect. Each branch passes a static slot to LoadTileImage and writes the result
         * back into that same slot, which is how the cache gets filled, and then uses that slot as
         * Image. Because it is public, callers can run it again after the Tile changes to refresh
         * the bitmap.
         */
        public  void SetTileImage(Context context)
            {
                isPlayed = tile.IsPlayed;
                letter = tile.Letter;            

                // No braces: this if owns the whole unplayed chain as a single statement, and the
                // else that opens the played chain pairs with it. An unplayed "Z" passes 53 equals
                // tests before it matches, while "_" matches on the first.
                if(isPlayed == false)
                    if(letter.equals("_"))
                        {
                            // "_" loads this same slot and drawable in the played chain too, so an
                            // "_" tile gets the same bitmap whether it is played or not.
                            tile_ = LoadTileImage(context, R.drawable.tile_, tile_);
                            Image = tile_;
                        }
                    else if(tile.Letter.equals("a"))
                        {
                            // The slot is both argument and target: for the first "a" the slot is
                            // null, so LoadTileImage decodes a new bitmap that is stored here, and
                            // later "a" tiles get that same object back without decoding.
                            tile_a = LoadTileImage(context,R.drawable.tile_a, tile_a);
                            Image = tile_a;
                        }
                    else if(tile.Letter.equals("b"))
                        {
                            tile_b = LoadTileImage(context,R.drawable.tile_b, tile_b);
                            Image = tile_b;
                        }
                    else if(tile.Letter.equals("c"))
                        {
                            tile_c = LoadTileImage(context,R.drawable.tile_c, tile_c);
                            Image = tile_c;
                        }
                    else if(tile.Letter.equals("d"))
                        {
                            tile_d = LoadTileImage(context,R.drawable.tile_d, tile_d);
                            Image = tile_d;
                        }
                    else if(tile.Letter.equals("e"))
                        {
                            tile_e = LoadTileImage(context,R.drawable.tile_e, tile_e);
                            Image = tile_e;
                        }
                    else if(tile.Letter.equals("f"))
                        {
                            tile_f = LoadTileImage(context,R.drawable.tile_f,tile_f);
                            Image = tile_f;
                        }
                    else if(tile.Letter.equals("g"))
                        {
                            // Comparisons are exact and case-sensitive, so "g" lands here while
                            // "G" goes to the tileg branch further down; a string with extra
                            // characters or whitespace matches no branch at all.
                            tile_g = LoadTileImage(context, R.drawable.tile_g, tile_g);
                            Image = tile_g;
                        }
                    else if(tile.Letter.equals("h"))
                        {
                            tile_h = LoadTileImage(context, R.drawable.tile_h, tile_h);
                            Image = tile_h;
                        }
                    else if(tile.Letter.equals("i"))
                        {
                            tile_i = LoadTileImage(context,R.drawable.tile_i, tile_i);
                            Image = tile_i;
                        }
                    else if(tile.Letter.equals("j"))
                        {
                            tile_j = LoadTileImage(context,R.drawable.tile_j, tile_j);
                            Image = tile_j;
                        }
                    else if(tile.Letter.equals("k"))
                        {
                            tile_k = LoadTileImage(context,R.drawable.tile_k, tile_k);
                            Image = tile_k;
                        }
                    else if(tile.Letter.equals("l"))
                        {
                            tile_l = LoadTileImage(context,R.drawable.tile_l, tile_l);
                            Image = tile_l;
                        }
                    else if(tile.Letter.equals("m"))
                        {
                            tile_m = LoadTileImage(context,R.drawable.tile_m, tile_m);
                            Image = tile_m;
                        }
                    else if(tile.Letter.equals("n"))
                        {
                            // When adding or editing a branch, the slot passed as the third
                            // argument must be the one assigned; with two different slots the null
                            // check would keep seeing an empty slot and decode again on every
                            // call.
                            tile_n = LoadTileImage(context,R.drawable.tile_n,tile_n);
                            Image = tile_n;
                        }
                    else if(tile.Letter.equals("o"))
                        {
                            tile_o = LoadTileImage(context,R.drawable.tile_o, tile_o);
                            Image = tile_o;
                        }
                    else if(tile.Letter.equals("p"))
                        {
                            tile_p = LoadTileImage(context,R.drawable.tile_p,tile_p);
                            Image = tile_p;
                        }
                    else if(tile.Letter.equals("q"))
                        {
                            tile_q = LoadTileImage(context,R.drawable.tile_q, tile_q);
                            Image = tile_q;
                        }
                    else if(tile.Letter.equals("r"))
                        {
                            tile_r = LoadTileImage(context,R.drawable.tile_r, tile_r);
                            Image = tile_r;
                        }
                    else if(tile.Letter.equals("s"))
                        {
                            tile_s = LoadTileImage(context,R.drawable.tile_s, tile_s);
                            Image = tile_s;
                        }
                    else if(tile.Letter.equals("t"))
                        {
                            // Branch order affects only how many tests run, not which bitmap is
                            // chosen, since every tested string is distinct; an unplayed "t" costs
                            // 21 comparisons counting the "_" test.
                            tile_t = LoadTileImage(context,R.drawable.tile_t,tile_t);
                            Image = tile_t;
                        }
                    else if(tile.Letter.equals("u"))
                        {
                            tile_u = LoadTileImage(context,R.drawable.tile_u,tile_u);
                            Image = tile_u;
                        }
                    else if(tile.Letter.equals("v"))
                        {
                            tile_v = LoadTileImage(context,R.drawable.tile_v,tile_v);
                            Image = tile_v;
                        }
                    else if(tile.Letter.equals("w"))
                        {
                            tile_w = LoadTileImage(context,R.drawable.tile_w, tile_w);
                            Image = tile_w;
                        }
                    else if(tile.Letter.equals("x"))
                        {
                            tile_x = LoadTileImage(context,R.drawable.tile_x, tile_x );
                            Image = tile_x;
                        }
                    else if(tile.Letter.equals("y"))
                        {
                            tile_y = LoadTileImage(context,R.drawable.tile_y, tile_y);
                            Image = tile_y;
                        }
                    else if(tile.Letter.equals("z"))
                        {
                            // Last lowercase test: "z" is the 27th comparison, and the uppercase
                            // tests begin after it.
                            tile_z = LoadTileImage(context,R.drawable.tile_z, tile_z);
                            Image = tile_z;
                        }
                    else if(tile.Letter.equals("A"))
                        {
                            // Uppercase letters use drawables named without the underscore,
                            // tilea..tilez, stored in slots separate from the lowercase ones, so
                            // an "A" tile and an "a" tile each trigger their own decode.
                            tilea = LoadTileImage(context,R.drawable.tilea, tilea);
                            Image = tilea;
                        }
                    else if(tile.Letter.equals("B"))
                        {
                            tileb = LoadTileImage(context,R.drawable.tileb,tileb);
                            Image = tileb;
                        }
                    else if(tile.Letter.equals("C"))
                        {
                            tilec = LoadTileImage(context,R.drawable.tilec, tilec);
                            Image = tilec;
                        }
                    else if(tile.Letter.equals("D"))
                        {
                            tiled = LoadTileImage(context,R.drawable.tiled, tiled);
                            Image = tiled;
                        }
                    else if(tile.Letter.equals("E"))
                        {
                            tilee = LoadTileImage(context,R.drawable.tilee, tilee);
                            Image = tilee;
                        }
                    else if(tile.Letter.equals("F"))
                        {
                            // Each slot is decoded at most once while the class stays loaded,
                            // because nothing here sets a slot back to null.
                            tilef = LoadTileImage(context,R.drawable.tilef, tilef);
                            Image = tilef ;
                        }
                    else if(tile.Letter.equals("G"))
                        {
                            tileg = LoadTileImage(context,R.drawable.tileg, tileg);
                            Image = tileg;
                        }
                    else if(tile.Letter.equals("H"))
                        {
                            tileh = LoadTileImage(context,R.drawable.tileh, tileh);
                            Image = tileh;
                        }
                    else if(tile.Letter.equals("I"))
                        {
                            tilei = LoadTileImage(context,R.drawable.tilei, tilei);
                            Image = tilei ;
                        }
                    else if(tile.Letter.equals("J"))
                        {
                            tilej = LoadTileImage(context,R.drawable.tilej,tilej);
                            Image = tilej;
                        }
                    else if(tile.Letter.equals("K"))
                        {
                            tilek = LoadTileImage(context,R.drawable.tilek, tilek);
                            Image = tilek;
                        }
                    else if(tile.Letter.equals("L"))
                        {
                            tilel = LoadTileImage(context,R.drawable.tilel,tilel);
                            Image = tilel;
                        }
                    else if(tile.Letter.equals("M"))
                        {
                            // An unplayed "M" is matched on the 40th comparison: "_", the 26
                            // lowercase letters, then A through M.
                            tilem = LoadTileImage(context,R.drawable.tilem, tilem);
                            Image = tilem;
                        }
                    else if(tile.Letter.equals("N"))
                        {
                            tilen = LoadTileImage(context,R.drawable.tilen, tilen);
                            Image = tilen;
                        }
                    else if(tile.Letter.equals("O"))
                        {
                            tileo = LoadTileImage(context,R.drawable.tileo, tileo);
                            Image = tileo;
                        }
                    else if(tile.Letter.equals("P"))
                        {
                            tilep = LoadTileImage(context,R.drawable.tilep, tilep);
                            Image = tilep;
                        }
                    else if(tile.Letter.equals("Q"))
                        {
                            tileq = LoadTileImage(context,R.drawable.tileq, tileq);
                            Image = tileq;
                        }
                    else if(tile.Letter.equals("R"))
                        {
                            tiler = LoadTileImage(context,R.drawable.tiler, tiler);
                            Image =  tiler;
                        }
                    else if(tile.Letter.equals("S"))
                        {
                            // Tiles showing "S" share this one bitmap, so drawing the same letter
                            // many times costs no more decoding than drawing it once.
                            tiles = LoadTileImage(context,R.drawable.tiles,tiles);
                            Image = tiles;
                        }
                    else if(tile.Letter.equals("T"))
                        {
                            tilet = LoadTileImage(context,R.drawable.tilet, tilet);
                            Image = tilet ;
                        }
                    else if(tile.Letter.equals("U"))
                        {
                            tileu = LoadTileImage(context,R.drawable.tileu, tileu);
                            Image = tileu;
                        }
                    else if(tile.Letter.equals("V"))
                        {
                            tilev = LoadTileImage(context,R.drawable.tilev,tilev);
                            Image = tilev;
                        }
                    else if(tile.Letter.equals("W"))
                        {
                            tilew = LoadTileImage(context,R.drawable.tilew,tilew);
                            Image = tilew;
                        }
                    else if(tile.Letter.equals("X"))
                        {
                            tilex = LoadTileImage(context,R.drawable.tilex,tilex);
                            Image = tilex;
                        }
                    else if(tile.Letter.equals("Y"))
                        {
                            tiley = LoadTileImage(context,R.drawable.tiley,tiley);
                            Image = tiley;
                        }
                    else if(tile.Letter.equals("Z"))
                        {
                            // After "Z", the empty else takes any other letter without touching
                            // Image: a view that already had a bitmap keeps it, while a newly
                            // built view still has a null Image and throws NullPointerException at
                            // the getWidth call after the chains.
                            tilez = LoadTileImage(context,R.drawable.tilez,tilez);
                            Image = tilez;
                        }
                    else
                        {
                        }
                else
                    {
                        // This chain runs for played tiles. It pairs with the isPlayed test only
                        // because the empty else that closes the unplayed chain leaves no open if;
                        // deleting that empty block would attach this whole branch to the "Z" test
                        // instead.
                        if(letter.equals("_"))
                            {
                                // Same slot and drawable as the unplayed "_" branch, so whichever
                                // chain meets "_" first does the decode and the other reuses that
                                // bitmap.
                                tile_ = LoadTileImage(context, R.drawable.tile_, tile_);
                                Image = tile_;
                            }
                        else if(tile.Letter.equals("a"))
                            {
                                // Played lowercase letters use the _played drawables and their own
                                // slots, so the first time a letter is shown in its played state
                                // it needs a separate decode, even if its unplayed bitmap is
                                // already cached.
                                tile_a_played = LoadTileImage(context, R.drawable.tile_a_played, tile_a_played);
                                Image = tile_a_played;
                            }
                        else if(tile.Letter.equals("b"))
                            {
                                tile_b_played = LoadTileImage(context, R.drawable.tile_b_played, tile_b_played);
                                Image = tile_b_played;
                            }
                        else if(tile.Letter.equals("c"))
                            {
                                tile_c_played = LoadTileImage(context, R.drawable.tile_c_played, tile_c_played);
                                Image = tile_c_played;
                            }
                        else if(tile.Letter.equals("d"))
                            {
                                tile_d_played = LoadTileImage(context, R.drawable.tile_d_played, tile_d_played);
                                Image = tile_d_played;
                            }
                        else if(tile.Letter.equals("e"))
                            {
                                tile_e_played = LoadTileImage(context, R.drawable.tile_e_played, tile_e_played);
                                Image = tile_e_played;
                            }
                        else if(tile.Letter.equals("f"))
                            {
                                tile_f_played = LoadTileImage(context, R.drawable.tile_f_played, tile_f_played);
                                Image = tile_f_played;
                            }
                        else if(tile.Letter.equals("g"))
                            {
                                // As in the unplayed chain, argument and assignee are the same
                                // slot: the first played "g" decodes tile_g_played and every later
                                // one reuses it.
                                tile_g_played = LoadTileImage(context, R.drawable.tile_g_played, tile_g_played);
                                Image = tile_g_played;
                            }
                        else if(tile.Letter.equals("h"))
                            {
                                tile_h_played = LoadTileImage(context, R.drawable.tile_h_played, tile_h_played);
                                Image = tile_h_played;
                            }
                        else if(tile.Letter.equals("i"))
                            {
                                tile_i_played = LoadTileImage(context, R.drawable.tile_i_played, tile_i_played);
                                Image = tile_i_played;
                            }
                        else if(tile.Letter.equals("j"))
                            {
                                tile_j_played = LoadTileImage(context, R.drawable.tile_j_played, tile_j_played);
                                Image = tile_j_played;
                            }
                        else if(tile.Letter.equals("k"))
                            {
                                tile_k_played = LoadTileImage(context, R.drawable.tile_k_played, tile_k_played);
                                Image = tile_k_played;
                            }
                        else if(tile.Letter.equals("l"))
                            {
                                tile_l_played = LoadTileImage(context, R.drawable.tile_l_played, tile_l_played);
                                Image = tile_l_played;
                            }
                        else if(tile.Letter.equals("m"))
                            {
                                tile_m_played = LoadTileImage(context, R.drawable.tile_m_played, tile_m_played);
                                Image = tile_m_played;
                            }
                        else if(tile.Letter.equals("n"))
                            {
                                // A played "n" needs 15 comparisons here: "_" and then a through
                                // n.
                                tile_n_played = LoadTileImage(context, R.drawable.tile_n_played, tile_n_played);
                                Image = tile_n_played;
                            }
                        else if(tile.Letter.equals("o"))
                            {
                                tile_o_played = LoadTileImage(context, R.drawable.tile_o_played, tile_o_played);
                                Image = tile_o_played;
                            }
                        else if(tile.Letter.equals("p"))
                            {
                                tile_p_played = LoadTileImage(context, R.drawable.tile_p_played, tile_p_played);
                                Image = tile_p_played;
                            }
                        else if(tile.Letter.equals("q"))
                            {
                                tile_q_played = LoadTileImage(context, R.drawable.tile_q_played, tile_q_played);
                                Image = tile_q_played;
                            }
                        else if(tile.Letter.equals("r"))
                            {
                                tile_r_played = LoadTileImage(context, R.drawable.tile_r_played, tile_r_played);
                                Image = tile_r_played;
                            }
                        else if(tile.Letter.equals("s"))
                            {
                                tile_s_played = LoadTileImage(context, R.drawable.tile_s_played, tile_s_played);
                                Image = tile_s_played;
                            }
                        else if(tile.Letter.equals("t"))
                            {
                                // Both chains list the same 53 strings in the same order, so a
                                // letter added to one chain also needs a branch in the other, or
                                // in that state it falls through to the empty else.
                                tile_t_played = LoadTileImage(context, R.drawable.tile_t_played, tile_t_played);
                                Image = tile_t_played;
                            }
                        else if(tile.Letter.equals("u"))
                            {
                                tile_u_played = LoadTileImage(context, R.drawable.tile_u_played, tile_u_played);
                                Image = tile_u_played;
                            }
                        else if(tile.Letter.equals("v"))
                            {
                                tile_v_played = LoadTileImage(context, R.drawable.tile_v_played, tile_v_played);
                                Image = tile_v_played;
                            }
                        else if(tile.Letter.equals("w"))
                            {
                                tile_w_played = LoadTileImage(context, R.drawable.tile_w_played, tile_w_played);
                                Image = tile_w_played;
                            }
                        else if(tile.Letter.equals("x"))
                            {
                                tile_x_played = LoadTileImage(context, R.drawable.tile_x_played, tile_x_played);
                                Image = tile_x_played;
                            }
                        else if(tile.Letter.equals("y"))
                            {
                                tile_y_played = LoadTileImage(context, R.drawable.tile_y_played, tile_y_played);
                                Image = tile_y_played;
                            }
                        else if(tile.Letter.equals("z"))
                            {
                                // Last lowercase played test; a played uppercase letter continues
                                // to the tilea_played..tilez_played branches below.
                                tile_z_played = LoadTileImage(context, R.drawable.tile_z_played, tile_z_played);
                                Image = tile_z_played;
                            }
                        else if(tile.Letter.equals("A"))
                            {
                                // Played uppercase drawables follow the same naming split as the
                                // unplayed ones: no underscore before the letter, then _played
                                // after it.
                                tilea_played = LoadTileImage(context, R.drawable.tilea_played, tilea_played);
                                Image = tilea_played;
                            }
                        else if(tile.Letter.equals("B"))
                            {
                                tileb_played = LoadTileImage(context, R.drawable.tileb_played, tileb_played);
                                Image = tileb_played;
                            }
                        else if(tile.Letter.equals("C"))
                            {
                                tilec_played = LoadTileImage(context, R.drawable.tilec_played, tilec_played);
                                Image = tilec_played;
                            }
                        else if(tile.Letter.equals("D"))
                            {
                                tiled_played = LoadTileImage(context, R.drawable.tiled_played, tiled_played);
                                Image = tiled_played;
                            }
                        else if(tile.Letter.equals("E"))
                            {
                                tilee_played = LoadTileImage(context, R.drawable.tilee_played, tilee_played);
                                Image = tilee_played;
                            }
                        else if(tile.Letter.equals("F"))
                            {
                                tilef_played = LoadTileImage(context, R.drawable.tilef_played, tilef_played);
                                Image = tilef_played;
                            }
                        else if(tile.Letter.equals("G"))
                            {
                                tileg_played = LoadTileImage(context, R.drawable.tileg_played, tileg_played);
                                Image = tileg_played;
                            }
                        else if(tile.Letter.equals("H"))
                            {
                                tileh_played = LoadTileImage(context, R.drawable.tileh_played, tileh_played);
                                Image = tileh_played;
                            }
                        else if(tile.Letter.equals("I"))
                            {
                                tilei_played = LoadTileImage(context, R.drawable.tilei_played, tilei_played);
                                Image = tilei_played;
                            }
                        else if(tile.Letter.equals("J"))
                            {
                                tilej_played = LoadTileImage(context, R.drawable.tilej_played, tilej_played);
                                Image = tilej_played;
                            }
                        else if(tile.Letter.equals("K"))
                            {
                                tilek_played = LoadTileImage(context, R.drawable.tilek_played, tilek_played);
                                Image = tilek_played;
                            }
                        else if(tile.Letter.equals("L"))
                            {
                                tilel_played = LoadTileImage(context, R.drawable.tilel_played, tilel_played);
                                Image = tilel_played;
                            }
                        else if(tile.Letter.equals("M"))
                            {
                                // A played "M" is matched after 40 comparisons: "_", the 26
                                // lowercase letters, then A through M.
                                tilem_played = LoadTileImage(context, R.drawable.tilem_played, tilem_played);
                                Image = tilem_played;
                            }
                        else if(tile.Letter.equals("N"))
                            {
                                tilen_played = LoadTileImage(context, R.drawable.tilen_played, tilen_played);
                                Image = tilen_played;
                            }
                        else if(tile.Letter.equals("O"))
                            {
                                tileo_played = LoadTileImage(context, R.drawable.tileo_played, tileo_played);
                                Image = tileo_played;
                            }
                        else if(tile.Letter.equals("P"))
                            {
                                tilep_played = LoadTileImage(context, R.drawable.tilep_played, tilep_played);
                                Image = tilep_played;
                            }
                        else if(tile.Letter.equals("Q"))
                            {
                                tileq_played = LoadTileImage(context, R.drawable.tileq_played, tileq_played);
                                Image = tileq_played;
                            }
                        else if(tile.Letter.equals("R"))
                            {
                                tiler_played = LoadTileImage(context, R.drawable.tiler_played, tiler_played);
                                Image = tiler_played;
                            }
                        else if(tile.Letter.equals("S"))
                            {
                                tiles_played = LoadTileImage(context, R.drawable.tiles_played, tiles_played);
                                Image = tiles_played;
                            }
                        else if(tile.Letter.equals("T"))
                            {
                                tilet_played = LoadTileImage(context, R.drawable.tilet_played, tilet_played);
                                Image = tilet_played;
                            }
                        else if(tile.Letter.equals("U"))
                            {
                                tileu_played = LoadTileImage(context, R.drawable.tileu_played, tileu_played);
                                Image = tileu_played;
                            }
                        else if(tile.Letter.equals("V"))
                            {
                                tilev_played = LoadTileImage(context, R.drawable.tilev_played, tilev_played);
                                Image = tilev_played;
                            }
                        else if(tile.Letter.equals("W"))
                            {
                                tilew_played = LoadTileImage(context, R.drawable.tilew_played, tilew_played);
                                Image = tilew_played;
                            }
                        else if(tile.Letter.equals("X"))
                            {
                                tilex_played = LoadTileImage(context, R.drawable.tilex_played, tilex_played);
                                Image = tilex_played;
                            }
                        else if(tile.Letter.equals("Y"))
                            {
                                tiley_played = LoadTileImage(context, R.drawable.tiley_played, tiley_played);
                                Image = tiley_played;
                            }
                        else if(tile.Letter.equals("Z"))
                            {
                                // Final played test: a played "Z" costs 53 comparisons, and any
                                // other string falls to the empty else and leaves Image as it was.
                                tilez_played = LoadTileImage(context, R.drawable.tilez_played, tilez_played);
                                Image = tilez_played;
                            }
                        else
                            {
                            }
                    }
                // Rebuilt from the chosen bitmap on every call, so right after SetTileImage both
                // rects match Image's size; with desiredTileSize 48 and a 96x96 drawable, both
                // become (0, 0, 48, 48).
                sourceRect = new Rect(0, 0,Image.getWidth(),Image.getHeight());
                // A separate Rect object from sourceRect, so changing one later does not change
                // the other.
                destRect = new Rect(0, 0,Image.getWidth(),Image.getHeight());
            }

        /**
         * Returns inBitmap unchanged when it is non-null; otherwise it decodes ResourceId and
         * stretches it to desiredTileSize on each axis. It never writes a static slot itself: the
         * caller stores the result back into the slot it passed, and that is what makes the cache
         * work.
         */
        private static  Bitmap LoadTileImage(Context context, int ResourceId, Bitmap inBitmap)
            {
                Bitmap newBitmap;

                // This null check is the only cache test; no resource id, size or played state is
                // compared, so a filled slot comes back as it is.
                if(inBitmap != null)
                    {
                        newBitmap = inBitmap;
                    }
                else
                    {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // RGB_565 is only a preference for 16 bits per pixel with no alpha
                        // channel; the decoder may still choose another config, for example when
                        // the image has per-pixel alpha.
                        option.inPreferredConfig = Bitmap.Config.RGB_565;

                        // decodeResource returns null when the resource cannot be decoded, and
                        // then the getWidth call below throws NullPointerException. The decoder
                        // may already have applied density scaling, and the width and height are
                        // measured after that.
                        newBitmap =	BitmapFactory.decodeResource(
                                context.getResources(),
                                ResourceId,
                                option);

                        //The original image's size
                        int bmp_width = newBitmap.getWidth();
                        int bmp_height = newBitmap.getHeight();

                        //Sets the scale
                        float scaleWidth = (float)desiredTileSize / (float)bmp_width;
                        // Each axis gets its own factor, so the aspect ratio is not kept: a 64x32
                        // bitmap with desiredTileSize 64 gets factors 1 and 2 and becomes 64x64.
                        float scaleHeight = (float)desiredTileSize  / (float)bmp_height;

                        // Scaling happens when either factor differs from 1. For example, an
                        // 80x100 drawable with size 80 gives a width factor of 1 and a height
                        // factor of 0.8, so it becomes 80x80.
                        if ((scaleWidth != 1) || (scaleHeight != 1))
                            {
                                //Sets the matrix used to scale the image
                                Matrix matrix = new Matrix();
                                // Applying postScale to a fresh identity matrix gives a pure scale
                                // about the origin, with no translation or rotation.
                                matrix.postScale(scaleWidth,scaleHeight);

                                // Builds a new bitmap of about bmp_width*scaleWidth by
                                // bmp_height*scaleHeight pixels, that is, desiredTileSize on each
                                // side; passing true filters the source, which smooths the result
                                // when it is scaled.
                                Bitmap resizedBitmap = Bitmap.createBitmap(
                                        newBitmap, 0, 0, bmp_width, bmp_height, matrix, true);

                                // Only the resized bitmap is returned, so the caller's slot caches
                                // the version that is desiredTileSize on each side.
                                newBitmap = resizedBitmap;
                            }
                    }
                // Non-null whenever decoding succeeded; when both factors were exactly 1, for
                // example a 48x48 bitmap with desiredTileSize 48, this is the decoded bitmap
                // itself with no copy made.
                return newBitmap;
            }
            
    }
