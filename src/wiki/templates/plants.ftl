<#import "_layout.ftl" as l>
<@l.page>
<h2 id="flowers">Flowers</h2>
<@l.itemTable items=flowers cols=["usedIn"]/>
<h2 id="mushrooms">Mushrooms</h2>
<@l.itemTable items=mushrooms cols=["usedIn"]/>
</@l.page>
