#!/bin/sh
# Puts the AARs' classes on the class path and builds target/resources.ap_ from
# src/main/res with the resource ids of the given R.java.
set -e
FW="$1"
T=target
mkdir -p $T/classes $T/aar-x $T/res-gen
for a in $T/aar/*.aar; do
  [ -e "$a" ] || continue
  d=$T/aar-x/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
done
# first pass: what res/ defines
rm -rf $T/res-gen/res $T/res-gen/txt; mkdir -p $T/res-gen/txt
cp -r src/main/res $T/res-gen/res
mkdir -p $T/res-gen/res/values
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res-gen/res \
  -I "$FW" -J $T/res-gen/txt --output-text-symbols $T/res-gen/txt -F $T/res-gen/pass1.ap_
# pin each entry to the id that the given R.java holds
awk '
  FNR==NR { if ($0 ~ /static final class /) { t=$0; sub(/.*class /,"",t); sub(/ .*/,"",t) }
            else if ($0 ~ /static final int [A-Za-z_0-9]+=0x/) { n=$0; sub(/.*int /,"",n); v=n; sub(/=.*/,"",n); sub(/.*=/,"",v); sub(/;.*/,"",v); id[t "/" n]=v }
            next }
  $1=="int" && $2!="styleable" { k=$2 "/" $3; if (k in id) { print "  <public type=\"" $2 "\" name=\"" $3 "\" id=\"" id[k] "\"/>"; if ($2=="id") print "  <item type=\"id\" name=\"" $3 "\"/>" } }
' src/main/java/jp/belviren/ministationair2/R.java $T/res-gen/txt/R.txt > $T/res-gen/public.body
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat $T/res-gen/public.body; echo '</resources>'; } > $T/res-gen/res/values/public.xml
# second pass: the table Robolectric reads
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res-gen/res -I "$FW" -F $T/resources.ap_
