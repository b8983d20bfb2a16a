<#import "_layout.ftl" as l>
<@l.page>
<@l.itemTable items=items cols=["level", "minDamage", "maxDamage", "speed", "range", "bonuses"] base="../"/>
<#list items as i><#if i.weaponBonuses?has_content>
<h3>${i.name}</h3>
<ul><#list i.weaponBonuses as wb><li>${wb.name}<#if !wb.isMechanic>: <#list wb.modifiers as m>${m.text}<#sep>, </#list></#if></li></#list></ul>
</#if></#list>
</@l.page>
