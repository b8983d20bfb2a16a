"""Marks Thai word breaks in the AI translation results for Thai.

Thai is written without spaces between words, so the game cannot wrap it. For every
result_translate_th*.json in the input folder, at its top (name results) and two folders down
(unit_*/scope_* results), this writes adjusted_result_translate_th*.json beside it, where a
zero-width space (U+200B) is put between the Thai words of each "local" text. The game's text
wrapper breaks lines there. The words are found by libthai (Debian package libthai0) through
ctypes, so the script needs no package beyond the Python standard library.

Usage: python3 thai_word_break.py INPUT_DIR
"""

import ctypes
import ctypes.util
import glob
import json
import os
import re
import sys

ZERO_WIDTH_SPACE = "\u200b"
THAI_RUN = re.compile("[\u0e00-\u0e7f]+")

libthai = ctypes.CDLL(ctypes.util.find_library("thai") or "libthai.so.0")
libthai.th_brk_new.restype = ctypes.c_void_p
libthai.th_brk_new.argtypes = [ctypes.c_char_p]
libthai.th_brk_wc_find_breaks.restype = ctypes.c_int
libthai.th_brk_wc_find_breaks.argtypes = [ctypes.c_void_p, ctypes.c_wchar_p,
                                          ctypes.POINTER(ctypes.c_int), ctypes.c_size_t]
breaker = libthai.th_brk_new(None)
if not breaker:
    sys.exit("libthai has no word-break dictionary (Debian package libthai-data)")


def break_run(run):
    """Returns the Thai run with a zero-width space at each word break inside it."""
    positions = (ctypes.c_int * (len(run) + 1))()
    count = libthai.th_brk_wc_find_breaks(breaker, run, positions, len(positions))
    cuts = [0] + [positions[i] for i in range(count) if 0 < positions[i] < len(run)] + [len(run)]
    return ZERO_WIDTH_SPACE.join(run[start:end] for start, end in zip(cuts, cuts[1:]))


def break_text(text):
    text = text.replace(ZERO_WIDTH_SPACE, "")
    return THAI_RUN.sub(lambda match: break_run(match.group(0)), text)


def main(input_dir):
    patterns = [os.path.join(input_dir, "result_translate_th*.json"),
                os.path.join(input_dir, "*", "*", "result_translate_th*.json")]
    for pattern in patterns:
        for path in sorted(glob.glob(pattern)):
            with open(path, encoding="utf-8") as file:
                results = json.load(file)
            for result in results:
                if isinstance(result.get("local"), str):
                    result["local"] = break_text(result["local"])
            folder, name = os.path.split(path)
            adjusted = os.path.join(folder, "adjusted_" + name)
            with open(adjusted, "w", encoding="utf-8") as file:
                json.dump(results, file, ensure_ascii=False, indent=2)
                file.write("\n")
            print(adjusted)


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: thai_word_break.py INPUT_DIR")
    main(sys.argv[1])
