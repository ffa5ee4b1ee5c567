package net.mibenor.stubs;

import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts and stops the stand-in of the company's web service (stubs/servicio, PHP's built-in
 * server) on a free loopback port, with its data in a new temporary folder that stopping removes.
 */
public class ServicioLocal {

    public final String direccion;
    public final File datos;
    private final Process proceso;

    public ServicioLocal() throws Exception {
        int puerto;
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            puerto = libre.getLocalPort();
        }
        direccion = "127.0.0.1:" + puerto;
        datos = Files.createTempDirectory("servicio-cargueFotoSilogtran").toFile();
        ProcessBuilder servidor = new ProcessBuilder("php", "-S", direccion,
                new File("stubs/servicio/cargueFotoSilogtran.php").getAbsolutePath());
        servidor.environment().put("DATOS_SERVICIO", datos.getPath());
        servidor.redirectErrorStream(true).redirectOutput(new File(datos, "servidor.log"));
        proceso = servidor.start();
        for (int intento = 0; ; intento++) {
            try (Socket prueba = new Socket(InetAddress.getLoopbackAddress(), puerto)) {
                return;
            } catch (java.io.IOException e) {
                if (intento == 100 || !proceso.isAlive()) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** Runs the main looper, where the app's HTTP answers arrive, until the condition holds or 15 s pass. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < limite);
    }

    public void detener() throws Exception {
        proceso.destroy();
        proceso.waitFor();
        try (Stream<Path> archivos = Files.walk(datos.toPath())) {
            archivos.sorted(Comparator.reverseOrder()).forEach(archivo -> archivo.toFile().delete());
        }
    }
}
