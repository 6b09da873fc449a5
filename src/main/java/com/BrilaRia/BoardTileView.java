/*
 * Turns a Tile into a bitmap scaled for one board cell, plus the rectangles used to draw it. The
 * constructor records the cell, stores the shared tile size and calls SetTileImage. SetTileImage
 * picks a static cache field by the tile's letter and played state, then fills that field through
 * LoadTileImage. The first request for a letter and state decodes and scales the resource, and
 * later requests reuse that same Bitmap object. The tile size is static, so the size in effect
 * when a bitmap is first cached stays for every later view of that letter and state.
 */
package com.BrilaRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BoardTileView
{
	/**
	 * Points at the static cached bitmap for this letter and state, so every view showing the same
	 * letter and state holds the same Bitmap object.
	 */
	public Bitmap Image;

	/**
	 * Covers the whole of Image, from 0,0 to its width and height, and is rebuilt on each
	 * SetTileImage call.
	 */
	public Rect sourceRect;

	/**
	 * Starts at 0,0 with the bitmap's size; nothing in this class moves it afterwards.
	 */
	public Rect destRect;
	
	/**
	 * Read only by SetTileImage; its Letter and IsPlayed pick the image, so changes to the tile
	 * appear only after SetTileImage runs again.
	 */
	public Tile tile;

	/**
	 * Board position as passed to the constructor; this class stores it but does not read it.
	 */
	public int Row;
	public int Column;

	public int RackIndex; // If this tile was recalled from the board, then its rack index

	public float recalledTileXStartPosition; // for recalled tile animation
	public float recalledTileYStartPosition; // for recalled tile animation
	
	/**
	 * Target width and height in pixels for newly loaded bitmaps, shared by all instances and
	 * overwritten by each constructor call; bitmaps already cached are not rescaled when it
	 * changes.
	 */
	private static float desiredTileSize;

	/**
	 * Copy of tile.IsPlayed taken at the last SetTileImage call, which may differ from the tile's
	 * current value.
	 */
	private boolean isPlayed;
	private String letter; // This is used for debuggin purposes

	public float currentScale = 1.0f;  // Used for animation
	public float currentAlpha = 1.0f;  // Used for animation
	
	/**
	 * Unplayed caches for the uppercase letters: "A" maps to tilea, "B" to tileb, and so on.
	 */
	private static Bitmap tilea, tileb, tilec, tiled, tilee, tilef, tileg, tileh;
	private static Bitmap tilei, tilej, tilek, tilel, tilem, tilen, tileo, tilep;
	private static Bitmap tileq, tiler, tiles, tilet, tileu, tilev, tilew, tilex;
	private static Bitmap tiley, tilez;

	/**
	 * Unplayed caches for the lowercase letters, where "a" maps to tile_a, plus tile_ for "_",
	 * which both branches of SetTileImage share.
	 */
	private static Bitmap tile_a, tile_b, tile_c, tile_d, tile_e, tile_f, tile_g, tile_h;
	private static Bitmap tile_i, tile_j, tile_k, tile_l, tile_m, tile_n, tile_o, tile_p;
	private static Bitmap tile_q, tile_r, tile_s, tile_t, tile_u, tile_v, tile_w, tile_x;
	private static Bitmap tile_y, tile_z, tile_;

	/**
	 * Played caches for the uppercase letters, such as "A" to tilea_played.
	 */
	private static Bitmap tilea_played, tileb_played, tilec_played, tiled_played, tilee_played, tilef_played, tileg_played, tileh_played;
	private static Bitmap tilei_played, tilej_played, tilek_played, tilel_played, tilem_played, tilen_played, tileo_played, tilep_played;
	private static Bitmap tileq_played, tiler_played, tiles_played, tilet_played, tileu_played, tilev_played, tilew_played, tilex_played;
	private static Bitmap tiley_played, tilez_played;

	/**
	 * Played caches for the lowercase letters, such as "a" to tile_a_played; "_" has no played
	 * field.
	 */
	private static Bitmap tile_a_played, tile_b_played, tile_c_played, tile_d_played, tile_e_played, tile_f_played, tile_g_played, tile_h_played;
	private static Bitmap tile_i_played, tile_j_played, tile_k_played, tile_l_played, tile_m_played, tile_n_played, tile_o_played, tile_p_played;
	private static Bitmap tile_q_played, tile_r_played, tile_s_played, tile_t_played, tile_u_played, tile_v_played, tile_w_played, tile_x_played;
	private static Bitmap tile_y_played, tile_z_played;
	
	/**
	 * The size is stored before SetTileImage runs because LoadTileImage reads it when it scales
	 * any bitmap not yet cached.
	 */
	public BoardTileView(Context mContext, Tile tile, int row, int col, float size)
	{
		Row = row;
		Column = col;
		
		this.tile = tile;
		// Every new view overwrites the shared size; a view built with a different size still gets
		// the earlier scale for any letter that is already cached.
		BoardTileView.desiredTileSize = size;
		
		SetTileImage(mContext);
	}

	/**
	 * Matches tile.Letter exactly and case-sensitively against "_", "a" to "z" and "A" to "Z". The
	 * letter must be one of these, or Image keeps its previous value, which is null on a first
	 * call, and the getWidth call at the end then throws. A null Letter throws at the first
	 * equals.
	 */
	public void SetTileImage(Context mContext)
	{
    	// Both fields are snapshots; only the branch choice below depends on isPlayed.
    	isPlayed = tile.IsPlayed;
    	letter = tile.Letter;
    	
		// Unplayed tiles use the tile_x resources for lowercase and the tilex resources for
		// uppercase.
		if (!isPlayed)
		{
			// Each branch passes the current cache value into LoadTileImage and writes the result
			// back to the cache and to Image. A first unplayed "b" decodes R.drawable.tile_b and
			// stores it in tile_b; a second "b" gets that same object back with no decode.
			if (tile.Letter.equals("_")) { Image = tile_ = LoadTileImage(mContext, R.drawable.tile_, tile_); }
	    	else if (tile.Letter.equals("a")) { Image = tile_a = LoadTileImage(mContext, R.drawable.tile_a, tile_a); }
	    	else if (tile.Letter.equals("b")) { Image = tile_b = LoadTileImage(mContext, R.drawable.tile_b, tile_b); }
	    	else if (tile.Letter.equals("c")) { Image = tile_c = LoadTileImage(mContext, R.drawable.tile_c, tile_c); }
	    	else if (tile.Letter.equals("d")) { Image = tile_d = LoadTileImage(mContext, R.drawable.tile_d, tile_d); }
	    	else if (tile.Letter.equals("e")) { Image = tile_e = LoadTileImage(mContext, R.drawable.tile_e, tile_e); }
	    	else if (tile.Letter.equals("f")) { Image = tile_f = LoadTileImage(mContext, R.drawable.tile_f, tile_f); }
	    	else if (tile.Letter.equals("g")) { Image = tile_g = LoadTileImage(mContext, R.drawable.tile_g, tile_g); }
	    	else if (tile.Letter.equals("h")) { Image = tile_h = LoadTileImage(mContext, R.drawable.tile_h, tile_h); }
	    	else if (tile.Letter.equals("i")) { Image = tile_i = LoadTileImage(mContext, R.drawable.tile_i, tile_i); }
	    	else if (tile.Letter.equals("j")) { Image = tile_j = LoadTileImage(mContext, R.drawable.tile_j, tile_j); }
	    	else if (tile.Letter.equals("k")) { Image = tile_k = LoadTileImage(mContext, R.drawable.tile_k, tile_k); }
	    	else if (tile.Letter.equals("l")) { Image = tile_l = LoadTileImage(mContext, R.drawable.tile_l, tile_l); }
	    	else if (tile.Letter.equals("m")) { Image = tile_m = LoadTileImage(mContext, R.drawable.tile_m, tile_m); }
	    	else if (tile.Letter.equals("n")) { Image = tile_n = LoadTileImage(mContext, R.drawable.tile_n, tile_n); }
	    	else if (tile.Letter.equals("o")) { Image = tile_o = LoadTileImage(mContext, R.drawable.tile_o, tile_o); }
	    	else if (tile.Letter.equals("p")) { Image = tile_p = LoadTileImage(mContext, R.drawable.tile_p, tile_p); }
	    	else if (tile.Letter.equals("q")) { Image = tile_q = LoadTileImage(mContext, R.drawable.tile_q, tile_q); }
	    	else if (tile.Letter.equals("r")) { Image = tile_r = LoadTileImage(mContext, R.drawable.tile_r, tile_r); }
	    	else if (tile.Letter.equals("s")) { Image = tile_s = LoadTileImage(mContext, R.drawable.tile_s, tile_s); }
	    	else if (tile.Letter.equals("t")) { Image = tile_t = LoadTileImage(mContext, R.drawable.tile_t, tile_t); }
	    	else if (tile.Letter.equals("u")) { Image = tile_u = LoadTileImage(mContext, R.drawable.tile_u, tile_u); }
	    	else if (tile.Letter.equals("v")) { Image = tile_v = LoadTileImage(mContext, R.drawable.tile_v, tile_v); }
	    	else if (tile.Letter.equals("w")) { Image = tile_w = LoadTileImage(mContext, R.drawable.tile_w, tile_w); }
	    	else if (tile.Letter.equals("x")) { Image = tile_x = LoadTileImage(mContext, R.drawable.tile_x, tile_x); }
	    	else if (tile.Letter.equals("y")) { Image = tile_y = LoadTileImage(mContext, R.drawable.tile_y, tile_y); }
	    	else if (tile.Letter.equals("z")) { Image = tile_z = LoadTileImage(mContext, R.drawable.tile_z, tile_z); }
	    	
	    	else if (tile.Letter.equals("A")) { Image = tilea = LoadTileImage(mContext, R.drawable.tilea, tilea); }
	    	else if (tile.Letter.equals("B")) { Image = tileb = LoadTileImage(mContext, R.drawable.tileb, tileb); }
	    	else if (tile.Letter.equals("C")) { Image = tilec = LoadTileImage(mContext, R.drawable.tilec, tilec); }
	    	else if (tile.Letter.equals("D")) { Image = tiled = LoadTileImage(mContext, R.drawable.tiled, tiled); }
	    	else if (tile.Letter.equals("E")) { Image = tilee = LoadTileImage(mContext, R.drawable.tilee, tilee); }
	    	else if (tile.Letter.equals("F")) { Image = tilef = LoadTileImage(mContext, R.drawable.tilef, tilef); }
	    	else if (tile.Letter.equals("G")) { Image = tileg = LoadTileImage(mContext, R.drawable.tileg, tileg); }
	    	else if (tile.Letter.equals("H")) { Image = tileh = LoadTileImage(mContext, R.drawable.tileh, tileh); }
	    	else if (tile.Letter.equals("I")) { Image = tilei = LoadTileImage(mContext, R.drawable.tilei, tilei); }
	    	else if (tile.Letter.equals("J")) { Image = tilej = LoadTileImage(mContext, R.drawable.tilej, tilej); }
	    	else if (tile.Letter.equals("K")) { Image = tilek = LoadTileImage(mContext, R.drawable.tilek, tilek); }
	    	else if (tile.Letter.equals("L")) { Image = tilel = LoadTileImage(mContext, R.drawable.tilel, tilel); }
	    	else if (tile.Letter.equals("M")) { Image = tilem = LoadTileImage(mContext, R.drawable.tilem, tilem); }
	    	else if (tile.Letter.equals("N")) { Image = tilen = LoadTileImage(mContext, R.drawable.tilen, tilen); }
	    	else if (tile.Letter.equals("O")) { Image = tileo = LoadTileImage(mContext, R.drawable.tileo, tileo); }
	    	else if (tile.Letter.equals("P")) { Image = tilep = LoadTileImage(mContext, R.drawable.tilep, tilep); }
	    	else if (tile.Letter.equals("Q")) { Image = tileq = LoadTileImage(mContext, R.drawable.tileq, tileq); }
	    	else if (tile.Letter.equals("R")) { Image = tiler = LoadTileImage(mContext, R.drawable.tiler, tiler); }
	    	else if (tile.Letter.equals("S")) { Image = tiles = LoadTileImage(mContext, R.drawable.tiles, tiles); }
	    	else if (tile.Letter.equals("T")) { Image = tilet = LoadTileImage(mContext, R.drawable.tilet, tilet); }
	    	else if (tile.Letter.equals("U")) { Image = tileu = LoadTileImage(mContext, R.drawable.tileu, tileu); }
	    	else if (tile.Letter.equals("V")) { Image = tilev = LoadTileImage(mContext, R.drawable.tilev, tilev); }
	    	else if (tile.Letter.equals("W")) { Image = tilew = LoadTileImage(mContext, R.drawable.tilew, tilew); }
	    	else if (tile.Letter.equals("X")) { Image = tilex = LoadTileImage(mContext, R.drawable.tilex, tilex); }
	    	else if (tile.Letter.equals("Y")) { Image = tiley = LoadTileImage(mContext, R.drawable.tiley, tiley); }
	    	else if (tile.Letter.equals("Z")) { Image = tilez = LoadTileImage(mContext, R.drawable.tilez, tilez); }
		}
		else
		{
			// The played branch mirrors the unplayed one with the *_played resources, except that
			// "_" still loads R.drawable.tile_ into the shared tile_ cache, so a blank looks the
			// same played or not.
			if (tile.Letter.equals("_")) { Image = tile_ = LoadTileImage(mContext, R.drawable.tile_, tile_); }
	    	else if (tile.Letter.equals("a")) { Image = tile_a_played = LoadTileImage(mContext, R.drawable.tile_a_played, tile_a_played); }
	    	else if (tile.Letter.equals("b")) { Image = tile_b_played = LoadTileImage(mContext, R.drawable.tile_b_played, tile_b_played); }
	    	else if (tile.Letter.equals("c")) { Image = tile_c_played = LoadTileImage(mContext, R.drawable.tile_c_played, tile_c_played); }
	    	else if (tile.Letter.equals("d")) { Image = tile_d_played = LoadTileImage(mContext, R.drawable.tile_d_played, tile_d_played); }
	    	else if (tile.Letter.equals("e")) { Image = tile_e_played = LoadTileImage(mContext, R.drawable.tile_e_played, tile_e_played); }
	    	else if (tile.Letter.equals("f")) { Image = tile_f_played = LoadTileImage(mContext, R.drawable.tile_f_played, tile_f_played); }
	    	else if (tile.Letter.equals("g")) { Image = tile_g_played = LoadTileImage(mContext, R.drawable.tile_g_played, tile_g_played); }
	    	else if (tile.Letter.equals("h")) { Image = tile_h_played = LoadTileImage(mContext, R.drawable.tile_h_played, tile_h_played); }
	    	else if (tile.Letter.equals("i")) { Image = tile_i_played = LoadTileImage(mContext, R.drawable.tile_i_played, tile_i_played); }
	    	else if (tile.Letter.equals("j")) { Image = tile_j_played = LoadTileImage(mContext, R.drawable.tile_j_played, tile_j_played); }
	    	else if (tile.Letter.equals("k")) { Image = tile_k_played = LoadTileImage(mContext, R.drawable.tile_k_played, tile_k_played); }
	    	else if (tile.Letter.equals("l")) { Image = tile_l_played = LoadTileImage(mContext, R.drawable.tile_l_played, tile_l_played); }
	    	else if (tile.Letter.equals("m")) { Image = tile_m_played = LoadTileImage(mContext, R.drawable.tile_m_played, tile_m_played); }
	    	else if (tile.Letter.equals("n")) { Image = tile_n_played = LoadTileImage(mContext, R.drawable.tile_n_played, tile_n_played); }
	    	else if (tile.Letter.equals("o")) { Image = tile_o_played = LoadTileImage(mContext, R.drawable.tile_o_played, tile_o_played); }
	    	else if (tile.Letter.equals("p")) { Image = tile_p_played = LoadTileImage(mContext, R.drawable.tile_p_played, tile_p_played); }
	    	else if (tile.Letter.equals("q")) { Image = tile_q_played = LoadTileImage(mContext, R.drawable.tile_q_played, tile_q_played); }
	    	else if (tile.Letter.equals("r")) { Image = tile_r_played = LoadTileImage(mContext, R.drawable.tile_r_played, tile_r_played); }
	    	else if (tile.Letter.equals("s")) { Image = tile_s_played = LoadTileImage(mContext, R.drawable.tile_s_played, tile_s_played); }
	    	else if (tile.Letter.equals("t")) { Image = tile_t_played = LoadTileImage(mContext, R.drawable.tile_t_played, tile_t_played); }
	    	else if (tile.Letter.equals("u")) { Image = tile_u_played = LoadTileImage(mContext, R.drawable.tile_u_played, tile_u_played); }
	    	else if (tile.Letter.equals("v")) { Image = tile_v_played = LoadTileImage(mContext, R.drawable.tile_v_played, tile_v_played); }
	    	else if (tile.Letter.equals("w")) { Image = tile_w_played = LoadTileImage(mContext, R.drawable.tile_w_played, tile_w_played); }
	    	else if (tile.Letter.equals("x")) { Image = tile_x_played = LoadTileImage(mContext, R.drawable.tile_x_played, tile_x_played); }
	    	else if (tile.Letter.equals("y")) { Image = tile_y_played = LoadTileImage(mContext, R.drawable.tile_y_played, tile_y_played); }
	    	else if (tile.Letter.equals("z")) { Image = tile_z_played = LoadTileImage(mContext, R.drawable.tile_z_played, tile_z_played); }
	    	
	    	else if (tile.Letter.equals("A")) { Image = tilea_played = LoadTileImage(mContext, R.drawable.tilea_played, tilea_played); }
	    	else if (tile.Letter.equals("B")) { Image = tileb_played = LoadTileImage(mContext, R.drawable.tileb_played, tileb_played); }
	    	else if (tile.Letter.equals("C")) { Image = tilec_played = LoadTileImage(mContext, R.drawable.tilec_played, tilec_played); }
	    	else if (tile.Letter.equals("D")) { Image = tiled_played = LoadTileImage(mContext, R.drawable.tiled_played, tiled_played); }
	    	else if (tile.Letter.equals("E")) { Image = tilee_played = LoadTileImage(mContext, R.drawable.tilee_played, tilee_played); }
	    	else if (tile.Letter.equals("F")) { Image = tilef_played = LoadTileImage(mContext, R.drawable.tilef_played, tilef_played); }
	    	else if (tile.Letter.equals("G")) { Image = tileg_played = LoadTileImage(mContext, R.drawable.tileg_played, tileg_played); }
	    	else if (tile.Letter.equals("H")) { Image = tileh_played = LoadTileImage(mContext, R.drawable.tileh_played, tileh_played); }
	    	else if (tile.Letter.equals("I")) { Image = tilei_played = LoadTileImage(mContext, R.drawable.tilei_played, tilei_played); }
	    	else if (tile.Letter.equals("J")) { Image = tilej_played = LoadTileImage(mContext, R.drawable.tilej_played, tilej_played); }
	    	else if (tile.Letter.equals("K")) { Image = tilek_played = LoadTileImage(mContext, R.drawable.tilek_played, tilek_played); }
	    	else if (tile.Letter.equals("L")) { Image = tilel_played = LoadTileImage(mContext, R.drawable.tilel_played, tilel_played); }
	    	else if (tile.Letter.equals("M")) { Image = tilem_played = LoadTileImage(mContext, R.drawable.tilem_played, tilem_played); }
	    	else if (tile.Letter.equals("N")) { Image = tilen_played = LoadTileImage(mContext, R.drawable.tilen_played, tilen_played); }
	    	else if (tile.Letter.equals("O")) { Image = tileo_played = LoadTileImage(mContext, R.drawable.tileo_played, tileo_played); }
	    	else if (tile.Letter.equals("P")) { Image = tilep_played = LoadTileImage(mContext, R.drawable.tilep_played, tilep_played); }
	    	else if (tile.Letter.equals("Q")) { Image = tileq_played = LoadTileImage(mContext, R.drawable.tileq_played, tileq_played); }
	    	else if (tile.Letter.equals("R")) { Image = tiler_played = LoadTileImage(mContext, R.drawable.tiler_played, tiler_played); }
	    	else if (tile.Letter.equals("S")) { Image = tiles_played = LoadTileImage(mContext, R.drawable.tiles_played, tiles_played); }
	    	else if (tile.Letter.equals("T")) { Image = tilet_played = LoadTileImage(mContext, R.drawable.tilet_played, tilet_played); }
	    	else if (tile.Letter.equals("U")) { Image = tileu_played = LoadTileImage(mContext, R.drawable.tileu_played, tileu_played); }
	    	else if (tile.Letter.equals("V")) { Image = tilev_played = LoadTileImage(mContext, R.drawable.tilev_played, tilev_played); }
	    	else if (tile.Letter.equals("W")) { Image = tilew_played = LoadTileImage(mContext, R.drawable.tilew_played, tilew_played); }
	    	else if (tile.Letter.equals("X")) { Image = tilex_played = LoadTileImage(mContext, R.drawable.tilex_played, tilex_played); }
	    	else if (tile.Letter.equals("Y")) { Image = tiley_played = LoadTileImage(mContext, R.drawable.tiley_played, tiley_played); }
	    	else if (tile.Letter.equals("Z")) { Image = tilez_played = LoadTileImage(mContext, R.drawable.tilez_played, tilez_played); }
		}
		
		// Both rectangles follow the bitmap's actual size, not desiredTileSize, so a bitmap cached
		// at an earlier size or left unscaled keeps its own dimensions here; with a size of 48 and
		// a square source, both are 48 by 48.
		sourceRect = new Rect(0, 0, Image.getWidth(), Image.getHeight());
		destRect = new Rect(0, 0, Image.getWidth(), Image.getHeight());
	}
	
	/**
	 * Returns storedBitmap if it is non-null; otherwise it decodes resid and scales it to
	 * desiredTileSize. It never writes to a cache field itself, so the caller must assign the
	 * result back or the next call decodes again.
	 */
	private static Bitmap LoadTileImage(Context mContext, int resid, Bitmap storedBitmap)
	{		
		// This check ignores desiredTileSize, so a cached bitmap comes back as it is even after
		// the shared size has changed.
		if (storedBitmap != null)
		{
			// Bitmap already loaded, so just return it
			return storedBitmap;
		}
		
		// Decodes with RGB_565, which stores 16 bits per pixel and has no alpha channel, so any
		// transparency in the resource is lost.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeResource returns null if the resource cannot be decoded, and the getWidth call
		// below would then throw. The decoded size may already reflect density scaling, and the
		// scale factors below are computed from this decoded size.
		Bitmap originalBitmap = BitmapFactory.decodeResource(mContext.getResources(), resid, options);
		
		// Scale the bitmap to the correct size
		int bitmapWidth = originalBitmap.getWidth();
		// Width and height are read separately because the two axes are scaled independently.
		int bitmapHeight = originalBitmap.getHeight();
		
		// Each axis gets its own factor, so a non-square image is stretched to a square. With a
		// size of 48, a 64 by 64 bitmap gets 0.75 on both axes, and a 64 by 32 bitmap gets 0.75
		// and 1.5, so both become 48 by 48.
		float xscale = (float)BoardTileView.desiredTileSize / (float)bitmapWidth;
		float yscale = (float)BoardTileView.desiredTileSize / (float)bitmapHeight;

		// Returns unscaled if either axis already matches exactly, not only when both do. With a
		// size of 48, a 48 by 64 bitmap has xscale 1 and yscale 0.75, so it comes back as 48 by
		// 64. The test is exact float equality, so a factor such as 0.9999 still goes through
		// scaling.
		if (xscale == 1 || yscale == 1)
		{
			// No scaling needed
			return originalBitmap;
		}

		// create a matrix object
		Matrix matrix = new Matrix();
		
		// resize the bitmap
		matrix.postScale(xscale, yscale);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        
		// The scaled copy is what the caller stores in the cache field, so later views of this
		// letter and state reuse it at this size.
		return resizedBitmap;
	}	
}
