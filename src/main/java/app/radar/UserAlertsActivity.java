package app.radar;

import android.os.Bundle;

/** Pantalla con la lista de alertas de usuario
 */

public class UserAlertsActivity extends BackAwareFragment {

    // Se muestra la vista a cargar
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; a restored instance already has its fragment back, and adding
        // another would duplicate it.
        if (savedInstanceState == null) {
            showFragment(new UserAlertsFragment());
        }
    }
}
