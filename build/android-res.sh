#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto target/classes, resources into
# target/res), makes the app's public.xml from the app's own R.java so every app resource keeps
# its id (see build/SwapTypes.java for anim), and compiles all resources with Debian's aapt into target/resources.ap_ for Robolectric,
# writing the libraries' R classes to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=me.melvinor.smsgateway
rm -rf "$T/aar" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res" "$T/generated-sources/r" "$T/classes"

libs=() pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  # classes.jar and libs/*.jar, META-INF included (kotlinc needs the .kotlin_module files).
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true
  done
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ -d "$dir/res" ] || continue
  res="$T/res/$name"
  cp -r "$dir/res" "$res"
  # aapt v1 against the API 29 framework: drop the qualifier dirs for API 30 and later.
  find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$res" -maxdepth 1 -type d -name 'values*' -print0 | xargs -0 -r -I{} find {} -name '*.xml' -print0 |
    xargs -0 -r perl -0pi -e '
      s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
      s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
      s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;'
  find "$res" -mindepth 1 -maxdepth 1 -type d ! -name 'values*' -print0 | xargs -0 -r -I{} find {} -name '*.xml' -print0 |
    xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
  libs+=(-S "$res")
done

# Material >= 1.8 uses <macro>, which aapt v1 does not know: inline each @macro/NAME, drop the macros.
macros=$(cat "$T"/res/*/values*/*.xml 2>/dev/null | perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }')
if [ -n "$macros" ]; then
  printf '%s\n' "$macros" > "$T/macros.tsv"
  grep -rl '@macro/\|<macro ' "$T/res" | xargs -r perl -0pi -e '
    BEGIN { local $/ = "\n"; open my $f, "<", "target/macros.tsv"; while (<$f>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
    s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
    s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;'
fi

# The app's resources, with a public.xml that pins each resource they define to the id R.java gives it.
cp -r src/main/res "$T/res/app"
perl -e '
  my %defined;
  for my $f (glob("target/res/app/*/*")) {
    my ($dir, $file) = $f =~ m{/([^/]+)/([^/]+)$};
    (my $type = $dir) =~ s/-.*//;
    (my $name = $file) =~ s/\..*//;
    $defined{"$type/$name"} = 1 unless $type eq "values";
    open my $in, "<", $f or next; local $/; my $text = <$in>;
    $defined{"id/$1"} = 1 while $text =~ /\@\+id\/([A-Za-z0-9_]+)/g;
    next unless $type eq "values";
    while ($text =~ /<(string-array|integer-array|string|color|plurals|style|dimen|bool|integer|array|item)\b([^>]*)>/g) {
      my ($tag, $attrs) = ($1, $2);
      my ($n) = $attrs =~ /name="([^"]+)"/ or next;
      my $t = $tag =~ /array/ ? "array" : $tag;
      if ($tag eq "item") { ($t) = $attrs =~ /type="([^"]+)"/ or next }
      $n =~ s/\./_/g;
      $defined{"$t/$n"} = 1;
    }
  }
  open my $r, "<", "src/main/java/me/melvinor/smsgateway/R.java" or die;
  my $type;
  print "<resources>\n";
  while (<$r>) {
    $type = $1 if /static final class (\w+)/;
    next unless /int (\w+) = (\d+);/ && $defined{"$type/$1"};
    # aapt v1 wants attr as the first type: anim goes to 0x7f02 here, and SwapTypes swaps them back.
    my $id = $type eq "anim" ? ($2 & 0xffff) | 0x7f020000 : $2;
    print "  <public type=\"$type\" name=\"$1\" id=\"", sprintf("0x%08x", $id), "\"/>\n";
  }
  print "</resources>\n";
' > "$T/public.xml"
# Style names carry dots where R.java has underscores: give public.xml the name the resource uses.
perl -0ne 'while (/<style name="([^"]+)"/g) { print "$1\n" }' "$T"/res/app/values*/*.xml | while read -r style; do
  sed -i "s/type=\"style\" name=\"${style//./_}\"/type=\"style\" name=\"$style\"/" "$T/public.xml"
done
mv "$T/public.xml" "$T/res/app/values/public.xml"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$T/res/app" "${libs[@]}" -I "$FRAMEWORK" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app's R is its own R.java in src/main/java: drop what aapt wrote for the manifest's package.
manifest_pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
rm -f "$T/generated-sources/r/${manifest_pkg//.//}/R.java" "$T/generated-sources/r/${APP_PKG//.//}/R.java"
java build/SwapTypes.java "$T/resources.ap_" "$T/generated-sources/r"
