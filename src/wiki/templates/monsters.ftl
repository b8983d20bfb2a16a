<#import "_layout.ftl" as l>
<#-- Monsters of the "Other" category get no detail page. -->
<@l.page>
<#list monsterCategories as c><#if c.sets?has_content>
<h2 id="${c.key}">${c.name}</h2>
<#list c.sets as s>
<h3 id="${s.key}">${s.name}</h3>
<table class="item-table"><tr><th></th><th>Name</th><th>Level</th><th>Life</th><th>Speed</th><th>Protection</th><th>Damage</th><th>Accuracy</th><th>Dodge</th><th>On hit</th></tr>
<#list s.items![] as m><tr><td><img src="images/${m.icon}.png" alt=""></td><td><#if c.key == "other">${m.name!m.key}<#else><a href="${m.key}/">${m.name!m.key}</a></#if></td>
<td>${m.level!}</td><td>${m.life!}</td><td>${m.speed!}</td><td>${m.protection!}</td><td>${m.minimum_damage!}-${m.maximum_damage!}</td><td>${m.accuracy!}</td><td>${m.dodge!}</td><td>${m.on_hit!}</td></tr></#list>
</table>
</#list>
</#if></#list>
</@l.page>
