<#import "_layout.ftl" as l>
<@l.page>
<#assign e = statusEffect>
<#if e.hasIcon!false><img src="images/${e.iconKey}.png" alt=""></#if>
<p>${e.type!}</p>
<p>${e.description!}</p>
<#if e.actionText??><p>${e.actionText}</p></#if>
<#if e.turns??><p>Turns: ${e.turns}</p></#if>
<p>Stacks: ${e.allowMany?string("yes", "no")}</p>
<#if (e.modifiers![])?has_content><ul><#list e.modifiers as m><li>${m.amount!} ${m.description!}</li></#list></ul></#if>
<#if (e.tags![])?has_content><p>Tags: ${e.tags?join(", ")}</p></#if>
<#if (e.alternatives![])?has_content><ul><#list e.alternatives as a><li><a href="../${a.key}/">${a.name!a.key}</a></li></#list></ul></#if>
<#if e.hasXml!false><p><a href="xml/">XML</a></p></#if>
</@l.page>
