#!/usr/bin/env python3
"""Stand-in for the app server (the real one can't be had here), Python 3 standard library only.

It answers the three requests the app's AppDataLoader makes, at base URL + path + package name
(any base path is taken, so JsonTableParser.setBaseUrl may point at "http://127.0.0.1:PORT/"):

  GET  .../File/DownloadTemplate/{package}  the app definition file given with --definition, read
                                             anew on each request (404 when it is missing)
  GET  .../File/CheckContent/{package}      <FLEXCODER><CONTENTAVAILABLE Status="1|0" .../>: 1 when
                                             the file differs from what this server last served
                                             for that package (or nothing was served yet)
  POST .../Service/Call/{package}           runs the SOAP service table the app sends: each OBJ with
                                             IsSoap="1" is called at its WSUrl as a SOAP 1.1 request
                                             (ContentId = the SOAP action: namespace + method name;
                                             its PARAMs = the method's parameters) and the rows of
                                             each reply come back as WSRESULTTABLES

Usage: python3 stubs/servers/app_server.py --port 8080 --definition my-app.xml
(--port 0 picks a free port). The first line on stdout names the address it listens on.
"""
import argparse
import hashlib
import os
import re
import sys
import threading
import urllib.error
import urllib.request
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/"
DEFAULT_NAMESPACE = "http://tempuri.org/"
ROUTE = re.compile(r"^.*/(File/DownloadTemplate|File/CheckContent|Service/Call)/([^/?]+)$")


class ServiceError(Exception):
    pass


def local_name(tag):
    return tag.rsplit("}", 1)[-1]


def soap_request(method, namespace, params):
    """A SOAP 1.1 envelope calling method with the (name, value) pairs as its parameters."""
    body = "".join("<%s>%s</%s>" % (name, escape(value), name) for name, value in params)
    return ('<?xml version="1.0" encoding="utf-8"?>'
            '<soap:Envelope xmlns:soap="%s"><soap:Body><%s xmlns=%s>%s</%s></soap:Body></soap:Envelope>'
            % (SOAP_ENV, method, quoteattr(namespace), body, method)).encode("utf-8")


def reply_rows(reply):
    """Columns and rows of a SOAP reply. Every element whose children are all plain values is a
    row (its children are the columns); a reply of one plain value is one row of one column."""
    root = ET.fromstring(reply)
    body = next((e for e in root.iter() if local_name(e.tag) == "Body"), None)
    if body is None or len(body) == 0:
        raise ServiceError("the reply has no SOAP body")
    answer = body[0]
    if local_name(answer.tag) == "Fault":
        fault = next((e.text for e in answer.iter() if local_name(e.tag) == "faultstring"), None)
        raise ServiceError("SOAP fault: %s" % (fault or "no faultstring"))
    records = [e for e in answer.iter() if len(e) > 0 and all(len(c) == 0 for c in e)]
    if records:
        cells = [[(local_name(c.tag), c.text or "") for c in record] for record in records]
    else:
        cells = [[(local_name(answer.tag), answer.text or "")]]
    columns = []
    for row in cells:
        for name, _ in row:
            if name not in columns:
                columns.append(name)
    rows = [[dict(row).get(name, "") for name in columns] for row in cells]
    return columns, rows


def call_service(obj):
    """Calls one OBJ of the service table and gives its result table as XML."""
    url = obj.get("WSUrl", "")
    if not url.lower().startswith("http"):
        url = "http://" + url
    action = obj.get("ContentId", "")
    cut = max(action.rfind("/"), action.rfind("#"))
    namespace, method = (action[:cut + 1], action[cut + 1:]) if cut >= 0 else (DEFAULT_NAMESPACE, action)
    if not method:
        raise ServiceError("OBJ %s has no method (ContentId)" % obj.get("WSTableId"))
    params = [(p.get("Name", ""), p.text or "") for p in obj if p.tag == "PARAM"]
    request = urllib.request.Request(url, data=soap_request(method, namespace, params), method="POST", headers={
        "Content-Type": "text/xml; charset=utf-8", "SOAPAction": '"%s%s"' % (namespace, method)})
    try:
        with urllib.request.urlopen(request, timeout=20) as response:
            reply = response.read()
    except urllib.error.HTTPError as e:
        # A SOAP fault comes with status 500 and its envelope as the body.
        reply = e.read()
        if not reply:
            raise ServiceError("%s answered HTTP %d" % (url, e.code))
    except OSError as e:
        raise ServiceError("%s cannot be reached: %s" % (url, e))
    columns, rows = reply_rows(reply)
    return ('<WSTABLE Id=%s><COLUMNS>%s</COLUMNS><ROWS>%s</ROWS></WSTABLE>' % (
        quoteattr(obj.get("WSTableId", "0")),
        "".join("<COLUMN Name=%s/>" % quoteattr(c) for c in columns),
        "".join("<ROW>%s</ROW>" % "".join("<P V=%s/>" % quoteattr(v) for v in row) for row in rows)))


class AppServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, definition):
        super().__init__(address, Handler)
        self.definition = definition
        self.served = {}  # package -> digest of the definition last served to it
        self.lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, content_type="text/xml; charset=utf-8"):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def definition(self):
        try:
            with open(self.server.definition, "rb") as f:
                return f.read()
        except OSError:
            return None

    def do_GET(self):
        match = ROUTE.match(self.path.split("?", 1)[0])
        if not match or match.group(1) == "Service/Call":
            return self.answer(404, "no such request", "text/plain")
        kind, package = match.groups()
        data = self.definition()
        if data is None:
            return self.answer(404, "no definition at %s" % self.server.definition, "text/plain")
        digest = hashlib.sha256(data).hexdigest()
        with self.server.lock:
            if kind == "File/DownloadTemplate":
                self.server.served[package] = digest
                return self.answer(200, data)
            changed = self.server.served.get(package) != digest
        self.answer(200, '<?xml version="1.0" encoding="utf-8"?><FLEXCODER><CONTENTAVAILABLE Status="%d" '
                    'ErrorCode="0" ErrorPublicDesc=""/></FLEXCODER>' % (1 if changed else 0))

    def do_POST(self):
        match = ROUTE.match(self.path.split("?", 1)[0])
        if not match or match.group(1) != "Service/Call":
            return self.answer(404, "no such request", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            if b"<!DOCTYPE" in body.upper():
                raise ET.ParseError("a document type declaration is not taken")
            table = ET.fromstring(body)
        except ET.ParseError as e:
            return self.answer(400, "the service table is not readable: %s" % e, "text/plain")
        try:
            # Entries without IsSoap="1" are run by the app itself.
            results = [call_service(obj) for obj in table if obj.get("IsSoap") == "1"]
        except (ServiceError, ET.ParseError) as e:
            self.log_message("service call failed: %s", e)
            return self.answer(502, str(e), "text/plain")
        self.answer(200, '<?xml version="1.0" encoding="utf-8"?><FLEXCODER><WSRESULTTABLES>%s</WSRESULTTABLES>'
                    '</FLEXCODER>' % "".join(results))


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app server.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--definition", required=True, help="the app definition (XML) to serve")
    args = parser.parse_args()
    server = AppServer(("127.0.0.1", args.port), os.path.abspath(args.definition))
    print("app server stand-in listening on http://%s:%d/" % server.server_address[:2], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
