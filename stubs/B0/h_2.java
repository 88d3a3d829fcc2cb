package B0;

import com.google.android.material.navigation.NavigationView;

/**
 * Stand-in for the material library's NavigationView.OnNavigationItemSelectedListener under the
 * shortened name MainActivity implements.
 */
public interface h_2 extends NavigationView.OnNavigationItemSelectedListener {
}
