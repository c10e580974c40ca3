#!/usr/bin/env bash
# Packages src/main/res with aapt so that every resource keeps the id that R.java gives it.
# Pins each defined resource in a generated public.xml, defines every R.id, packages, then
# fails when any packaged id differs from R.java's.  Usage: tools/resources.sh FRAMEWORK_APK ASSETS_DIR BUILD_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
fw=$1 assets=$2 out=${3:-target}
gen=$out/generated-res/values
rjava=src/main/java/com/pritevik/emotion/R.java
mkdir -p "$gen"
# type name id for every int field of R.java
awk '/static final class/{t=$5} /public static final int [A-Za-z_0-9]+ = [0-9]+;/{v=$7; sub(";","",v); printf "%s %s 0x%08x\n", t, $5, v}' "$rjava" > $out/r-ids.txt
# names the values files define (dots as R writes them), and the files of res/
{ grep -ohE '<(string|color|dimen|integer|string-array|integer-array|array|style|attr|declare-styleable|item type="[a-z]+")[^>]*name="[^"]+"' src/main/res/values*/*.xml 2>/dev/null |
    sed -E 's/<(string-array|integer-array|array)[^>]*name="([^"]+)"/array \2/; s/<item type="([a-z]+)"[^>]*name="([^"]+)"/\1 \2/; s/<([a-z-]+)[^>]*name="([^"]+)"/\1 \2/' | tr . _
  for d in src/main/res/*/; do t=$(basename "$d"); t=${t%%-*}; [ "$t" = values ] && continue
    for f in "$d"*; do [ -f "$f" ] && b=$(basename "$f") && echo "$t ${b%%.*}"; done; done; } | sort -u > $out/res-defined.txt
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR{d[$1" "$2]=1; next} $1=="id" || d[$1" "$2] {n=$2; if ($1=="style") gsub("_",".",n); printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, n, $3}' $out/res-defined.txt $out/r-ids.txt
  echo '</resources>'; } > "$gen/public.xml"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id"{printf "  <item type=\"id\" name=\"%s\"/>\n", $2}' $out/r-ids.txt; echo '</resources>'; } > "$gen/ids.xml"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $out/generated-res -A "$assets" \
  -I "$fw" -F $out/resources.ap_
# every packaged resource must carry R.java's id
aapt dump resources $out/resources.ap_ | sed -nE 's/^ +spec resource (0x[0-9a-f]+) [^:]+:([a-z]+)\/([^:]+):.*/\2 \3 \1/p' | tr . _ > $out/packaged-ids.txt
bad=$(awk 'NR==FNR{r[$1" "$2]=$3; next} r[$1" "$2]!=$3 {print $1"/"$2" packaged as "$3", R.java has "(r[$1" "$2]==""?"none":r[$1" "$2])}' $out/r-ids.txt $out/packaged-ids.txt)
[ -z "$bad" ] || { echo "resource ids differ from R.java:"; echo "$bad"; exit 1; }
echo "resources: $(wc -l < $out/packaged-ids.txt) packaged, ids match R.java"
