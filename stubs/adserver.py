#!/usr/bin/env python3
"""Stand-in for the ad server that com.zennevia.AdData asks for ads; ads are not rebuilt.

Listens on 127.0.0.1:80 (stubs/hosts points AdData's host here) and answers AdData's three
request paths with one ad line, id|imageURL|clickURL|copy, made from the zone or zones asked
for: the image field is empty for a text-only request. It serves banner.png, beside this file,
at the imageURL.
"""
import http.server
import os
import urllib.parse

BANNER = os.path.join(os.path.dirname(os.path.abspath(__file__)), "banner.png")


class AdHandler(http.server.BaseHTTPRequestHandler):
	def do_GET(self):
		url = urllib.parse.urlsplit(self.path)
		query = urllib.parse.parse_qs(url.query)
		host = "http://" + self.headers.get("Host", "127.0.0.1")
		if url.path == "/banner.png":
			with open(BANNER, "rb") as banner:
				return self.reply("image/png", banner.read())
		if url.path == "/ads/android.php":
			zone, image = query["z"][0], host + "/banner.png"
		elif url.path == "/ads/android_text.php":
			zone, image = query["z"][0], ""
		elif url.path == "/ads/multi_fetch.php":
			zone, image = query["bz"][0] + "-" + query["tz"][0], host + "/banner.png"
		else:
			return self.send_error(404)
		line = "%s|%s|%s/click?z=%s|An ad for zone %s\n" % (zone, image, host, zone, zone)
		self.reply("text/plain", line.encode())

	def reply(self, content_type, body):
		self.send_response(200)
		self.send_header("Content-Type", content_type)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)


if __name__ == "__main__":
	http.server.ThreadingHTTPServer(("127.0.0.1", 80), AdHandler).serve_forever()
