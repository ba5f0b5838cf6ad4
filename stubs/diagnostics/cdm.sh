#!/bin/bash
# Stand-in for HP's shared diagnostic runtime (CDM output library): helpers
# sourced by processor.exe, memory.exe and storage.exe, not run on its own:
# argument parsing, CDM output lines (UpdatePercentage, LogMessage, TestFailed,
# EndOfTest) and the catalog XML. Messages 9001/9002 are shared; every
# <diag>.msg defines them.
shopt -u patsub_replacement 2>/dev/null   # keep '&' literal in ${v//x/y}

declare -A ARG            # -name (lower case) -> value (double quotes removed)
parse_args() {
  local a k
  for a in "$@"; do
    case $a in
      -*=*) k=${a%%=*}; a=${a#*=}; [ "${k,,}" = -subtest ] && a=${a,,}
            ARG[${k,,}]=${a//\"/} ;;
      -*)   ARG[${a,,}]=true ;;
    esac
  done
}
# arg NAME DEFAULT: value of -NAME, DEFAULT when absent or empty
arg() { local v=${ARG[$1]}; printf '%s' "${v:-$2}"; }

pct()  { echo "UpdatePercentage $1"; sleep "${2:-0.3}"; }
fail() { echo "TestFailed $1"; }
finish() { echo "UpdatePercentage 100"; echo "EndOfTest"; exit 0; }
# log LEVEL ID PARAM... (at least one quoted parameter; quotes removed)
log() {
  local line="LogMessage $1 $2" p; shift 2
  [ $# -eq 0 ] && set -- ""
  for p in "$@"; do p=${p//\"/}; p=${p//$'\n'/ }; line+=" \"$p\""; done
  echo "$line"
}
# uint NAME VALUE MIN MAX CODE: VALUE must be a whole number MIN..MAX, else fail CODE
uint() {
  if [[ $2 =~ ^[0-9]{1,15}$ ]] && (( 10#$2 >= $3 && 10#$2 <= $4 )); then return 0; fi
  log ERROR 9001 "$2" "$1" "$3" "$4"; fail "$5"; finish
}
unknown_subtest() { log ERROR 9002 "$1"; fail "$2"; finish; }

xml_esc() {
  local v=$1
  v=${v//&/&amp;}; v=${v//</&lt;}; v=${v//>/&gt;}; v=${v//\"/&quot;}
  printf '%s' "$v"
}
# catalog "test|arg-line|arg-line..." ... : prints <DIAGNOSTIC> for $EXE
# arg-line: Name;Value;Type;Description[;extra attributes] (no ; or | inside)
catalog() {
  local f; f=$(xml_esc "$EXE")
  echo "<DIAGNOSTIC FileName=\"$f\" Version=\"1.0.0\">"
  local t a name value type desc extra parts
  for t in "$@"; do
    IFS='|' read -ra parts <<< "$t"
    echo "  <TEST Name=\"${parts[0]}\" FileName=\"$f\">"
    echo "    <ARGUMENT Name=\"-subtest\" Value=\"${parts[0]}\" Type=\"string\" Hidden=\"true\"/>"
    for a in "${parts[@]:1}"; do
      IFS=';' read -r name value type desc extra <<< "$a"
      echo "    <ARGUMENT Name=\"$name\" Value=\"$value\" Type=\"$type\"${extra:+ $extra} Description=\"$(xml_esc "$desc")\"/>"
    done
    echo "  </TEST>"
  done
  echo "</DIAGNOSTIC>"
}
