#!/usr/bin/env python3
"""STAND-IN for the portable Wi-Fi storage drive the app talks to. The real drive is a
device whose firmware is not part of this project; this program plays it on the test
network (stubs/drive-net.sh), written from the app's own drive client
(src/main/java/.../protocol/DriveAPI.java) and its callers.

It serves the folder DIR as the drive's one disk, mounted at /media/sda1:
  HTTP, port 80   GET /qwapi.fcgi?function=<Function>&<params>&session_id=<sid>; the reply is text of
                  <tag>value</tag> elements with <result>0</result> or an error code
                  (codes as in DriveAPI.errorCodeProcess; 1 bad request, 2 no session).
                  Files and thumbnails by id, uploads (POST function UploadFile), folders,
                  rename, remove, copy, free space; the four databases and
                  qwifi_all.tar are built from DIR at each request (function GetDB).
                  /drv/hd/ is the firmware server: <name>.txt is the info file,
                  fw_ww_<v>.img / fw_jp_<v>.img the images of the published version.
  UDP, port 4253  answers discovery with its MAC address, SSID and firmware version.
Settings it is sent (its Wi-Fi, power saving, services, upstream access points) are
kept in memory until it stops. A firmware image is a file fw_<anything>.img at the
disk root whose first line is "FWIMG a.b.c"; UpgradeFW installs it and removes it.

  drive.py DIR [--fw 1.3.7] [--new-fw 1.3.8] [--mac 02:00:00:00:00:01] [--ssid TEST-DRIVE]
               [--password PW] [--region WW] [--battery 80] [--ap BSSID,SSID,SECURITY,SIGNAL,KEY]...
               [--ip ADDR] [--port 80]
"""
import argparse, json, os, random, re, shutil, socket, sqlite3, struct, tarfile, tempfile, threading, time, wave
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MOUNT = '/media/sda1'
PHOTO = ('.jpg', '.jpeg', '.png', '.gif', '.bmp')
AUDIO = ('.mp3', '.m4a', '.wav', '.ogg', '.aac', '.wma', '.flac')
VIDEO = ('.mp4', '.3gp', '.mkv', '.avi', '.mov', '.wmv', '.m4v')
# GlobalVariables.FileType
FOLDER_T, AUDIO_T, VIDEO_T, PHOTO_T, OTHER_T = 0, 1, 2, 3, 4
TABLES = {  # the tables of MediaContentDBHelper that the app queries
    'qwifi_photo.sqlite': ['photo_table(folder_id INTEGER, file_id INTEGER, file_name TEXT, file_size INTEGER,'
                           ' file_modify_time INTEGER, photo_exif_day INTEGER, fw_thumbnail INTEGER, photo_thumbnail_path TEXT)'],
    'qwifi_music.sqlite': ['song_table(folder_id INTEGER, file_id INTEGER, file_name TEXT, file_size INTEGER, file_modify_time INTEGER,'
                           ' song_title TEXT, song_duration INTEGER, album_id INTEGER, genre_id INTEGER, fw_thumbnail INTEGER)',
                           'album_table(album_id INTEGER, album_name TEXT, artist_id INTEGER)',
                           'artist_table(artist_id INTEGER, artist_name TEXT)', 'genre_table(genre_id INTEGER, genre_name TEXT)'],
    'qwifi_video.sqlite': ['video_table(folder_id INTEGER, file_id INTEGER, file_name TEXT, file_size INTEGER,'
                           ' file_modify_time INTEGER, video_duration INTEGER)'],
    'qwifi_other.sqlite': ['folder_table(folder_id INTEGER, folder_name TEXT, folder_modify_time INTEGER, parent_folder_id INTEGER)',
                           'other_table(folder_id INTEGER, file_id INTEGER, file_name TEXT, file_size INTEGER, file_modify_time INTEGER)'],
}
DB_TYPES = {'photo': ['qwifi_photo.sqlite'], 'music': ['qwifi_music.sqlite'], 'video': ['qwifi_video.sqlite'],
            'all': ['qwifi_other.sqlite', 'qwifi_photo.sqlite', 'qwifi_music.sqlite', 'qwifi_video.sqlite']}


def esc(v):
    return str(v).replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')


def tags(**kv):
    return ''.join('<%s>%s</%s>' % (k, esc(v), k) for k, v in kv.items())


def file_type(name):
    ext = os.path.splitext(name)[1].lower()
    return PHOTO_T if ext in PHOTO else AUDIO_T if ext in AUDIO else VIDEO_T if ext in VIDEO else OTHER_T


def bad_name(name):
    return name in ('', '.', '..') or '/' in name or '\\' in name


class Drive:
    def __init__(self, a):
        self.disk, self.fw, self.new_fw, self.mac, self.password = os.path.abspath(a.dir), a.fw, a.new_fw, a.mac, a.password
        self.region, self.battery = a.region, a.battery
        self.lock = threading.RLock()
        self.sessions = {}           # session id -> "guest" / "admin"
        self.ids, self.next_id = {}, 1   # drive path -> id, kept across rebuilds and moved on rename
        self.wifi = dict(ssid=a.ssid, security='wpa2', key='testdrive1', key_renewal='3600', wep_key1='', wep_key1_encode='ascii',
                         wep_key2='', wep_key2_encode='ascii', wep_key3='', wep_key3_encode='ascii',
                         wep_key4='', wep_key4_encode='ascii', channel='auto')
        self.keys = {'wpa2': 'testdrive1'}   # the key kept for each security mode
        self.pws = dict(mode='none', timer1='0', timer2='0')
        self.pws_now = 'none'
        self.services = dict(samba='enable', dlna='enable', hdd='disable')
        self.aps = [dict(zip(('bssid', 'ssid', 'security', 'signal', 'key'), s.split(',', 4))) for s in a.ap]
        self.saved, self.connected, self.pin = {}, '', ''
        self.events = [('battery', a.battery)] if a.battery.isdigit() and int(a.battery) < 15 else []

    def id_of(self, dpath):
        with self.lock:
            if dpath not in self.ids:
                self.ids[dpath], self.next_id = self.next_id, self.next_id + 1
            return self.ids[dpath]

    def path_of(self, fid):
        with self.lock:
            for p, i in self.ids.items():
                if str(i) == fid and self.local(p) and os.path.exists(self.local(p)):
                    return p

    def move_ids(self, old, new):
        with self.lock:
            for p in [p for p in self.ids if p == old or p.startswith(old + '/')]:
                self.ids[new + p[len(old):]] = self.ids.pop(p)

    def local(self, dpath):
        """The file in DIR for a drive path, or None outside the disk."""
        dpath = os.path.normpath('/' + (dpath or '').lstrip('/'))
        if dpath == MOUNT or dpath.startswith(MOUNT + '/'):
            return self.disk + dpath[len(MOUNT):]

    def drive_path(self, local):
        return MOUNT + local[len(self.disk):]

    def free(self):
        st = os.statvfs(self.disk)
        return st.f_bavail * st.f_frsize

    def fw_image(self):
        """(name, version) of the firmware image at the disk root; version None when broken."""
        for n in sorted(os.listdir(self.disk)):
            if n.startswith('fw_') and n.endswith('.img'):
                with open(os.path.join(self.disk, n), 'rb') as f:
                    m = re.fullmatch(rb'FWIMG (\d+\.\d+\.\d+)', f.read(64).split(b'\n')[0])
                return n, m and m.group(1).decode()
        return None, None

    def build_dbs(self, out):
        """Writes the four databases of the disk as it is now into the folder out."""
        dbs = {n: sqlite3.connect(os.path.join(out, n)) for n in TABLES}
        for n, ts in TABLES.items():
            for t in ts:
                dbs[n].execute('CREATE TABLE ' + t)
        ins = lambda n, t, *v: dbs[n].execute('INSERT INTO %s VALUES (%s)' % (t, ','.join('?' * len(v))), v)
        # the root (/media) has no name: FileFragment's drive path starts at /media and adds each folder's name
        ins('qwifi_other.sqlite', 'folder_table', self.id_of('/media'), '', int(time.time()), 0)
        names = {}   # (table, name) -> id for artists, albums and genres

        def name_id(table, key):
            if (table, key) not in names:
                names[(table, key)] = len(names) + 1
                ins('qwifi_music.sqlite', table, names[(table, key)], *key)
            return names[(table, key)]
        for top, dirs, files in os.walk(self.disk):
            dirs.sort()
            dpath = self.drive_path(top)
            folder = self.id_of(dpath)
            ins('qwifi_other.sqlite', 'folder_table', folder, os.path.basename(dpath), int(os.path.getmtime(top)),
                self.id_of(os.path.dirname(dpath)))
            for n in sorted(files):
                p = os.path.join(top, n)
                st, t = os.stat(p), file_type(n)
                row = (folder, self.id_of(dpath + '/' + n), n, st.st_size, int(st.st_mtime))
                if t == PHOTO_T:
                    ins('qwifi_photo.sqlite', 'photo_table', *row, int(datetime.fromtimestamp(st.st_mtime).strftime('%Y%m%d')), 1, '')
                elif t == AUDIO_T:
                    title, artist, album, genre = self.id3(p, n)
                    album_id = name_id('album_table', (album, name_id('artist_table', (artist,))))
                    ins('qwifi_music.sqlite', 'song_table', *row, title, self.duration(p), album_id,
                        name_id('genre_table', (genre,)), 0)
                elif t == VIDEO_T:
                    ins('qwifi_video.sqlite', 'video_table', *row, self.mp4_duration(p))
                else:
                    ins('qwifi_other.sqlite', 'other_table', *row)
        for db in dbs.values():
            db.commit()
            db.close()

    @staticmethod
    def id3(path, name):
        """Title, artist, album and genre from the text frames of an ID3v2 tag, else title, artist
        and album from an ID3v1 tag, else the title from the file name; 'Unknown' for what is missing."""
        v2 = {}
        with open(path, 'rb') as f:
            head = f.read(10)
            if head[:3] == b'ID3' and head[3] in (3, 4):
                whole = lambda b: struct.unpack('>I', b)[0]
                syncsafe = lambda b: b[0] << 21 | b[1] << 14 | b[2] << 7 | b[3]
                size = syncsafe if head[3] == 4 else whole   # frame sizes: syncsafe from version 4 on
                data = f.read(syncsafe(head[6:10]))
                i = (syncsafe(data[:4]) if head[3] == 4 else 4 + whole(data[:4])) if head[5] & 0x40 else 0
                while i + 10 <= len(data) and data[i:i + 4].isalnum():   # up to the padding
                    frame, n = data[i:i + 4].decode(), size(data[i + 4:i + 8])
                    body = data[i + 10:i + 10 + n]
                    if frame in ('TIT2', 'TPE1', 'TALB', 'TCON') and body and body[0] < 4:
                        text = body[1:].decode(('latin-1', 'utf-16', 'utf-16-be', 'utf-8')[body[0]], 'replace')
                        v2[frame] = text.split('\0')[0].strip()
                    i += 10 + n
            f.seek(max(0, os.path.getsize(path) - 128))
            tag = f.read(128)
        field = lambda a, b: tag[a:b].split(b'\0')[0].decode('latin-1').strip()
        v1 = len(tag) == 128 and tag[:3] == b'TAG' and field(3, 33)
        return (v2.get('TIT2') or (field(3, 33) if v1 else os.path.splitext(name)[0]),
                v2.get('TPE1') or (v1 and field(33, 63)) or 'Unknown',
                v2.get('TALB') or (v1 and field(63, 93)) or 'Unknown', v2.get('TCON') or 'Unknown')

    @staticmethod
    def duration(path):
        try:
            with wave.open(path) as w:
                return int(w.getnframes() / w.getframerate())
        except Exception:
            return 0

    @staticmethod
    def mp4_duration(path):
        """Seconds from an MP4 header (the mvhd box inside moov), 0 when it has none."""
        try:
            with open(path, 'rb') as f:
                end = os.path.getsize(path)
                while f.tell() + 8 <= end:
                    start = f.tell()
                    size, kind = struct.unpack('>I4s', f.read(8))
                    if size == 1:
                        size = struct.unpack('>Q', f.read(8))[0]
                    if kind == b'moov':   # walk the boxes inside it
                        end = start + size
                        continue
                    if kind == b'mvhd':
                        v1 = f.read(4)[0] == 1
                        f.read(16 if v1 else 8)
                        scale, length = struct.unpack('>IQ' if v1 else '>II', f.read(12 if v1 else 8))
                        return int(length / scale)
                    if size < 8:
                        return 0
                    f.seek(start + size)
        except Exception:
            pass
        return 0


def free_name(folder, name):
    """The app's own scheme (LocalAPI.getNewFile): a.jpg, a1.jpg, a2.jpg..."""
    base, ext = os.path.splitext(name)
    n, cand = 0, name
    while os.path.exists(os.path.join(folder, cand)):
        n += 1
        cand = base + str(n) + ext
    return cand


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, code, data=b'', ctype='text/plain; charset=utf-8'):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def reply(self, result, body=''):
        self.send(200, ('<result>%d</result>' % result + body).encode('utf-8'))

    def send_file(self, path):
        if not path or not os.path.isfile(path):
            return self.send(404)
        self.send_response(200)
        self.send_header('Content-Type', 'application/octet-stream')
        self.send_header('Content-Length', str(os.path.getsize(path)))
        self.end_headers()
        with open(path, 'rb') as f:
            shutil.copyfileobj(f, self.wfile)

    def do_GET(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        if u.path.startswith('/drv/hd/'):
            return self.firmware_server(u.path[len('/drv/hd/'):])
        if u.path != '/qwapi.fcgi':
            return self.send(404)
        name = q.get('function', '')
        self.sid = q.get('session_id', '')
        if name != 'StartSession' and self.sid not in D.sessions:
            return self.send(401) if name == 'UploadFile' else self.reply(2)
        fn = getattr(self, 'f_' + name, None)
        if fn is None:
            return self.reply(1)
        try:
            fn(q, body) if name == 'UploadFile' else fn(q)
        except (KeyError, ValueError):
            self.reply(1)
        except OSError:
            self.reply(18)

    do_POST = do_GET

    # ---- firmware server (downloads.example) ----
    def firmware_server(self, name):
        v = D.new_fw
        if name.endswith('.txt'):
            url = 'http://downloads.example/drv/hd/fw_%s_' + v + '.img'
            note = 'Firmware %s for the test drive.' % v
            info = dict(version=v, jpimage=url % 'jp', wwimage=url % 'ww', jpnotetitle='Firmware ' + v, jpnote=note,
                        wwnotetitle='Firmware ' + v, wwnote=note)
            return self.send(200, json.dumps(info).encode('utf-8'), 'text/plain; charset=utf-8')
        if name in ('fw_jp_%s.img' % v, 'fw_ww_%s.img' % v):
            return self.send(200, ('FWIMG %s\n' % v).encode() + bytes(64 * 1024), 'application/octet-stream')
        self.send(404)

    # ---- session and info ----
    def f_StartSession(self, q):
        if q.get('renew') == '1' or self.sid not in D.sessions:
            self.sid = '%016x' % random.getrandbits(64)
            D.sessions[self.sid] = 'guest'
        self.reply(0, tags(session_id=self.sid))

    def f_AdminLogin(self, q):
        D.sessions[self.sid] = 'admin' if q['password'] == D.password else 'guest'
        self.reply(0, tags(permission=D.sessions[self.sid]))

    def f_GetClientLocation(self, q):
        same = self.client_address[0].rsplit('.', 1)[0] == self.connection.getsockname()[0].rsplit('.', 1)[0]
        self.reply(0, tags(location='ap' if same else 'lan'))

    def f_GetSystemInfo(self, q):
        st = os.statvfs(D.disk)
        disk = tags(device_name='sda1', mount_point=MOUNT, total_size=st.f_blocks * st.f_frsize // 1024,
                    free_size=D.free() // 1024, file_system='ext4', interface='usb', storage_name='Disk1')
        self.reply(0, tags(fw_version=D.fw, host_name='TESTDRIVE', work_group='WORKGROUP', region=D.region,
                           battery=D.battery, battery_status='charging' if D.battery.startswith('charging') else 'discharging',
                           date=datetime.now().strftime('%Y-%m-%d %H:%M:%S')) + '<disk>%s</disk>' % disk)

    def f_Shutdown(self, q):
        D.sessions.clear()   # the stand-in stays up: as if powered on again at once
        self.reply(0)

    def f_GetEvent(self, q):
        for _ in range(100):   # held up to 10 s
            if D.events:
                e = D.events.pop(0)
                return self.reply(0, tags(event_id=e[0], event_value=e[1]))
            time.sleep(0.1)
        self.reply(0, tags(event_id='none', event_value=''))

    # ---- power saving ----
    def f_GetPWSaving(self, q):
        self.reply(0, tags(**D.pws))

    def f_SetPWSaving(self, q):
        if q['mode'] not in ('none', 'sleep', 'lowpower'):
            return self.reply(1)
        D.pws = dict(mode=q['mode'], timer1=q.get('timer1', '0'), timer2=q.get('timer2', '0'))
        self.reply(0)

    def f_EnterPWSaving(self, q):
        D.pws_now = D.pws['mode']
        self.reply(0, tags(mode=D.pws_now))

    def f_GetCurrentPWSaving(self, q):
        self.reply(0, tags(mode=D.pws_now))

    def f_ExitPWSaving(self, q):
        if D.pws_now == 'lowpower':
            time.sleep(1)   # waking up
        D.pws_now = 'none'
        self.reply(0)

    # ---- firmware ----
    def f_CheckFWImg(self, q):
        n, v = D.fw_image()
        self.reply(0, tags(status='-1' if n is None else '0' if v else '1', version=v or '', path=MOUNT + '/' + n if n else ''))

    def f_UpgradeFW(self, q):
        with D.lock:
            n, v = D.fw_image()
            if not v:
                return self.reply(10)
            os.remove(os.path.join(D.disk, n))
            D.fw = v
        self.reply(0)

    # ---- files ----
    def f_CreateFolder(self, q):
        with D.lock:
            parent = D.local(q['path'])
            if not parent or not os.path.isdir(parent):
                return self.reply(8)
            if bad_name(q['name']):
                return self.reply(13)
            if os.path.exists(os.path.join(parent, q['name'])):
                return self.reply(12)
            os.mkdir(os.path.join(parent, q['name']))
        self.reply(0)

    def remove(self, dpath):
        with D.lock:
            p = D.local(dpath)
            if not p or not os.path.exists(p):
                return self.reply(5)
            if p == D.disk:
                return self.reply(11)
            shutil.rmtree(p) if os.path.isdir(p) else os.remove(p)
        self.reply(0)

    def f_RemoveContentByID(self, q):
        self.remove(D.path_of(q['file_id']))

    def f_RemoveContent(self, q):
        self.remove(q['path'])

    def f_RenameContentByID(self, q):
        with D.lock:
            old = D.path_of(q['file_id'])
            if not old:
                return self.reply(5)
            if D.local(old) == D.disk:
                return self.reply(11)
            if bad_name(q['new_name']):
                return self.reply(13)
            new = os.path.dirname(old) + '/' + q['new_name']
            if os.path.exists(D.local(new)):
                return self.reply(12)
            os.rename(D.local(old), D.local(new))
            D.move_ids(old, new)
        self.reply(0)

    def target_name(self, folder, name, mode):
        """The name to write in folder by GlobalVariables.CopyMode, or an error code for a name that exists."""
        if not os.path.exists(os.path.join(folder, name)) or mode == '1':
            return name
        return {'0': free_name(folder, name), '2': 0}.get(mode, 12)

    def f_CopyContent(self, q):
        with D.lock:
            src, dst = D.path_of(q['file_id']), D.path_of(q['target_id'])
            if not src:
                return self.reply(5)
            if not dst or not os.path.isdir(D.local(dst)):
                return self.reply(8)
            src, dst = D.local(src), D.local(dst)
            name = self.target_name(dst, os.path.basename(src), q.get('mode', '0'))
            if not isinstance(name, str):
                return self.reply(name)
            size = sum(os.path.getsize(os.path.join(t, f)) for t, _, fs in os.walk(src) for f in fs) if os.path.isdir(src) \
                else os.path.getsize(src)
            if size > D.free():
                return self.reply(9)
            target = os.path.join(dst, name)
            if os.path.isdir(target) and q.get('mode') == '1':
                shutil.rmtree(target)
            shutil.copytree(src, target) if os.path.isdir(src) else shutil.copy2(src, target)
        self.reply(0)

    def f_GetFreeSpace(self, q):
        if not D.local(q['path']):
            return self.reply(8)
        self.reply(0, tags(free_space=D.free()))

    def f_GetBackInfo(self, q):
        p = D.local(q['path'] + '/' + q['name'])
        self.reply(0, tags(exist='true' if p and os.path.isfile(p) and str(os.path.getsize(p)) == q['size'] else 'false'))

    def f_UploadFile(self, q, body):
        m = re.search(r'boundary="?([^";]+)', self.headers.get('Content-Type', ''))
        folder = D.local(q['path'])
        if not m or not folder:
            return self.send(400)
        for part in body.split(b'--' + m.group(1).encode()):
            head, sep, data = part.partition(b'\r\n\r\n')
            fname = re.search(rb'filename="([^"]*)"', head)
            if sep and fname:
                with D.lock:
                    os.makedirs(folder, exist_ok=True)
                    name = self.target_name(folder, os.path.basename(fname.group(1).decode('utf-8')), q.get('mode', '0'))
                    if not isinstance(name, str):   # skipped (0) or refused
                        return self.send(200 if name == 0 else 409, b'<result>%d</result>' % name)
                    path = os.path.join(folder, name)
                    with open(path, 'wb') as f:
                        f.write(data[:-2])   # the part ends with CRLF
                    if q.get('mtime', '').isdigit():
                        os.utime(path, (int(q['mtime']), int(q['mtime'])))
                return self.reply(0)
        self.send(400)

    def f_GetDB(self, q):
        with tempfile.TemporaryDirectory() as out:
            with D.lock:
                D.build_dbs(out)
            names = DB_TYPES[q['db_type']]
            if q['db_type'] == 'all':
                with tarfile.open(os.path.join(out, 'qwifi_all.tar'), 'w', format=tarfile.USTAR_FORMAT) as tar:
                    for n in names:
                        tar.add(os.path.join(out, n), arcname=n)
                names = ['qwifi_all.tar']
            self.send_file(os.path.join(out, names[0]))

    def f_DownloadByID(self, q):
        self.send_file(D.local(D.path_of(q['file_id'])))

    def f_GetThumbnailByID(self, q):   # a photo is its own thumbnail; the rest have none
        p = D.local(D.path_of(q['file_id']))
        self.send_file(p if p and file_type(p) == PHOTO_T else None)

    def f_DownloadByPath(self, q):
        self.send_file(D.local(q['path']))

    def f_GetThumbnailByPath(self, q):
        p = D.local(q['path'])
        self.send_file(p if p and file_type(p) == PHOTO_T else None)

    # ---- the drive's own Wi-Fi ----
    def f_GetAPInfo(self, q):
        self.reply(0, tags(**D.wifi))

    def f_GetAPSecurityInfo(self, q):
        self.reply(0, tags(**dict(D.wifi, security=q['security'], key=D.keys.get(q['security'], ''))))

    def f_SetAPInfo(self, q):
        if not 1 <= len(q['ssid'].encode()) <= 32:
            return self.reply(20)
        if q['security'] not in ('none', 'wep', 'wpa', 'wpa2', 'mixed'):
            return self.reply(1)
        if q['security'] in ('wpa', 'wpa2', 'mixed') and not 8 <= len(q['key']) <= 63:
            return self.reply(14)
        D.wifi = {k: q[k] for k in D.wifi}
        D.keys[q['security']] = q['key']
        self.reply(0)

    # ---- upstream access point ----
    def in_range(self, bssid):
        return next((ap for ap in D.aps if ap['bssid'] == bssid), None)

    def join(self, ap, key):
        D.saved[ap['bssid']] = dict(ssid=ap['ssid'], security=ap['security'], key=key)
        D.connected = ap['bssid']

    def f_GetAPList(self, q):
        aps = [dict(ap, saved='true' if ap['bssid'] in D.saved else 'false', inrange='true') for ap in D.aps] + \
              [dict(bssid=b, ssid=s['ssid'], security=s['security'], signal='0', saved='true', inrange='false')
               for b, s in D.saved.items() if not self.in_range(b)]
        self.reply(0, ''.join('<ap>%s</ap>' % tags(**{k: ap[k] for k in ('bssid', 'ssid', 'security', 'signal', 'saved', 'inrange')})
                              for ap in aps))

    def f_GetConnectedAP(self, q):
        s = D.saved.get(D.connected)
        self.reply(0, tags(bssid=D.connected, ssid=s['ssid'] if s else '', status='connected' if s else 'disconnected'))

    def f_ConnectAP(self, q):
        ap = self.in_range(q['bssid'])
        if not ap or (ap['security'] != 'none' and q['key'] != ap['key']):
            return self.reply(24)
        self.join(ap, q['key'])
        self.reply(0)

    def f_ReconnectAP(self, q):
        if q['bssid'] not in D.saved:
            return self.reply(16)
        ap = self.in_range(q['bssid'])
        if not ap or (ap['security'] != 'none' and D.saved[q['bssid']]['key'] != ap['key']):
            return self.reply(24)
        self.join(ap, ap['key'])
        self.reply(0)

    def f_RemoveAPInfo(self, q):
        if D.saved.pop(q['bssid'], None) is None:
            return self.reply(16)
        if D.connected == q['bssid']:
            D.connected = ''
        self.reply(0)

    def push_button(self):
        """AOSS / WPS: the first secured access point in range hands over its key."""
        time.sleep(2)
        ap = next((ap for ap in D.aps if ap['security'] != 'none'), None)
        if not ap:
            return self.reply(24)
        self.join(ap, ap['key'])
        self.reply(0)

    def f_AOSSConnect(self, q):
        self.push_button()

    def f_WPSPBCConnect(self, q):
        self.push_button()

    def f_WPSPINConnect(self, q):
        D.pin = q.get('pin') or '%08d' % random.randrange(10 ** 8)
        self.push_button()

    def f_GetWPSPin(self, q):
        self.reply(0, tags(pin=D.pin))

    # ---- services from the internet side ----
    def f_GetServiceStatus(self, q):
        self.reply(0, tags(**D.services))

    def f_SetService(self, q):
        if any(q[k] not in ('enable', 'disable') for k in D.services):
            return self.reply(1)
        D.services = {k: q[k] for k in D.services}
        self.reply(0, tags(**D.services))


def discovery(ip):
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    s.bind(('', 4253))   # several drives on one host all hear the broadcast
    out = s
    if ip != '0.0.0.0':  # the app takes the reply's source address as the drive's IP
        out = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        out.bind((ip, 0))
    while True:
        data, addr = s.recvfrom(999)
        if ip != '0.0.0.0' and addr[0].rsplit('.', 1)[0] != ip.rsplit('.', 1)[0]:
            continue     # a host on another subnet
        if data.startswith(b'QFUp_1') and b'function=Discovery' in data:
            out.sendto(tags(mac_addr=D.mac, ssid=D.wifi['ssid'], fw_version=D.fw).encode('utf-8'), addr)


if __name__ == '__main__':
    p = argparse.ArgumentParser(description='Stand-in for the Wi-Fi storage drive.')
    p.add_argument('dir', help="the folder served as the drive's disk")
    p.add_argument('--fw', default='1.3.7', help='firmware version it reports')
    p.add_argument('--new-fw', default='1.3.8', help='version the firmware server publishes')
    p.add_argument('--mac', default='02:00:00:00:00:01')
    p.add_argument('--ssid', default='TEST-DRIVE')
    p.add_argument('--password', default='', help='admin password')
    p.add_argument('--region', default='WW')
    p.add_argument('--battery', default='80', help='a percentage, charging, charging-full, low battery or unknown')
    p.add_argument('--ap', action='append', help='an access point in range: BSSID,SSID,SECURITY,SIGNAL,KEY')
    p.add_argument('--port', type=int, default=80)
    p.add_argument('--ip', default='0.0.0.0', help='the address it answers on')
    args = p.parse_args()
    args.ap = args.ap or ['02:00:00:00:01:01,upstream-open,none,80,', '02:00:00:00:01:02,upstream-wpa2,wpa2,60,upstream123']
    D = Drive(args)
    threading.Thread(target=discovery, args=(args.ip,), daemon=True).start()
    server = ThreadingHTTPServer((args.ip, args.port), Handler)
    server.daemon_threads = True
    server.serve_forever()
