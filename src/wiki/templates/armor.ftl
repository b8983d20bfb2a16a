<#import "_layout.ftl" as l>
<@l.page>
<#list armorCategories as c><#if c.sets?has_content>
<h2 id="${c.key}">${c.name}</h2>
<#list c.sets as s>
<h3 id="${s.key}">${s.name}</h3>
<@l.itemTable items=s.items cols=["type", "protection", "physicalResist", "bonuses"]/>
</#list>
</#if></#list>
</@l.page>
