"""Makes R and the resource table with Debian's aapt, from src/main/res and the unpacked AARs.

Called by pom.xml: aapt.py <aar dir> <R source dir> <target dir> <framework-res.apk>.
Also writes com/android/tools/test_config.properties, which Robolectric reads from the test class path.
"""
import os, re, subprocess, sys

aar_dir, r_dir, target, framework = sys.argv[1:5]
base = os.path.dirname(os.path.abspath(__file__))
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
packages, res_dirs = [], []
for name in sorted(os.listdir(aar_dir)):
    folder = os.path.join(aar_dir, name)
    lib_manifest = os.path.join(folder, "AndroidManifest.xml")
    if not os.path.isfile(lib_manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(lib_manifest, encoding="utf-8").read()).group(1)
    if package not in packages:
        packages.append(package)
    if os.path.isdir(os.path.join(folder, "res")):
        res_dirs.append(os.path.join(folder, "res"))
os.makedirs(r_dir, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(base, "src/main/res")]
if packages:
    command += ["--extra-packages", ":".join(packages)]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", framework, "-J", r_dir, "-F", apk]
subprocess.run(command, check=True)
config = os.path.join(target, "test-config/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.sehatkahani.corp.app\n"
              % (manifest, apk))
