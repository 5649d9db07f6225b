#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

Puts the classes of the AAR dependencies on the class path (Maven puts no AAR there),
compiles the app's and the libraries' resources with Debian's aapt into R and
target/resources.ap_, writes a small R for each library package, and writes the
config with which Robolectric finds the manifest and the compiled resources.
"""
import os, re, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, 'target')
app_package = 'com.teldavia.android'
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'


def read_list(name):
    path = os.path.join(target, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith('.aar')]


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith('/') or entry.endswith('module-info.class') or entry.startswith('META-INF/versions/') \
                    or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', entry):
                continue
            out = os.path.join(dest, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(z.read(entry))


def fix_library_res(res):
    """Rewrites the aapt2-era XML that aapt v1 rejects."""
    for folder, _, files in os.walk(res):
        layout = os.path.basename(folder).startswith('layout')
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(folder, name)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                         lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
            if layout:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def unpack(aar, classes_dir):
    name = os.path.splitext(os.path.basename(aar))[0]
    dest = os.path.join(target, 'aars', name)
    stamp = os.path.join(dest, '.done')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        if os.path.isdir(os.path.join(dest, 'res')):
            fix_library_res(os.path.join(dest, 'res'))
        open(stamp, 'w').close()
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            extract_jar(jar, classes_dir)
    return dest


def library_package(dest):
    text = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', text).group(1)


def write_library_r(dest, gen):
    rtxt = os.path.join(dest, 'R.txt')
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        return
    package = library_package(dest)
    if package == app_package:
        return
    types = sorted({line.split()[1] for line in open(rtxt) if line.strip()})
    body = ''.join('    public static class %s extends %s.R.%s {}\n' % (t, app_package, t) for t in types)
    out = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def main():
    main_aars = read_list('aars-main.txt')
    test_aars = [a for a in read_list('aars-test.txt') if a not in main_aars]
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    dests = [unpack(a, classes) for a in main_aars]
    for a in test_aars:
        unpack(a, test_classes)

    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework]
    app_res = os.path.join(base, 'src/main/res')
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for d in dests:
        if os.path.isdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', gen, '-F', apk]
    subprocess.run(cmd, check=True)

    r_java = os.path.join(gen, *app_package.split('.'), 'R.java')
    text = open(r_java).read()
    open(r_java, 'w').write(text.replace('public static final class', 'public static class'))
    for d in dests:
        write_library_r(d, gen)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, app_package))


if __name__ == '__main__':
    main()
