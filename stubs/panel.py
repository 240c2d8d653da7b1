#!/usr/bin/env python3
"""Stand-in for the activation panel (a licence server), for running and testing the app here.

- POST api/activate.php and api/check.php: ALWAYS refused, whatever the code, with a refusal
  status the app knows (default "invalid") and the support number from the settings below.
  It never answers "ok" and makes no key.
- GET api/info.php: the public update info, served for real from this stand-in's data, and
  GET apk/app-<code>.apk: a real minimal APK of com.lordenor.app with that version code,
  built at start with aapt from a generated manifest.

Usage: python3 stubs/panel.py [--port 8790] [--status invalid|expired|blocked|device_unknown] [--version-code 146]
"""
import argparse
import os
import subprocess
import tempfile

from common import serve

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def build_apk(code, name):
    """Packages an APK whose manifest names com.lordenor.app at [code]; the app reads it back."""
    work = tempfile.mkdtemp(prefix='panel-apk-')
    manifest = os.path.join(work, 'AndroidManifest.xml')
    with open(manifest, 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" '
                'package="com.lordenor.app" android:versionCode="%d" android:versionName="%s">'
                '<application android:label="Lordenor"/></manifest>' % (code, name))
    apk = os.path.join(work, 'app.apk')
    subprocess.run(['aapt', 'package', '-f', '-M', manifest, '-I', FRAMEWORK, '-F', apk], check=True)
    with open(apk, 'rb') as f:
        return f.read()


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8790)
    ap.add_argument('--status', default='invalid', choices=('invalid', 'expired', 'blocked', 'device_unknown'),
                    help='refusal status sent for activate and check')
    ap.add_argument('--support', default='5511987654321', help='support WhatsApp number')
    ap.add_argument('--version-code', type=int, default=146)
    ap.add_argument('--version-name', default='1.4.6')
    a = ap.parse_args()
    apk = build_apk(a.version_code, a.version_name)
    apk_path = '/apk/app-%d.apk' % a.version_code

    def answer(h, method, path, query, body):
        if method == 'POST' and path in ('/api/activate.php', '/api/check.php'):
            return 200, 'application/json', {'status': a.status, 'support_whatsapp': a.support}
        if path == '/api/info.php':
            return 200, 'application/json', {
                'app_version': a.version_name,
                'app_version_code': a.version_code,
                'apk_url': h.base() + apk_path,
            }
        if path == apk_path:
            return 200, 'application/vnd.android.package-archive', apk
        return 404, 'text/plain', 'not found'

    serve('panel', a.port, answer)


if __name__ == '__main__':
    main()
