#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), run by exec-maven-plugin.

1. Links the app's sources, less the pom's not-yet-built list, into target/app-src.
2. Unpacks each AAR (in Maven's resolution order): its classes.jar and libs/*.jar go into target/classes,
   its res/ is copied and fitted for Debian's aapt v1 and for the framework-res.apk it links against.
3. Runs aapt over the app's res and the AARs' res, writes R for the app and for each AAR's package.
4. Writes Robolectric's test_config.properties and the stub server's TLS keystore.
Usage: android.py PROJECT_DIR FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
app_pkg = "com.mitefen.android"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
AUTO_NS = "http://schemas.android.com/apk/res-auto"


def run(*cmd):
    return subprocess.run(cmd, check=True, capture_output=True, text=True).stdout


def link_sources():
    pom = open(os.path.join(base, "pom.xml"), encoding="utf-8").read()
    listed = re.search(r"<!--not-yet-built\n(.*?)\n\s*not-yet-built-->", pom, re.S).group(1)
    lines = [l.split(None, 2) for l in listed.splitlines() if l.strip()]
    # -Dall (a property passed on as ALL=true) links every listed file whose reason doesn't begin with "stays out"
    everything = os.environ.get("ALL") == "true"
    excluded = {l[0] for l in lines if not everything or (len(l) > 2 and l[2].startswith("stays out"))}
    src, out = os.path.join(base, "src/main/java"), os.path.join(target, "app-src")
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel in excluded or not f.endswith((".java", ".kt")):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.join(root, f), dest)
    missing = excluded - {os.path.relpath(os.path.join(r, f), src) for r, _, fs in os.walk(src) for f in fs}
    if missing:
        sys.exit("not-yet-built names files that do not exist: " + ", ".join(sorted(missing)))


def framework_facts():
    api = int(re.search(r"versionCode='(\d+)'", run("aapt", "dump", "badging", framework)).group(1))
    public = set()
    for m in re.finditer(r"spec resource 0x[0-9a-f]+ android:(\w+)/(\S+): flags=0x40000000", run("aapt", "dump", "resources", framework)):
        public.add((m.group(1), m.group(2)))
    return api, public


# AARs built on the support library's RecyclerView: their class files are pointed at AndroidX's (as
# Android's Jetifier does), so the app's AndroidX RecyclerView takes their adapters.
JETIFY = {"com.thoughtbot-expandablerecyclerview": [(b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView")],
          "glide-3.8.0.jar": [(b"android/support/v4/app/Fragment", b"androidx/fragment/app/Fragment")],
          "com.github.sundeepk-compact-calendar-view": [(b"android/support/v4/view/GestureDetectorCompat", b"androidx/core/view/GestureDetectorCompat")]}
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data, renames):
    """Renames classes in one class file's constant pool (its UTF-8 entries)."""
    out, pos = bytearray(data[:10]), 10
    count, i = int.from_bytes(data[8:10], "big"), 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = int.from_bytes(data[pos + 1:pos + 3], "big")
            text = data[pos + 3:pos + 3 + n]
            for old, new in renames:
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            pos += 3 + n
        else:
            out += data[pos:pos + 1 + SIZES[tag]]
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


def extract(jar, classes, renames):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.startswith("META-INF/") or n.endswith("/"):
                continue
            dest = os.path.join(classes, n)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(n)
            if renames and n.endswith(".class"):
                data = jetify(data, renames)
            open(dest, "wb").write(data)


def unpack_aars():
    """Returns [(package, res dir or None, R.txt text)] in resolution order."""
    order = []
    for line in open(os.path.join(target, "aar/order.txt"), encoding="utf-8"):
        m = re.match(r"\s+([^:\s]+):([^:]+):aar:([^:]+):\w+:(.+\.aar)", line)
        if m:
            order.append((m.group(1) + "-" + m.group(2), m.group(4).strip()))
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    aars = []
    for name, path in order:
        out = os.path.join(target, "aar", name)
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(path):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(path) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + [os.path.join(out, "libs", j) for j in sorted(os.listdir(os.path.join(out, "libs")))] if os.path.isdir(os.path.join(out, "libs")) else [os.path.join(out, "classes.jar")]:
                if os.path.exists(jar):
                    extract(jar, classes, JETIFY.get(name))
            open(stamp, "w").close()
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(out, "R.txt")
        # the support library's res clashes with AndroidX's in aapt: its classes alone are used
        res = os.path.join(out, "res") if not name.startswith("com.android.support-") else ""
        aars.append((pkg, res if res and os.path.isdir(res) and os.listdir(res) else None,
                     open(rtxt, encoding="utf-8").read() if os.path.exists(rtxt) else ""))
    for jar in sorted(os.listdir(os.path.join(target, "aar/jetify"))):
        stamp = os.path.join(target, "aar/jetify", jar + ".unpacked")
        if jar.endswith(".jar") and not os.path.exists(stamp):
            extract(os.path.join(target, "aar/jetify", jar), classes, JETIFY[jar])
            open(stamp, "w").close()
    return aars


def fit_res(aars, api, public):
    """Copies each AAR's res and rewrites it into what aapt v1 reads against this framework-res."""
    attrs = set()  # attrs the libraries define themselves: the twins of unknown android: attrs
    for _, res, _ in aars:
        if res:
            for root, _, files in os.walk(res):
                for f in files:
                    if f.endswith(".xml"):
                        attrs |= set(re.findall(r'<attr name="(\w+)"', open(os.path.join(root, f), encoding="utf-8").read()))
    known = lambda t, n: (t, n) in public
    macros, fitted, aliases = {}, [], {}
    for pkg, res, _ in aars:
        if not res:
            continue
        out = os.path.join(target, "aar-res", pkg)
        shutil.rmtree(out, ignore_errors=True)
        shutil.copytree(res, out)
        for d in os.listdir(out):
            m = re.search(r"-v(\d+)$", d)
            if m and int(m.group(1)) > api:
                shutil.rmtree(os.path.join(out, d))
        for root, _, files in os.walk(out):
            for f in files:
                if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                    text = open(os.path.join(root, f), encoding="utf-8").read()
                    for m in re.finditer(r'<macro name="(\w+)">(.*?)</macro>', text, re.S):
                        macros[m.group(1)] = m.group(2).strip()
        fitted.append((pkg, out))
    for pkg, out in fitted:
        for root, _, files in os.walk(out):
            values = os.path.basename(root).startswith("values")
            for f in files:
                p = os.path.join(root, f)
                if not f.endswith(".xml"):
                    continue
                text = orig = open(p, encoding="utf-8").read()
                text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
                if values:
                    text = re.sub(r'<macro name="\w+">.*?</macro>', "", text, flags=re.S)
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

                    def styleable(m):
                        name, body = m.group(1), m.group(2)

                        def attr(a):
                            x = a.group(1)
                            if known("attr", x):
                                return '<attr name="android:%s"/>' % x
                            aliases[(name, x)] = x if x in attrs else None
                            return "" if x in attrs else '<attr name="unset_android_%s" format="string"/>' % x
                        return '<declare-styleable name="%s">%s</declare-styleable>' % (name, re.sub(r'<attr\s[^>]*?name="android:(\w+)"[^>]*?/>', attr, body))
                    text = re.sub(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', styleable, text, flags=re.S)

                    def item(m):
                        x, value = m.group(1), m.group(3)
                        refs = re.findall(r"[@?]android:(?:(\w+)/)?(\w+)", value)
                        if any(not known(t or "attr", n) for t, n in refs):
                            return ""
                        if known("attr", x):
                            return m.group(0)
                        return m.group(0).replace("android:" + x, x, 1) if x in attrs else ""
                    text = re.sub(r'<item name="android:(\w+)"(\s[^>]*)?>(.*?)</item>', item, text, flags=re.S)
                    text = re.sub(r'<attr\s[^>]*?name="android:(\w+)"[^>]*?/>', lambda m: m.group(0) if known("attr", m.group(1)) else "", text)
                else:
                    text = re.sub(r'"@id/', '"@+id/', text)

                    def xml_attr(m):
                        x = m.group(1)
                        if known("attr", x):
                            return m.group(0)
                        return ' app:%s=%s' % (x, m.group(2)) if x in attrs else ""
                    text = re.sub(r'\sandroid:(\w+)=("[^"]*")', xml_attr, text)
                    if " app:" in text and 'xmlns:app="' not in text:
                        text = re.sub(r'(<[\w.]+)(\s)', r'\1 xmlns:app="%s"\2' % AUTO_NS, text, count=1)
                if text != orig:
                    open(p, "w", encoding="utf-8").write(text)
    return fitted, aliases


def parse_rtxt(text):
    symbols = {}
    for line in text.splitlines():
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line)
        if m:
            symbols[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return symbols


def write_r(pkg, symbols, out):
    by_type = {}
    for (t, n), (kind, value) in sorted(symbols.items()):
        by_type.setdefault(t, []).append((kind, n, value))
    lines = ["package %s;" % pkg, "", "public final class R {"]
    for t, entries in sorted(by_type.items()):
        lines.append("  public static final class %s {" % t)
        for kind, n, value in entries:
            lines.append("    public static final %s %s = %s;" % (kind, n, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def aapt(aars, fitted, aliases):
    gen, symbols_dir = os.path.join(target, "generated-sources/r"), os.path.join(target, "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    shutil.rmtree(symbols_dir, ignore_errors=True)
    os.makedirs(os.path.join(symbols_dir, "java"))
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-I", framework, "-S", os.path.join(base, "src/main/res")]
    for _, out in fitted:
        cmd += ["-S", out]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-m", "-J", os.path.join(symbols_dir, "java"), "--output-text-symbols", symbols_dir, "-F", os.path.join(target, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("aapt failed:\n" + r.stderr)
    app = parse_rtxt(open(os.path.join(symbols_dir, "R.txt"), encoding="utf-8").read())
    write_r(app_pkg, app, gen)
    done = {app_pkg}
    for pkg, _, rtxt in aars:
        if pkg in done or not rtxt:
            continue
        done.add(pkg)
        lib = {}
        for (t, n), (kind, _) in parse_rtxt(rtxt).items():
            if (t, n) in app:
                lib[(t, n)] = app[(t, n)]
                continue
            m = re.match(r"(\w+?)_android_(\w+)$", n) if t == "styleable" else None
            if m and (m.group(1), m.group(2)) in aliases:
                twin = aliases[(m.group(1), m.group(2))]
                lib[(t, n)] = app[(t, "%s_%s" % (m.group(1), twin or "unset_android_" + m.group(2)))]
            else:
                lib[(t, n)] = (kind, "{}" if kind == "int[]" else "0")
        write_r(pkg, lib, gen)


def test_config():
    path = os.path.join(target, "classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    lines = ["android_merged_manifest=" + os.path.join(base, "src/main/AndroidManifest.xml"),
             "android_resource_apk=" + os.path.join(target, "resources.ap_"),
             "android_custom_package=" + app_pkg]
    if os.path.isdir(os.path.join(base, "src/main/assets")):
        lines.append("android_merged_assets=" + os.path.join(base, "src/main/assets"))
    open(path, "w").write("\n".join(lines) + "\n")


link_sources()
api, public = framework_facts()
aars = unpack_aars()
fitted, aliases = fit_res(aars, api, public)
aapt(aars, fitted, aliases)
test_config()
keystore = os.path.join(base, "stubs/server/make-keystore.sh")
if os.path.exists(keystore):
    subprocess.run(["bash", keystore, base], check=True)
