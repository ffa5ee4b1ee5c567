/*
 * Checks that Sesion.validarSesion ends the process with exit status 0 when the login app's
 * package is not installed under Robolectric. It does this by swapping in a SecurityManager that
 * turns System.exit into a SecurityException carrying the status, and it restores the previous
 * manager afterwards.
 */
package net.mibenor.util;

import android.app.Activity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    /** Without the login app there is no session: the app closes, as it does without a login. */
    @Test
    public void sinLaAplicacionDeLoginLaAppSeCierra() {
        Activity pantalla = Robolectric.buildActivity(Activity.class).get();
        SecurityManager anterior = System.getSecurityManager();
        // System.exit is turned into an exception here, so that the test JVM goes on.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps this manager from refusing anything else during the
            // run, including the call in finally that restores the old manager.
            @Override
            public void checkPermission(Permission permiso) {
            }

            @Override
            public void checkExit(int estado) {
                throw new SecurityException("exit " + estado);
            }
        });
        try {
            Sesion.validarSesion(pantalla.getApplicationContext(), pantalla);
            // Reached only if validarSesion returns without calling System.exit.
            fail("la sesion paso sin la aplicacion de login");
        } catch (SecurityException e) {
            // The status must be 0, so an exit with any other code fails here too.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(anterior);
        }
    }
}
