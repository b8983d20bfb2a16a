<#import "_layout.ftl" as l>
<@l.page>
<#assign s = skill>
<#if s.iconKey??><img src="images/${s.iconKey}.png" alt=""></#if>
<p>${s.description}</p>
<h2>Abilities</h2>
<table class="item-table"><tr><th></th><th>Name</th><th>Type</th><th>Energy</th><th>Cooldown</th><th>Description</th></tr>
<#list s.abilities as a><tr><td><#if a.hasIcon!false><img src="images/${a.iconKey}.png" alt=""></#if></td>
<td><a href="${a.key}/">${a.name}</a><#if a.hasUpgrades!false> (${a.upgradeCount})</#if></td>
<td>${a.type}</td><td>${a.energyCost}</td><td>${a.cooldown}</td><td>${a.description!}</td></tr></#list>
</table>
</@l.page>
