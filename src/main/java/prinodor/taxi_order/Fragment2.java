/*
 * An empty fragment with no views or behaviour of its own.
 */
package prinodor.taxi_order;

import android.app.Fragment;

public class Fragment2 extends Fragment {
}
