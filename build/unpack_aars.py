"""Puts the classes of every AAR in a folder onto the class path: Maven puts no AAR there itself.
The resources of each AAR that has any are unpacked too, for aapt to build them with the app's and to
make R for the AAR's package; RES_DIR/aapt.properties names them (aar.res.args, aar.packages).
Usage: unpack_aars.py AAR_DIR CLASSES_DIR RES_DIR"""
import io, os, re, sys, zipfile

aars, out, res = sys.argv[1], sys.argv[2], sys.argv[3]
res_args, packages = [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        names = aar.namelist()
        if "classes.jar" in names:
            with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class"):
                        jar.extract(entry, out)
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res_files:
            folder = os.path.join(res, name[:-len(".aar")])
            for entry in res_files:
                aar.extract(entry, folder)
            manifest = aar.read("AndroidManifest.xml").decode("utf-8")
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            res_args.append("-S " + os.path.join(folder, "res"))
with open(os.path.join(res, "aapt.properties"), "w") as props:
    props.write("aar.res.args=%s\naar.packages=%s\n" % (" ".join(res_args), ":".join(packages)))
