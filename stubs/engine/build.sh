#!/usr/bin/env bash
# Stands in for the engine's (and MMKV's) native libraries: builds them with gcc for this machine into $1.
# Run by Maven (exec-maven-plugin, phase process-classes) with JAVA_HOME set to the JDK that runs the build.
set -euo pipefail
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
command -v gcc >/dev/null || { echo "gcc not found: apt-get install gcc" >&2; exit 1; }
mkdir -p "$out"
cc=(gcc -std=gnu11 -O2 -Wall -Wno-unused-parameter -Werror -fPIC -shared -pthread -I"$jh/include" -I"$jh/include/linux")
"${cc[@]}" "$here/aveditor.c" "$here/media.c" -o "$out/libaveditor.so"
"${cc[@]}" "$here/../mmkv/mmkv.c" -o "$out/libmmkv.so"
for name in c++_shared yuv sndtouch yzffmpeg yzijksdl yzijkplayer MobileFXV2; do
	"${cc[@]}" "$here/empty.c" -o "$out/lib$name.so"
done
