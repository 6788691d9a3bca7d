#!/usr/bin/env bash
# The host, not project code: fetches the real Sesame HTTP server (org.openrdf.sesame:sesame-http-server
# 2.7.16, a war from Maven Central) and runs it in Jetty's runner on localhost:8080/openrdf-sesame,
# with an in-memory repository "opendata" (the tools' default -r). A server already answering there
# is reused. "stubs/sesame-server.sh stop" stops the one this script started.
set -eu
cd "$(dirname "$0")/.."
dir=target/sesame-server
url=http://localhost:8080/openrdf-sesame
jetty=org.eclipse.jetty:jetty-runner:9.4.53.v20231009

if [ "${1:-}" = stop ]; then
    if [ -f $dir/server.pid ]; then
        kill "$(cat $dir/server.pid)" 2>/dev/null || true
        rm -f $dir/server.pid
    fi
    exit 0
fi

if ! curl -sf $url/protocol >/dev/null; then
    mkdir -p $dir
    mvn -B -q dependency:copy -Dartifact=org.openrdf.sesame:sesame-http-server:2.7.16:war -DoutputDirectory=$dir
    mvn -B -q dependency:copy -Dartifact=$jetty -DoutputDirectory=$dir
    # Spring's cglib needs java.lang opened on Java 9 and later, else every request answers 503.
    java --add-opens java.base/java.lang=ALL-UNNAMED -Dinfo.aduna.platform.appdata.basedir="$PWD/$dir/data" \
        -jar $dir/jetty-runner-9.4.53.v20231009.jar --host localhost --port 8080 \
        --path /openrdf-sesame $dir/sesame-http-server-2.7.16.war >$dir/server.log 2>&1 &
    echo $! >$dir/server.pid
    for i in $(seq 120); do
        curl -sf $url/protocol >/dev/null && break
        kill -0 $! 2>/dev/null || { cat $dir/server.log; exit 1; }
        sleep 1
    done
    curl -sf $url/protocol >/dev/null || { echo "Sesame server did not answer at $url" >&2; exit 1; }
fi

# A repository is created by adding its configuration to the SYSTEM repository.
if ! curl -sf $url/repositories | grep -q '>opendata<'; then
    curl -sf -X POST -H 'Content-Type: text/plain' $url/repositories/SYSTEM/statements --data-binary \
        "<urn:sesame:repository:opendata> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.openrdf.org/config/repository#RepositoryContext> ."
    curl -sf -X POST -H 'Content-Type: application/x-turtle' \
        "$url/repositories/SYSTEM/statements?context=%3Curn:sesame:repository:opendata%3E" --data-binary '
@prefix rep: <http://www.openrdf.org/config/repository#> .
@prefix sr: <http://www.openrdf.org/config/repository/sail#> .
@prefix sail: <http://www.openrdf.org/config/sail#> .
[] a rep:Repository ; rep:repositoryID "opendata" ;
   rep:repositoryImpl [ rep:repositoryType "openrdf:SailRepository" ; sr:sailImpl [ sail:sailType "openrdf:MemoryStore" ] ] .'
    curl -sf $url/repositories | grep -q '>opendata<' || { echo "repository opendata was not created" >&2; exit 1; }
fi
