#!/usr/bin/env python3
"""Called by Maven (maven-antrun-plugin, phase generate-sources), from the project's base dir.

1. Unpacks every AAR that maven-dependency-plugin copied to target/aars/main and target/aars/test
   (once, into target/aars/<name>/ and target/aars/{main,test}-classes/<name>/) and puts its
   classes.jar (and libs/*.jar) into target/classes resp. target/test-classes, which Maven already
   has on the compile and test class paths. Both folders are emptied first: kapt must not see
   classes compiled by an earlier build (Hilt would take its root as processed already), and kapt
   leaves target/classes off its class path, so its <output> is pointed elsewhere in the pom.
2. Runs Debian's aapt on src/main/res plus the res/ of every main AAR: full R.java for the
   manifest's package and for --extra-packages, and R.txt; compiled resources + manifest ->
   target/android/resources.ap_ (with src/main/assets). Each AAR's R class gets only the symbols its own R.txt lists,
   with the app's ids (what the Android Gradle plugin does too), in target/generated-sources/aapt.
0. Copies src/main/java and stubs/ to target/main-src, less the files that --skip-list names (the
   project's files that do not compile yet), one path a line, '#' starts a comment.
3. Writes com/android/tools/test_config.properties into target/test-classes, so Robolectric
   loads that resources apk and the merged manifest.
Only the Python 3 standard library, aapt and android-framework-res (apt) are needed.
"""
import argparse, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SKIP = re.compile(r'(^|/)module-info\.class$|^META-INF/versions/|^META-INF/[^/]+\.(SF|RSA|DSA|MF)$')


FW_ATTRS = None       # attr names that framework-res.apk (API 29) defines
DROPPED = []          # (styleable, attr) pairs removed because the framework lacks the attr


def framework_attrs():
    global FW_ATTRS
    if FW_ATTRS is None:
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        FW_ATTRS = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))
    return FW_ATTRS


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)


def expand_macros(res):
    """aapt2's <macro name="m">value</macro> (material): drop it and write its value where @macro/m stands."""
    paths = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros = {}
    for path in paths:
        macros.update(MACRO.findall(open(path, encoding='utf-8').read()))
    if not macros:
        return
    ref = re.compile(r'@macro/(\w+)')
    for path in paths:
        text = open(path, encoding='utf-8').read()
        new = MACRO.sub('', text)
        while ref.search(new):
            new = ref.sub(lambda m: macros[m.group(1)].strip(), new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def sanitize_res(res):
    """AAR resources are written for aapt2; rewrite the few aapt2-only forms that aapt (v1) rejects."""
    expand_macros(res)
    for d in os.listdir(res):
        v = re.search(r'-v(\d+)$', d)
        if v and int(v.group(1)) > 29:       # framework-res.apk is API 29: newer attrs and colours are unknown
            shutil.rmtree(os.path.join(res, d))
        elif d.startswith('layout'):         # aapt2 takes a forward @id/x as a new id, aapt wants @+id/x
            for f in os.listdir(os.path.join(res, d)):
                path = os.path.join(res, d, f)
                text = open(path, encoding='utf-8').read()
                if '"@id/' in text:
                    open(path, 'w', encoding='utf-8').write(text.replace('"@id/', '"@+id/'))
    for d in os.listdir(res):
        if not d.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id(\s+name=)', r'<item type="id"\1', text)          # <id name="x"/>
            new = new.replace('</id>', '</item>')
            new = re.sub(r'<dimen(\s+name="[^"]+")>([\d.]+%)</dimen>', r'<item\1 type="dimen" format="fraction">\2</item>', new)
            new = re.sub(r'(<declare-styleable\b.*?</declare-styleable>)', dedupe_styleable, new, flags=re.S)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def dedupe_styleable(m):
    """In a declare-styleable: a framework attr may not carry format= (aapt reads it as a redefinition),
    must exist in framework-res.apk (API 29: android:lStar of API 31 does not), and an attr may be
    listed only once."""
    styleable = re.match(r'<declare-styleable\s+name="([^"]+)"', m.group(1)).group(1)
    seen = set()
    def one(a):
        tag = a.group(0)
        name = re.search(r'\bname="([^"]+)"', tag).group(1)
        if name in seen:
            return ''
        seen.add(name)
        if name.startswith('android:'):
            if name[8:] not in framework_attrs():
                DROPPED.append((styleable, name[8:]))
                return ''
            tag = re.sub(r'\s+format="[^"]*"', '', tag)
        return tag
    return re.sub(r'<attr\b[^>]*?/>', one, m.group(1))


def patch_r_java(gen):
    """Library code reads R.styleable.<S>_android_<X> for attrs dropped above: alias each such index
    to the library's own attr of the same name (<S>_<X>, e.g. ColorStateListItem_lStar) where one exists."""
    dropped = set(DROPPED)
    for root, _, files in os.walk(gen):
        for f in files:
            if f != 'R.java':
                continue
            path = os.path.join(root, f)
            text = open(path, encoding='utf-8').read()
            for s, x in sorted(dropped):
                m = re.search(r'(\n\s*public static final int %s_%s\s*=\s*\d+;)' % (re.escape(s), re.escape(x)), text)
                if m and ('%s_android_%s' % (s, x)) not in text:
                    alias = '\n        public static final int %s_android_%s = %s_%s;' % (s, x, s, x)
                    text = text[:m.end()] + alias + text[m.end():]
            open(path, 'w', encoding='utf-8').write(text)


def unpack_aars(aar_dir, classes_dir):
    """Returns the unpacked AAR folders, in a stable order."""
    out = []
    shutil.rmtree(classes_dir, ignore_errors=True)
    os.makedirs(classes_dir)
    if not os.path.isdir(aar_dir):
        return out
    cache = aar_dir + '-classes'
    os.makedirs(cache, exist_ok=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        aar = os.path.join(aar_dir, name)
        dest = aar[:-4]
        stamp = os.path.join(dest, '.unpacked')
        if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar)):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            before = len(DROPPED)
            if os.path.isdir(os.path.join(dest, 'res')):
                sanitize_res(os.path.join(dest, 'res'))
            with open(stamp, 'w') as f:
                f.writelines('%s %s\n' % d for d in DROPPED[before:])
        else:
            DROPPED.extend(tuple(l.split()) for l in open(stamp) if l.strip())
        classes = os.path.join(cache, os.path.basename(dest))
        cstamp = classes + '.done'
        if not (os.path.exists(cstamp) and os.path.getmtime(cstamp) >= os.path.getmtime(stamp)):
            shutil.rmtree(classes, ignore_errors=True)
            os.makedirs(classes)
            jars = [os.path.join(dest, 'classes.jar')]
            libs = os.path.join(dest, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        for e in z.infolist():
                            if not e.is_dir() and not SKIP.search(e.filename):
                                z.extract(e, classes)
            open(cstamp, 'w').close()
        shutil.copytree(classes, classes_dir, dirs_exist_ok=True)
        out.append(dest)
    return out


def manifest_package(path):
    if not os.path.isfile(path):
        return None
    m = re.search(r'<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"', open(path, encoding='utf-8').read(), re.S)
    return m.group(1) if m else None


RTXT = re.compile(r'^(int|int\[\]) (\w+) (\w+) (.*)$')


def read_rtxt(path):
    syms = {}
    for line in open(path, encoding='utf-8'):
        m = RTXT.match(line.strip())
        if m:
            syms[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return syms


def write_library_r(gen, pkg, rtxts, app_syms):
    """R class of one library package: the symbols of its R.txt, valued as in the app's R.txt."""
    classes, missing = {}, []
    for rtxt in rtxts:
        for (cls, name), (typ, _) in read_rtxt(rtxt).items():
            v = app_syms.get((cls, name))
            if v is None:
                m = re.match(r'(\w+)_android_(\w+)$', name)        # dropped framework attr: alias
                v = app_syms.get((cls, '%s_%s' % m.groups())) if m and cls == 'styleable' else None
            if v is None:
                missing.append('%s.%s' % (cls, name))
                continue
            classes.setdefault(cls, {})[name] = v
    out = ['package %s;' % pkg, '', '/** Generated by tools/android_build.py from the AAR\'s R.txt. */',
           'public final class R {', '    private R() {}']
    for cls in sorted(classes):
        out.append('    public static final class %s {' % cls)
        out.append('        private %s() {}' % cls)
        for name, (typ, val) in sorted(classes[cls].items()):
            out.append('        public static final %s %s = %s;' % (typ, name, val))
        out.append('    }')
    out.append('}')
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')
    if missing:
        print('android_build: %s: %d R.txt symbols not in the app\'s resources, left out: %s'
              % (pkg, len(missing), ' '.join(missing[:5])))


def copy_sources(skip_list, dest, roots=('src/main/java', 'stubs')):
    skip = set()
    if skip_list and os.path.isfile(skip_list):
        skip = {l.split('#')[0].strip() for l in open(skip_list, encoding='utf-8')} - {''}
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    for root in roots:
        for d, _, files in os.walk(root):
            for f in files:
                src = os.path.join(d, f)
                if src in skip or not f.endswith(('.kt', '.java')):
                    continue
                out = os.path.join(dest, os.path.relpath(src, root))
                os.makedirs(os.path.dirname(out), exist_ok=True)
                shutil.copy2(src, out)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--extra-packages', default='', help='colon-separated R packages besides the manifest one')
    ap.add_argument('--manifest', default='src/main/AndroidManifest.xml')
    ap.add_argument('--res', default='src/main/res')
    ap.add_argument('--target', default='target')
    ap.add_argument('--min-sdk', default='24')
    ap.add_argument('--target-sdk', default='35')
    ap.add_argument('--skip-list', default='')
    a = ap.parse_args()
    t = a.target
    copy_sources(a.skip_list, os.path.join(t, 'main-src'))
    main_aars = unpack_aars(os.path.join(t, 'aars', 'main'), os.path.join(t, 'classes'))
    unpack_aars(os.path.join(t, 'aars', 'test'), os.path.join(t, 'test-classes'))

    if not os.path.isfile(a.manifest):
        print('android_build: no manifest, skipping aapt')
        return
    app_pkg = manifest_package(a.manifest)
    packages, res_dirs, libs = [], [], {}
    for d in main_aars:
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and any(os.scandir(res)):
            res_dirs.append(res)
        p = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
        rtxt = os.path.join(d, 'R.txt')
        if p and p != app_pkg and os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            libs.setdefault(p, []).append(rtxt)
    for p in filter(None, a.extra_packages.split(':')):
        if p not in packages and p != app_pkg:
            packages.append(p)

    gen = os.path.join(t, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(os.path.join(t, 'android'), exist_ok=True)
    apk = os.path.abspath(os.path.join(t, 'android', 'resources.ap_'))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', a.min_sdk, '--target-sdk-version', a.target_sdk,
           '-M', a.manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
           '--output-text-symbols', os.path.join(t, 'android')]
    if os.path.isdir(a.res):
        cmd += ['-S', a.res]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    for r in res_dirs:
        cmd += ['-S', r]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    with open(os.path.join(t, 'android', 'aapt-command.txt'), 'w') as f:
        f.write(' '.join(cmd) + '\n')
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('android_build: aapt failed (command in target/android/aapt-command.txt)')

    patch_r_java(gen)
    app_syms = read_rtxt(os.path.join(t, 'android', 'R.txt'))
    for pkg, rtxts in sorted(libs.items()):
        write_library_r(gen, pkg, rtxts, app_syms)

    cfg_dir = os.path.join(t, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % os.path.abspath(a.manifest))
        f.write('android_custom_package=%s\n' % app_pkg)
    print('android_build: %d AARs, %d res dirs, full R for %s, library R for %d packages'
          % (len(main_aars), len(res_dirs), ':'.join([app_pkg] + packages), len(libs)))


if __name__ == '__main__':
    main()
