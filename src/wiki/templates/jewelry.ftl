<#import "_layout.ftl" as l>
<@l.page>
<#list jewelryCategories as c>
<h2 id="${c.key}">${c.name}</h2>
<p>${c.description!}</p>
<@l.itemTable items=c.items cols=["bonuses"]/>
</#list>
</@l.page>
