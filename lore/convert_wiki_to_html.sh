#!/bin/bash
# Converts the lore wiki's pages (lore/wiki/**/*.md) to HTML in lore/wiki-html, one page each
# (text escaped, kept as written) plus an index.html linking them. LoreWikiUpload runs it
# before zipping lore/wiki-html.
set -e
cd "$(dirname "$0")"
rm -rf wiki-html
mkdir -p wiki wiki-html
escape() { sed -e 's/&/\&amp;/g' -e 's/</\&lt;/g' -e 's/>/\&gt;/g'; }
{
    echo '<!DOCTYPE html><html><head><meta charset="UTF-8"><title>Lore</title></head><body><h1>Lore</h1><ul>'
    find wiki -name '*.md' | sort | while read -r page; do
        name="${page#wiki/}"
        name="${name%.md}"
        mkdir -p "wiki-html/$(dirname "$name")"
        title=$(basename "$name" | escape)
        {
            echo "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>$title</title></head><body><h1>$title</h1><pre>"
            escape < "$page"
            echo '</pre></body></html>'
        } > "wiki-html/$name.html"
        echo "<li><a href=\"$name.html\">$title</a></li>"
    done
    echo '</ul></body></html>'
} > wiki-html/index.html
echo "Converted $(find wiki -name '*.md' | wc -l) lore pages to $(pwd)/wiki-html"
