#!/bin/bash
# Build step (run by Maven in generate-sources): takes each AAR's classes.jar out onto the class path
# (target/classes, or target/test-classes for test AARs), then links the manifest, src/main/res and
# every AAR's res/ with Debian's aapt into target/app.ap_ and the R classes under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
exec 9>"$T/.resources.lock" && flock 9  # one run at a time
res=()
pkgs=()
unpack() { # aar, classes dir
  local aar=$1 out=${1%.aar}
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then rm -rf "$out" && mkdir -p "$out" && (cd "$out" && jar xf "$aar"); fi
  if [ -f "$out/classes.jar" ]; then (cd "$2" && jar xf "$out/classes.jar" && rm -rf META-INF/MANIFEST.MF); fi
}
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/classes"
  out=${aar%.aar}
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res+=(-S "$out/res"); fi
  # aapt v1 refuses a format on a framework attribute inside a styleable (constraintlayout 2.x does this).
  if [ -f "$out/res/values/values.xml" ]; then sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' "$out/res/values/values.xml"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
for aar in "$T"/aars-test/*.aar; do unpack "$aar" "$T/test-classes"; done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's and the tests' classes hold R's ids as constants. When aapt gave other ids (a resource was
# added or removed), the compiler plugin, which sees no changed source, would keep the old ones: make
# it compile everything again.
sum=$(cat $(find "$T/generated-sources/r" -name R.java | sort) | md5sum)
if [ "$sum" != "$(cat "$T/r.md5" 2>/dev/null)" ]; then
  rm -rf "$T/maven-status/maven-compiler-plugin"
  echo "$sum" > "$T/r.md5"
fi
# The R classes are compiled here, onto the class path, so that the first commit's R.java files,
# which the compiler leaves out by path, do not hide them.
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
