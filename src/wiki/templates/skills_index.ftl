<#import "_layout.ftl" as l>
<@l.page>
<#list [["Combat", combatSkills], ["Magic", magicSkills], ["Crafting", craftingSkills], ["Weapon Mastery", weaponMasterySkills]] as g>
<h2>${g[0]}</h2>
<ul class="category-list">
<#list g[1] as s><#if !(s.isSpacer!false)><li><a href="${s.key}/"<#if s.color??> style="background-color: ${s.color}; color: ${s.textColor!}"</#if>><#if s.hasIcon!false><img src="images/${s.iconKey}.png" alt=""></#if>${s.name}</a></li></#if></#list>
</ul>
</#list>
</@l.page>
