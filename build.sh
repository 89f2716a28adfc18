#!/usr/bin/env bash
# Builds build/libgojni.so; "test" or "example" then runs against the stub server.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf build && mkdir -p build/host/android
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
[ $# -eq 0 ] && exit 0
go build -o build/stub ./stubs
addr=${STUB_ADDR:-127.0.0.1:18765}
build/stub -addr "$addr" -service-key sk -bootstrap-key bk -codes c1 \
  -grants '[{"agentID":"scribe","enabled":true,"releaseID":"r7"}]' &
trap "kill $!" EXIT
export STUB_URL=http://$addr
sleep 1
if [ "$1" = test ]; then mvn -B test; else mvn -q compile && java -Djava.library.path=build -cp target/classes examples/Example.java "$STUB_URL"; fi
