#!/usr/bin/env python3
"""Stand-in for the chat server (the real one can't be had here), Python 3 standard library only.

It speaks the chat widget's wire format (com.elrorix.chat.Message: one JSON object per websocket
text frame, its "code" one of MessageCode) on one port:

  websocket /chat?deviceToken=..&apiKey=..  a device's connection (devices meet under one apiKey)
    MSG_SEND      the server fills sender, senderName and senderColor, answers {"code":"ACK",
                  "ack_s":..} to the sender and hands the message to the receiver's connections;
                  it stays unread for the receiver until its receipt comes
    UNREAD_LIST   every message still unread for this device is sent again, one MSG_SEND frame each
    MSG_RECEIVED  the receiver's receipt: the message is read, the receipt goes to its sender
    PING          answered with a PING frame
  POST /attachment/upload  multipart/form-data, part "file": the file is stored and the answer is
                  its URL, http://HOST:PORT/attachment/<id>/<name>
  GET  /attachment/<id>/<name>  serves a stored file

Usage: python3 stubs/servers/chat_server.py --port 8081 [--store DIR]
(--port 0 picks a free port; files go to a new temporary folder unless --store is given). The
first line on stdout names the address it listens on.
"""
import argparse
import base64
import email.parser
import email.policy
import hashlib
import json
import mimetypes
import os
import struct
import sys
import tempfile
import threading
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
MAX_FRAME = 1 << 24


class Connection:
    """One device's websocket: frames are read on the handler's thread, sent from any thread."""

    def __init__(self, handler, api_key, device):
        self.rfile, self.wfile = handler.rfile, handler.wfile
        self.api_key, self.device = api_key, device
        self.send_lock = threading.Lock()

    def send_frame(self, opcode, payload):
        header = bytes([0x80 | opcode])
        if len(payload) < 126:
            header += bytes([len(payload)])
        elif len(payload) < 65536:
            header += bytes([126]) + struct.pack(">H", len(payload))
        else:
            header += bytes([127]) + struct.pack(">Q", len(payload))
        with self.send_lock:
            self.wfile.write(header + payload)
            self.wfile.flush()

    def send(self, message):
        try:
            self.send_frame(0x1, json.dumps(message).encode("utf-8"))
        except OSError:
            pass

    def read_exact(self, n):
        data = self.rfile.read(n)
        if len(data) < n:
            raise EOFError
        return data

    def frames(self):
        """Yields each text message; answers pings and ends on a close frame or a lost stream."""
        parts = []
        while True:
            first, second = self.read_exact(2)
            opcode, length = first & 0x0f, second & 0x7f
            if length == 126:
                length = struct.unpack(">H", self.read_exact(2))[0]
            elif length == 127:
                length = struct.unpack(">Q", self.read_exact(8))[0]
            if length > MAX_FRAME:
                raise EOFError  # not a frame of this protocol: the connection ends
            mask = self.read_exact(4) if second & 0x80 else None
            payload = self.read_exact(length)
            if mask:
                payload = bytes(b ^ mask[i % 4] for i, b in enumerate(payload))
            if opcode == 0x8:
                self.send_frame(0x8, payload[:2])
                return
            if opcode == 0x9:
                self.send_frame(0xA, payload)
            elif opcode in (0x0, 0x1):
                parts.append(payload)
                if first & 0x80:
                    yield b"".join(parts).decode("utf-8")
                    parts = []


class ChatServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, store):
        super().__init__(address, Handler)
        self.store = store
        self.lock = threading.Lock()
        self.connections = {}  # (apiKey, device) -> set of Connection
        self.unread = {}  # (apiKey, device) -> {ack_s: message}, in arrival order
        self.senders = {}  # (apiKey, ack_s) -> device that sent it

    def deliver(self, api_key, device, message):
        with self.lock:
            targets = list(self.connections.get((api_key, device), ()))
        for connection in targets:
            connection.send(message)

    def dispatch(self, connection, message):
        key, code = connection.api_key, message.get("code")
        if code == "MSG_SEND":
            ack = message.get("ack_s") or str(uuid.uuid4())
            message.update(ack_s=ack, sender=connection.device, senderName=connection.device,
                           senderColor="#" + hashlib.md5(connection.device.encode("utf-8")).hexdigest()[:6])
            receiver = message.get("receiver", "")
            with self.lock:
                self.unread.setdefault((key, receiver), {})[ack] = message
                self.senders[(key, ack)] = connection.device
            connection.send({"code": "ACK", "ack_s": ack})
            self.deliver(key, receiver, message)
        elif code == "UNREAD_LIST":
            with self.lock:
                waiting = list(self.unread.get((key, connection.device), {}).values())
            for unread in waiting:
                connection.send(unread)
        elif code == "MSG_RECEIVED":
            ack = message.get("ack_s", "")
            with self.lock:
                read = self.unread.get((key, connection.device), {}).pop(ack, None)
                sender = self.senders.get((key, ack))
            if read is not None and sender is not None:
                self.deliver(key, sender, {"code": "MSG_RECEIVED", "ack_s": ack})
        elif code == "PING":
            connection.send({"code": "PING"})


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self, status, body, content_type="text/plain; charset=utf-8"):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path == "/chat" and self.headers.get("Upgrade", "").lower() == "websocket":
            return self.chat(urllib.parse.parse_qs(url.query, keep_blank_values=True))
        parts = url.path.split("/")
        if len(parts) == 4 and parts[1] == "attachment" and parts[2] != "upload":
            path = os.path.join(self.server.store, os.path.basename(parts[2]), os.path.basename(parts[3]))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.answer(200, f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.answer(404, "not found")

    def do_POST(self):
        if urllib.parse.urlsplit(self.path).path != "/attachment/upload":
            return self.answer(404, "not found")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        head = "Content-Type: %s\r\n\r\n" % self.headers.get("Content-Type", "")
        form = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head.encode("latin-1") + body)
        part = next((p for p in form.iter_parts() if p.get_param("name", header="content-disposition") == "file"),
                    None) if form.is_multipart() else None
        if part is None:
            return self.answer(400, 'a multipart/form-data body with a part "file" is expected')
        name = os.path.basename(part.get_filename() or "file") or "file"
        ident = uuid.uuid4().hex
        os.makedirs(os.path.join(self.server.store, ident))
        with open(os.path.join(self.server.store, ident, name), "wb") as f:
            f.write(part.get_payload(decode=True) or b"")
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        self.answer(200, "http://%s/attachment/%s/%s" % (host, ident, urllib.parse.quote(name)))

    def chat(self, query):
        connection = Connection(self, query.get("apiKey", [""])[0], query.get("deviceToken", [""])[0])
        server, ident = self.server, (connection.api_key, connection.device)
        with server.lock:
            server.connections.setdefault(ident, set()).add(connection)
        key = self.headers.get("Sec-WebSocket-Key", "")
        accept = base64.b64encode(hashlib.sha1((key + WEBSOCKET_GUID).encode("ascii")).digest()).decode("ascii")
        with connection.send_lock:  # no frame for this device goes out before the handshake answer
            self.send_response(101, "Switching Protocols")
            self.send_header("Upgrade", "websocket")
            self.send_header("Connection", "Upgrade")
            self.send_header("Sec-WebSocket-Accept", accept)
            self.end_headers()
            self.wfile.flush()
        self.close_connection = True
        try:
            for text in connection.frames():
                try:
                    message = json.loads(text)
                except ValueError:
                    continue
                if isinstance(message, dict):
                    server.dispatch(connection, message)
        except (EOFError, OSError):
            pass
        finally:
            with server.lock:
                server.connections.get(ident, set()).discard(connection)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the chat server.")
    parser.add_argument("--port", type=int, default=8081)
    parser.add_argument("--store", help="folder for uploaded attachments (default: a new temporary folder)")
    args = parser.parse_args()
    store = os.path.abspath(args.store) if args.store else tempfile.mkdtemp(prefix="chat-attachments-")
    os.makedirs(store, exist_ok=True)
    server = ChatServer(("127.0.0.1", args.port), store)
    print("chat stand-in listening on http://%s:%d/ (attachments in %s)" % (server.server_address + (store,)),
          flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
