#!/bin/bash
# Build step run by Maven (generate-sources): puts the AARs that Maven copied into
# target/aar onto the class path (their old support-library references rewritten to
# AndroidX by build/Jetify.java), and makes the R classes and target/app.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $X/.done ] || [ pom.xml -nt $X/.done ] || [ build/prepare.sh -nt $X/.done ]; then
    rm -rf $X
    mkdir -p $X/jetified $T/classes $T/test-classes
    old=()
    for aar in $T/aar/*.aar; do
        n=$(basename "$aar" .aar)
        unzip -q -o "$aar" classes.jar -d $X/tmp-$n 2>/dev/null || true
        # pre-AndroidX libraries: support-library references and no AndroidX ones
        if [ -f $X/tmp-$n/classes.jar ] && unzip -p $X/tmp-$n/classes.jar | grep -aq 'android/support/' \
                && ! unzip -p $X/tmp-$n/classes.jar | grep -aq 'androidx/'; then
            old+=("$aar" "$X/jetified/$n.aar")
        fi
        rm -rf $X/tmp-$n
    done
    if [ ${#old[@]} -gt 0 ]; then
        java -cp "$T/jetifier/*" build/Jetify.java "${old[@]}"
    fi
    for aar in $T/aar/*.aar $T/aar-test/*.aar; do
        n=$(basename "$aar" .aar)
        [ -f $X/jetified/$n.aar ] && aar=$X/jetified/$n.aar
        d=$X/$n
        unzip -q -o "$aar" -d $d
        out=$T/classes
        case "$aar" in *aar-test*) out=$T/test-classes ;; esac
        for jar in $d/classes.jar $d/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d $out -x 'META-INF/*' 2>/dev/null || true
        done
        if [ -d $d/res ]; then
            # Debian's aapt rejects <id name="x"/> in values files.
            find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} +
        fi
    done
    touch $X/.done
fi

res=(-S src/main/res)
pkgs=com.jalritix.android.v3:com.base.android.library:com.android.core
for d in $X/*/; do
    case "$d" in */jetified/) continue ;; esac
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
    if [ -s $d/R.txt ] || [ -d $d/res ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
        # a package whose R class stands in the sources gets none made
        if [ -n "$p" ] && [ ! -f src/main/java/${p//.//}/R.java ]; then
            pkgs=$pkgs:$p
        fi
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    --extra-packages $pkgs -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_
