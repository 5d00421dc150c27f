#!/usr/bin/env bash
# Called by the build (pom.xml) with its output folder: unpacks the libraries that the build copied
# to <out>/libs into <out>/classes, makes R for the app and for each library that has resources,
# and the resource APK, with Debian's aapt, and writes the test config that Robolectric reads.
set -euo pipefail
out=$1
aars=$out/aar
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen"
if [ ! -f "$aars/.unpacked" ]; then
	for lib in "$out"/libs/*; do
		name=$(basename "${lib%.*}")
		case $lib in
		*.aar)
			mkdir -p "$aars/$name"
			unzip -qo "$lib" -d "$aars/$name"
			for jar in "$aars/$name/classes.jar" "$aars/$name"/libs/*.jar; do
				[ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
			done ;;
		*.jar)
			unzip -qo "$lib" -d "$out/classes" ;;
		esac
	done
	touch "$aars/.unpacked"
fi
res=()
packages=()
for dir in "$aars"/*/; do
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.tornenor.forexalarm
PROPS
