# Run by pom.xml (antrun): unpacks every AAR that Maven resolved (classes into target/classes),
# links the app's resources with Debian's aapt into target/sibyl.apk and compiles the R classes.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
res=""
pkgs=""
for a in $(sed -n 's/^[^=]*=\(.*\.aar\)$/\1/p' $t/deps.properties | sort -u); do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/sibyl.apk -J $t/gen --extra-packages "${pkgs#:}"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
