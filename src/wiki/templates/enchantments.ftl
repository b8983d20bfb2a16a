<#import "_layout.ftl" as l>
<@l.page>
<#list [["Standard", standardEnchantments], ["Ancient", ancientEnchantments], ["Legendary", legendaryEnchantments]] as g><#if g[1]?has_content>
<h2>${g[0]}</h2>
<#list g[1] as e>
<h3 id="${e.key}">${e.name}</h3>
<p>${e.supportedItems}</p>
<table class="item-table"><tr><th>Tier</th><th>Level</th><th>Stats</th><th>Ingredients</th></tr>
<#list e.potencies as p><tr><td>${p.tier}</td><td>${p.requiredLevel}</td>
<td><#list p.stats as types, text>${types}: ${text}<#sep><br></#list></td>
<td><#list p.ingredients![] as i>${i.amount} <a class="item-link" href="../items/${i.category}/${i.key}/" data-tooltip="../items/${i.category}/images/${i.key}_tooltip.png">${i.name}</a><#sep>, </#list></td></tr></#list>
</table>
</#list>
</#if></#list>
</@l.page>
