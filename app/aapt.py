#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (v1) against the API 29 framework-res.apk.

Writes the R classes of the app and of every library package (TARGET/generated-sources/r), the resource apk
(TARGET/resources.ap_, with the app's assets) and the test config that tells Robolectric where they are.
"""
import os, re, subprocess, sys

top, target = sys.argv[1], sys.argv[2]
libs = os.path.join(top, 'libs', 'target')
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
manifest = os.path.join(top, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen, '-F', apk,
       '--extra-packages', open(os.path.join(libs, 'aar-packages.txt')).read().strip()]
for folder in [os.path.join(top, 'src', 'main', 'res')] + sorted(
        os.path.join(libs, 'aar-res', name, 'res') for name in os.listdir(os.path.join(libs, 'aar-res'))):
    if os.path.isdir(folder):
        cmd += ['-S', folder]
assets = os.path.join(top, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
subprocess.run(cmd, check=True)

# aapt drops android:lStar (newer than API 29) from ColorStateListItem, but androidx.core still reads
# R.styleable.ColorStateListItem_android_lStar: point it at the library's own lStar attribute.
for folder, _, files in os.walk(gen):
    for name in files:
        path = os.path.join(folder, name)
        text = open(path, encoding='utf-8').read()
        m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);', text)
        if m and 'ColorStateListItem_android_lStar' not in text:
            text = text.replace(m.group(0), m.group(0) + '\n        public static %sint ColorStateListItem_android_lStar = %s;'
                                % (m.group(1) or '', m.group(2)))
            open(path, 'w', encoding='utf-8').write(text)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalronex.coordinatemap\n'
            % (os.path.abspath(manifest), os.path.abspath(apk)))
