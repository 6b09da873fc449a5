/*
 * A square image view that shows one letter tile, plus shared helpers that map a letter and a
 * played flag to artwork. The letter is matched case-sensitively: lowercase letters use the
 * underscored resources, uppercase letters use the ones without the underscore, and the played
 * flag adds the played variant. "_" and any unmatched string map to the single blank tile. The
 * constructor that takes a tile stores the tile and width and then calls SetTileImage, which looks
 * up the resource id and gives the view square layout params. The static GetBitmap uses the same
 * mapping but returns decoded bitmaps that it caches in static fields, so one decode per image
 * serves every caller for as long as the class stays loaded.
 */
package com.BrilaRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TileView extends ImageView {

	/**
	 * The tile whose Letter and IsPlayed choose the artwork; the instance GetImageResource reads
	 * it directly, so it must be assigned before that method or SetTileImage is called.
	 */
	public Tile tile;
	/**
	 * Side length given to both layout width and height in SetTileImage, so the view is always
	 * square; it stays 0 when the one-argument constructor is used.
	 */
	public int Width;
	public int RackIndex;
	/**
	 * Static bitmap cache, one field per letter and state. Each field starts null, is filled by
	 * the first GetBitmap call for its key, and is then returned to every later caller without
	 * another decode. Nothing in this class resets them. Fields named with an underscore hold
	 * lowercase letters, fields without it hold uppercase letters, and the _played suffix marks
	 * the played variant.
	 */
	private static Bitmap tile_a;
	/**
	 * Uppercase counterpart of the field above; the same pattern repeats for every letter down to
	 * z.
	 */
	private static Bitmap tilea;
	/**
	 * Played variant of the lowercase entry; GetBitmap fills it only when it is called with
	 * IsPlayed true.
	 */
	private static Bitmap tile_a_played;
	private static Bitmap tilea_played;
	private static Bitmap tile_b;
	private static Bitmap tileb;
	private static Bitmap tile_b_played;
	private static Bitmap tileb_played;
	private static Bitmap tile_c;
	private static Bitmap tilec;
	private static Bitmap tile_c_played;
	private static Bitmap tilec_played;
	private static Bitmap tile_d;
	private static Bitmap tiled;
	private static Bitmap tile_d_played;
	private static Bitmap tiled_played;
	private static Bitmap tile_e;
	private static Bitmap tilee;
	private static Bitmap tile_e_played;
	private static Bitmap tilee_played;
	private static Bitmap tile_f;
	private static Bitmap tilef;
	private static Bitmap tile_f_played;
	private static Bitmap tilef_played;
	private static Bitmap tile_g;
	private static Bitmap tileg;
	private static Bitmap tile_g_played;
	private static Bitmap tileg_played;
	private static Bitmap tile_h;
	private static Bitmap tileh;
	private static Bitmap tile_h_played;
	private static Bitmap tileh_played;
	private static Bitmap tile_i;
	private static Bitmap tilei;
	private static Bitmap tile_i_played;
	private static Bitmap tilei_played;
	private static Bitmap tile_j;
	private static Bitmap tilej;
	private static Bitmap tile_j_played;
	private static Bitmap tilej_played;
	private static Bitmap tile_k;
	private static Bitmap tilek;
	private static Bitmap tile_k_played;
	private static Bitmap tilek_played;
	private static Bitmap tile_l;
	private static Bitmap tilel;
	private static Bitmap tile_l_played;
	private static Bitmap tilel_played;
	private static Bitmap tile_m;
	private static Bitmap tilem;
	private static Bitmap tile_m_played;
	private static Bitmap tilem_played;
	private static Bitmap tile_n;
	private static Bitmap tilen;
	private static Bitmap tile_n_played;
	private static Bitmap tilen_played;
	private static Bitmap tile_o;
	private static Bitmap tileo;
	private static Bitmap tile_o_played;
	private static Bitmap tileo_played;
	private static Bitmap tile_p;
	private static Bitmap tilep;
	private static Bitmap tile_p_played;
	private static Bitmap tilep_played;
	private static Bitmap tile_q;
	private static Bitmap tileq;
	private static Bitmap tile_q_played;
	private static Bitmap tileq_played;
	private static Bitmap tile_r;
	private static Bitmap tiler;
	private static Bitmap tile_r_played;
	private static Bitmap tiler_played;
	private static Bitmap tile_s;
	private static Bitmap tiles;
	private static Bitmap tile_s_played;
	private static Bitmap tiles_played;
	private static Bitmap tile_t;
	private static Bitmap tilet;
	private static Bitmap tile_t_played;
	private static Bitmap tilet_played;
	private static Bitmap tile_u;
	private static Bitmap tileu;
	private static Bitmap tile_u_played;
	private static Bitmap tileu_played;
	private static Bitmap tile_v;
	private static Bitmap tilev;
	private static Bitmap tile_v_played;
	private static Bitmap tilev_played;
	private static Bitmap tile_w;
	private static Bitmap tilew;
	private static Bitmap tile_w_played;
	private static Bitmap tilew_played;
	private static Bitmap tile_x;
	private static Bitmap tilex;
	private static Bitmap tile_x_played;
	private static Bitmap tilex_played;
	private static Bitmap tile_y;
	private static Bitmap tiley;
	private static Bitmap tile_y_played;
	private static Bitmap tiley_played;
	private static Bitmap tile_z;
	private static Bitmap tilez;
	private static Bitmap tile_z_played;
	private static Bitmap tilez_played;
	/**
	 * Blank tile bitmap. It is shared by "_" in both states and by the fallback for unmatched
	 * strings, so whichever of those paths runs first decodes it for all the others.
	 */
	private static Bitmap tile_;

	/**
	 * Leaves tile null and Width 0. The caller must set tile before GetImageResource or
	 * SetTileImage, and set Width before SetTileImage, or the view gets a 0 by 0 size.
	 */
	public TileView(Context context) {
        super(context);
    }
	
    /**
     * Fields are assigned before SetTileImage runs because that method reads both tile and Width.
     */
    public TileView(Context context, Tile tile, double width) {
        super(context);
        this.tile = tile;
        // The cast truncates toward zero, so a computed width of 47.9 becomes 47 pixels.
        this.Width = (int)width;
        this.SetTileImage();
    }

    /**
     * Delegates to the static mapping using the bound tile's letter and state, so SetTileImage and
     * outside callers get the same answer as a direct static call.
     */
    public int GetImageResource(){
    	return TileView.GetImageResource(this.tile.Letter, this.tile.IsPlayed);
    }
    
    /**
     * Walks a chain of case-sensitive equals tests inside the branch chosen by IsPlayed and
     * returns the first matching drawable id. For example, ("q", true) gives tile_q_played and
     * ("Q", false) gives tileq. A string that matches nothing, such as "1" or "ab", falls through
     * to the blank tile. A null Letter throws NullPointerException from the first equals call.
     */
    public static int GetImageResource(String Letter, boolean IsPlayed){
    	// Unplayed branch; the played branch below tests the same keys in the same order.
    	if(!IsPlayed){
    		// The blank tile has no played artwork, so both branches return this same drawable.
    		if(Letter.equals("_")){
    			return R.drawable.tile_;
    		}
    		// Lowercase keys map to resource names that keep an underscore after "tile".
    		if(Letter.equals("a")){
    			return R.drawable.tile_a;
    		}
    		if(Letter.equals("b")){
    			return R.drawable.tile_b;
    		}
    		if(Letter.equals("c")){
    			return R.drawable.tile_c;
    		}
    		if(Letter.equals("d")){
				return R.drawable.tile_d;
			}
			if(Letter.equals("e")){
				return R.drawable.tile_e;
			}
			if(Letter.equals("f")){
				return R.drawable.tile_f;
			}
			if(Letter.equals("g")){
				return R.drawable.tile_g;
			}
			if(Letter.equals("h")){
				return R.drawable.tile_h;
			}
			if(Letter.equals("i")){
				return R.drawable.tile_i;
			}
			if(Letter.equals("j")){
				return R.drawable.tile_j;
			}
			if(Letter.equals("k")){
				return R.drawable.tile_k;
			}
			if(Letter.equals("l")){
				return R.drawable.tile_l;
			}
			if(Letter.equals("m")){
				return R.drawable.tile_m;
			}
			if(Letter.equals("n")){
				return R.drawable.tile_n;
			}
			if(Letter.equals("o")){
				return R.drawable.tile_o;
			}
			if(Letter.equals("p")){
				return R.drawable.tile_p;
			}
			if(Letter.equals("q")){
				return R.drawable.tile_q;
			}
			if(Letter.equals("r")){
				return R.drawable.tile_r;
			}
			if(Letter.equals("s")){
				return R.drawable.tile_s;
			}
			if(Letter.equals("t")){
				return R.drawable.tile_t;
			}
			if(Letter.equals("u")){
				return R.drawable.tile_u;
			}
			if(Letter.equals("v")){
				return R.drawable.tile_v;
			}
			if(Letter.equals("w")){
				return R.drawable.tile_w;
			}
			if(Letter.equals("x")){
				return R.drawable.tile_x;
			}
			if(Letter.equals("y")){
				return R.drawable.tile_y;
			}
			if(Letter.equals("z")){
				return R.drawable.tile_z;
			}
			// Uppercase keys map to resource names with no underscore, so "A" and "a" resolve to
			// different drawables.
			if(Letter.equals("A")){
				return R.drawable.tilea;
			}
			if(Letter.equals("B")){
				return R.drawable.tileb;
			}
			if(Letter.equals("C")){
				return R.drawable.tilec;
			}
			if(Letter.equals("D")){
				return R.drawable.tiled;
			}
			if(Letter.equals("E")){
				return R.drawable.tilee;
			}
			if(Letter.equals("F")){
				return R.drawable.tilef;
			}
			if(Letter.equals("G")){
				return R.drawable.tileg;
			}
			if(Letter.equals("H")){
				return R.drawable.tileh;
			}
			if(Letter.equals("I")){
				return R.drawable.tilei;
			}
			if(Letter.equals("J")){
				return R.drawable.tilej;
			}
			if(Letter.equals("K")){
				return R.drawable.tilek;
			}
			if(Letter.equals("L")){
				return R.drawable.tilel;
			}
			if(Letter.equals("M")){
				return R.drawable.tilem;
			}
			if(Letter.equals("N")){
				return R.drawable.tilen;
			}
			if(Letter.equals("O")){
				return R.drawable.tileo;
			}
			if(Letter.equals("P")){
				return R.drawable.tilep;
			}
			if(Letter.equals("Q")){
				return R.drawable.tileq;
			}
			if(Letter.equals("R")){
				return R.drawable.tiler;
			}
			if(Letter.equals("S")){
				return R.drawable.tiles;
			}
			if(Letter.equals("T")){
				return R.drawable.tilet;
			}
			if(Letter.equals("U")){
				return R.drawable.tileu;
			}
			if(Letter.equals("V")){
				return R.drawable.tilev;
			}
			if(Letter.equals("W")){
				return R.drawable.tilew;
			}
			if(Letter.equals("X")){
				return R.drawable.tilex;
			}
			if(Letter.equals("Y")){
				return R.drawable.tiley;
			}
			if(Letter.equals("Z")){
				return R.drawable.tilez;
			}
    	}
		else{
    		// Played branch. "_" still returns the unplayed blank drawable because there is no
    		// played blank.
    		if(Letter.equals("_")){
	    		return R.drawable.tile_;
	    	}
			// Lowercase played keys use the underscored name with the _played suffix.
			if(Letter.equals("a")){
				return R.drawable.tile_a_played;
			}
			if(Letter.equals("b")){
				return R.drawable.tile_b_played;
			}
			if(Letter.equals("c")){
				return R.drawable.tile_c_played;
			}
			if(Letter.equals("d")){
				return R.drawable.tile_d_played;
			}
			if(Letter.equals("e")){
				return R.drawable.tile_e_played;
			}
			if(Letter.equals("f")){
				return R.drawable.tile_f_played;
			}
			if(Letter.equals("g")){
				return R.drawable.tile_g_played;
			}
			if(Letter.equals("h")){
				return R.drawable.tile_h_played;
			}
			if(Letter.equals("i")){
				return R.drawable.tile_i_played;
			}
			if(Letter.equals("j")){
				return R.drawable.tile_j_played;
			}
			if(Letter.equals("k")){
				return R.drawable.tile_k_played;
			}
			if(Letter.equals("l")){
				return R.drawable.tile_l_played;
			}
			if(Letter.equals("m")){
				return R.drawable.tile_m_played;
			}
			if(Letter.equals("n")){
				return R.drawable.tile_n_played;
			}
			if(Letter.equals("o")){
				return R.drawable.tile_o_played;
			}
			if(Letter.equals("p")){
				return R.drawable.tile_p_played;
			}
			if(Letter.equals("q")){
				return R.drawable.tile_q_played;
			}
			if(Letter.equals("r")){
				return R.drawable.tile_r_played;
			}
			if(Letter.equals("s")){
				return R.drawable.tile_s_played;
			}
			if(Letter.equals("t")){
				return R.drawable.tile_t_played;
			}
			if(Letter.equals("u")){
				return R.drawable.tile_u_played;
			}
			if(Letter.equals("v")){
				return R.drawable.tile_v_played;
			}
			if(Letter.equals("w")){
				return R.drawable.tile_w_played;
			}
			if(Letter.equals("x")){
				return R.drawable.tile_x_played;
			}
			if(Letter.equals("y")){
				return R.drawable.tile_y_played;
			}
			if(Letter.equals("z")){
				return R.drawable.tile_z_played;
			}	
			// Uppercase played keys use the name without the underscore plus _played.
			if(Letter.equals("A")){
				return R.drawable.tilea_played;
			}
			if(Letter.equals("B")){
				return R.drawable.tileb_played;
			}
			if(Letter.equals("C")){
				return R.drawable.tilec_played;
			}
			if(Letter.equals("D")){
				return R.drawable.tiled_played;
			}
			if(Letter.equals("E")){
				return R.drawable.tilee_played;
			}
			if(Letter.equals("F")){
				return R.drawable.tilef_played;
			}
			if(Letter.equals("G")){
				return R.drawable.tileg_played;
			}
			if(Letter.equals("H")){
				return R.drawable.tileh_played;
			}
			if(Letter.equals("I")){
				return R.drawable.tilei_played;
			}
			if(Letter.equals("J")){
				return R.drawable.tilej_played;
			}
			if(Letter.equals("K")){
				return R.drawable.tilek_played;
			}
			if(Letter.equals("L")){
				return R.drawable.tilel_played;
			}
			if(Letter.equals("M")){
				return R.drawable.tilem_played;
			}
			if(Letter.equals("N")){
				return R.drawable.tilen_played;
			}
			if(Letter.equals("O")){
				return R.drawable.tileo_played;
			}
			if(Letter.equals("P")){
				return R.drawable.tilep_played;
			}
			if(Letter.equals("Q")){
				return R.drawable.tileq_played;
			}
			if(Letter.equals("R")){
				return R.drawable.tiler_played;
			}
			if(Letter.equals("S")){
				return R.drawable.tiles_played;
			}
			if(Letter.equals("T")){
				return R.drawable.tilet_played;
			}
			if(Letter.equals("U")){
				return R.drawable.tileu_played;
			}
			if(Letter.equals("V")){
				return R.drawable.tilev_played;
			}
			if(Letter.equals("W")){
				return R.drawable.tilew_played;
			}
			if(Letter.equals("X")){
				return R.drawable.tilex_played;
			}
			if(Letter.equals("Y")){
				return R.drawable.tiley_played;
			}
			if(Letter.equals("Z")){
				return R.drawable.tilez_played;
			}
    	}
    	// Reached when no key in the chosen branch matched, so any unrecognised letter is drawn as
    	// blank instead of failing.
    	return R.drawable.tile_;
    }
    
    /**
     * Applies the artwork and the size together; because it recomputes the resource from tile each
     * time, calling it again after tile.IsPlayed or tile.Letter changes refreshes the picture.
     */
    public void SetTileImage() {
        this.setImageResource(this.GetImageResource());
        // A new params object replaces whatever params the view had, so any RelativeLayout rules
        // or margins set earlier on this view are dropped and must be re-applied after this call.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        	android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        	android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The WRAP_CONTENT values above are overwritten here, so the size is fixed at Width pixels
        // on each side; for example, Width 48 gives a 48 by 48 view.
        layoutParams.height = this.Width;
        layoutParams.width = this.Width;
        this.setLayoutParams(layoutParams);
    }
    
    /**
     * Same key mapping as GetImageResource, but it returns a Bitmap. Each branch passes its
     * current static field to LoadTileImage and stores the result back in that field, so the first
     * request for a key decodes the resource and later requests return the same Bitmap object.
     * When a letter is added or renamed, both this method and GetImageResource need the matching
     * entry, plus a new static field.
     */
    public static Bitmap GetBitmap(Context context, String Letter, boolean IsPlayed){
    	if(!IsPlayed){
    		if(Letter.equals("_")){
    			// Writing the result back is what fills the cache; LoadTileImage only returns the
    			// bitmap and does not store it.
    			tile_ = LoadTileImage(context, R.drawable.tile_, tile_);
    			return tile_;
    		}
    		// Lowercase unplayed letters read and fill the underscored fields.
    		if(Letter.equals("a")){
    			tile_a = LoadTileImage(context, R.drawable.tile_a, tile_a);
    			return tile_a;
    		}
    		if(Letter.equals("b")){
    			tile_b = LoadTileImage(context, R.drawable.tile_b, tile_b);
    			return tile_b;
    		}
    		if(Letter.equals("c")){
    			tile_c = LoadTileImage(context, R.drawable.tile_c, tile_c);
    			return tile_c;
    		}
    		if(Letter.equals("d")){
				tile_d = LoadTileImage(context, R.drawable.tile_d, tile_d);
				return tile_d;
			}
			if(Letter.equals("e")){
				tile_e = LoadTileImage(context, R.drawable.tile_e, tile_e);
				return tile_e;
			}
			if(Letter.equals("f")){
				tile_f = LoadTileImage(context, R.drawable.tile_f, tile_f);
				return tile_f;
			}
			if(Letter.equals("g")){
				tile_g = LoadTileImage(context, R.drawable.tile_g, tile_g);
				return tile_g;
			}
			if(Letter.equals("h")){
				tile_h = LoadTileImage(context, R.drawable.tile_h, tile_h);
				return tile_h;
			}
			if(Letter.equals("i")){
				tile_i = LoadTileImage(context, R.drawable.tile_i, tile_i);
				return tile_i;
			}
			if(Letter.equals("j")){
				tile_j = LoadTileImage(context, R.drawable.tile_j, tile_j);
				return tile_j;
			}
			if(Letter.equals("k")){
				tile_k = LoadTileImage(context, R.drawable.tile_k, tile_k);
				return tile_k;
			}
			if(Letter.equals("l")){
				tile_l = LoadTileImage(context, R.drawable.tile_l, tile_l);
				return tile_l;
			}
			if(Letter.equals("m")){
				tile_m = LoadTileImage(context, R.drawable.tile_m, tile_m);
				return tile_m;
			}
			if(Letter.equals("n")){
				tile_n = LoadTileImage(context, R.drawable.tile_n, tile_n);
				return tile_n;
			}
			if(Letter.equals("o")){
				tile_o = LoadTileImage(context, R.drawable.tile_o, tile_o);
				return tile_o;
			}
			if(Letter.equals("p")){
				tile_p = LoadTileImage(context, R.drawable.tile_p, tile_p);
				return tile_p;
			}
			if(Letter.equals("q")){
				tile_q = LoadTileImage(context, R.drawable.tile_q, tile_q);
				return tile_q;
			}
			if(Letter.equals("r")){
				tile_r = LoadTileImage(context, R.drawable.tile_r, tile_r);
				return tile_r;
			}
			if(Letter.equals("s")){
				tile_s = LoadTileImage(context, R.drawable.tile_s, tile_s);
				return tile_s;
			}
			if(Letter.equals("t")){
				tile_t = LoadTileImage(context, R.drawable.tile_t, tile_t);
				return tile_t;
			}
			if(Letter.equals("u")){
				tile_u = LoadTileImage(context, R.drawable.tile_u, tile_u);
				return tile_u;
			}
			if(Letter.equals("v")){
				tile_v = LoadTileImage(context, R.drawable.tile_v, tile_v);
				return tile_v;
			}
			if(Letter.equals("w")){
				tile_w = LoadTileImage(context, R.drawable.tile_w, tile_w);
				return tile_w;
			}
			if(Letter.equals("x")){
				tile_x = LoadTileImage(context, R.drawable.tile_x, tile_x);
				return tile_x;
			}
			if(Letter.equals("y")){
				tile_y = LoadTileImage(context, R.drawable.tile_y, tile_y);
				return tile_y;
			}
			if(Letter.equals("z")){
				tile_z = LoadTileImage(context, R.drawable.tile_z, tile_z);
				return tile_z;
			}
			// Uppercase unplayed letters read and fill the fields without the underscore.
			if(Letter.equals("A")){
				tilea = LoadTileImage(context, R.drawable.tilea, tilea);
				return tilea;
			}
			if(Letter.equals("B")){
				tileb = LoadTileImage(context, R.drawable.tileb, tileb);
				return tileb;
			}
			if(Letter.equals("C")){
				tilec = LoadTileImage(context, R.drawable.tilec, tilec);
				return tilec;
			}
			if(Letter.equals("D")){
				tiled = LoadTileImage(context, R.drawable.tiled, tiled);
				return tiled;
			}
			if(Letter.equals("E")){
				tilee = LoadTileImage(context, R.drawable.tilee, tilee);
				return tilee;
			}
			if(Letter.equals("F")){
				tilef = LoadTileImage(context, R.drawable.tilef, tilef);
				return tilef;
			}
			if(Letter.equals("G")){
				tileg = LoadTileImage(context, R.drawable.tileg, tileg);
				return tileg;
			}
			if(Letter.equals("H")){
				tileh = LoadTileImage(context, R.drawable.tileh, tileh);
				return tileh;
			}
			if(Letter.equals("I")){
				tilei = LoadTileImage(context, R.drawable.tilei, tilei);
				return tilei;
			}
			if(Letter.equals("J")){
				tilej = LoadTileImage(context, R.drawable.tilej, tilej);
				return tilej;
			}
			if(Letter.equals("K")){
				tilek = LoadTileImage(context, R.drawable.tilek, tilek);
				return tilek;
			}
			if(Letter.equals("L")){
				tilel = LoadTileImage(context, R.drawable.tilel, tilel);
				return tilel;
			}
			if(Letter.equals("M")){
				tilem = LoadTileImage(context, R.drawable.tilem, tilem);
				return tilem;
			}
			if(Letter.equals("N")){
				tilen = LoadTileImage(context, R.drawable.tilen, tilen);
				return tilen;
			}
			if(Letter.equals("O")){
				tileo = LoadTileImage(context, R.drawable.tileo, tileo);
				return tileo;
			}
			if(Letter.equals("P")){
				tilep = LoadTileImage(context, R.drawable.tilep, tilep);
				return tilep;
			}
			if(Letter.equals("Q")){
				tileq = LoadTileImage(context, R.drawable.tileq, tileq);
				return tileq;
			}
			if(Letter.equals("R")){
				tiler = LoadTileImage(context, R.drawable.tiler, tiler);
				return tiler;
			}
			if(Letter.equals("S")){
				tiles = LoadTileImage(context, R.drawable.tiles, tiles);
				return tiles;
			}
			if(Letter.equals("T")){
				tilet = LoadTileImage(context, R.drawable.tilet, tilet);
				return tilet;
			}
			if(Letter.equals("U")){
				tileu = LoadTileImage(context, R.drawable.tileu, tileu);
				return tileu;
			}
			if(Letter.equals("V")){
				tilev = LoadTileImage(context, R.drawable.tilev, tilev);
				return tilev;
			}
			if(Letter.equals("W")){
				tilew = LoadTileImage(context, R.drawable.tilew, tilew);
				return tilew;
			}
			if(Letter.equals("X")){
				tilex = LoadTileImage(context, R.drawable.tilex, tilex);
				return tilex;
			}
			if(Letter.equals("Y")){
				tiley = LoadTileImage(context, R.drawable.tiley, tiley);
				return tiley;
			}
			if(Letter.equals("Z")){
				tilez = LoadTileImage(context, R.drawable.tilez, tilez);
				return tilez;
			}
    	}
		else{
    		// Played "_" shares the unplayed blank cache, in line with the resource mapping above.
    		if(Letter.equals("_")){
    			tile_ = LoadTileImage(context, R.drawable.tile_, tile_);
    			return tile_;
	    	}
			// Lowercase played letters read and fill the _played fields, which are separate from
			// the unplayed ones, so one letter can have two cached bitmaps.
			if(Letter.equals("a")){
				tile_a_played = LoadTileImage(context, R.drawable.tile_a_played, tile_a_played);
				return tile_a_played;
			}
			if(Letter.equals("b")){
				tile_b_played = LoadTileImage(context, R.drawable.tile_b_played, tile_b_played);
				return tile_b_played;
			}
			if(Letter.equals("c")){
				tile_c_played = LoadTileImage(context, R.drawable.tile_c_played, tile_c_played);
				return tile_c_played;
			}
			if(Letter.equals("d")){
				tile_d_played = LoadTileImage(context, R.drawable.tile_d_played, tile_d_played);
				return tile_d_played;
			}
			if(Letter.equals("e")){
				tile_e_played = LoadTileImage(context, R.drawable.tile_e_played, tile_e_played);
				return tile_e_played;
			}
			if(Letter.equals("f")){
				tile_f_played = LoadTileImage(context, R.drawable.tile_f_played, tile_f_played);
				return tile_f_played;
			}
			if(Letter.equals("g")){
				tile_g_played = LoadTileImage(context, R.drawable.tile_g_played, tile_g_played);
				return tile_g_played;
			}
			if(Letter.equals("h")){
				tile_h_played = LoadTileImage(context, R.drawable.tile_h_played, tile_h_played);
				return tile_h_played;
			}
			if(Letter.equals("i")){
				tile_i_played = LoadTileImage(context, R.drawable.tile_i_played, tile_i_played);
				return tile_i_played;
			}
			if(Letter.equals("j")){
				tile_j_played = LoadTileImage(context, R.drawable.tile_j_played, tile_j_played);
				return tile_j_played;
			}
			if(Letter.equals("k")){
				tile_k_played = LoadTileImage(context, R.drawable.tile_k_played, tile_k_played);
				return tile_k_played;
			}
			if(Letter.equals("l")){
				tile_l_played = LoadTileImage(context, R.drawable.tile_l_played, tile_l_played);
				return tile_l_played;
			}
			if(Letter.equals("m")){
				tile_m_played = LoadTileImage(context, R.drawable.tile_m_played, tile_m_played);
				return tile_m_played;
			}
			if(Letter.equals("n")){
				tile_n_played = LoadTileImage(context, R.drawable.tile_n_played, tile_n_played);
				return tile_n_played;
			}
			if(Letter.equals("o")){
				tile_o_played = LoadTileImage(context, R.drawable.tile_o_played, tile_o_played);
				return tile_o_played;
			}
			if(Letter.equals("p")){
				tile_p_played = LoadTileImage(context, R.drawable.tile_p_played, tile_p_played);
				return tile_p_played;
			}
			if(Letter.equals("q")){
				tile_q_played = LoadTileImage(context, R.drawable.tile_q_played, tile_q_played);
				return tile_q_played;
			}
			if(Letter.equals("r")){
				tile_r_played = LoadTileImage(context, R.drawable.tile_r_played, tile_r_played);
				return tile_r_played;
			}
			if(Letter.equals("s")){
				tile_s_played = LoadTileImage(context, R.drawable.tile_s_played, tile_s_played);
				return tile_s_played;
			}
			if(Letter.equals("t")){
				tile_t_played = LoadTileImage(context, R.drawable.tile_t_played, tile_t_played);
				return tile_t_played;
			}
			if(Letter.equals("u")){
				tile_u_played = LoadTileImage(context, R.drawable.tile_u_played, tile_u_played);
				return tile_u_played;
			}
			if(Letter.equals("v")){
				tile_v_played = LoadTileImage(context, R.drawable.tile_v_played, tile_v_played);
				return tile_v_played;
			}
			if(Letter.equals("w")){
				tile_w_played = LoadTileImage(context, R.drawable.tile_w_played, tile_w_played);
				return tile_w_played;
			}
			if(Letter.equals("x")){
				tile_x_played = LoadTileImage(context, R.drawable.tile_x_played, tile_x_played);
				return tile_x_played;
			}
			if(Letter.equals("y")){
				tile_y_played = LoadTileImage(context, R.drawable.tile_y_played, tile_y_played);
				return tile_y_played;
			}
			if(Letter.equals("z")){
				tile_z_played = LoadTileImage(context, R.drawable.tile_z_played, tile_z_played);
				return tile_z_played;
			}	
			// Uppercase played letters use their own _played fields.
			if(Letter.equals("A")){
				tilea_played = LoadTileImage(context, R.drawable.tilea_played, tilea_played);
				return tilea_played;
			}
			if(Letter.equals("B")){
				tileb_played = LoadTileImage(context, R.drawable.tileb_played, tileb_played);
				return tileb_played;
			}
			if(Letter.equals("C")){
				tilec_played = LoadTileImage(context, R.drawable.tilec_played, tilec_played);
				return tilec_played;
			}
			if(Letter.equals("D")){
				tiled_played = LoadTileImage(context, R.drawable.tiled_played, tiled_played);
				return tiled_played;
			}
			if(Letter.equals("E")){
				tilee_played = LoadTileImage(context, R.drawable.tilee_played, tilee_played);
				return tilee_played;
			}
			if(Letter.equals("F")){
				tilef_played = LoadTileImage(context, R.drawable.tilef_played, tilef_played);
				return tilef_played;
			}
			if(Letter.equals("G")){
				tileg_played = LoadTileImage(context, R.drawable.tileg_played, tileg_played);
				return tileg_played;
			}
			if(Letter.equals("H")){
				tileh_played = LoadTileImage(context, R.drawable.tileh_played, tileh_played);
				return tileh_played;
			}
			if(Letter.equals("I")){
				tilei_played = LoadTileImage(context, R.drawable.tilei_played, tilei_played);
				return tilei_played;
			}
			if(Letter.equals("J")){
				tilej_played = LoadTileImage(context, R.drawable.tilej_played, tilej_played);
				return tilej_played;
			}
			if(Letter.equals("K")){
				tilek_played = LoadTileImage(context, R.drawable.tilek_played, tilek_played);
				return tilek_played;
			}
			if(Letter.equals("L")){
				tilel_played = LoadTileImage(context, R.drawable.tilel_played, tilel_played);
				return tilel_played;
			}
			if(Letter.equals("M")){
				tilem_played = LoadTileImage(context, R.drawable.tilem_played, tilem_played);
				return tilem_played;
			}
			if(Letter.equals("N")){
				tilen_played = LoadTileImage(context, R.drawable.tilen_played, tilen_played);
				return tilen_played;
			}
			if(Letter.equals("O")){
				tileo_played = LoadTileImage(context, R.drawable.tileo_played, tileo_played);
				return tileo_played;
			}
			if(Letter.equals("P")){
				tilep_played = LoadTileImage(context, R.drawable.tilep_played, tilep_played);
				return tilep_played;
			}
			if(Letter.equals("Q")){
				tileq_played = LoadTileImage(context, R.drawable.tileq_played, tileq_played);
				return tileq_played;
			}
			if(Letter.equals("R")){
				tiler_played = LoadTileImage(context, R.drawable.tiler_played, tiler_played);
				return tiler_played;
			}
			if(Letter.equals("S")){
				tiles_played = LoadTileImage(context, R.drawable.tiles_played, tiles_played);
				return tiles_played;
			}
			if(Letter.equals("T")){
				tilet_played = LoadTileImage(context, R.drawable.tilet_played, tilet_played);
				return tilet_played;
			}
			if(Letter.equals("U")){
				tileu_played = LoadTileImage(context, R.drawable.tileu_played, tileu_played);
				return tileu_played;
			}
			if(Letter.equals("V")){
				tilev_played = LoadTileImage(context, R.drawable.tilev_played, tilev_played);
				return tilev_played;
			}
			if(Letter.equals("W")){
				tilew_played = LoadTileImage(context, R.drawable.tilew_played, tilew_played);
				return tilew_played;
			}
			if(Letter.equals("X")){
				tilex_played = LoadTileImage(context, R.drawable.tilex_played, tilex_played);
				return tilex_played;
			}
			if(Letter.equals("Y")){
				tiley_played = LoadTileImage(context, R.drawable.tiley_played, tiley_played);
				return tiley_played;
			}
			if(Letter.equals("Z")){
				tilez_played = LoadTileImage(context, R.drawable.tilez_played, tilez_played);
				return tilez_played;
			}
    	}
    	// Fallback for unmatched strings; it reuses and, if needed, fills the shared blank bitmap.
    	tile_ = LoadTileImage(context, R.drawable.tile_, tile_);
		return tile_;
    }
    
    // Returns the cached bitmap if present, otherwise decodes the resource as RGB_565.
    private static Bitmap LoadTileImage(Context context, int imageId, Bitmap bm){
    	// A non-null argument is returned as is, so once a field holds a bitmap it is never
    	// decoded again. If decodeResource returns null because the image cannot be decoded, the
    	// caller stores null and the next request tries the decode again.
    	if(bm != null){
    		return bm;
    	}
    	
    	BitmapFactory.Options bmo = new BitmapFactory.Options();
    	// RGB_565 stores 2 bytes per pixel with no alpha channel, against 4 bytes for ARGB_8888. A
    	// 100 by 100 tile therefore takes 20,000 bytes instead of 40,000, and any transparent
    	// areas in the artwork are drawn opaque.
    	bmo.inPreferredConfig = Bitmap.Config.RGB_565;
    	// With default scaling options, decodeResource scales the image to the device density, so
    	// the cached bitmap's pixel size depends on the density folder it was loaded from and is
    	// not tied to Width.
    	return BitmapFactory.decodeResource(context.getResources(), imageId, bmo);
    }
}
