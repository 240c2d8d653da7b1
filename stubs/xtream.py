#!/usr/bin/env python3
"""Working replacement of an Xtream Codes server, for running and testing the app here.

Answers player_api.php (authentication and every action the app sends) from xtream-data.json,
filtering by category and looking ids up; wrong credentials get no data. Serves a WAV tone made
here for every live, movie and episode URL, and solid placeholder PNGs for icons and covers.

Usage: python3 stubs/xtream.py [--port 8791] [--media-seconds 600] [--episode-seconds 30]
                               [--data stubs/xtream-data.json]
"""
import argparse
import base64
import json
import os
import time

from common import serve, solid_png, tone_wav

HERE = os.path.dirname(os.path.abspath(__file__))
SLOT = 3600  # each EPG programme lasts an hour, starting at the current hour


def b64(s):
    return base64.b64encode(s.encode('utf-8')).decode('ascii')


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8791)
    ap.add_argument('--media-seconds', type=int, default=600, help='length of live and movie media')
    ap.add_argument('--episode-seconds', type=int, default=30, help='length of episode media')
    ap.add_argument('--data', default=os.path.join(HERE, 'xtream-data.json'))
    a = ap.parse_args()
    with open(a.data, encoding='utf-8') as f:
        d = json.load(f)
    media = tone_wav(a.media_seconds)
    episode = tone_wav(a.episode_seconds, freq=660)
    user, pw = d['username'], d['password']

    def img(h, kind, ident):
        return '%s/img/%s-%s.png' % (h.base(), kind, ident)

    def by_category(items, query):
        cat = query.get('category_id')
        return [i for i in items if cat is None or i['category_id'] == cat]

    def live(h, s):
        return {'num': s['num'], 'name': s['name'], 'stream_type': 'live', 'stream_id': s['stream_id'],
                'stream_icon': img(h, 'live', s['stream_id']), 'epg_channel_id': s['epg_channel_id'] or None,
                'category_id': s['category_id']}

    def vod(h, m):
        return {'stream_id': m['stream_id'], 'name': m['name'], 'stream_type': 'movie', 'stream_icon': img(h, 'movie', m['stream_id']),
                'rating': m['rating'], 'added': m['added'], 'category_id': m['category_id'],
                'container_extension': m['container_extension']}

    def series(h, s):
        return {'series_id': s['series_id'], 'name': s['name'], 'cover': img(h, 'series', s['series_id']), 'plot': s['plot'],
                'rating': s['rating'], 'last_modified': s['last_modified'], 'category_id': s['category_id']}

    def info(h, x, kind):
        return {'plot': x['plot'], 'genre': x['genre'], 'director': x['director'], 'cast': x['cast'],
                'releasedate': x['releasedate'], 'rating': x['rating'], 'country': x.get('country', ''),
                'duration_secs': x.get('duration_secs', 0), 'backdrop_path': [img(h, kind + '-bg', x.get('stream_id', x.get('series_id')))]}

    def short_epg(query):
        s = next((s for s in d['live_streams'] if str(s['stream_id']) == query.get('stream_id')), None)
        if s is None:
            return {'epg_listings': []}
        start = int(time.time()) // SLOT * SLOT
        limit = int(query.get('limit') or 4)
        return {'epg_listings': [
            {'id': str(i), 'epg_id': s['epg_channel_id'], 'title': b64(t), 'description': b64(t),
             'start_timestamp': str(start + i * SLOT), 'stop_timestamp': str(start + (i + 1) * SLOT)}
            for i, t in enumerate(s['epg'][:limit])]}

    def api(h, q):
        if q.get('username') != user or q.get('password') != pw:
            return {'user_info': {'auth': 0}}
        action = q.get('action')
        if action is None:
            return {'user_info': {'username': user, 'auth': 1, 'status': 'Active'},
                    'server_info': {'url': h.headers.get('Host', ''), 'timestamp_now': int(time.time())}}
        if action == 'get_live_categories':
            return d['live_categories']
        if action == 'get_live_streams':
            return [live(h, s) for s in by_category(d['live_streams'], q)]
        if action == 'get_short_epg':
            return short_epg(q)
        if action == 'get_vod_categories':
            return d['vod_categories']
        if action == 'get_vod_streams':
            return [vod(h, m) for m in by_category(d['vod_streams'], q)]
        if action == 'get_vod_info':
            m = next((m for m in d['vod_streams'] if str(m['stream_id']) == q.get('vod_id')), None)
            return {'info': info(h, m, 'movie'), 'movie_data': vod(h, m)} if m else {'info': [], 'movie_data': []}
        if action == 'get_series_categories':
            return d['series_categories']
        if action == 'get_series':
            return [series(h, s) for s in by_category(d['series'], q)]
        if action == 'get_series_info':
            s = next((s for s in d['series'] if str(s['series_id']) == q.get('series_id')), None)
            if s is None:
                return {'info': [], 'episodes': []}
            return {'info': info(h, s, 'series'), 'seasons': [{'season_number': int(n)} for n in s['seasons']],
                    'episodes': {n: [dict(e, season=int(n), container_extension='mp4',
                                          info={'plot': e['plot'], 'duration_secs': e['duration_secs'],
                                                'movie_image': img(h, 'episode', e['id'])}) for e in eps]
                                 for n, eps in s['seasons'].items()}}
        return []

    def media_known(kind, ident):
        if kind == 'live':
            return any(str(s['stream_id']) == ident for s in d['live_streams'])
        if kind == 'movie':
            return any(str(m['stream_id']) == ident for m in d['vod_streams'])
        return any(e['id'] == ident for s in d['series'] for eps in s['seasons'].values() for e in eps)

    def answer(h, method, path, query, body):
        if path == '/player_api.php':
            return 200, 'application/json', api(h, query)
        if path.startswith('/img/'):
            seed = sum(path.encode())
            return 200, 'image/png', solid_png(((seed * 37) % 200 + 40, (seed * 91) % 200 + 40, (seed * 53) % 200 + 40))
        parts = path.strip('/').split('/')
        if len(parts) == 3:  # /user/pass/id: the short live form
            parts = ['live'] + parts
        if len(parts) == 4 and parts[0] in ('live', 'movie', 'series'):
            kind, u, p, name = parts
            ident = name.rsplit('.', 1)[0]
            if u == user and p == pw and media_known(kind, ident):
                return 200, 'audio/wav', episode if kind == 'series' else media
            return 403 if (u, p) != (user, pw) else 404, 'text/plain', 'no'
        return 404, 'text/plain', 'not found'

    serve('xtream', a.port, answer)


if __name__ == '__main__':
    main()
