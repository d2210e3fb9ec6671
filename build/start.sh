#!/usr/bin/env bash
# Starts the TV app under Robolectric (its host here) and prints what its screens show: see StartTvApp.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartTvApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
cat build/app/target/surefire-reports/com.talnemex.StartTvApp-output.txt
