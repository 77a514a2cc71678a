#!/bin/sh
# Prints the parse tables of a CUP grammar as the Java strings of new ParseTable(new String[]{...}):
# CUP 11b's packed production, action and reduce tables, then, if production numbers are given,
# a table of one row listing them (the productions without an action case).
# Usage: sh tables.sh Grammar.cup [production ...]
jar=$HOME/.m2/repository/com/github/vbmacher/java-cup/11b-20160615-3/java-cup-11b-20160615-3.jar
dir=$(mktemp -d)
java -cp "$jar" java_cup.Main -destdir "$dir" -parser P -symbols PSym -dump "$1" 2>"$dir/dump" \
	|| { cat "$dir/dump" >&2; exit 1; }
grep -i conflict "$dir/dump" >&2
shift
awk '/unpackFromStrings/ { on = 1; if (n++) print ","; next }
	on && /}\);/ { sub(/ *}\);/, ""); printf "%s", $0; on = 0; next }
	on' "$dir/P.java"
if [ $# -gt 0 ]; then
	printf ',\n    "\\000\\001\\000\\%03o' $#
	for p; do printf '\\%03o' $((p + 2)); done
	printf '"'
fi
echo
rm -r "$dir"
