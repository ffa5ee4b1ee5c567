package net.mibenor.silogtranmovil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the login app SILOGTRAN Movil (package net.mibenor.silogtranmovil), which is not
 * rebuilt: under Robolectric it installs that package and writes the session that its login leaves
 * in the preferences "DatosSesionSilogtranMovil", pointing usuarioIp at the local service stand-in.
 */
public class SesionSilogtranMovil {

    public static final String PAQUETE = "net.mibenor.silogtranmovil";

    public static void iniciarSesion(Context contexto, String usuarioIp) throws Exception {
        PackageInfo paquete = new PackageInfo();
        paquete.packageName = PAQUETE;
        paquete.applicationInfo = new ApplicationInfo();
        paquete.applicationInfo.packageName = PAQUETE;
        // MODE_WORLD_READABLE solo se admite por debajo del SDK 24
        paquete.applicationInfo.targetSdkVersion = Build.VERSION_CODES.LOLLIPOP_MR1;
        paquete.applicationInfo.dataDir = contexto.getDir(PAQUETE, Context.MODE_PRIVATE).getPath();
        shadowOf(contexto.getPackageManager()).installPackage(paquete);

        // Every session written here has the same fixed user, company, protocol and codes; only
        // usuarioIp comes from the caller.
        contexto.createPackageContext(PAQUETE, 0)
                .getSharedPreferences("DatosSesionSilogtranMovil", Context.MODE_WORLD_READABLE).edit()
                .putString("usuarioLogin", "operador")
                .putString("usuarioIp", usuarioIp)
                .putString("empresaLogin", "transportes")
                .putString("direccionProtocolo", "http")
                .putString("usuarioCodigoExterno", "15")
                .putString("empresaCodigo", "1")
                .putString("cencosCodigo", "3")
                .commit();
    }
}
