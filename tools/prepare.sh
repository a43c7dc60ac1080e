#!/usr/bin/env bash
# Builds what Maven can't: fetches the Android libraries that come as AAR/apklib archives, unpacks their
# classes into target/aar/android-libs.jar, and runs Debian's aapt over the app's and the libraries'
# resources to make R.java and the resources package that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
out=target/aar
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$out/.fetched
if [ ! -f $stamp ] || [ tools/aars.xml -nt $stamp ]; then
	rm -rf $out && mkdir -p $out/dl
	mvn -q -f tools/aars.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory=$root/$out/dl
	mkdir -p $out/classes $out/res target/generated-sources/viewpagerindicator
	packages=()
	for f in $out/dl/*; do
		name=$(basename "$f"); name=${name%.*}
		case "$f" in
		*.jar) (cd $out/classes && unzip -qo "$root/$f" -x 'META-INF/*' || [ $? = 11 ]) ;;
		*.aar)
			tmp=$out/x/$name; mkdir -p $tmp; unzip -qo "$f" -d $tmp
			[ -f $tmp/classes.jar ] && (cd $out/classes && unzip -qo "$root/$tmp/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
			if [ -s $tmp/R.txt ] && [ -d $tmp/res ]; then
				mv $tmp/res $out/res/$name
				packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $tmp/AndroidManifest.xml | head -1)")
			fi ;;
		*.apklib)
			tmp=$out/x/$name; mkdir -p $tmp; unzip -qo "$f" -d $tmp
			cp -r $tmp/src/. target/generated-sources/viewpagerindicator/
			# a private method there clashes with LinearLayout's protected one of later SDKs
			sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
				target/generated-sources/viewpagerindicator/com/viewpagerindicator/IcsLinearLayout.java
			mv $tmp/res $out/res/$name
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $tmp/AndroidManifest.xml | head -1)") ;;
		esac
	done
	rm -rf $out/x
	(cd $out/classes && jar cf ../android-libs.jar .)
	rm -rf $out/classes
	(IFS=:; echo "${packages[*]}") > $out/packages
	touch $stamp
fi
# R.java and the resources package, made anew each time
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r $out/test-config/com/android/tools
res_args=(-S src/main/res)
for d in $out/res/*; do res_args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
	-I $framework --extra-packages "$(cat $out/packages)" -F $out/app.ap_
cat > $out/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$out/app.ap_
android_custom_package=com.qualador.shell.qualador
PROPS
