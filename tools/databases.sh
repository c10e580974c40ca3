#!/usr/bin/env bash
# Builds the asset databases from their SQL source (src/main/sql) into ASSETS_DIR.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
[ -d src/main/sql ] || exit 0
build() { mkdir -p "$(dirname "$2")"; rm -f "$2"; sed "${3:-}" "$1" | sqlite3 -bail "$2"; }
# the full card pictures are asked for at the tier's design size (the server's are 1080x1920)
if [ -f src/main/sql/amigoEmotion.sql ]; then
  build src/main/sql/amigoEmotion.sql "$out/DBdataReally/DBFile_xxhdpi/amigoEmotion.db"
  build src/main/sql/amigoEmotion.sql "$out/DBdataReally/DBFile_xhdpi/amigoEmotion.db" 's/_r\.png/_r.png?w=720\&h=1280/g'
  build src/main/sql/amigoEmotion.sql "$out/DBdataReally/DBFile_hdpi/amigoEmotion.db" 's/_r\.png/_r.png?w=480\&h=800/g'
fi
[ -f src/main/sql/emotionAPP.sql ] && build src/main/sql/emotionAPP.sql "$out/DBForPart/emotionAPP.db"
exit 0
