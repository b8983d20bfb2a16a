<#import "_layout.ftl" as l>
<@l.page>
<#assign a = ability>
<#if a.iconKey??><img src="images/${a.iconKey}.png" alt=""></#if>
<#if a.hasTooltip!false><img src="images/${a.key}_tooltip.png" alt=""></#if>
<p>${a.tagline!}</p>
<p>${a.description!}</p>
<table class="item-table">
<tr><th>Skill</th><td><a href="../">${a.skillName}</a></td></tr>
<tr><th>Type</th><td>${a.type}${a.upgradeLevel!}</td></tr>
<#if a.energyCost??><tr><th>Energy</th><td>${a.energyCost}</td></tr></#if>
<#if a.timeCost??><tr><th>Time</th><td>${a.timeCost}</td></tr></#if>
<tr><th>Cooldown</th><td>${a.cooldown}</td></tr>
<#if a.xpGain??><tr><th>XP</th><td>${a.xpGain}</td></tr></#if>
</table>
<#if a.requirements??><ul><#list a.requirements as r><li>${r}</li></#list></ul></#if>
<#if a.replaces??><p>Upgrades <a href="../${a.replaces.key}/">${a.replaces.name}</a></p></#if>
<#if a.replacedBy??><p>Upgrades to <a href="../${a.replacedBy.key}/">${a.replacedBy.name}</a></p></#if>
<#if a.abilityProgression??><ol><#list a.abilityProgression as p><li><#if p.isCurrent>${p.displayName}<#else><a href="../${p.key}/">${p.displayName}</a></#if></li></#list></ol></#if>
<#if a.xmlFilePath??><p><a href="xml/">XML</a></p></#if>
</@l.page>
