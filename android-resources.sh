#!/usr/bin/env bash
# Unpacks the AARs and the PullToRefresh apklib that Maven copied to target/aar, puts their classes on the
# class path (target/classes; androidx.test:monitor into target/test-classes) and makes R and
# target/resources.ap_ with Debian's aapt from the app's resources and every library's.
set -euo pipefail
cd "$(dirname "$0")"
repo=${1:-$HOME/.m2/repository}
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/assets
res_args=() packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$t/classes; case $name in androidx.test.*) out=$t/test-classes;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  fi
  case $name in androidx.test.*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
ptr=$t/aar/pulltorefresh
if [ ! -d $ptr ]; then
  mkdir -p $ptr && unzip -q -o $t/aar/com.github.chrisbanes.pulltorefresh.library.apklib -d $ptr
  # These two need WebView APIs that API 35 lacks; the app uses neither.
  rm -f $ptr/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
        $ptr/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java
fi
res_args+=(-S $ptr/res) packages+=(com.handmark.pulltorefresh.library)
rm -rf $t/assets && mkdir -p $t/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
(cd $t/assets && unzip -q -o "$repo/com/amap/api/map2d/6.0.0/map2d-6.0.0.jar" 'assets/*' && cp -r assets/. . && rm -rf assets)
app_res=(); [ -d src/main/res ] && app_res=(-S src/main/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
