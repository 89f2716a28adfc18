#!/usr/bin/env bash
# Builds build/libgojni.so (the Go package mobile, bound by gobind) for this machine's JVM.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf build/gobind build/host && mkdir -p build/host/android
go tool gobind -lang=go,java -javapkg=com.ralmeno.agent -outdir=build/gobind ./mobile
rm -rf build/gobind/java/com
for f in build/gobind/src/gobind/*; do
  n=$(basename "$f"); [[ $n == *.h ]] || n=${n/_android./_host.}; cp "$f" "build/host/$n"
done
sed -i -e '/-Werror/d' -e '/-llog/d' build/host/seq_host.go
cat > build/host/android/log.h <<'H'
#include <stdio.h>
#define ANDROID_LOG_INFO 4
#define ANDROID_LOG_FATAL 7
#define __android_log_print(prio, tag, ...) fprintf(stderr, __VA_ARGS__)
H
JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
CGO_CFLAGS="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I$PWD/build/host -D__GOBIND_ANDROID__" \
  go build -buildmode=c-shared -o build/libgojni.so ./build/host
