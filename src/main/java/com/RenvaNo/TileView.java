/*
 * Shows one letter tile as an Android ImageView, and also hands out shared decoded bitmaps of the
 * same tile artwork. A view built with a Tile and a width picks a drawable from the tile's letter
 * and played flag, sets it as its image, and sizes itself as a square of that width. The static
 * GetBitmap path maps a letter and flag through the same table. It decodes each drawable once and
 * keeps the result in a static field, so every later call for that letter and flag gets the same
 * Bitmap object, from any caller or context. The two lookups are separate copies of one mapping,
 * so a new tile image must be added to both, and GetBitmap also needs its own cache field.
 */
package com.RenvaNo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Holds the Tile it draws and the square side length in pixels. The image and size are applied
 * only when SetTileImage runs, which the three-argument constructor does once. A later change to
 * the tile's letter or played flag shows on screen only after SetTileImage is called again.
 */
public class TileView extends ImageView {
	/**
	 * Read by GetImageResource for Letter and IsPlayed. It stays null after the one-argument
	 * constructor, and GetImageResource then throws a NullPointerException on its first
	 * dereference. It must therefore be assigned before SetTileImage or GetImageResource is
	 * called.
	 */
	public Tile tile;
    /**
     * Side length in pixels, used for both layout height and layout width. It is private and only
     * set by the three-argument constructor, so it stays 0 for views built with the one-argument
     * constructor.
     */
    private int Width; 
    public int RackIndex;
    
    /**
     * Lazy cache for the '_' artwork. '_' has a single cache shared by the played and unplayed
     * branches of GetBitmap, and this cache is also the fallback for any unmatched letter, so all
     * those cases return this one Bitmap object.
     */
    private static Bitmap tile_;
    /**
     * Fields named with a bare letter, tilea through tilez, cache the uppercase letters A to Z;
     * the lowercase letters use the underscore names further down. Each field is null until
     * GetBitmap first asks for that letter in the unplayed state.
     */
    private static Bitmap tilea;
    private static Bitmap tileb;
    private static Bitmap tilec;
    private static Bitmap tiled;
    private static Bitmap tilee;
    private static Bitmap tilef;
    private static Bitmap tileg;
    private static Bitmap tileh;
    private static Bitmap tilei;
    private static Bitmap tilej;
    private static Bitmap tilek;
    private static Bitmap tilel;
    private static Bitmap tilem;
    private static Bitmap tilen;
    private static Bitmap tileo;
    private static Bitmap tilep;
    private static Bitmap tileq;
    private static Bitmap tiler;
    private static Bitmap tiles;
    private static Bitmap tilet;
    private static Bitmap tileu;
    private static Bitmap tilev;
    private static Bitmap tilew;
    private static Bitmap tilex;
    private static Bitmap tiley;
    private static Bitmap tilez;
    /**
     * Caches for lowercase a to z in the unplayed state. The extra underscore is the only thing
     * that separates these names from the uppercase fields above, so swapping a pair would swap
     * the case of the letter that gets drawn.
     */
    private static Bitmap tile_a;
    private static Bitmap tile_b;
    private static Bitmap tile_c;
    private static Bitmap tile_d;
    private static Bitmap tile_e;
    private static Bitmap tile_f;
    private static Bitmap tile_g;
    private static Bitmap tile_h;
    private static Bitmap tile_i;
    private static Bitmap tile_j;
    private static Bitmap tile_k;
    private static Bitmap tile_l;
    private static Bitmap tile_m;
    private static Bitmap tile_n;
    private static Bitmap tile_o;
    private static Bitmap tile_p;
    private static Bitmap tile_q;
    private static Bitmap tile_r;
    private static Bitmap tile_s;
    private static Bitmap tile_t;
    private static Bitmap tile_u;
    private static Bitmap tile_v;
    private static Bitmap tile_w;
    private static Bitmap tile_x;
    private static Bitmap tile_y;
    private static Bitmap tile_z;
    
    /**
     * Played-state caches, filled only by the played branch of GetBitmap: tile_a_played to
     * tile_z_played for lowercase, tilea_played to tilez_played for uppercase, following the same
     * naming as the unplayed fields. Being static, they are shared by all views and keep their
     * decoded pixels for as long as the class stays loaded.
     */
    private static Bitmap tile_a_played;
    private static Bitmap tile_b_played;
    private static Bitmap tile_c_played;
    private static Bitmap tile_d_played;
    private static Bitmap tile_e_played;
    private static Bitmap tile_f_played;
    private static Bitmap tile_g_played;
    private static Bitmap tile_h_played;
    private static Bitmap tile_i_played;
    private static Bitmap tile_j_played;
    private static Bitmap tile_k_played;
    private static Bitmap tile_l_played;
    private static Bitmap tile_m_played;
    private static Bitmap tile_n_played;
    private static Bitmap tile_o_played;
    private static Bitmap tile_p_played;
    private static Bitmap tile_q_played;
    private static Bitmap tile_r_played;
    private static Bitmap tile_s_played;
    private static Bitmap tile_t_played;
    private static Bitmap tile_u_played;
    private static Bitmap tile_v_played;
    private static Bitmap tile_w_played;
    private static Bitmap tile_x_played; 
    private static Bitmap tile_y_played;
    private static Bitmap tile_z_played;
    private static Bitmap tilea_played;
    private static Bitmap tileb_played;
    private static Bitmap tilec_played;
    private static Bitmap tiled_played;
    private static Bitmap tilee_played;
    private static Bitmap tilef_played;
    private static Bitmap tileg_played;
    private static Bitmap tileh_played;
    private static Bitmap tilei_played;
    private static Bitmap tilej_played;
    private static Bitmap tilek_played;
    private static Bitmap tilel_played;
    private static Bitmap tilem_played;
    private static Bitmap tilen_played;
    private static Bitmap tileo_played;
    private static Bitmap tilep_played;
    private static Bitmap tileq_played;
    private static Bitmap tiler_played;
    private static Bitmap tiles_played;
    private static Bitmap tilet_played;
    private static Bitmap tileu_played;
    private static Bitmap tilev_played;
    private static Bitmap tilew_played;
    private static Bitmap tilex_played;
    private static Bitmap tiley_played;
    private static Bitmap tilez_played;
    
    /**
     * Sets no image and no size. Width cannot be changed from outside, so even after tile is
     * assigned, SetTileImage on a view built this way would produce a 0 by 0 square.
     */
    public TileView(Context context) {
    	
        super(context);
    }
    
    /**
     * Stores the tile and width, then applies the image and layout right away. inTile must be
     * non-null and have a non-null Letter when this runs.
     */
    public TileView(Context context, Tile inTile, double width) {
    	
        super(context);
        
        tile = inTile;
        // The cast truncates toward zero, so a width of 47.9 gives a 47 by 47 pixel square and a
        // width below 1 gives 0.
        Width = (int) width;
        // Must follow the two assignments above, because it reads both tile and Width.
        SetTileImage();
    }
    
    /**
     * Maps the tile's letter and played flag to a drawable id through a case-sensitive chain of
     * String.equals tests. Lowercase letters map to tile_x names and uppercase letters to tilex
     * names, each with a _played variant when the flag is set. For example, Letter "q" unplayed
     * gives R.drawable.tile_q, while "Q" played gives R.drawable.tileq_played.
     */
    public int GetImageResource()
    {
    	String letter;
    	// Copied to a local so that the played or unplayed branch is chosen once; inside each
    	// branch only the letter decides the result.
    	boolean IsPlayed = tile.IsPlayed;
    	
    	// equals is called on the letter itself rather than on the constant, so a null Letter
    	// throws at the first test below instead of falling back to tile_.
    	letter = tile.Letter;
    	
    	// Unplayed branch with 53 candidates: '_', then a to z, then A to Z. Each case returns at
    	// its first match. Because all the strings are distinct, the order only changes how many
    	// comparisons run, never the result.
    	if (!IsPlayed) {
	    	if (letter.equals("_"))
	    		return R.drawable.tile_;
	    	else if (tile.Letter.equals("a"))
	    		return R.drawable.tile_a;
	    	else if (tile.Letter.equals("b"))
	    		return R.drawable.tile_b;
	    	else if (tile.Letter.equals("c"))
	    		return R.drawable.tile_c;
	    	else if (tile.Letter.equals("d"))
	    		return R.drawable.tile_d;
	    	else if (tile.Letter.equals("e"))
	    		return R.drawable.tile_e;
	    	else if (tile.Letter.equals("f"))
	    		return R.drawable.tile_f;
	    	else if (tile.Letter.equals("g"))
	    		return R.drawable.tile_g;
	    	else if (tile.Letter.equals("h"))
	    		return R.drawable.tile_h;
	    	else if (tile.Letter.equals("i"))
	    		return R.drawable.tile_i;
	    	else if (tile.Letter.equals("j"))
	    		return R.drawable.tile_j;
	    	else if (tile.Letter.equals("k"))
	    		return R.drawable.tile_k;
	    	else if (tile.Letter.equals("l"))
	    		return R.drawable.tile_l;
	    	else if (tile.Letter.equals("m"))
	    		return R.drawable.tile_m;
	    	else if (tile.Letter.equals("n"))
	    		return R.drawable.tile_n;
	    	else if (tile.Letter.equals("o"))
	    		return R.drawable.tile_o;
	    	else if (tile.Letter.equals("p"))
	    		return R.drawable.tile_p;
	    	else if (tile.Letter.equals("q"))
	    		return R.drawable.tile_q;
	    	else if (tile.Letter.equals("r"))
	    		return R.drawable.tile_r;
	    	else if (tile.Letter.equals("s"))
	    		return R.drawable.tile_s;
	    	else if (tile.Letter.equals("t"))
	    		return R.drawable.tile_t;
	    	else if (tile.Letter.equals("u"))
	    		return R.drawable.tile_u;
	    	else if (tile.Letter.equals("v"))
	    		return R.drawable.tile_v;
	    	else if (tile.Letter.equals("w"))
	    		return R.drawable.tile_w;
	    	else if (tile.Letter.equals("x"))
	    		return R.drawable.tile_x;
	    	else if (tile.Letter.equals("y"))
	    		return R.drawable.tile_y;
	    	else if (tile.Letter.equals("z"))
	    		return R.drawable.tile_z;
	    	else if (tile.Letter.equals("A"))
	    		return R.drawable.tilea;
	    	else if (tile.Letter.equals("B"))
	    		return R.drawable.tileb;
	    	else if (tile.Letter.equals("C"))
	    		return R.drawable.tilec;
	    	else if (tile.Letter.equals("D"))
	    		return R.drawable.tiled;
	    	else if (tile.Letter.equals("E"))
	    		return R.drawable.tilee;
	    	else if (tile.Letter.equals("F"))
	    		return R.drawable.tilef;
	    	else if (tile.Letter.equals("G"))
	    		return R.drawable.tileg;
	    	else if (tile.Letter.equals("H"))
	    		return R.drawable.tileh;
	    	else if (tile.Letter.equals("I"))
	    		return R.drawable.tilei;
	    	else if (tile.Letter.equals("J"))
	    		return R.drawable.tilej;
	    	else if (tile.Letter.equals("K"))
	    		return R.drawable.tilek;
	    	else if (tile.Letter.equals("L"))
	    		return R.drawable.tilel;
	    	else if (tile.Letter.equals("M"))
	    		return R.drawable.tilem;
	    	else if (tile.Letter.equals("N"))
	    		return R.drawable.tilen;
	    	else if (tile.Letter.equals("O"))
	    		return R.drawable.tileo;
	    	else if (tile.Letter.equals("P"))
	    		return R.drawable.tilep;
	    	else if (tile.Letter.equals("Q"))
	    		return R.drawable.tileq;
	    	else if (tile.Letter.equals("R"))
	    		return R.drawable.tiler;
	    	else if (tile.Letter.equals("S"))
	    		return R.drawable.tiles;
	    	else if (tile.Letter.equals("T"))
	    		return R.drawable.tilet;
	    	else if (tile.Letter.equals("U"))
	    		return R.drawable.tileu;
	    	else if (tile.Letter.equals("V"))
	    		return R.drawable.tilev;
	    	else if (tile.Letter.equals("W"))
	    		return R.drawable.tilew;
	    	else if (tile.Letter.equals("X"))
	    		return R.drawable.tilex;	
	    	else if (tile.Letter.equals("Y"))
	    		return R.drawable.tiley;
	    	else if (tile.Letter.equals("Z"))
	    		return R.drawable.tilez;
    	}
    	else {
	    	// Mirrors the unplayed chain but returns the _played drawables. The exception is '_',
	    	// which keeps plain tile_ in both states.
	    	if (letter.equals("_"))
	    		return R.drawable.tile_;
	    	else if (tile.Letter.equals("a"))
	    		return R.drawable.tile_a_played;
	    	else if (tile.Letter.equals("b"))
	    		return R.drawable.tile_b_played;
	    	else if (tile.Letter.equals("c"))
	    		return R.drawable.tile_c_played;
	    	else if (tile.Letter.equals("d"))
	    		return R.drawable.tile_d_played;
	    	else if (tile.Letter.equals("e"))
	    		return R.drawable.tile_e_played;
	    	else if (tile.Letter.equals("f"))
	    		return R.drawable.tile_f_played;
	    	else if (tile.Letter.equals("g"))
	    		return R.drawable.tile_g_played;
	    	else if (tile.Letter.equals("h"))
	    		return R.drawable.tile_h_played;
	    	else if (tile.Letter.equals("i"))
	    		return R.drawable.tile_i_played;
	    	else if (tile.Letter.equals("j"))
	    		return R.drawable.tile_j_played;
	    	else if (tile.Letter.equals("k"))
	    		return R.drawable.tile_k_played;
	    	else if (tile.Letter.equals("l"))
	    		return R.drawable.tile_l_played;
	    	else if (tile.Letter.equals("m"))
	    		return R.drawable.tile_m_played;
	    	else if (tile.Letter.equals("n"))
	    		return R.drawable.tile_n_played;
	    	else if (tile.Letter.equals("o"))
	    		return R.drawable.tile_o_played;
	    	else if (tile.Letter.equals("p"))
	    		return R.drawable.tile_p_played;
	    	else if (tile.Letter.equals("q"))
	    		return R.drawable.tile_q_played;
	    	else if (tile.Letter.equals("r"))
	    		return R.drawable.tile_r_played;
	    	else if (tile.Letter.equals("s"))
	    		return R.drawable.tile_s_played;
	    	else if (tile.Letter.equals("t"))
	    		return R.drawable.tile_t_played;
	    	else if (tile.Letter.equals("u"))
	    		return R.drawable.tile_u_played;
	    	else if (tile.Letter.equals("v"))
	    		return R.drawable.tile_v_played;
	    	else if (tile.Letter.equals("w"))
	    		return R.drawable.tile_w_played;
	    	else if (tile.Letter.equals("x"))
	    		return R.drawable.tile_x_played;
	    	else if (tile.Letter.equals("y"))
	    		return R.drawable.tile_y_played;
	    	else if (tile.Letter.equals("z"))
	    		return R.drawable.tile_z_played;
	    	else if (tile.Letter.equals("A"))
	    		return R.drawable.tilea_played;
	    	else if (tile.Letter.equals("B"))
	    		return R.drawable.tileb_played;
	    	else if (tile.Letter.equals("C"))
	    		return R.drawable.tilec_played;
	    	else if (tile.Letter.equals("D"))
	    		return R.drawable.tiled_played;
	    	else if (tile.Letter.equals("E"))
	    		return R.drawable.tilee_played;
	    	else if (tile.Letter.equals("F"))
	    		return R.drawable.tilef_played;
	    	else if (tile.Letter.equals("G"))
	    		return R.drawable.tileg_played;
	    	else if (tile.Letter.equals("H"))
	    		return R.drawable.tileh_played;
	    	else if (tile.Letter.equals("I"))
	    		return R.drawable.tilei_played;
	    	else if (tile.Letter.equals("J"))
	    		return R.drawable.tilej_played;
	    	else if (tile.Letter.equals("K"))
	    		return R.drawable.tilek_played;
	    	else if (tile.Letter.equals("L"))
	    		return R.drawable.tilel_played;
	    	else if (tile.Letter.equals("M"))
	    		return R.drawable.tilem_played;
	    	else if (tile.Letter.equals("N"))
	    		return R.drawable.tilen_played;
	    	else if (tile.Letter.equals("O"))
	    		return R.drawable.tileo_played;
	    	else if (tile.Letter.equals("P"))
	    		return R.drawable.tilep_played;
	    	else if (tile.Letter.equals("Q"))
	    		return R.drawable.tileq_played;
	    	else if (tile.Letter.equals("R"))
	    		return R.drawable.tiler_played;
	    	else if (tile.Letter.equals("S"))
	    		return R.drawable.tiles_played;
	    	else if (tile.Letter.equals("T"))
	    		return R.drawable.tilet_played;
	    	else if (tile.Letter.equals("U"))
	    		return R.drawable.tileu_played;
	    	else if (tile.Letter.equals("V"))
	    		return R.drawable.tilev_played;
	    	else if (tile.Letter.equals("W"))
	    		return R.drawable.tilew_played;
	    	else if (tile.Letter.equals("X"))
	    		return R.drawable.tilex_played;	
	    	else if (tile.Letter.equals("Y"))
	    		return R.drawable.tiley_played;
	    	else if (tile.Letter.equals("Z"))
	    		return R.drawable.tilez_played;
    	}	    	
	    	
    	// Reached only when neither chain matched, such as for a digit, an empty string or a
    	// two-character string like "ab". These show the '_' artwork in either state instead of
    	// throwing.
    	return R.drawable.tile_;
    }
    
    /**
     * Applies the chosen drawable, then replaces the view's layout params with a fresh
     * RelativeLayout.LayoutParams sized Width by Width. Because the params object is new, any
     * margins or positioning rules set earlier on this view are lost. Positioning therefore has to
     * be done after this runs.
     */
    public void SetTileImage()
    {
    	// setImageResource loads the drawable through the view itself; it does not use the static
    	// bitmaps that GetBitmap caches.
    	setImageResource(GetImageResource());

        // WRAP_CONTENT is only the starting value; the next two lines overwrite both dimensions
        // with the fixed pixel size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Height and width come from the same value, so the view is always square; the ImageView's
        // scale type decides how the image fits into that square.
        params.height = Width;
        params.width = Width;

        // The params are the RelativeLayout type, so the view is meant to be added to a
        // RelativeLayout parent.
        setLayoutParams(params);
    }
    
    /**
     * Static lookup that returns a decoded Bitmap for a letter and played flag without needing a
     * view. It uses the same letter table and the same tile_ fallback as GetImageResource. Each
     * result is stored in its own static field so later calls skip decoding. The context is used
     * only on the first call for a given letter and flag; after that the cached bitmap is returned
     * whatever context is passed. Letter must be non-null.
     */
    public static Bitmap GetBitmap(Context context, String Letter, boolean IsPlayed)
    {
    	// Holds the chosen drawable id only for the LoadTileImage call in the branch that matched.
    	int resourceId;
    	
    	
    	// Unplayed branch. Each case names its drawable id and its cache field separately, so the
    	// two must agree; pairing a field with the wrong id would cache the wrong picture and
    	// serve it to every later caller.
    	if (!IsPlayed) {
	    	if (Letter.equals("_")) {
	    		resourceId = R.drawable.tile_;
	    		// LoadTileImage does not write to the cache, so assigning its result back to the
	    		// field is what makes the caching work. Without this assignment every call would
	    		// decode again. If decoding returns null, the field stays null and the next call
	    		// tries again.
	    		tile_ = LoadTileImage(context, resourceId, tile_);
	    		return tile_;    		
	    	}
	    	else if (Letter.equals("a")) {
	    		resourceId = R.drawable.tile_a;
	    		// Example: the first GetBitmap(ctx, "a", false) finds tile_a null, decodes
	    		// R.drawable.tile_a and stores it. A second call with "a" and false returns that
	    		// same object without decoding.
	    		tile_a = LoadTileImage(context, resourceId, tile_a);
	    		return tile_a;
	    	}
	    	else if (Letter.equals("b")) {
	    		resourceId = R.drawable.tile_b;
	    		tile_b = LoadTileImage(context, resourceId, tile_b);
	    		return tile_b;
	    	}
	    	else if (Letter.equals("c")) {
	    		resourceId = R.drawable.tile_c;
	    		tile_c = LoadTileImage(context, resourceId, tile_c);
	    		return tile_c;
	    	}
	    	else if (Letter.equals("d")) {
	    		resourceId = R.drawable.tile_d;
	    		tile_d = LoadTileImage(context, resourceId, tile_d);
	    		return tile_d;
	    	}
	    	else if (Letter.equals("e")) {
	    		resourceId = R.drawable.tile_e;
	    		tile_e = LoadTileImage(context, resourceId, tile_e);
	    		return tile_e;
	    	}
	    	else if (Letter.equals("f")) {
	    		resourceId = R.drawable.tile_f;
	    		tile_f = LoadTileImage(context, resourceId, tile_f);
	    		return tile_f;
	    	}
	    	else if (Letter.equals("g")) {
	    		resourceId = R.drawable.tile_g;
	    		tile_g = LoadTileImage(context, resourceId, tile_g);
	    		return tile_g;
	    	}
	    	else if (Letter.equals("h")) {
	    		resourceId = R.drawable.tile_h;
	    		tile_h = LoadTileImage(context, resourceId, tile_h);
	    		return tile_h;
	    	}
	    	else if (Letter.equals("i")) {
	    		resourceId = R.drawable.tile_i;
	    		tile_i = LoadTileImage(context, resourceId, tile_i);
	    		return tile_i;
	    	}
	    	else if (Letter.equals("j")) {
	    		resourceId = R.drawable.tile_j;
	    		tile_j = LoadTileImage(context, resourceId, tile_j);
	    		return tile_j;
	    	}
	    	else if (Letter.equals("k")) {
	    		resourceId = R.drawable.tile_k;
	    		tile_k = LoadTileImage(context, resourceId, tile_k);
	    		return tile_k;
	    	}
	    	else if (Letter.equals("l")) {
	    		resourceId = R.drawable.tile_l;
	    		tile_l = LoadTileImage(context, resourceId, tile_l);
	    		return tile_l;
	    	}
	    	else if (Letter.equals("m")) {
	    		resourceId = R.drawable.tile_m;
	    		tile_m = LoadTileImage(context, resourceId, tile_m);
	    		return tile_m;
	    	}
	    	else if (Letter.equals("n")) {
	    		resourceId = R.drawable.tile_n;
	    		tile_n = LoadTileImage(context, resourceId, tile_n);
	    		return tile_n;
	    	}
	    	else if (Letter.equals("o")) {
	    		resourceId = R.drawable.tile_o;
	    		tile_o = LoadTileImage(context, resourceId, tile_o);
	    		return tile_o;
	    	}
	    	else if (Letter.equals("p")) {
	    		resourceId = R.drawable.tile_p;
	    		tile_p = LoadTileImage(context, resourceId, tile_p);
	    		return tile_p;
	    	}
	    	else if (Letter.equals("q")) {
	    		resourceId = R.drawable.tile_q;
	    		tile_q = LoadTileImage(context, resourceId, tile_q);
	    		return tile_q;
	    	}
	    	else if (Letter.equals("r")) {
	    		resourceId = R.drawable.tile_r;
	    		tile_r = LoadTileImage(context, resourceId, tile_r);
	    		return tile_r;
	    	}
	    	else if (Letter.equals("s")) {
	    		resourceId = R.drawable.tile_s;
	    		tile_s = LoadTileImage(context, resourceId, tile_s);
	    		return tile_s;
	    	}
	    	else if (Letter.equals("t")) {
	    		resourceId = R.drawable.tile_t;
	    		tile_t = LoadTileImage(context, resourceId, tile_t);
	    		return tile_t;
	    	}
	    	else if (Letter.equals("u")) {
	    		resourceId = R.drawable.tile_u;
	    		tile_u = LoadTileImage(context, resourceId, tile_u);
	    		return tile_u;
	    	}
	    	else if (Letter.equals("v")) {
	    		resourceId = R.drawable.tile_v;
	    		tile_v = LoadTileImage(context, resourceId, tile_v);
	    		return tile_v;
	    	}
	    	else if (Letter.equals("w")) {
	    		resourceId = R.drawable.tile_w;
	    		tile_w = LoadTileImage(context, resourceId, tile_w);
	    		return tile_w;
	    	}
	    	else if (Letter.equals("x")) {
	    		resourceId = R.drawable.tile_x;
	    		tile_x = LoadTileImage(context, resourceId, tile_x);
	    		return tile_x;
	    	}
	    	else if (Letter.equals("y")) {
	    		resourceId = R.drawable.tile_y;
	    		tile_y = LoadTileImage(context, resourceId, tile_y);
	    		return tile_y;
	    	}
	    	else if (Letter.equals("z")) {
	    		resourceId = R.drawable.tile_z;
	    		tile_z = LoadTileImage(context, resourceId, tile_z);
	    		return tile_z;
	    	}
	    	else if (Letter.equals("A")) {
	    		// Uppercase A is stored in tilea, the field without an underscore, to match
	    		// R.drawable.tilea.
	    		resourceId = R.drawable.tilea;
	    		tilea = LoadTileImage(context, resourceId, tilea);
	    		return tilea;
	    	}
	    	else if (Letter.equals("B")) {
	    		resourceId = R.drawable.tileb;
	    		tileb = LoadTileImage(context, resourceId, tileb);
	    		return tileb;
	    	}
	    	else if (Letter.equals("C")) {
	    		resourceId = R.drawable.tilec;
	    		tilec = LoadTileImage(context, resourceId, tilec);
	    		return tilec;
	    	}
	    	else if (Letter.equals("D")) {
	    		resourceId = R.drawable.tiled;
	    		tiled = LoadTileImage(context, resourceId, tiled);
	    		return tiled;
	    	}
	    	else if (Letter.equals("E")) {
	    		resourceId = R.drawable.tilee;
	    		tilee = LoadTileImage(context, resourceId, tilee);
	    		return tilee;
	    	}
	    	else if (Letter.equals("F")) {
	    		resourceId = R.drawable.tilef;
	    		tilef = LoadTileImage(context, resourceId, tilef);
	    		return tilef;
	    	}
	    	else if (Letter.equals("G")) {
	    		resourceId = R.drawable.tileg;
	    		tileg = LoadTileImage(context, resourceId, tileg);
	    		return tileg;
	    	}
	    	else if (Letter.equals("H")) {
	    		resourceId = R.drawable.tileh;
	    		tileh = LoadTileImage(context, resourceId, tileh);
	    		return tileh;
	    	}
	    	else if (Letter.equals("I")) {
	    		resourceId = R.drawable.tilei;
	    		tilei = LoadTileImage(context, resourceId, tilei);
	    		return tilei;
	    	}
	    	else if (Letter.equals("J")) {
	    		resourceId = R.drawable.tilej;
	    		tilej = LoadTileImage(context, resourceId, tilej);
	    		return tilej;
	    	}
	    	else if (Letter.equals("K")) {
	    		resourceId = R.drawable.tilek;
	    		tilek = LoadTileImage(context, resourceId, tilek);
	    		return tilek;
	    	}
	    	else if (Letter.equals("L")) {
	    		resourceId = R.drawable.tilel;
	    		tilel = LoadTileImage(context, resourceId, tilel);
	    		return tilel;
	    	}
	    	else if (Letter.equals("M")) {
	    		resourceId = R.drawable.tilem;
	    		tilem = LoadTileImage(context, resourceId, tilem);
	    		return tilem;
	    	}
	    	else if (Letter.equals("N")) {
	    		resourceId = R.drawable.tilen;
	    		tilen = LoadTileImage(context, resourceId, tilen);
	    		return tilen;
	    	}
	    	else if (Letter.equals("O")) {
	    		resourceId = R.drawable.tileo;
	    		tileo = LoadTileImage(context, resourceId, tileo);
	    		return tileo;
	    	}
	    	else if (Letter.equals("P")) {
	    		resourceId = R.drawable.tilep;
	    		tilep = LoadTileImage(context, resourceId, tilep);
	    		return tilep;
	    	}
	    	else if (Letter.equals("Q")) {
	    		resourceId = R.drawable.tileq;
	    		tileq = LoadTileImage(context, resourceId, tileq);
	    		return tileq;
	    	}
	    	else if (Letter.equals("R")) {
	    		resourceId = R.drawable.tiler;
	    		tiler = LoadTileImage(context, resourceId, tiler);
	    		return tiler;
	    	}
	    	else if (Letter.equals("S")) {
	    		resourceId = R.drawable.tiles;
	    		tiles = LoadTileImage(context, resourceId, tiles);
	    		return tiles;
	    	}
	    	else if (Letter.equals("T")) {
	    		resourceId = R.drawable.tilet;
	    		tilet = LoadTileImage(context, resourceId, tilet);
	    		return tilet;
	    	}
	    	else if (Letter.equals("U")) {
	    		resourceId = R.drawable.tileu;
	    		tileu = LoadTileImage(context, resourceId, tileu);
	    		return tileu;
	    	}
	    	else if (Letter.equals("V")) {
	    		resourceId = R.drawable.tilev;
	    		tilev = LoadTileImage(context, resourceId, tilev);
	    		return tilev;
	    	}
	    	else if (Letter.equals("W")) {
	    		resourceId = R.drawable.tilew;
	    		tilew = LoadTileImage(context, resourceId, tilew);
	    		return tilew;
	    	}
	    	else if (Letter.equals("X")) {
	    		resourceId = R.drawable.tilex;
	    		tilex = LoadTileImage(context, resourceId, tilex);
	    		return tilex;
	    	}
	    	else if (Letter.equals("Y")) {
	    		resourceId = R.drawable.tiley;
	    		tiley = LoadTileImage(context, resourceId, tiley);
	    		return tiley;
	    	}
	    	else if (Letter.equals("Z")) {
	    		// Z is the last unplayed case. Any other string, such as "?", leaves the branch
	    		// and reaches the tile_ fallback at the end.
	    		resourceId = R.drawable.tilez;
	    		tilez = LoadTileImage(context, resourceId, tilez);
	    		return tilez;
	    	}
    	}
    	else {
	    	// Played '_' uses the unplayed tile_ field and id, so both states share one Bitmap
	    	// object.
	    	if (Letter.equals("_")) {
	    		resourceId = R.drawable.tile_;
	    		tile_ = LoadTileImage(context, resourceId, tile_);
	    		return tile_;    		
	    	}
	    	else if (Letter.equals("a")) {
	    		// Played lowercase letters have their own _played fields. A letter used in both
	    		// states is therefore decoded and cached twice, once for each state.
	    		resourceId = R.drawable.tile_a_played;
	    		tile_a_played = LoadTileImage(context, resourceId, tile_a_played);
	    		return tile_a_played;
	    	}
	    	else if (Letter.equals("b")) {
	    		resourceId = R.drawable.tile_b_played;
	    		tile_b_played = LoadTileImage(context, resourceId, tile_b_played);
	    		return tile_b_played;
	    	}
	    	else if (Letter.equals("c")) {
	    		resourceId = R.drawable.tile_c_played;
	    		tile_c_played = LoadTileImage(context, resourceId, tile_c_played);
	    		return tile_c_played;
	    	}
	    	else if (Letter.equals("d")) {
	    		resourceId = R.drawable.tile_d_played;
	    		tile_d_played = LoadTileImage(context, resourceId, tile_d_played);
	    		return tile_d_played;
	    	}
	    	else if (Letter.equals("e")) {
	    		resourceId = R.drawable.tile_e_played;
	    		tile_e_played = LoadTileImage(context, resourceId, tile_e_played);
	    		return tile_e_played;
	    	}
	    	else if (Letter.equals("f")) {
	    		resourceId = R.drawable.tile_f_played;
	    		tile_f_played = LoadTileImage(context, resourceId, tile_f_played);
	    		return tile_f_played;
	    	}
	    	else if (Letter.equals("g")) {
	    		resourceId = R.drawable.tile_g_played;
	    		tile_g_played = LoadTileImage(context, resourceId, tile_g_played);
	    		return tile_g_played;
	    	}
	    	else if (Letter.equals("h")) {
	    		resourceId = R.drawable.tile_h_played;
	    		tile_h_played = LoadTileImage(context, resourceId, tile_h_played);
	    		return tile_h_played;
	    	}
	    	else if (Letter.equals("i")) {
	    		resourceId = R.drawable.tile_i_played;
	    		tile_i_played = LoadTileImage(context, resourceId, tile_i_played);
	    		return tile_i_played;
	    	}
	    	else if (Letter.equals("j")) {
	    		resourceId = R.drawable.tile_j_played;
	    		tile_j_played = LoadTileImage(context, resourceId, tile_j_played);
	    		return tile_j_played;
	    	}
	    	else if (Letter.equals("k")) {
	    		resourceId = R.drawable.tile_k_played;
	    		tile_k_played = LoadTileImage(context, resourceId, tile_k_played);
	    		return tile_k_played;
	    	}
	    	else if (Letter.equals("l")) {
	    		resourceId = R.drawable.tile_l_played;
	    		tile_l_played = LoadTileImage(context, resourceId, tile_l_played);
	    		return tile_l_played;
	    	}
	    	else if (Letter.equals("m")) {
	    		resourceId = R.drawable.tile_m_played;
	    		tile_m_played = LoadTileImage(context, resourceId, tile_m_played);
	    		return tile_m_played;
	    	}
	    	else if (Letter.equals("n")) {
	    		resourceId = R.drawable.tile_n_played;
	    		tile_n_played = LoadTileImage(context, resourceId, tile_n_played);
	    		return tile_n_played;
	    	}
	    	else if (Letter.equals("o")) {
	    		resourceId = R.drawable.tile_o_played;
	    		tile_o_played = LoadTileImage(context, resourceId, tile_o_played);
	    		return tile_o_played;
	    	}
	    	else if (Letter.equals("p")) {
	    		resourceId = R.drawable.tile_p_played;
	    		tile_p_played = LoadTileImage(context, resourceId, tile_p_played);
	    		return tile_p_played;
	    	}
	    	else if (Letter.equals("q")) {
	    		resourceId = R.drawable.tile_q_played;
	    		tile_q_played = LoadTileImage(context, resourceId, tile_q_played);
	    		return tile_q_played;
	    	}
	    	else if (Letter.equals("r")) {
	    		resourceId = R.drawable.tile_r_played;
	    		tile_r_played = LoadTileImage(context, resourceId, tile_r_played);
	    		return tile_r_played;
	    	}
	    	else if (Letter.equals("s")) {
	    		resourceId = R.drawable.tile_s_played;
	    		tile_s_played = LoadTileImage(context, resourceId, tile_s_played);
	    		return tile_s_played;
	    	}
	    	else if (Letter.equals("t")) {
	    		resourceId = R.drawable.tile_t_played;
	    		tile_t_played = LoadTileImage(context, resourceId, tile_t_played);
	    		return tile_t_played;
	    	}
	    	else if (Letter.equals("u")) {
	    		resourceId = R.drawable.tile_u_played;
	    		tile_u_played = LoadTileImage(context, resourceId, tile_u_played);
	    		return tile_u_played;
	    	}
	    	else if (Letter.equals("v")) {
	    		resourceId = R.drawable.tile_v_played;
	    		tile_v_played = LoadTileImage(context, resourceId, tile_v_played);
	    		return tile_v_played;
	    	}
	    	else if (Letter.equals("w")) {
	    		resourceId = R.drawable.tile_w_played;
	    		tile_w_played = LoadTileImage(context, resourceId, tile_w_played);
	    		return tile_w_played;
	    	}
	    	else if (Letter.equals("x")) {
	    		resourceId = R.drawable.tile_x_played;
	    		tile_x_played = LoadTileImage(context, resourceId, tile_x_played);
	    		return tile_x_played;
	    	}
	    	else if (Letter.equals("y")) {
	    		resourceId = R.drawable.tile_y_played;
	    		tile_y_played = LoadTileImage(context, resourceId, tile_y_played);
	    		return tile_y_played;
	    	}
	    	else if (Letter.equals("z")) {
	    		resourceId = R.drawable.tile_z_played;
	    		tile_z_played = LoadTileImage(context, resourceId, tile_z_played);
	    		return tile_z_played;
	    	}
	    	else if (Letter.equals("A")) {
	    		resourceId = R.drawable.tilea_played;
	    		tilea_played = LoadTileImage(context, resourceId, tilea_played);
	    		return tilea_played;
	    	}
	    	else if (Letter.equals("B")) {
	    		resourceId = R.drawable.tileb_played;
	    		tileb_played = LoadTileImage(context, resourceId, tileb_played);
	    		return tileb_played;
	    	}
	    	else if (Letter.equals("C")) {
	    		resourceId = R.drawable.tilec_played;
	    		tilec_played = LoadTileImage(context, resourceId, tilec_played);
	    		return tilec_played;
	    	}
	    	else if (Letter.equals("D")) {
	    		resourceId = R.drawable.tiled_played;
	    		tiled_played = LoadTileImage(context, resourceId, tiled_played);
	    		return tiled_played;
	    	}
	    	else if (Letter.equals("E")) {
	    		resourceId = R.drawable.tilee_played;
	    		tilee_played = LoadTileImage(context, resourceId, tilee_played);
	    		return tilee_played;
	    	}
	    	else if (Letter.equals("F")) {
	    		resourceId = R.drawable.tilef_played;
	    		tilef_played = LoadTileImage(context, resourceId, tilef_played);
	    		return tilef_played;
	    	}
	    	else if (Letter.equals("G")) {
	    		resourceId = R.drawable.tileg_played;
	    		tileg_played = LoadTileImage(context, resourceId, tileg_played);
	    		return tileg_played;
	    	}
	    	else if (Letter.equals("H")) {
	    		resourceId = R.drawable.tileh_played;
	    		tileh_played = LoadTileImage(context, resourceId, tileh_played);
	    		return tileh_played;
	    	}
	    	else if (Letter.equals("I")) {
	    		resourceId = R.drawable.tilei_played;
	    		tilei_played = LoadTileImage(context, resourceId, tilei_played);
	    		return tilei_played;
	    	}
	    	else if (Letter.equals("J")) {
	    		resourceId = R.drawable.tilej_played;
	    		tilej_played = LoadTileImage(context, resourceId, tilej_played);
	    		return tilej_played;
	    	}
	    	else if (Letter.equals("K")) {
	    		resourceId = R.drawable.tilek_played;
	    		tilek_played = LoadTileImage(context, resourceId, tilek_played);
	    		return tilek_played;
	    	}
	    	else if (Letter.equals("L")) {
	    		resourceId = R.drawable.tilel_played;
	    		tilel_played = LoadTileImage(context, resourceId, tilel_played);
	    		return tilel_played;
	    	}
	    	else if (Letter.equals("M")) {
	    		resourceId = R.drawable.tilem_played;
	    		tilem_played = LoadTileImage(context, resourceId, tilem_played);
	    		return tilem_played;
	    	}
	    	else if (Letter.equals("N")) {
	    		resourceId = R.drawable.tilen_played;
	    		tilen_played = LoadTileImage(context, resourceId, tilen_played);
	    		return tilen_played;
	    	}
	    	else if (Letter.equals("O")) {
	    		resourceId = R.drawable.tileo_played;
	    		tileo_played = LoadTileImage(context, resourceId, tileo_played);
	    		return tileo_played;
	    	}
	    	else if (Letter.equals("P")) {
	    		resourceId = R.drawable.tilep_played;
	    		tilep_played = LoadTileImage(context, resourceId, tilep_played);
	    		return tilep_played;
	    	}
	    	else if (Letter.equals("Q")) {
	    		resourceId = R.drawable.tileq_played;
	    		tileq_played = LoadTileImage(context, resourceId, tileq_played);
	    		return tileq_played;
	    	}
	    	else if (Letter.equals("R")) {
	    		resourceId = R.drawable.tiler_played;
	    		tiler_played = LoadTileImage(context, resourceId, tiler_played);
	    		return tiler_played;
	    	}
	    	else if (Letter.equals("S")) {
	    		resourceId = R.drawable.tiles_played;
	    		tiles_played = LoadTileImage(context, resourceId, tiles_played);
	    		return tiles_played;
	    	}
	    	else if (Letter.equals("T")) {
	    		resourceId = R.drawable.tilet_played;
	    		tilet_played = LoadTileImage(context, resourceId, tilet_played);
	    		return tilet_played;
	    	}
	    	else if (Letter.equals("U")) {
	    		resourceId = R.drawable.tileu_played;
	    		tileu_played = LoadTileImage(context, resourceId, tileu_played);
	    		return tileu_played;
	    	}
	    	else if (Letter.equals("V")) {
	    		resourceId = R.drawable.tilev_played;
	    		tilev_played = LoadTileImage(context, resourceId, tilev_played);
	    		return tilev_played;
	    	}
	    	else if (Letter.equals("W")) {
	    		resourceId = R.drawable.tilew_played;
	    		tilew_played = LoadTileImage(context, resourceId, tilew_played);
	    		return tilew_played;
	    	}
	    	else if (Letter.equals("X")) {
	    		resourceId = R.drawable.tilex_played;
	    		tilex_played = LoadTileImage(context, resourceId, tilex_played);
	    		return tilex_played;
	    	}
	    	else if (Letter.equals("Y")) {
	    		resourceId = R.drawable.tiley_played;
	    		tiley_played = LoadTileImage(context, resourceId, tiley_played);
	    		return tiley_played;
	    	}
	    	else if (Letter.equals("Z")) {
	    		resourceId = R.drawable.tilez_played;
	    		tilez_played = LoadTileImage(context, resourceId, tilez_played);
	    		return tilez_played;
	    	}
    	}
    	
		// Fallback for any letter matched in neither branch. It fills or reuses tile_, so an
		// unknown letter and '_' return the same Bitmap object.
		resourceId = R.drawable.tile_;
		tile_ = LoadTileImage(context, resourceId, tile_);
		return tile_;    		

    }
    
    // Returns the cached bitmap if present, otherwise decodes the resource as RGB_565.
    private static Bitmap LoadTileImage(Context context, int ResourceId, Bitmap inBitmap)
    {
    	// A cached bitmap skips the decode, so the resource id and context are ignored once the
    	// caller's field holds a bitmap.
    	if (inBitmap != null)
    		return inBitmap;
    	
    	Bitmap bitmap;
		// A new Options object is made for each decode, so settings never carry over from one tile
		// to the next.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 16 bits per pixel and has no alpha channel, half the memory of ARGB_8888. A
		// 100 by 100 tile takes about 20,000 bytes instead of 40,000, but transparent pixels in
		// the artwork are drawn opaque. The decoder treats this setting as a preference and may
		// choose another config.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeResource applies the resource's density scaling by default, so the bitmap's pixel
		// size depends on the device and the drawable folder, not on any view's Width. It returns
		// null when the resource cannot be decoded.
		bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceId, options);
		
		// The bitmap is not stored here; it stays cached only through the caller assigning it back
		// to its own static field.
		return bitmap;
    }
}
