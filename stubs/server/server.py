#!/usr/bin/env python3
"""Local stand-in for the app's price-comparison web API.

It replaces the three production hosts named in EnvironmentUtils (the products API, the CDN that
serves `filtros`, and the suggestions API), all under one base path /prod, so the app built with
-Denv=local can run here. Every reply is computed from data.json (stores, products, per-store
prices and promotions, categories) and the request; nothing is canned.

    python3 stubs/server/server.py [port]        # default 8080, listens on 127.0.0.1

Paths (GET, under /prod): sucursales, productos, producto, comparativa, filtros,
suggest_minoristas, categorias. Array parameters are accepted as ["a","b"] or a,b; when
neither array_sucursales nor id_sucursal is sent, every store counts (an empty one means none).
Stores farther than MAX_KM from the requested point are not "nearby" and are left out of
`sucursales`. Standard library only.
"""
import json
import math
import os
import sys
import unicodedata
from http.server import BaseHTTPRequestHandler, HTTPServer
from socketserver import ThreadingMixIn
from urllib.parse import parse_qs, urlsplit

MAX_KM = 50.0
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"),
                      encoding="utf-8"))
STORES = {s["id"]: s for s in DATA["sucursales"]}
PRODUCTS = {p["id"]: p for p in DATA["productos"]}
# Query field names (as the app sends them) -> store keys in the data.
STORE_FIELDS = {"sucursal_tipo": "sucursalTipo", "comercio_bandera_nombre": "banderaDescripcion",
                "comercio_razon_social": "comercioRazonSocial", "sucursal_id": "sucursalId",
                "comercio_id": "comercioId", "bandera_id": "banderaId", "localidad": "localidad",
                "provincia": "provincia"}


class BadRequest(Exception):
    pass


def fold(text):
    """Lower case without accents, for matching."""
    return "".join(c for c in unicodedata.normalize("NFD", text.lower())
                   if unicodedata.category(c) != "Mn")


def parse_list(value):
    """'["a","b"]', '[1,2]' or 'a,b' -> ['a', 'b']; empty or missing -> []."""
    value = (value or "").strip()
    if value.startswith("["):
        try:
            return [str(v).strip() for v in json.loads(value) if str(v).strip()]
        except ValueError:
            value = value.strip("[]")
    return [v.strip().strip("\"'").strip() for v in value.split(",") if v.strip().strip("\"'")]


def number(params, name, default=None, kind=float):
    raw = params.get(name)
    if raw is None or raw == "":
        if default is None:
            raise BadRequest("falta el parámetro %s" % name)
        return default
    try:
        return kind(raw)
    except ValueError:
        raise BadRequest("parámetro %s inválido: %s" % (name, raw))


def haversine_km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(a))


def distance_text(km):
    if km < 1:
        return "%d m" % int(round(km * 1000))
    return ("%.2f km" % km).replace(".", ",")


def store_json(store):
    out = dict(store)
    out["lat"], out["lng"] = str(store["lat"]), str(store["lng"])  # the app reads them as text
    return out


def request_stores(params):
    """Stores named by array_sucursales or id_sucursal, in that order; neither sent: all stores."""
    name = next((n for n in ("array_sucursales", "id_sucursal") if n in params), None)
    if name is None:
        return list(STORES.values())
    return [STORES[i] for i in parse_list(params[name]) if i in STORES]


def promos(product, store_id):
    listed = product["promos"].get(store_id, [])
    empty = {"descripcion": "", "precio": ""}
    return [listed[i] if i < len(listed) else empty for i in (0, 1)]


def priced(product, store_id):
    """The product as sold in one store: its list price and both promotions."""
    p1, p2 = promos(product, store_id)
    return {"id": product["id"], "nombre": product["nombre"], "presentacion": product["presentacion"],
            "marca": product["marca"], "precioLista": product["precios"][store_id],
            "promo1": p1, "promo2": p2}


def summary(product, stores):
    """The product with its price range and availability over the given stores."""
    prices = [product["precios"][s["id"]] for s in stores if s["id"] in product["precios"]]
    out = {"id": product["id"], "nombre": product["nombre"], "presentacion": product["presentacion"],
           "marca": product["marca"], "cantSucursalesDisponible": len(prices)}
    if prices:
        out["precioMin"], out["precioMax"] = min(prices), max(prices)
    return out


def sucursales(params):
    lat, lng = number(params, "lat"), number(params, "lng")
    limit = number(params, "limit", 15, int)
    wanted = {field: parse_list(params.get(field)) for field in STORE_FIELDS if params.get(field)}
    found = []
    for store in STORES.values():
        if all(str(store[STORE_FIELDS[f]]) in values for f, values in wanted.items()):
            km = haversine_km(lat, lng, store["lat"], store["lng"])
            if km <= MAX_KM:
                found.append((km, store))
    found.sort(key=lambda pair: pair[0])
    out = []
    for km, store in found[:max(limit, 0)]:
        item = store_json(store)
        item["distanciaNumero"] = round(km, 3)
        item["distanciaDescripcion"] = distance_text(km)
        out.append(item)
    return {"sucursales": out}


def productos(params):
    words = fold(params.get("string", "")).split()
    stores = request_stores(params)
    limit, offset = number(params, "limit", 30, int), number(params, "offset", 0, int)
    found = []
    for product in PRODUCTS.values():
        text = fold(product["nombre"] + " " + product["marca"])
        if words and all(w in text for w in words):
            item = summary(product, stores)
            if item["cantSucursalesDisponible"]:
                found.append((product, item))
    sort = params.get("sort", "-cant_sucursales_disponible").strip()
    keys = {"cant_sucursales_disponible": lambda pi: pi[1]["cantSucursalesDisponible"],
            "descripcion": lambda pi: fold(pi[0]["nombre"]),
            "precio_min": lambda pi: pi[1]["precioMin"], "precio_max": lambda pi: pi[1]["precioMax"]}
    key = keys.get(sort.lstrip("+- "))
    if key is None:
        raise BadRequest("orden desconocido: %s" % sort)
    found.sort(key=lambda pi: fold(pi[0]["nombre"]))
    found.sort(key=key, reverse=sort.startswith("-"))
    groups = {}
    for product, item in found:
        g = groups.setdefault(product["categoria"], {"id": product["categoria"], "precios": set(),
                                                     "sucursales": set()})
        g["precios"].update(product["precios"][s["id"]] for s in stores if s["id"] in product["precios"])
        g["sucursales"].update(s["id"] for s in stores if s["id"] in product["precios"])
    agrupables = [{"id": g["id"], "precioMin": min(g["precios"]), "precioMax": max(g["precios"]),
                   "cantSucursalesDisponible": len(g["sucursales"])} for g in groups.values()]
    return {"productos": [item for _, item in found[offset:offset + max(limit, 0)]],
            "agrupables": agrupables}


def producto(params):
    product = PRODUCTS.get(params.get("id_producto", "").strip())
    if product is None:
        return {"producto": {"msg": "No se encontró el producto %s" % params.get("id_producto", "")}}
    return {"producto": summary(product, request_stores(params))}


def comparativa(params):
    product_ids = parse_list(params.get("array_productos"))
    out = []
    for store in request_stores(params):
        store_id = store["id"]
        items, total, sold, suggested = [], 0.0, 0, 0
        for pid in product_ids:
            product = PRODUCTS.get(pid)
            if product and store_id in product["precios"]:
                items.append(priced(product, store_id))
                total += product["precios"][store_id]
                sold += 1
                continue
            similar = [priced(p, store_id) for p in PRODUCTS.values()
                       if product and p is not product and p["categoria"] == product["categoria"]
                       and store_id in p["precios"]]
            suggested += 1 if similar else 0
            items.append({"id": pid, "sugeridos": similar})
        item = store_json(store)
        item.update({"productos": items, "sumaPrecioListaTotal": round(total, 2),
                     "totalProductos": sold, "totalSugeridos": suggested})
        out.append(item)
    return {"sucursales": out}


def filtros(params):
    fields = parse_list(params.get("field"))
    if not fields or any(f not in STORE_FIELDS for f in fields):
        raise BadRequest("field debe listar campos de sucursal: %s" % ", ".join(STORE_FIELDS))
    values = {}
    for store in STORES.values():
        outer = str(store[STORE_FIELDS[fields[0]]])
        if len(fields) == 1:
            values[outer] = values.get(outer, 0) + 1
        else:
            inner = values.setdefault(outer, {})
            name = str(store[STORE_FIELDS[fields[1]]])
            inner[name] = inner.get(name, 0) + 1
    return {"valoresFiltrables": values}


def suggest_minoristas(params):
    text = fold(params.get("q", "")).strip()
    names = sorted({p["nombre"] for p in PRODUCTS.values()}, key=fold)
    starts = [n for n in names if text and fold(n).startswith(text)]
    contains = [n for n in names if text and text in fold(n) and n not in starts]
    return {"suggest": {"suggestions": [{"suggestion": n} for n in (starts + contains)[:10]]}}


def categorias(params):
    out = []
    for cat in DATA["categorias"]:
        cid = cat["id"]
        out.append({"id": cid, "nombre": cat["nombre"], "nivel": len(cid) // 2,
                    "productos": sum(1 for p in PRODUCTS.values() if p["categoria"].startswith(cid)),
                    "padres": [cid[:i] for i in range(2, len(cid), 2)]})
    return {"categorias": out}


ROUTES = {f.__name__: f for f in (sucursales, productos, producto, comparativa, filtros,
                                  suggest_minoristas, categorias)}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if len(parts) == 2 and parts[0] == "prod" and parts[1] in ROUTES:
            try:
                self.reply(200, ROUTES[parts[1]](params))
            except BadRequest as e:
                self.reply(400, {"errorMessage": str(e)})
        else:
            self.reply(404, {"errorMessage": "ruta desconocida: %s" % url.path})

    def reply(self, status, body):
        data = json.dumps(body).encode("ascii")  # \u escapes: no charset guessing on the client
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingMixIn, HTTPServer):
    daemon_threads = True


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("Sirviendo http://127.0.0.1:%d/prod" % port, flush=True)
    Server(("127.0.0.1", port), Handler).serve_forever()
