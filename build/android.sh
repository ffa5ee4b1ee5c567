#!/usr/bin/env bash
# Paso de la construccion (generate-sources): abre los AAR que Maven copio en target/aars, pone sus
# clases en el class path y hace con aapt de Debian la clase R de la app y de cada AAR, y el apk de
# recursos que Robolectric lee.
set -euo pipefail
cd "$(dirname "$0")/.."
raiz=$(pwd)
t=$raiz/target
rm -rf "$t/aar" "$t/aar-test-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/android" "$t/test-config/com/android/tools"

recursos=()
paquetes=()
for aar in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    # androidx.test llega con Robolectric: solo para las pruebas
    destino=$t/classes
    case $(basename "$aar") in androidx.test.*) destino=$t/aar-test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$destino" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ]; then recursos+=(-S "$d/res"); fi
    # Las R de me.dm7.barcodescanner ya estan en src/main/java
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        case $p in me.dm7.barcodescanner.*) ;; *) paquetes+=("$p") ;; esac
    fi
done
rm -rf "$t/classes/META-INF" "$t/aar-test-classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${recursos[@]}" \
    --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
    -J "$t/generated-sources/r" -F "$t/android/resources.ap_"

cat > "$t/test-config/com/android/tools/test_config.properties" <<FIN
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_custom_package=net.mibenor.cargueFotoSilogtran
FIN
