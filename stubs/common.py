"""Shared pieces of the two stand-in servers in stubs/: media and image generation, HTTP plumbing."""
import io
import json
import math
import struct
import sys
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def tone_wav(seconds, rate=4000, freq=440):
    """A mono 16-bit PCM WAV tone of the given length, made here (plays without a device decoder)."""
    buf = io.BytesIO()
    with wave.open(buf, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        period = [int(8000 * math.sin(2 * math.pi * freq * i / rate)) for i in range(rate // freq * 4)]
        frames = struct.pack('<%dh' % len(period), *period)
        total = rate * seconds
        w.writeframes(frames * (total // len(period)) + frames[:2 * (total % len(period))])
    return buf.getvalue()


def solid_png(rgb, w=32, h=48):
    """One solid colour, as a PNG (placeholder art)."""
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    """Routes GET/POST to the server's `answer(handler, method, path, query, body)`."""
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.server.name, fmt % args))

    def base(self):
        return 'http://' + self.headers.get('Host', '127.0.0.1:%d' % self.server.server_address[1])

    def handle_any(self, method):
        from urllib.parse import urlsplit, parse_qs
        u = urlsplit(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        query = {k: v[0] for k, v in parse_qs(u.query).items()}
        code, ctype, data = self.server.answer(self, method, u.path, query, body)
        if isinstance(data, (dict, list)):
            data, ctype = json.dumps(data, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8'
        elif isinstance(data, str):
            data = data.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if method != 'HEAD':
            self.wfile.write(data)

    def do_GET(self):
        self.handle_any('GET')

    def do_HEAD(self):
        self.handle_any('HEAD')

    def do_POST(self):
        self.handle_any('POST')


def serve(name, port, answer):
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    server.name = name
    server.answer = answer
    print('%s listening on http://127.0.0.1:%d/' % (name, server.server_address[1]), flush=True)
    server.serve_forever()
