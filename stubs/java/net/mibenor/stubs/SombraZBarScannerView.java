package net.mibenor.stubs;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native zbar decoder behind me.dm7.barcodescanner's ZBarScannerView, which does
 * not exist off a device: a Robolectric shadow (registered in robolectric.properties) that skips
 * loading the native libraries, so the view and its camera start on Robolectric's camera, and lets a
 * run hand a read code to the screen's result handler, as the decoder does after a frame.
 */
@Implements(ZBarScannerView.class)
public class SombraZBarScannerView extends ShadowViewGroup {

    @RealObject
    private ZBarScannerView vista;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * An empty body: the real setupScanner builds zbar's native ImageScanner, so in this stub no
     * scanner exists.
     */
    @Implementation
    protected void setupScanner() {
    }

    public void leerCodigo(String contenido, BarcodeFormat formato) {
        Result resultado = new Result();
        resultado.setContents(contenido);
        resultado.setBarcodeFormat(formato);
        ZBarScannerView.ResultHandler manejador = ReflectionHelpers.getField(vista, "mResultHandler");
        manejador.handleResult(resultado);
    }
}
