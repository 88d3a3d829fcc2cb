package e;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the support library's AppCompatActivity under the shortened name MainActivity
 * extends; the real class does the work.
 */
public class k_2 extends AppCompatActivity {
}
