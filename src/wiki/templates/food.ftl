<#import "_layout.ftl" as l>
<@l.page>
<h2 id="cooked_food">Cooked Food</h2>
<@l.itemTable items=cookedFood cols=["effects", "recipe"]/>
<h2 id="raw_food">Raw Food</h2>
<@l.itemTable items=rawFood cols=["effects", "usedIn"]/>
<h2 id="ingredients">Ingredients</h2>
<@l.itemTable items=ingredients cols=["usedIn"]/>
</@l.page>
