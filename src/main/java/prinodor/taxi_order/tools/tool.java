/*
 * Writes and reads string values in the private preferences of the Activity passed in. loadText
 * returns an empty string when the key is absent.
 */
package prinodor.taxi_order.tools;

import android.app.Activity;
import android.content.SharedPreferences;

public class tool {
	 static SharedPreferences sPref;
	public static void saveText(Activity act_,String name_var,String value) {
		SharedPreferences.Editor e = act_.getPreferences(Activity.MODE_PRIVATE).edit();
		e.putString(name_var, value);
		// commit writes synchronously, and its boolean result is ignored.
		e.commit();

	}
	
	public static String loadText(Activity act_,String name_var) {
		
		
			return act_.getPreferences(Activity.MODE_PRIVATE).getString(name_var, "");
		 
		
	}
}
