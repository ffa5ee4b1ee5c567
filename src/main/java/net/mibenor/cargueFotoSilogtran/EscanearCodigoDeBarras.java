/*
 * Opens a full-screen ZBar camera view and, when a code is decoded, starts
 * EscaneoCodigoDeBarrasCorrecto with the code's contents and format name. It also copies the
 * "codigoDocumento" and "modulo" extras from its own intent. The camera runs only between onResume
 * and onPause.
 */
package net.mibenor.cargueFotoSilogtran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Camera screen that reads a barcode. The read code goes on to EscaneoCodigoDeBarrasCorrecto with
 * the document and module that AgregarMultiFoto sent here.
 */
public class EscanearCodigoDeBarras extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView zBarScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zBarScannerView = new ZBarScannerView(this);
        setContentView(zBarScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is attached on every resume, before the camera starts, so every decoded
        // frame already has a receiver.
        zBarScannerView.setResultHandler(this);
        zBarScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        zBarScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent(this, EscaneoCodigoDeBarrasCorrecto.class);
        intent.putExtra("valorCodigoDeBarras", result.getContents());
        intent.putExtra("tipoCodigoDeBarras", result.getBarcodeFormat().getName());
        // If the incoming intent lacks an extra, getStringExtra yields null and that null is
        // forwarded as is.
        intent.putExtra("codigoDocumento", getIntent().getStringExtra("codigoDocumento"));
        intent.putExtra("modulo", getIntent().getStringExtra("modulo"));
        startActivity(intent);
    }
}
