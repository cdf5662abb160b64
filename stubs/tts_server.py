#!/usr/bin/env python3
"""Stand-in for the online speech (TTS) server that translate/tts/OnlineTtsWrapper asks
(GET /translate/v3/rest/audio/tts?inText=...&speakerId=...&speed=...&volume=...&pitch=...).

It listens on 127.0.0.1 only and answers each request with audio/mpeg made from its inText:
every letter or digit becomes a short tone whose pitch follows the character (the speaker id
shifts the voice, speed/volume/pitch scale it), a space or punctuation a pause; the PCM is
encoded to MP3 by Debian's `lame`. A request without inText gets 400.

Usage: tts_server.py PORT  (the build starts it for the tests; the app's test settings point the
server host at it through the system property tts.server).
"""
import math
import struct
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

RATE = 16000
PATH = "/translate/v3/rest/audio/tts"


def pcm(text, speaker, speed, volume, pitch):
    """16-bit mono PCM: one 80 ms tone a character (scaled by speed), a pause for the rest."""
    step = int(RATE * 0.08 / max(speed, 0.1))
    amplitude = int(12000 * max(0.0, min(volume, 2.0)) / 2)
    out = bytearray()
    for ch in text:
        if ch.isalnum():
            freq = (180 + speaker * 10 + (ord(ch) % 32) * 12) * pitch
            for i in range(step):
                fade = min(1.0, i / 160, (step - i) / 160)
                out += struct.pack("<h", int(amplitude * fade * math.sin(2 * math.pi * freq * i / RATE)))
        else:
            out += b"\0\0" * (step // 2)
    return bytes(out)


def mp3(raw):
    return subprocess.run(
        ["lame", "--quiet", "-r", "-s", "16", "--bitwidth", "16", "--signed", "--little-endian", "-m", "m", "-", "-"],
        input=raw, stdout=subprocess.PIPE, stderr=subprocess.DEVNULL, check=True).stdout


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        text = query.get("inText", "")
        if url.path != PATH or not text.strip():
            self.send_error(400, "inText is required")
            return
        number = lambda key, default: float(query.get(key, default))
        body = mp3(pcm(text, int(number("speakerId", 0)), number("speed", 1), number("volume", 1), number("pitch", 1)))
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
