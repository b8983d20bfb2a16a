<#import "_layout.ftl" as l>
<@l.page>
<#list statusEffectCategories as c>
<h2 id="${c.key}">${c.name}</h2>
<table class="item-table"><tr><th></th><th>Name</th><th>Type</th><th>Description</th></tr>
<#list c.items as e><tr><td><#if e.hasIcon!false><img src="images/${e.iconKey}.png" alt=""></#if></td>
<td><a class="item-link" href="${e.key}/"<#if e.hasTooltip!false> data-tooltip="images/${e.key}_tooltip.png"</#if>>${e.name!e.key}</a></td>
<td>${e.type!}</td><td>${e.description!}</td></tr></#list>
</table>
</#list>
</@l.page>
