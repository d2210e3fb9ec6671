#!/usr/bin/env bash
# Starts the phone app under Robolectric (a phone-sized screen) and prints what its screens show: see StartPhoneApp.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartPhoneApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
cat build/app/target/surefire-reports/com.talnemex.StartPhoneApp-output.txt
