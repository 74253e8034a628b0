"""Puts the classes of every AAR in a folder onto the class path: Maven puts no AAR there itself.
Usage: unpack_aars.py AAR_DIR CLASSES_DIR"""
import io, os, sys, zipfile

aars, out = sys.argv[1], sys.argv[2]
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        if "classes.jar" not in aar.namelist():
            continue
        with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
            for entry in jar.namelist():
                if entry.endswith(".class"):
                    jar.extract(entry, out)
