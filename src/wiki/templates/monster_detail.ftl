<#import "_layout.ftl" as l>
<@l.page>
<#assign m = monster>
<img src="../images/${m.icon}.png" alt="">
<p>${m.description}</p>
<table class="item-table">
<#list [["Level", m.level!""], ["Life", m.life], ["Speed", m.speed], ["Range", m.range], ["Line of sight", m.lineofsight], ["Alignment", m.alignment!""], ["Attack", m.defaultAttackName]] as r><tr><th>${r[0]}</th><td>${r[1]}</td></tr></#list>
</table>
<#if (m.traits![])?has_content><h2>Traits</h2><ul><#list m.traits as t><li>${t.name}<#if t.description?has_content>: ${t.description}</#if></li></#list></ul></#if>
<#if (m.abilities![])?has_content><h2>Abilities</h2><p>${m.abilities?join(", ")}</p></#if>
<#if (m.statModifiers![])?has_content><h2>Stats</h2><ul><#list m.statModifiers as s><li>${s.type!}: ${s.value!}</li></#list></ul></#if>
<#if (m.onHitEffects![])?has_content><h2>On hit</h2><ul><#list m.onHitEffects as s><li>${s.type}</li></#list></ul></#if>
<#if m.loot.hasLoot!false>
<h2>Loot</h2>
<#list m.loot.layers as layer>
<h3>Roll ${layer.index}</h3>
<ul><#list layer.options as o><li>${o.chance}: <#if o.isNothing!false>nothing<#else><#list o.items as i>${i.quantityRange!i.quantity!1} <a class="item-link" href="../../items/${i.category}/${i.key}/" data-tooltip="../../items/${i.category}/images/${i.key}_tooltip.png">${i.name}</a><#sep>, </#list></#if></li></#list></ul>
</#list>
</#if>
<p><a href="xml/">XML</a></p>
</@l.page>
