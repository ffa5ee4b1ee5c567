-- Stand-in data for the company's web service (stubs/servicio/cargueFotoSilogtran.php): a few
-- modules, document types and documents. The service loads this into a new SQLite file.

CREATE TABLE tb_documento (
    modulo_codigo INTEGER PRIMARY KEY,
    documento_nombre TEXT NOT NULL,
    documento_movil BOOLEAN NOT NULL
);
INSERT INTO tb_documento VALUES
    (1, 'REMESA', 1),
    (2, 'MANIFIESTO', 1),
    (3, 'ORDEN DE CARGUE', 1),
    (4, 'FACTURA', 0);

CREATE TABLE tb_imagendocumento (
    imadoc_codigo INTEGER PRIMARY KEY,
    imadoc_nombre TEXT NOT NULL,
    modulo_codigo INTEGER NOT NULL REFERENCES tb_documento
);
INSERT INTO tb_imagendocumento VALUES
    (1, 'CUMPLIDO', 1),
    (2, 'REMESA FIRMADA', 1),
    (3, 'MANIFIESTO FIRMADO', 2),
    (4, 'PLANILLA DE VIAJE', 2),
    (5, 'FACTURA FIRMADA', 4);

-- The documents that getDatos looks up; every column but modulo_codigo is shown.
CREATE TABLE tb_registrodocumento (
    codigo TEXT NOT NULL,
    modulo_codigo INTEGER NOT NULL REFERENCES tb_documento,
    cliente TEXT,
    origen TEXT,
    destino TEXT,
    fecha TEXT,
    PRIMARY KEY (codigo, modulo_codigo)
);
INSERT INTO tb_registrodocumento VALUES
    ('1001', 1, 'ALIMENTOS DEL VALLE', 'CALI', 'BOGOTA', '2026-12-01'),
    ('1002', 1, 'CEMENTOS DEL NORTE', 'BARRANQUILLA', 'MEDELLIN', '2026-12-03'),
    ('2001', 2, 'TEXTILES ANDINOS', 'MEDELLIN', 'CALI', '2026-12-02'),
    ('3001', 3, 'FERRETERIA CENTRAL', 'BOGOTA', 'TUNJA', '2026-12-05');

CREATE TABLE tb_digitalizado (
    digitalizado_codigo INTEGER PRIMARY KEY AUTOINCREMENT,
    digitalizado_documento TEXT NOT NULL,
    modulo_codigo INTEGER NOT NULL,
    imadoc_codigo INTEGER NOT NULL REFERENCES tb_imagendocumento,
    usuario_codigo TEXT,
    digitalizado_ruta TEXT NOT NULL,
    digitalizado_archivo TEXT NOT NULL
);

CREATE TABLE tb_entregacertificada (
    entcer_codigo INTEGER PRIMARY KEY AUTOINCREMENT,
    documento_codigo TEXT NOT NULL,
    modulo_codigo INTEGER NOT NULL,
    entcer_codigobarras TEXT NOT NULL,
    entcer_tipocodigo TEXT,
    usuario_codigo TEXT,
    empresa_codigo TEXT,
    cencos_codigo TEXT,
    entcer_fecha TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP
);
