/*
 * Holds custom permission names as string constants, so code can refer to each fully qualified
 * permission without repeating its literal.
 */
package callara.client.android.petstar;

public final class Manifest {
	public static final class permission {

		public static final String MESSAGE="dravidor.client.android.push.permission.MESSAGE";
		public static final String MIPUSH_RECEIVE="dravidor.client.android.permission.MIPUSH_RECEIVE";
		public static final String C2D_MESSAGE="dravidor.client.android.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE="dravidor.client.android.permission.MAPS_RECEIVE";
	}
}
