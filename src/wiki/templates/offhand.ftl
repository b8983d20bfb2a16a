<#import "_layout.ftl" as l>
<@l.page>
<#list offhandCategories as c>
<h2 id="${c.key}">${c.name}</h2>
<@l.itemTable items=c.items cols=["type", "protection", "physicalResist", "bonuses"]/>
</#list>
</@l.page>
