#!/bin/sh
# Makes the H.264 clip that stubs/RtspCamera.java serves: 2 s of a moving test picture,
# 320x240 at 25 fps, baseline profile, a key frame every second (Debian's x264).
#   sh stubs/make-clip.sh [out=target/clip.264]
set -e
out=${1:-target/clip.264}
mkdir -p "$(dirname "$out")"
command -v x264 >/dev/null || apt-get install -y -qq --no-install-recommends x264
python3 - "$out.y4m" <<'PY'
import sys
w, h = 320, 240
with open(sys.argv[1], 'wb') as f:
    f.write(b'YUV4MPEG2 W320 H240 F25:1 Ip A1:1 C420jpeg\n')
    for n in range(50):
        f.write(b'FRAME\n')
        f.write(bytes((x * 2 + n * 4 + y) & 255 for y in range(h) for x in range(w)))
        f.write(bytes([128]) * (w * h // 4))
        f.write(bytes([(n * 5) & 255]) * (w * h // 4))
PY
x264 --quiet --profile baseline --keyint 25 --preset ultrafast -o "$out" "$out.y4m"
rm -f "$out.y4m"
echo "$out"
