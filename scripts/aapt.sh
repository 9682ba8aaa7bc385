#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar. Unpacks them and puts
# their classes on the class paths (target/classes, and target/test-classes for Robolectric's
# androidx.test monitor), compiles src/main/res with every AAR's res through Debian's aapt into
# R.java for the app and each library, and writes the config that tells Robolectric where the
# manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
out=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=()
packages=()
for file in "$out"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    # Robolectric's own AARs (androidx.test) go on the test class path only.
    case "$(basename "$aar")" in
        monitor-*|espresso-*) unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$out/test-classes"; continue ;;
    esac
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$out/classes"
    if [ -d "$aar/res" ]; then
        # Debian's aapt is older than these AARs: it refuses a format on a framework attribute in a
        # styleable and an id referred to before its @+id.
        find "$aar/res" -name '*.xml' -exec sed -i -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
        res+=(-S "$aar/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is kept in the source tree with its own numbers.
    [ "$package" != androidx.cardview ] && packages+=("$package")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.welrivo.videomaker
PROPS
