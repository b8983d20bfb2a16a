"""Stand-in for the outside language-analysis step of the localization pipeline.

MainLocalizationSupport reads two maps from its -data_dir: lemma_glossary_token.json (the glossary
terms) and lemma_text_token.json (the texts), each {"<text with its format removed>": [tokens]}.
It uses them to choose which glossary terms and existing translations go into each prompt. The
real step would give lemmas; this stand-in gives the lower-cased words of each text.

It reads the root glossaries and the root localization files under
src/modules/localization/data/ (run it from the project's root after text_scan), and the terms of
INPUT_DIR/collation_final.json that `run` adds to the glossary, and writes the two files into
DATA_DIR.

Usage: python3 stubs/lemma_tokens.py DATA_DIR [INPUT_DIR]
"""

import glob
import json
import os
import re
import sys
import xml.etree.ElementTree as ElementTree

DATA = os.path.join("src", "modules", "localization", "data")

# LocalizationSupportUtil.normalizeRemoveFormat, in Python's regular expressions.
H = "[ \\t\\xa0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000]"
R = "(?:\\r\\n|[\\n\\x0b\\f\\r\\x85\\u2028\\u2029])"
S = "[ \\t\\n\\x0b\\f\\r]"
FORMAT = re.compile("\u2191|\u2193|\u2b83|\\{\\{(?s:.)*?\\}\\}|\\[(?:/?b|/?i|/?small|/?u|"
                    "(?:\\w++:[#@\\w]++)(?:,\\w++:[#@\\w]++)*+(?:;\\w++)?)\\]")


def remove_format(text):
    text = FORMAT.sub("", text)
    text = re.sub("(?<=\\S)" + H + "*+" + R + H + "*+(?=\\S)", " ", text)
    text = re.sub("\\[(?:n|newline)\\]", "\n", text)
    text = re.sub(S + "*+\\[p\\]" + S + "*+", "\n\n", text)
    text = re.sub("(" + H + "*+" + R + "){2,}" + S + "*+", "\n\n", text)
    text = re.sub(H + "++", " ", text)
    return text.strip("".join(chr(c) for c in range(0x21)))


def texts(file_pattern, element):
    found = set()
    for path in glob.glob(os.path.join(DATA, "**", file_pattern), recursive=True):
        for node in ElementTree.parse(path).iter(element):
            if node.text:
                found.add(node.text)
    return found


def token_map(found):
    result = {}
    for text in found:
        lemma = remove_format(text)
        if lemma.strip():
            result[lemma] = sorted(set(re.findall("\\w+", lemma.lower())))
    return result


def main(data_dir, input_dir=None):
    os.makedirs(data_dir, exist_ok=True)
    terms = texts("root_glossary.xml", "rootTerm")
    collation = os.path.join(input_dir or "", "collation_final.json")
    if input_dir and os.path.exists(collation):
        with open(collation, encoding="utf-8") as file:
            terms.update(term["value"] for term in json.load(file))
    glossary = token_map(terms)
    text = token_map(texts("root_localization.xml", "rootValue"))
    # A lemma in both maps must have the same tokens, which words of the same text always are.
    for name, tokens in (("lemma_glossary_token.json", glossary), ("lemma_text_token.json", text)):
        with open(os.path.join(data_dir, name), "w", encoding="utf-8") as file:
            json.dump(tokens, file, ensure_ascii=False, indent=1, sort_keys=True)
        print(name + ": " + str(len(tokens)) + " lemmas")


if __name__ == "__main__":
    if len(sys.argv) not in (2, 3):
        sys.exit("usage: lemma_tokens.py DATA_DIR [INPUT_DIR]")
    main(*sys.argv[1:])
