/*
 * Checks that a login session exists by reading a shared preferences file owned by another
 * installed package, and exits this process when none is available. validarSesion warns about
 * connectivity first. It then either returns normally, or starts the other package's launch
 * activity and ends the process. getSesion returns the same preferences so callers can read
 * session values.
 */
package net.mibenor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Sesion {

    /**
     * Verificar si el usuario ah iniciado sesion correctamente, de no ser asi ejecuta la aplicacion de SILOGTRAN Movil para que se autentique.
     * @param ctx
     * @param activity
     */
    public static void validarSesion(Context ctx, Activity activity){
        // This is only a warning: a missing connection does not stop the session check.
        verificarConexion(ctx, activity);
        try {
            //Obtener el contexto del codigo ajeno a nuestra aplicacion.
            Context packageContext = ctx.createPackageContext("net.mibenor.silogtranmovil", 0);
            SharedPreferences sharedPref = packageContext.getSharedPreferences("DatosSesionSilogtranMovil", Context.MODE_WORLD_READABLE);

            if(sharedPref.getString("usuarioLogin", "").equals("")){
                // Lanzar la actividad de login de SILOGTRAN Movil
                Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("net.mibenor.silogtranmovil");
                // System.exit ends this process right after the other package starts, so nothing
                // after validarSesion runs when usuarioLogin is empty.
                ctx.startActivity(launchIntent);
                System.exit(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Sin la aplicacion de SILOGTRAN Movil no hay sesion: se cierra igual que sin login
            System.exit(0);
        }
    }

    public static SharedPreferences getSesion(Context ctx, Activity activity){
        SharedPreferences sharedPref = null;
        try {
            //Obtener el contexto del codigo ajeno a nuestra aplicacion.
            Context packageContext = ctx.createPackageContext("net.mibenor.silogtranmovil", 0);
            sharedPref = packageContext.getSharedPreferences("DatosSesionSilogtranMovil", Context.MODE_WORLD_READABLE);

        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package is not installed, so callers must check before reading.
        return sharedPref;
    }

    /**
     * Verificar si el usuario esta conectado a la red
     * @param ctx
     * @param activity
     */
    public static void verificarConexion(Context ctx, Activity activity){
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connected and connecting both count as online, and no active network counts as offline.
        // The result is only shown as a toast and is not returned.
        boolean conectado = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!conectado) {
            Toast.makeText(ctx, "La aplicación requiere de una conexión a internet, por favor verifique el estado de su red.", Toast.LENGTH_LONG).show();
        }
    }
}
