<#import "_layout.ftl" as l>
<@l.page>
<#list weaponCategories as c>
<h2>${c.name}</h2>
<@l.categoryList c.weapons/>
</#list>
</@l.page>
