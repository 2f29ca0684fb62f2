#!/usr/bin/env python3
"""The Android resource step of the Maven build (generate-sources).

Debian's aapt (v1) packages src/main/res with the res of every AAR on the runtime class path into
target/resources.ap_ and writes R.java for com.sy277.app and each library package; then each layout
of src/main/res/layout gets its view binding class (com.sy277.app.databinding.*), as AGP would make.

usage: resources.py <project dir> <target dir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}"
APP_PACKAGE = "com.sy277.app"


def run(cmd):
    res = subprocess.run(cmd, capture_output=True, text=True)
    if res.returncode != 0:
        sys.stderr.write(" ".join(cmd) + "\n" + res.stdout + res.stderr)
        sys.exit(res.returncode)


def aar_dirs(target):
    with open(os.path.join(target, "runtime-classpath.txt")) as f:
        entries = f.read().strip().split(os.pathsep)
    return [os.path.dirname(e) for e in entries if "/.aar-exploded/" in e and e.endswith("classes.jar")]


def copy_res(src, dst):
    """Copies a library's res, rewriting aapt2's <id name="x"/> shorthand, which aapt v1 rejects."""
    shutil.copytree(src, dst)
    for root, _, files in os.walk(dst):
        if not os.path.basename(root).startswith("values"):
            continue
        for name in files:
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)


def side_package(project, target):
    """Builds a package 'android' with the attrs newer than Debian's framework-res, at their real ids."""
    out = os.path.join(target, "android-side")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(os.path.join(out, "res", "values"))
    attrs, public = [], []
    with open(os.path.join(project, "build-support", "android-attrs.txt")) as f:
        for line in f:
            if line.startswith("#") or not line.strip():
                continue
            name, rid = line.split()
            attrs.append('<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % name)
            public.append('<public type="attr" name="%s" id="%s"/>' % (name, rid))
    with open(os.path.join(out, "res", "values", "attrs.xml"), "w") as f:
        f.write("<resources>\n%s\n%s\n</resources>\n" % ("\n".join(attrs), "\n".join(public)))
    with open(os.path.join(out, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(out, "android-side.apk")
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(out, "AndroidManifest.xml"),
         "-S", os.path.join(out, "res"), "-F", apk])
    return apk


def manifest_package(path):
    return ET.parse(path).getroot().get("package")


def package_resources(project, target, framework):
    gen = os.path.join(target, "generated-sources", "res")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    lib_res = os.path.join(target, "aar-res")
    shutil.rmtree(lib_res, ignore_errors=True)
    os.makedirs(lib_res)
    res_args, packages = [], []
    for i, d in enumerate(aar_dirs(target)):
        res = os.path.join(d, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            dst = os.path.join(lib_res, str(i))
            copy_res(res, dst)
            res_args += ["-S", dst]
        rtxt = os.path.join(d, "R.txt")
        manifest = os.path.join(d, "AndroidManifest.xml")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0 and os.path.isfile(manifest):
            pkg = manifest_package(manifest)
            if pkg and pkg != APP_PACKAGE and pkg not in packages:
                packages.append(pkg)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
           "-I", framework, "-I", side_package(project, target),
           "-S", os.path.join(project, "src", "main", "res")] + res_args + [
           "-J", gen, "-F", os.path.join(target, "resources.ap_"),
           "--min-sdk-version", "21", "--target-sdk-version", "35"]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    run(cmd)
    return gen


def camel(name):
    parts = name.split("_")
    return parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])


def view_class(tag):
    if "." in tag:
        return tag
    if tag in ("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def bindings(project, gen):
    layouts = os.path.join(project, "src", "main", "res", "layout")
    if not os.path.isdir(layouts):
        return
    out = os.path.join(gen, *APP_PACKAGE.split("."), "databinding")
    os.makedirs(out, exist_ok=True)
    for name in sorted(os.listdir(layouts)):
        if not name.endswith(".xml"):
            continue
        layout = name[:-4]
        cls = "".join(p[:1].upper() + p[1:] for p in layout.split("_")) + "Binding"
        root = ET.parse(os.path.join(layouts, name)).getroot()
        root_type = view_class(root.tag)
        views = []
        for el in root.iter():
            vid = el.get(ANDROID + "id", "")
            if vid.startswith("@+id/") or vid.startswith("@id/"):
                views.append((camel(vid.split("/", 1)[1]), vid.split("/", 1)[1], view_class(el.tag)))
        fields = "".join("  public final %s %s;\n" % (t, f) for f, _, t in views)
        params = "".join(", %s %s" % (t, f) for f, _, t in views)
        assigns = "".join("    this.%s = %s;\n" % (f, f) for f, _, _ in views)
        finds = "".join(
            "    %s %s = root.findViewById(R.id.%s);\n"
            "    if (%s == null) throw new NullPointerException(\"Missing required view with ID: %s\");\n"
            % (t, f, i, f, i) for f, i, t in views)
        args = "".join(", " + f for f, _, _ in views)
        src = f"""// Generated by build-support/resources.py from res/layout/{name}.
package {APP_PACKAGE}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import {APP_PACKAGE}.R;

public final class {cls} {{
  private final {root_type} rootView;
{fields}
  private {cls}({root_type} rootView{params}) {{
    this.rootView = rootView;
{assigns}  }}

  public {root_type} getRoot() {{
    return rootView;
  }}

  public static {cls} inflate(LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{layout}, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }}

  public static {cls} bind(View root) {{
{finds}    return new {cls}(({root_type}) root{args});
  }}
}}
"""
        with open(os.path.join(out, cls + ".java"), "w") as f:
            f.write(src)


def main():
    project, target, framework = sys.argv[1:4]
    gen = package_resources(project, target, framework)
    bindings(project, gen)


if __name__ == "__main__":
    main()
