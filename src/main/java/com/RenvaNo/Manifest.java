/*
 * Declares a permission name as a string constant for code to reference.
 */
package com.RenvaNo;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.BelsaVio.permission.C2D_MESSAGE";
	}
}
