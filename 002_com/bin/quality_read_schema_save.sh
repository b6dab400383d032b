#!/usr/bin/env bash
# Saves the schema of a packet file (its fields and car_overview's) in quality_file_schema: runs yundu.Web.main
# with the file path. yundu.Web.readFile runs it by name, so this folder must be on PATH.
exec "$(dirname "$0")/../../bin/run.sh" 002_com com.brimetix.hmdl.quality.yundu.Web "$@"
