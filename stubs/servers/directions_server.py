#!/usr/bin/env python3
"""Stand-in for the directions service (the real one can't be had here), Python 3 standard library
only.

GET {base}json?origin=LAT,LNG&destination=LAT,LNG answers a route in the JSON the app's
directions parser reads: {"routes":[{"legs":[{"steps":[{"polyline":{"points":"..."}}]}]}]}, the
points being the encoded polyline of the straight line from origin to destination. Other
parameters (mode, key, sensor) are not used. Any base path is taken, so DirectionsRequest.baseUrl
may be "http://127.0.0.1:PORT/".

Usage: python3 stubs/servers/directions_server.py --port 8082
(--port 0 picks a free port). The first line on stdout names the address it listens on.
"""
import argparse
import json
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def encode_value(value):
    """One value of the encoded polyline format: the delta in 1e-5 degrees, sign folded into
    bit 0, in 5-bit chunks from the low end, 0x20 meaning another chunk follows, each plus 63."""
    value = ~(value << 1) if value < 0 else value << 1
    chars = []
    while value >= 0x20:
        chars.append(chr((0x20 | (value & 0x1f)) + 63))
        value >>= 5
    chars.append(chr(value + 63))
    return "".join(chars)


def encode_polyline(points):
    out, last_lat, last_lng = [], 0, 0
    for lat, lng in points:
        lat, lng = round(lat * 1e5), round(lng * 1e5)
        out.append(encode_value(lat - last_lat) + encode_value(lng - last_lng))
        last_lat, last_lng = lat, lng
    return "".join(out)


def parse_point(text):
    lat, lng = (float(part) for part in text.split(","))
    if not (-90 <= lat <= 90 and -180 <= lng <= 180):
        raise ValueError("out of range: " + text)
    return lat, lng


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, document):
        data = json.dumps(document).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if not url.path.endswith("/json"):
            return self.answer(404, {"routes": [], "error_message": "no such request"})
        query = urllib.parse.parse_qs(url.query)
        try:
            origin = parse_point(query["origin"][0])
            destination = parse_point(query["destination"][0])
        except (KeyError, ValueError) as e:
            return self.answer(400, {"routes": [], "error_message": "origin and destination must be LAT,LNG: %s" % e})
        points = encode_polyline([origin, destination])
        self.answer(200, {"routes": [{"legs": [{"steps": [{"polyline": {"points": points}}]}]}]})


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the directions service.")
    parser.add_argument("--port", type=int, default=8082)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("directions stand-in listening on http://%s:%d/" % server.server_address[:2], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
