#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: pins resource ids, links resources, generates R and AIDL.

1. public.xml: every resource that src/main/res (or stubs/res) defines and that a first-commit R file
   names is pinned to the number that file gives it, so aapt's R keeps those values.
2. aapt links the manifest, the app's and the stand-ins' resources and the unpacked AARs' resources
   against Debian's framework-res.apk, writes R for the app package and every package that code
   takes R from, and the linked resources.ap_ that Robolectric loads.
3. aidl generates the binder interfaces under src/main/aidl.
4. test_config.properties points Robolectric at the linked resources.
"""
import glob, os, re, shutil, subprocess, sys

ROOT = os.getcwd()
if sys.argv[1:] == ["--unpack"]:
    # each AAR copied to target/aar/NAME.aar is unpacked to target/aar/NAME/
    import shutil, zipfile
    for aar in glob.glob("target/aar/*.aar"):
        out = aar[:-4]
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n in ("classes.jar", "AndroidManifest.xml", "R.txt") or n.startswith("res/"):
                    z.extract(n, out)
        # aapt (v1) reads neither <id> tags nor a format given again for a framework attribute
        for values in glob.glob(out + "/res/values*/*.xml"):
            text = open(values, encoding="utf-8").read()
            fixed = re.sub(r'<id name="(\w+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<attr format="[\w|]+" name="(android:\w+)"', r'<attr name="\1"', fixed)
            if fixed != text:
                open(values, "w", encoding="utf-8").write(fixed)
        if not os.path.exists(os.path.join(out, "classes.jar")):  # an AAR with no code
            zipfile.ZipFile(os.path.join(out, "classes.jar"), "w").close()
    sys.exit(0)
T = os.path.join(ROOT, "target")
JAVA = "src/main/java"
RES_DIRS = [d for d in ("src/main/res", "stubs/res") if os.path.isdir(d)]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.coloros.accessibilityassistant"

# 1. ids named by the first commit's R files
ids, r_packages = {}, set()
for path in glob.glob(JAVA + "/**/R.java", recursive=True) + glob.glob(JAVA + "/**/R$*.java", recursive=True):
    text = open(path, encoding="utf-8").read()
    pkg = re.search(r"^package ([\w.]+);", text, re.M).group(1)
    r_packages.add(pkg)
    base = os.path.basename(path)[:-5]
    rtype = base.split("$", 1)[1] if "$" in base else None
    for line in text.splitlines():
        m = re.match(r"\s*(?:public |private )?(?:static )?(?:final )?class (\w+)", line)
        if m and m.group(1) != "R":
            rtype = m.group(1)
            continue
        m = re.match(r"\s*(?:public static int )?(\w+) = (0x[0-9a-fA-F]+|\d+);", line)
        if m and rtype and rtype != "styleable":
            ids.setdefault((rtype, m.group(1)), int(m.group(2), 0))

# resources the res folders define
defined = {}  # (type, name as R spells it) -> name as the resource spells it
layout_ids = set()  # ids that only a layout's @+id declares
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "bool": "bool", "integer": "integer", "array": "array", "string-array": "array",
              "integer-array": "array", "plurals": "plurals", "drawable": "drawable", "fraction": "fraction"}
for res in RES_DIRS:
    for d in sorted(os.listdir(res)):
        kind = d.split("-")[0]
        for f in glob.glob(os.path.join(res, d, "*")):
            if kind == "values":
                text = open(f, encoding="utf-8").read()
                for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                    if tag == "item":
                        m = re.search(r'<item\s[^>]*?name="%s"[^>]*type="(\w+)"|<item\s[^>]*?type="(\w+)"[^>]*name="%s"'
                                      % (re.escape(name), re.escape(name)), text)
                        if m:
                            defined[(m.group(1) or m.group(2), name)] = name
                    elif tag in VALUE_TAGS:
                        defined[(VALUE_TAGS[tag], name.replace(".", "_"))] = name
            else:
                defined[(kind, os.path.basename(f).split(".")[0])] = os.path.basename(f).split(".")[0]
                if kind in ("layout", "menu", "xml", "navigation") and f.endswith(".xml"):
                    for name in re.findall(r'"@\+id/(\w+)"', open(f, encoding="utf-8").read()):
                        layout_ids.add(name)

gen_res = os.path.join(T, "res-gen", "values")
os.makedirs(gen_res, exist_ok=True)
# a pinned id must be declared in values: those that only a layout's @+id declares are declared here
with open(os.path.join(gen_res, "ids.xml"), "w") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for name in sorted(layout_ids):
        if ("id", name) not in defined and ("id", name) in ids:
            defined[("id", name)] = name
            out.write('  <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
with open(os.path.join(gen_res, "public.xml"), "w") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    used = set()
    for (rtype, name), rid in sorted(ids.items(), key=lambda kv: kv[1]):
        # aapt (v1) wants attrs as its first type (0x7f01); the R files number them 0x7f04 and give 0x7f01 to
        # anims, so attrs and anims stay unpinned
        if (rtype, name) in defined and rid not in used and rtype != "attr" and (rid >> 16) & 0xff != 1:
            used.add(rid)
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, defined[(rtype, name)], rid))
    out.write("</resources>\n")

# 2. packages that take R: the R files' own, the imported ones, and the AARs that have resources
for path in glob.glob(T + "/src-main/**/*.kt", recursive=True) + glob.glob(T + "/src-main/**/*.java", recursive=True) \
        + glob.glob("stubs/**/*.kt", recursive=True) + glob.glob("stubs/**/*.java", recursive=True):
    text = open(path, encoding="utf-8").read()
    for pkg in re.findall(r"^import ([\w.]+)\.R(?: as \w+)?;?$", text, re.M):
        r_packages.add(pkg)
    # fully qualified uses, e.g. com.oplus.sauaar.R.drawable.x
    for pkg in re.findall(r"\b((?:[a-z_]\w*\.)+[a-z_]\w*)\.R\.[a-z]+\.", text):
        if pkg != "android" and not pkg.startswith("android."):
            r_packages.add(pkg)
aar_res = []
for manifest in sorted(glob.glob(T + "/aar/*/AndroidManifest.xml")):
    d = os.path.dirname(manifest)
    rtxt = os.path.join(d, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        r_packages.add(re.search(r'package="([\w.]+)"', open(manifest).read()).group(1))
    if os.path.isdir(os.path.join(d, "res")):
        aar_res.append(os.path.join(d, "res"))
r_packages.discard(APP_PACKAGE)

r_out = os.path.join(T, "generated-sources", "r")
shutil.rmtree(r_out, ignore_errors=True)  # no R of an earlier run survives
os.makedirs(r_out, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", "src/main/AndroidManifest.xml",
       "-I", FRAMEWORK, "-J", r_out, "-F", os.path.join(T, "resources.ap_"),
       "--extra-packages", ":".join(sorted(r_packages))]
for res in [os.path.join(T, "res-gen")] + RES_DIRS + aar_res:
    cmd += ["-S", res]
if os.path.isdir("src/main/assets"):
    cmd += ["-A", "src/main/assets"]
r = subprocess.run(cmd)
if r.returncode:
    sys.exit(r.returncode)

# 3. aidl
aidl_out = os.path.join(T, "generated-sources", "aidl")
os.makedirs(aidl_out, exist_ok=True)
for f in glob.glob("src/main/aidl/**/*.aidl", recursive=True):
    r = subprocess.run(["aidl", "-Isrc/main/aidl", "-o" + aidl_out, f])
    if r.returncode:
        sys.exit(r.returncode)

# 4. Robolectric's binary resources
cfg = os.path.join(T, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as out:
    out.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
    out.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
    out.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src/main/assets"))
    out.write("android_custom_package=%s\n" % APP_PACKAGE)
