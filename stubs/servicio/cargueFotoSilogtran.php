<?php
// Stand-in for the company's web service cargueFotoSilogtran.php, which cannot be had here: a small
// working replacement, run as the router of PHP's built-in server:
//   DATOS_SERVICIO=/some/folder php -S 127.0.0.1:PORT stubs/servicio/cargueFotoSilogtran.php
// It keeps its tables in SQLite (made from semilla.sql on first use) and the uploaded photos in the
// folder DATOS_SERVICIO, outside the repository. Every accion answers
// {"satisfactorio": bool, "mensaje": "...", "respuesta": [...]}; a GET of
// /<digitalizado_ruta>/<digitalizado_archivo> returns a stored photo.

$datos = getenv('DATOS_SERVICIO') ?: sys_get_temp_dir() . '/servicio-cargueFotoSilogtran';
if (!is_dir($datos)) {
    mkdir($datos, 0777, true);
}
$nueva = !file_exists("$datos/servicio.sqlite");
$bd = new PDO("sqlite:$datos/servicio.sqlite");
$bd->setAttribute(PDO::ATTR_ERRMODE, PDO::ERRMODE_EXCEPTION);
$bd->setAttribute(PDO::ATTR_DEFAULT_FETCH_MODE, PDO::FETCH_ASSOC);
if ($nueva) {
    $bd->exec(file_get_contents(__DIR__ . '/semilla.sql'));
}

function responder($satisfactorio, $mensaje, $respuesta = array())
{
    header('Content-Type: application/json');
    echo json_encode(array('satisfactorio' => $satisfactorio, 'mensaje' => $mensaje, 'respuesta' => $respuesta));
    exit;
}

function consultar($bd, $sql, $valores)
{
    $sentencia = $bd->prepare($sql);
    $sentencia->execute($valores);
    return $sentencia->fetchAll();
}

function documentoExiste($bd, $codigo, $modulo)
{
    return count(consultar($bd, 'SELECT 1 FROM tb_registrodocumento WHERE codigo = ? AND modulo_codigo = ?', array($codigo, $modulo))) > 0;
}

$ruta = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
if (basename($ruta) !== 'cargueFotoSilogtran.php') {
    // Only the photos that tb_digitalizado records are served.
    $foto = consultar($bd, 'SELECT 1 FROM tb_digitalizado WHERE digitalizado_ruta = ? AND digitalizado_archivo = ?',
        array(trim(dirname($ruta), '/'), basename($ruta)));
    if (!$foto) {
        http_response_code(404);
        exit;
    }
    $archivo = $datos . $ruta;
    $info = getimagesize($archivo);
    header('Content-Type: ' . ($info ? $info['mime'] : 'application/octet-stream'));
    readfile($archivo);
    exit;
}

$p = $_POST;
switch (isset($p['accion']) ? $p['accion'] : '') {
    case 'getDatosSpinner':
        // Table and column names come from the app: only the stand-in's own are taken.
        $tablas = $bd->query("SELECT name FROM sqlite_master WHERE type = 'table'")->fetchAll(PDO::FETCH_COLUMN);
        if (!in_array($p['tabla'], $tablas, true)) {
            responder(false, "La tabla {$p['tabla']} no existe.");
        }
        $columnas = $bd->query("PRAGMA table_info({$p['tabla']})")->fetchAll(PDO::FETCH_COLUMN, 1);
        if (!in_array($p['codigo'], $columnas, true) || !in_array($p['nombre'], $columnas, true)) {
            responder(false, 'Columna no valida.');
        }
        $sql = "SELECT {$p['codigo']}, {$p['nombre']} FROM {$p['tabla']}";
        $valores = array();
        if (trim($p['where']) !== '') {
            // The app sends one "columna = valor" condition.
            if (!preg_match('/^\s*(\w+)\s*=\s*(.*?)\s*$/', $p['where'], $m) || !in_array($m[1], $columnas, true)) {
                responder(false, 'Condicion no valida.');
            }
            $booleanos = array('TRUE' => 1, 'FALSE' => 0);
            $valor = strtoupper($m[2]);
            $sql .= " WHERE {$m[1]} = ?";
            $valores[] = isset($booleanos[$valor]) ? $booleanos[$valor] : $m[2];
        }
        responder(true, '', consultar($bd, "$sql ORDER BY {$p['codigo']}", $valores));

    case 'getDatos':
        $documento = consultar($bd, 'SELECT codigo, cliente, origen, destino, fecha FROM tb_registrodocumento WHERE codigo = ? AND modulo_codigo = ?',
            array($p['codigo'], $p['modulo']));
        if (!$documento) {
            responder(false, "No se encontro el documento {$p['codigo']} en {$p['tipoTexto']}.");
        }
        responder(true, '', $documento);

    case 'subirFoto':
        if (!documentoExiste($bd, $p['digitalizado_documento'], $p['modulo'])) {
            responder(false, "El documento {$p['digitalizado_documento']} no existe.");
        }
        if (!consultar($bd, 'SELECT 1 FROM tb_imagendocumento WHERE imadoc_codigo = ? AND modulo_codigo = ?', array($p['imagendocumentoCodigo'], $p['modulo']))) {
            responder(false, 'El tipo de imagen no pertenece al modulo.');
        }
        if (!isset($_FILES['imagen']) || $_FILES['imagen']['error'] !== UPLOAD_ERR_OK) {
            responder(false, 'No se recibio la imagen.');
        }
        $carpeta = "fotos/{$p['modulo']}/" . rawurlencode($p['digitalizado_documento']);
        $archivo = $p['imagendocumentoCodigo'] . '_' . basename($_FILES['imagen']['name']);
        if (!is_dir("$datos/$carpeta")) {
            mkdir("$datos/$carpeta", 0777, true);
        }
        move_uploaded_file($_FILES['imagen']['tmp_name'], "$datos/$carpeta/$archivo");
        consultar($bd, 'INSERT INTO tb_digitalizado (digitalizado_documento, modulo_codigo, imadoc_codigo, usuario_codigo, digitalizado_ruta, digitalizado_archivo) VALUES (?, ?, ?, ?, ?, ?)',
            array($p['digitalizado_documento'], $p['modulo'], $p['imagendocumentoCodigo'], $p['usuario_codigo'], $carpeta, $archivo));
        responder(true, 'Foto agregada.');

    case 'getDocumentosDigitalizados':
        responder(true, '', consultar($bd, 'SELECT d.digitalizado_ruta, d.digitalizado_archivo, i.imadoc_nombre, i.imadoc_codigo
            FROM tb_digitalizado d JOIN tb_imagendocumento i ON i.imadoc_codigo = d.imadoc_codigo
            WHERE d.digitalizado_documento = ? AND d.modulo_codigo = ? ORDER BY d.digitalizado_codigo',
            array($p['digitalizado_documento'], $p['modulo_codigo'])));

    case 'realizarEntregaCertificada':
        if (!documentoExiste($bd, $p['codigoDocumento'], $p['modulo'])) {
            responder(false, "El documento {$p['codigoDocumento']} no existe.");
        }
        consultar($bd, 'INSERT INTO tb_entregacertificada (documento_codigo, modulo_codigo, entcer_codigobarras, entcer_tipocodigo, usuario_codigo, empresa_codigo, cencos_codigo) VALUES (?, ?, ?, ?, ?, ?, ?)',
            array($p['codigoDocumento'], $p['modulo'], $p['codigo'], $p['tipoCodigo'], $p['usuario_codigo'], $p['empresa_codigo'], $p['cencos_codigo']));
        responder(true, 'Entrega certificada registrada.');

    default:
        responder(false, 'Accion no valida.');
}
